package com.seltezo.pipcam;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A frame layout that shows its children only through a mask drawable stretched over the whole
 * view. Without a mask the children draw normally.
 */
public class MaskFrameLayout extends FrameLayout {

	private Drawable mDrawableMask;
	private Bitmap maskBitmap;
	private Paint maskPaint;

	public MaskFrameLayout(Context context) {
		super(context);
		init();
	}

	public MaskFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		maskPaint = new Paint();
		// DST_IN keeps what is already drawn only as far as the mask's alpha reaches.
		maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
	}

	/**
	 * Sets the mask drawable, rebuilds the mask bitmap and redraws.
	 */
	public void setmDrawableMask(Drawable mask) {
		mDrawableMask = mask;
		// Drops the cached bitmap so that it is drawn again from the new drawable.
		maskBitmap = null;
		getMaskBitmap();
		invalidate();
	}

	/**
	 * Returns the mask drawn at the view's size, building it first if needed; null while there
	 * is no mask or the view has no size yet.
	 */
	public Bitmap getMaskBitmap() {
		if (maskBitmap == null && mDrawableMask != null && getWidth() > 0 && getHeight() > 0) {
			maskBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(maskBitmap);
			mDrawableMask.setBounds(0, 0, getWidth(), getHeight());
			mDrawableMask.draw(canvas);
		}
		return maskBitmap;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The mask has to match the view's size, so it is rebuilt on every resize.
		maskBitmap = null;
		getMaskBitmap();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		Bitmap mask = getMaskBitmap();
		if (mask == null) {
			super.dispatchDraw(canvas);
			return;
		}
		// Children go to an offscreen layer, which DST_IN then keeps only where the mask is
		// opaque.
		int saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
		super.dispatchDraw(canvas);
		canvas.drawBitmap(mask, 0, 0, maskPaint);
		// Composites the masked layer back onto the canvas.
		canvas.restoreToCount(saveCount);
	}
}
