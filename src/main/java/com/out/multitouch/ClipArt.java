package com.out.multitouch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import com.seltezo.pipcam.PointerTracker;
import com.seltezo.pipcam.TouchPoint;

/**
 * A sticker laid over the whole editing area: its bitmap can be moved with one finger and scaled
 * and rotated with two. Touches beside the bitmap or on its transparent pixels pass through to the
 * views below.
 */
public class ClipArt extends View {

	// Smallest size in pixels of the sticker's larger side, whatever the screen width.
	private static final float MIN_SIZE = 40f;

	// Shared by all stickers: while the ad popup is open they ignore touches.
	private static boolean adVisible = false;

	private Bitmap bitmap;

	private int bitmapWidth, bitmapHeight;

	private float minSize, maxSize;

	private final Matrix matrix = new Matrix();

	private final Matrix inverse = new Matrix();

	private final TouchPoint translation = new TouchPoint();

	private float scale = 1.0f;

	// In radians, converted to degrees when the matrix is built.
	private float rotation = 0.0f;

	/**
	 * Follows at most two fingers; a third finger neither moves, scales nor turns the sticker.
	 */
	private final PointerTracker tracker = new PointerTracker(2);

	private boolean initialized = false;

	private boolean selected = false;

	private Paint paint;

	private Paint borderPaint;

	/**
	 * Only used to pass the ad popup's visibility on to every sticker; it has no bitmap.
	 */
	public ClipArt(Context context) {
		super(context);
		init();
	}

	/**
	 * The screen's width and height bound the sticker's size while pinching.
	 */
	public ClipArt(Context context, Bitmap bitmap, int width, int height) {
		super(context);
		this.bitmap = bitmap;
		this.bitmapWidth = bitmap.getWidth();
		this.bitmapHeight = bitmap.getHeight();
		// Example: a 1080-pixel-wide screen gives a smallest larger side of 108 pixels; a
		// 300-pixel one still gives 40.
		this.minSize = Math.max(width / 10f, MIN_SIZE);
		this.maxSize = Math.max(width, height);
		init();
	}

	private void init() {
		paint = new Paint();
		paint.setFilterBitmap(true);
		paint.setAntiAlias(true);
		paint.setDither(true);
		borderPaint = new Paint();
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(3);
		borderPaint.setColor(Color.WHITE);
		borderPaint.setAntiAlias(true);
	}

	/**
	 * Tells every sticker whether the ad popup is open.
	 */
	public void checkadVisibility(boolean visible) {
		adVisible = visible;
	}

	/**
	 * Drops this sticker's selection marks.
	 */
	public void disableAll() {
		selected = false;
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		initPosition();
	}

	// The sticker starts in the middle of the view, once its size is known.
	private void initPosition() {
		// Only the first size counts, so a later resize does not snap a moved sticker back to the
		// middle.
		if (!initialized && getWidth() > 0 && getHeight() > 0) {
			translation.set(getWidth() / 2f, getHeight() / 2f);
			initialized = true;
		}
	}

	// Centres the bitmap on the origin, rotates and scales it about its middle, then moves it to
	// the sticker's position.
	void buildMatrix() {
		matrix.reset();
		// Each post call applies after the earlier ones, so in this order the bitmap turns and
		// scales about its centre, not its corner.
		matrix.postTranslate(-bitmapWidth / 2f, -bitmapHeight / 2f);
		matrix.postRotate((float) Math.toDegrees(rotation));
		matrix.postScale(scale, scale);
		matrix.postTranslate(translation.getX(), translation.getY());
	}

	// Whether a point in view pixels falls on a pixel of the bitmap that is not transparent, mapped
	// back through the inverse matrix.
	boolean hitTest(float x, float y) {
		if (bitmap == null) {
			return false;
		}
		initPosition();
		buildMatrix();
		if (!matrix.invert(inverse)) {
			return false;
		}
		float[] point = { x, y };
		inverse.mapPoints(point);
		// floor rather than a cast, so a point just left of or above the bitmap maps to -1 and
		// misses instead of landing on row or column 0.
		int x0 = (int) Math.floor(point[0]), y0 = (int) Math.floor(point[1]);
		return x0 >= 0 && y0 >= 0 && x0 < bitmapWidth && y0 < bitmapHeight
				&& Color.alpha(bitmap.getPixel(x0, y0)) != 0;
	}

	// Keeps the larger side of the sticker between minSize and maxSize.
	private void clampScale() {
		float side = Math.max(bitmapWidth, bitmapHeight);
		// A bitmap with no pixels would otherwise divide by zero.
		if (side <= 0) {
			return;
		}
		if (side * scale < minSize) {
			scale = minSize / side;
		}
		// Checked after the lower bound, so when minSize exceeds maxSize the upper bound wins.
		if (maxSize > 0 && side * scale > maxSize) {
			scale = maxSize / side;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (bitmap == null) {
			return;
		}
		initPosition();
		buildMatrix();
		canvas.drawBitmap(bitmap, matrix, paint);
		if (selected) {
			// The outline is the bitmap's four corners taken through the same matrix.
			float[] corners = { 0, 0, bitmapWidth, 0, bitmapWidth, bitmapHeight, 0, bitmapHeight };
			matrix.mapPoints(corners);
			Path path = new Path();
			path.moveTo(corners[0], corners[1]);
			path.lineTo(corners[2], corners[3]);
			path.lineTo(corners[4], corners[5]);
			path.lineTo(corners[6], corners[7]);
			path.close();
			canvas.drawPath(path, borderPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adVisible || bitmap == null) {
			return false;
		}
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// A touch beside the bitmap or on its transparent pixels goes on to the stickers or the
			// photo below.
			if (!hitTest(event.getX(), event.getY())) {
				// Returning false on the down event also hands the rest of this gesture to the
				// views below.
				return false;
			}
			// The editor's click listener clears every sticker's selection, this one included.
			performClick();
			selected = true;
		}
		tracker.track(event);
		if (tracker.pointerCount() == 1) {
			// Moves by the finger's travel since the previous event.
			TouchPoint current = tracker.current(0);
			TouchPoint start = tracker.start(0);
			// Adds only this step's travel, because start holds the previous event's position.
			translation.set(translation.getX() + current.getX() - start.getX(),
					translation.getY() + current.getY() - start.getY());
		} else if (tracker.pointerCount() == 2) {
			TouchPoint d = tracker.difference(0, 1);
			TouchPoint s = tracker.startDifference(0, 1);
			float slen = s.length();
			// Two fingers on one point give a zero start length; the scale then stays as it is.
			if (slen != 0) {
				scale *= d.length() / slen;
				clampScale();
			}
			// angleBetween(d, s) turns the new vector back onto the old one, so subtracting it
			// adds the fingers' turn, clockwise positive as for postRotate.
			rotation -= TouchPoint.angleBetween(d, s);
		}
		invalidate();
		return true;
	}
}
