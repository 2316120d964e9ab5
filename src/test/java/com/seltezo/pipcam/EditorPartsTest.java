/*
 * Runs the editor's building blocks on Robolectric without an activity: ImageLoader's failure
 * cases and sampling, BlurProcessor's output, MaskFrameLayout's mask bitmap and masked drawing,
 * TouchPoint.angleBetween, PointerTracker step by step, and the crop PanZoomView gives after a
 * drag. Photos are written to external storage with writePhoto from TestSupport. The gesture tests
 * feed events built by ev, which EditorTest also imports.
 */
package com.seltezo.pipcam;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.seltezo.pipcam.view.PanZoomView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import static com.seltezo.pipcam.TestSupport.*;
import static org.junit.Assert.*;

/** The rules the editor's jobs rest on: loading, blur, mask lookup, gesture maths. */
@RunWith(RobolectricTestRunner.class)
public class EditorPartsTest {
	/**
	 * A float copy, so the expected angles compare against angleBetween's float results within a
	 * delta.
	 */
	static final float PI = (float) Math.PI;

	@Test // job 1: no photo for paths that do not decode; power-of-two sampling keeping the shorter side >= width
	public void imageLoaderReturnsNullOrSamplesByPowersOfTwo() throws Exception {
		ImageLoader loader = new ImageLoader(RuntimeEnvironment.getApplication());
		File dir = Environment.getExternalStorageDirectory();
		// Three bytes with no image header: bounds decoding reports no size, so load returns null
		// rather than a photo.
		File junk = new File(dir, "junk.jpg");
		FileOutputStream out = new FileOutputStream(junk);
		out.write(new byte[] {1, 2, 3});
		out.close();
		assertNull(loader.load(null, 320));
		assertNull(loader.load(new File(dir, "none.jpg").getPath(), 320));
		assertNull(loader.load(junk.getPath(), 320));
		// The sample size doubles while shorter side / (2 * size) >= width. For 800x600, 600 / 2 =
		// 300 < 320, so the size stays 1. For 2000x1500, 1500 halves to 750 and then 375, stopping
		// before 187, so size 4 gives 500x375. For 640x1280, 640 / 2 = 320 is still >= 320, so
		// size 2 gives 320x640.
		int[][] cases = { // w, h, width, expected w, h
				{800, 600, 320, 800, 600}, {2000, 1500, 320, 500, 375}, {640, 1280, 320, 320, 640}};
		for (int[] c : cases) {
			File f = writePhoto(new File(dir, c[0] + "x" + c[1] + ".png"), c[0], c[1], Color.RED, Color.BLUE);
			Bitmap b = loader.load(f.getPath(), c[2]);
			// Compared as one string, so a failure shows both sides at once.
			assertEquals(c[3] + "x" + c[4], b.getWidth() + "x" + b.getHeight());
		}
	}

	@Test // job 1: the background blur
	public void blurTurnsASharpEdgeIntoAGradientAndKeepsFlatAreas() {
		Bitmap sharp = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
		new Canvas(sharp).drawColor(Color.BLUE);
		// Left half red, right half blue, and every row is alike, so the column passes change
		// nothing and only the horizontal spread matters.
		for (int y = 0; y < 40; y++) for (int x = 0; x < 30; x++) sharp.setPixel(x, y, Color.RED);
		// Three passes of radius 4 spread each pixel at most 12 columns. Columns 0 to 17 stay pure
		// red and 42 to 59 pure blue, with the edge at x = 30 between them.
		Bitmap soft = new BlurProcessor().blur(sharp, 4);
		assertEquals(Color.RED, sharp.getPixel(29, 0)); // the input stays as it was
		assertEquals(60, soft.getWidth());
		assertEquals(40, soft.getHeight());
		for (int y : new int[] {0, 20, 39}) {
			assertEquals(Color.RED, soft.getPixel(0, y));
			assertEquals(Color.BLUE, soft.getPixel(59, y));
			int last = 256;
			// Across the edge red only falls. Since only red and blue are mixed, they sum to 255,
			// give or take the rounding of each division, and alpha stays 255 because it averages
			// only 255s.
			for (int x = 22; x < 38; x++) {
				int p = soft.getPixel(x, y);
				assertEquals(255, Color.alpha(p));
				assertEquals(255, Color.red(p) + Color.blue(p), 2);
				assertTrue("x " + x, Color.red(p) <= last);
				last = Color.red(p);
			}
			int mid = soft.getPixel(30, y);
			assertTrue(Color.red(mid) > 60 && Color.blue(mid) > 60);
		}
	}

	@Test // jobs 1, 5: the mask window, looked up by pixel and applied when drawn
	public void maskBitmapIsOpaqueInTheWindowAndEmptyOutside() {
		MaskFrameLayout frame = new MaskFrameLayout(RuntimeEnvironment.getApplication());
		// No mask drawable has been set yet, so there is nothing to draw.
		assertNull(frame.getMaskBitmap());
		View red = new View(frame.getContext());
		red.setBackgroundColor(Color.RED);
		frame.addView(red);
		frame.setmDrawableMask(new BitmapDrawable(frame.getResources(),
				BitmapFactory.decodeResource(frame.getResources(), R.drawable.pipmask1grid_1)));
		// setmDrawableMask already tried to build the bitmap, but getMaskBitmap needs a width and
		// height above zero, which only a layout gives.
		assertNull(frame.getMaskBitmap()); // no size yet
		// The second, smaller size checks that onSizeChanged drops the 320 mask and builds a new
		// one at 200.
		for (int size : new int[] {320, 200}) {
			frame.measure(View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY));
			frame.layout(0, 0, size, size);
			Bitmap mask = frame.getMaskBitmap();
			assertEquals(size, mask.getWidth());
			assertNotEquals(0, mask.getPixel(size / 2, size / 2));
			assertEquals(0, mask.getPixel(5, 5));
			// Through dispatchDraw's DST_IN layer, the red child must show where the mask is
			// opaque and be transparent where it is not.
			Bitmap drawn = render(frame);
			assertTrue(isRed(drawn.getPixel(size / 2, size / 2)));
			assertEquals(0, drawn.getPixel(5, 5));
		}
	}

	@Test // job 5: the twist's angle
	public void angleBetweenIsSignedClockwiseAndWrapsAround() {
		TouchPoint right = new TouchPoint(1, 0), down = new TouchPoint(0, 1);
		// atan2 gives PI/2 for down and 0 for right, so the turn is +PI/2, clockwise on screen;
		// the other way round it is -PI/2.
		assertEquals(PI / 2, TouchPoint.angleBetween(right, down), 1e-6);
		assertEquals(-PI / 2, TouchPoint.angleBetween(down, right), 1e-6);
		TouchPoint aboveLeft = new TouchPoint(-1, -0.01f), belowLeft = new TouchPoint(-1, 0.01f);
		// The two points sit either side of the negative x axis, where atan2 jumps: about PI -
		// 0.01 minus about -PI + 0.01 is 2PI - 0.02, which wraps to -0.02.
		assertEquals(-0.02f, TouchPoint.angleBetween(aboveLeft, belowLeft), 1e-4);
		assertEquals(0.02f, TouchPoint.angleBetween(belowLeft, aboveLeft), 1e-4);
		// The raw difference 0 - PI is exactly -PI, which the <= test turns into +PI, so results
		// lie in (-PI, PI].
		assertEquals(PI, TouchPoint.angleBetween(new TouchPoint(-1, 0), right), 1e-6);
	}

	/**
	 * Gives pointers ids 0 to n-1 at the x, y pairs given. For a second finger down or up, the
	 * caller puts the pointer index into the action bits.
	 */
	static MotionEvent ev(int action, float... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		long t = SystemClock.uptimeMillis();
		return MotionEvent.obtain(t, t, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/**
	 * Compares both coordinates as one string, so they must match exactly and a failure prints the
	 * pair.
	 */
	static void at(TouchPoint p, float x, float y) {
		assertEquals(x + "," + y, p.getX() + "," + p.getY());
	}

	@Test // job 5: each step runs from the previous event; a finger down or up starts afresh
	public void pointerTrackerStartsAtThePreviousEventAndResetsOnPointerDownAndUp() {
		PointerTracker t = new PointerTracker(2);
		t.track(ev(MotionEvent.ACTION_DOWN, 10, 10));
		assertEquals(1, t.pointerCount());
		at(t.start(0), 10, 10);
		// Each MOVE copies the previous current into start, so after two moves start is (30,10),
		// not the down point.
		t.track(ev(MotionEvent.ACTION_MOVE, 30, 10));
		t.track(ev(MotionEvent.ACTION_MOVE, 50, 20));
		at(t.start(0), 30, 10);
		at(t.current(0), 50, 20);
		// Slot 1 picks up (90,20), and since the action is not a MOVE both starts are reset to
		// their currents, giving a start vector of (40,0).
		t.track(ev(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50, 20, 90, 20));
		assertEquals(2, t.pointerCount());
		at(t.start(1), 90, 20);
		at(t.startDifference(0, 1), 40, 0);
		// The loop stops at the tracker's two slots. The old currents become the starts, so the
		// vector grows from (40,0) to (70,0).
		t.track(ev(MotionEvent.ACTION_MOVE, 40, 20, 110, 20, 0, 0));
		assertEquals(2, t.pointerCount()); // a third finger is not followed
		at(t.difference(0, 1), 70, 0);
		at(t.startDifference(0, 1), 40, 0);
		// No index bits means action index 0, so the first finger is skipped and the second moves
		// into slot 0 with start equal to current.
		t.track(ev(MotionEvent.ACTION_POINTER_UP, 40, 20, 110, 20)); // the first finger lifts
		assertEquals(1, t.pointerCount());
		at(t.current(0), 110, 20);
		at(t.start(0), 110, 20);
		// ACTION_UP tracks no finger, so the count drops to zero.
		t.track(ev(MotionEvent.ACTION_UP, 110, 20));
		assertEquals(0, t.pointerCount());
	}

	@Test // a photo dragged past either edge still crops to a region inside it
	public void panZoomCropStaysInsideThePhotoAfterADragPastItsEdge() {
		PanZoomView view = new PanZoomView(RuntimeEnvironment.getApplication());
		// A 200x100 photo with a red left half and a blue right half, shown in a 100x100 view.
		Bitmap photo = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		new Canvas(photo).drawColor(Color.BLUE);
		for (int y = 0; y < 100; y++) for (int x = 0; x < 100; x++) photo.setPixel(x, y, Color.RED);
		view.setImageBitmap(photo);
		view.layout(0, 0, 100, 100);
		view.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888))); // fits at scale 1
		// After a 40 px drag to the right, the crop must still be 100 px wide with red in its last
		// column.
		view.onTouchEvent(ev(MotionEvent.ACTION_DOWN, 50, 50));
		view.onTouchEvent(ev(MotionEvent.ACTION_MOVE, 90, 50)); // past the left edge
		Bitmap crop = view.getCroppedBitmap();
		assertEquals(100, crop.getWidth());
		assertEquals(Color.RED, crop.getPixel(99, 50));
		// From the previous event this moves 390 px to the left; the crop's first column must then
		// be blue.
		view.onTouchEvent(ev(MotionEvent.ACTION_MOVE, -300, 50)); // past the right edge
		assertEquals(Color.BLUE, view.getCroppedBitmap().getPixel(0, 50));
	}
}
