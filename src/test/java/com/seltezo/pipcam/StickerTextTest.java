/*
 * Robolectric tests of the photo editor's stickers and text. The tests drive
 * EditorActivity_1GridPip through its real buttons, the StickerFragment picker and TextActivity.
 * TestSupport runs AsyncTasks inline and idles the main looper, so loading, fragment transactions
 * and posted work finish before each assertion. Results are judged by rendering views into bitmaps
 * and counting pixels that pass the red or near-white tests. The last test builds a ClipArt inside
 * a bare Activity to check its touch pass-through and pinch scaling on their own.
 */
package com.seltezo.pipcam;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.out.multitouch.ClipArt;
import com.seltezo.pipcam.fragments.StickerFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The editor's sticker picker, stickers on the editing area and text stickers. */
@RunWith(RobolectricTestRunner.class)
public class StickerTextTest {

	/**
	 * GROUP_SIZES, TABS and MARKERS share one index, where index 0 is the first tab. pick() takes
	 * a 1-based tab number and subtracts one.
	 */
	private static final int[] GROUP_SIZES = { 16, 22, 22, 18, 22, 22 };
	private static final int[] TABS = { R.id.stickerGroup1, R.id.stickerGroup2, R.id.stickerGroup3,
			R.id.stickerGroup4, R.id.stickerGroup5, R.id.stickerGroup6 };
	private static final int[] MARKERS = { R.id.markerGroup1, R.id.markerGroup2, R.id.markerGroup3,
			R.id.markerGroup4, R.id.markerGroup5, R.id.markerGroup6 };

	/**
	 * These are compared for exact equality with the pixel at (2, 2) of the rendered icon, so the
	 * alpha byte must match as well.
	 */
	private static final int GREY = 0xFF707070, GREEN = 0xFF2E7D32; // the text icon: normal, active

	private EditorActivity_1GridPip editor;

	@Before
	public void setUp() throws Exception {
		// Runs before each test so the editor's background loading has finished by the time
		// startEditor returns.
		TestSupport.runAsyncTasksInline();
	}

	private void startEditor() throws Exception {
		// Neither green nor blue passes isRed, so any red pixel found later comes from a sticker
		// or text. The second test first asserts that there are none.
		File photo = TestSupport.writePhoto(new File(Environment.getExternalStorageDirectory(), "photo.jpg"), 400,
				400, Color.GREEN, Color.BLUE);
		editor = TestSupport.startEditor(photo.getPath()).get();
	}

	/** Clicks the toolbar's sticker button and returns the picker it opens. */
	private Fragment openPicker() {
		// The fragment transaction commits asynchronously, so idling is needed before the tag
		// lookup. If the picker was not added, the lookup returns null.
		editor.findViewById(R.id.Sticker_btn).performClick();
		TestSupport.idle();
		return editor.getFragmentManager().findFragmentByTag("stickerFragment");
	}

	private static View click(Fragment picker, int id) {
		View view = picker.getView().findViewById(id);
		view.performClick();
		return view;
	}

	/**
	 * Uses the grid child at the position as the clicked view, and passes the position as both
	 * position and id. Idling afterwards lets the picker close and the sticker be added.
	 */
	private void pick(Fragment picker, int tab, int position) {
		click(picker, TABS[tab - 1]);
		GridView grid = (GridView) picker.getView().findViewById(R.id.stickerGridView);
		grid.performItemClick(grid.getChildAt(position), position, position);
		TestSupport.idle();
	}

	private View mainFrame() {
		return editor.findViewById(R.id.mainframelayout);
	}

	/**
	 * Takes the newest child of the editing area, and fails the test if that child is not a
	 * ClipArt.
	 */
	private ClipArt lastClipArt() {
		ViewGroup frame = (ViewGroup) mainFrame();
		View last = frame.getChildAt(frame.getChildCount() - 1);
		assertTrue(last instanceof ClipArt);
		return (ClipArt) last;
	}

	private static MotionEvent touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// A single-pointer event whose down time and event time are both now, with meta state 0.
		return MotionEvent.obtain(now, now, action, x, y, 0);
	}

	/** A gesture of two fingers: both down, then moved to the new places, then lifted. */
	private static MotionEvent pinch(int action, float x0, float x1, float y) {
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
		for (int i = 0; i < 2; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = i == 0 ? x0 : x1;
			coords[i].y = y;
		}
		long now = SystemClock.uptimeMillis();
		// Two pointers with ids 0 and 1 at the same y. The remaining arguments are: meta and
		// button state 0, x and y precision 1, then device id, edge flags, source and flags all 0.
		return MotionEvent.obtain(now, now, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/**
	 * The rectangle is half-open, covering [left, right) by [top, bottom). With white set, a pixel
	 * counts when all three channels are above 230; otherwise it counts when isRed holds. For
	 * example, (w/2, h/2, w/2+1, h/2+1) tests only the single centre pixel.
	 */
	private static int count(Bitmap bitmap, int left, int top, int right, int bottom, boolean white) {
		int n = 0;
		for (int x = left; x < right; x++) {
			for (int y = top; y < bottom; y++) {
				int p = bitmap.getPixel(x, y);
				n += (white ? Color.red(p) > 230 && Color.green(p) > 230 && Color.blue(p) > 230
						: TestSupport.isRed(p)) ? 1 : 0;
			}
		}
		return n;
	}

	private static int iconColour(View icon) {
		return TestSupport.render(icon).getPixel(2, 2);
	}

	/** Job 1: the sticker button opens the picker; each tab shows its group; Back (button or key) closes it. */
	@Test
	public void stickerPickerOpensShowsEachGroupAndClosesWithBack() throws Exception {
		startEditor();
		View save = editor.findViewById(R.id.save);
		Fragment picker = openPicker();
		assertTrue(picker.isVisible());
		// The picker's root sitting directly in stickerFragmentHolder shows that the fragment was
		// added to that container.
		assertSame(editor.findViewById(R.id.stickerFragmentHolder), picker.getView().getParent());
		assertFalse(save.isEnabled());
		for (int tab = 0; tab < 6; tab++) {
			click(picker, TABS[tab]);
			GridView grid = (GridView) picker.getView().findViewById(R.id.stickerGridView);
			assertEquals(GROUP_SIZES[tab], grid.getAdapter().getCount());
			// Idling lets the grid lay out its item views for the new tab before they are
			// rendered.
			TestSupport.idle();
			for (int i = 0; i < grid.getChildCount(); i++) { // each shows on the grid's white
				View item = grid.getChildAt(i);
				// A count of 0 over the centre pixel means the item's image covers its centre with
				// a colour that is not near white.
				assertEquals("tab " + tab + " item " + i, 0, count(TestSupport.render(item), item.getWidth() / 2,
						item.getHeight() / 2, item.getWidth() / 2 + 1, item.getHeight() / 2 + 1, true));
			}
			// Only the current tab's marker is VISIBLE; the other five must be GONE, not
			// INVISIBLE.
			for (int m = 0; m < 6; m++) {
				assertEquals("tab " + tab + " marker " + m, m == tab ? View.VISIBLE : View.GONE,
						picker.getView().findViewById(MARKERS[m]).getVisibility());
			}
		}
		save.performClick(); // ignored while the picker is open
		assertFalse(save.isEnabled());
		click(picker, R.id.imgButtonBack);
		TestSupport.idle();
		assertNull(editor.getFragmentManager().findFragmentByTag("stickerFragment"));
		assertTrue(save.isEnabled());

		picker = openPicker();
		assertFalse(save.isEnabled());
		View root = picker.getView();
		// The back key closes the picker on ACTION_UP. ACTION_DOWN is not consumed.
		assertFalse(root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
		TestSupport.idle();
		assertNull(editor.getFragmentManager().findFragmentByTag("stickerFragment"));
		assertTrue(save.isEnabled());
	}

	/** Job 2: a picked sticker lands in the middle of the editing area, a drag moves it, touching the photo deselects it. */
	@Test
	public void pickedStickerIsShownMovedAndDeselected() throws Exception {
		startEditor();
		View frame = mainFrame();
		// The whole editing area is checked to contain no red before any sticker is picked.
		assertEquals(0, count(TestSupport.render(frame), 0, 0, frame.getWidth(), frame.getHeight(), false));
		pick(openPicker(), 4, 0); // love01: a red diamond
		assertNull(editor.getFragmentManager().findFragmentByTag("stickerFragment"));
		ClipArt sticker = lastClipArt();
		int cx = frame.getWidth() / 2, cy = frame.getHeight() / 2;
		// The red centre pixel shows that the sticker was placed centred in the editing area.
		assertTrue(TestSupport.isRed(TestSupport.render(frame).getPixel(cx, cy)));

		// The sticker must consume ACTION_DOWN to receive the move and up events that follow.
		assertTrue(sticker.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, cx, cy)));
		sticker.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, cx + 40, cy + 50));
		sticker.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, cx + 40, cy + 50));
		Bitmap moved = TestSupport.render(frame);
		assertFalse(TestSupport.isRed(moved.getPixel(cx, cy)));
		assertTrue(TestSupport.isRed(moved.getPixel(cx + 40, cy + 50)));
		// The selection outline runs along the sticker's 64x64 box, now centred on (cx+40, cy+50).
		int left = cx + 40 - 32, top = cy + 50 - 32;
		// The strip is 4 px wide (left-2 to left+2) and 10 px tall (top+2 to top+12), so 40 pixels
		// in all. More than 10 of them near white marks the outline's left edge.
		assertTrue(count(moved, left - 2, top + 2, left + 2, top + 12, true) > 10);

		// Touching the photo, the first child of the masked frame, at (5, 5) must clear the
		// outline, leaving the same 40-pixel strip with no white.
		View photo = ((ViewGroup) editor.findViewById(R.id.one_maskedframelayout1)).getChildAt(0);
		photo.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 5, 5));
		assertEquals(0, count(TestSupport.render(frame), left - 2, top + 2, left + 2, top + 12, true));
	}

	/** Job 3: the text button opens TextActivity; its result adds the text in red at the chosen size; backing out adds nothing. */
	@Test
	public void textStickerIsAddedInChosenColourAndSizeAndCancelAddsNothing() throws Exception {
		startEditor();
		ViewGroup frame = (ViewGroup) mainFrame();
		View icon = editor.findViewById(R.id.Text_image);
		assertEquals(GREY, iconColour(icon));
		editor.findViewById(R.id.Text_btn).performClick();
		// The icon turns green while TextActivity is open for a result.
		assertEquals(GREEN, iconColour(icon));
		IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
		assertEquals(TextActivity.class.getName(), request.intent.getComponent().getClassName());

		// Robolectric does not start the requested activity itself, so it is built here from the
		// recorded intent.
		TextActivity text = Robolectric.buildActivity(TextActivity.class, request.intent).setup().get();
		((android.widget.EditText) text.findViewById(R.id.textInput)).setText("HELLO");
		((SeekBar) text.findViewById(R.id.textSizeBar)).setProgress(48); // 60 sp
		((RadioGroup) text.findViewById(R.id.textColorGroup)).getChildAt(1).performClick(); // Red
		((RadioGroup) text.findViewById(R.id.textTypefaceGroup)).getChildAt(3).performClick(); // Bold
		text.findViewById(R.id.textDone).performClick();
		assertTrue(text.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(text).getResultCode());
		// The Bold choice is kept in TextActivity's static typeface field.
		assertSame(Typeface.DEFAULT_BOLD, TextActivity.typeface);

		int children = frame.getChildCount();
		// The result is delivered with null data, and the assertions that follow still expect a
		// new text sticker.
		shadowOf(editor).receiveResult(request.intent, Activity.RESULT_OK, null);
		TestSupport.idle();
		// Exactly one child is added, and the icon goes back to grey.
		assertEquals(children + 1, frame.getChildCount());
		lastClipArt();
		assertEquals(GREY, iconColour(icon));
		// The red rows of the rendered area: capitals at 60 px stand about 40 px tall.
		Bitmap shown = TestSupport.render(frame);
		int rows = 0;
		for (int y = 0; y < shown.getHeight(); y++) {
			// A row counts once, however many red pixels it contains.
			rows += count(shown, 0, y, shown.getWidth(), y + 1, false) > 0 ? 1 : 0;
		}
		assertTrue("red rows " + rows, rows >= 30 && rows <= 60);
		// A drag away from the letters passes through the text's transparent pixels; one on them moves it.
		int x = 0, y = 0;
		// Scans row by row from (0, 0): x wraps to 0 at the right edge and y then moves down. The
		// scan stops at the first red pixel of the text. If there is no red at all, y runs past
		// the bitmap and getPixel throws.
		while (!TestSupport.isRed(shown.getPixel(x, y))) {
			x = (x + 1) % shown.getWidth();
			y += x == 0 ? 1 : 0;
		}
		// A point 5 px in from the bottom-right corner, assumed to be off the letters.
		int right = frame.getWidth() - 5, bottom = frame.getHeight() - 5;
		// Each row is {x, y, dx}. The first drag starts on transparent area and moves -20 px; the
		// second starts on a red pixel and moves +30 px.
		for (float[] drag : new float[][] { { right, bottom, -20 }, { x, y, 30 } }) {
			frame.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, drag[0], drag[1]));
			frame.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, drag[0] + drag[2], drag[1]));
			frame.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, drag[0] + drag[2], drag[1]));
		}
		shown = TestSupport.render(frame);
		assertFalse(TestSupport.isRed(shown.getPixel(x, y)));
		// The text moved by exactly +30. Had the first drag also moved it by -20, the red pixel
		// would land at x+10 instead of x+30.
		assertTrue(TestSupport.isRed(shown.getPixel(x + 30, y)));

		editor.findViewById(R.id.Text_btn).performClick();
		request = shadowOf(editor).getNextStartedActivityForResult();
		shadowOf(editor).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
		TestSupport.idle();
		// Cancelling leaves the child count at its earlier value plus one and the icon grey.
		assertEquals(children + 1, frame.getChildCount());
		assertEquals(GREY, iconColour(icon));
	}

	/** Jobs 1-2 rest on this: the id that a tab and grid position hand to the listener. */
	@Test
	public void eachTabHandsOnItsOwnGroupsStickers() throws Exception {
		startEditor();
		// Gives the first and last drawable of each tab's group.
		int[][] expected = { { R.drawable.birthday01, R.drawable.birthday16 },
				{ R.drawable.doodle01, R.drawable.doodle22 }, { R.drawable.emotion01, R.drawable.emotion22 },
				{ R.drawable.love01, R.drawable.love18 }, { R.drawable.text_sticker01, R.drawable.text_sticker22 },
				{ R.drawable.wedding01, R.drawable.wedding22 } };
		final List<Integer> ids = new ArrayList<Integer>();
		for (int tab = 1; tab <= 6; tab++) {
			for (int end = 0; end < 2; end++) {
				// A fresh picker is needed for each pick, because picking closes the picker, as
				// the assertion below checks.
				StickerFragment picker = (StickerFragment) openPicker();
				picker.setOnStickerSelectedListener(ids::add);
				// The end picks position 0 or size-1. For example, tab 4 with size 18 picks
				// position 17, which must give love18.
				pick(picker, tab, end == 0 ? 0 : GROUP_SIZES[tab - 1] - 1);
				assertEquals("tab " + tab, expected[tab - 1][end], (int) ids.get(ids.size() - 1));
				assertNull(editor.getFragmentManager().findFragmentByTag("stickerFragment"));
			}
		}
		// The picker's first tab is selected when it opens, without a tab click.
		StickerFragment picker = (StickerFragment) openPicker();
		picker.setOnStickerSelectedListener(ids::add);
		GridView grid = (GridView) picker.getView().findViewById(R.id.stickerGridView);
		// Position 1 with no tab click must resolve to birthday02, the second item of tab 1.
		grid.performItemClick(null, 1, 1);
		assertEquals(R.drawable.birthday02, (int) ids.get(ids.size() - 1));
	}

	/** Job 2 rests on ClipArt: a touch beside it or on a transparent pixel passes through to the view below; a pinch draws it larger. */
	@Test
	public void clipArtPassesTouchesBesideItAndGrowsWithPinch() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		Bitmap red = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		// With offset 0, stride 16, x 48 and a 16 by 64 area, this writes zeros, making columns 48
		// to 63 fully transparent.
		red.setPixels(new int[16 * 64], 0, 16, 48, 0, 16, 64); // the right quarter transparent
		FrameLayout parent = new FrameLayout(activity);
		final List<MotionEvent> below = new ArrayList<MotionEvent>();
		View under = new View(activity);
		// add returns true, so the view consumes every event. Only ACTION_DOWN events are
		// recorded.
		under.setOnTouchListener((v, e) -> e.getActionMasked() != MotionEvent.ACTION_DOWN || below.add(e));
		ClipArt sticker = new ClipArt(activity, red, 320, 470);
		parent.addView(under);
		parent.addView(sticker);
		activity.setContentView(parent);
		TestSupport.idle();
		int cy = sticker.getHeight() / 2;

		parent.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 20));
		parent.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 185, cy));
		// Both downs reached the view below: the one at (100, 20) and the one at (185, cy).
		assertEquals(2, below.size());
		// At (170, cy) the sticker consumes the down itself.
		assertTrue(sticker.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 170, cy)));
		sticker.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 170, cy));

		int before = count(TestSupport.render(sticker), 0, 0, 320, sticker.getHeight(), false);
		// The first finger goes down at 150. The second pointer down, with index 1 in the action
		// bits, comes at 170, giving a spread of 20 px. The move then spreads the fingers to 140
		// and 180, or 40 px.
		assertTrue(sticker.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 150, cy)));
		sticker.dispatchTouchEvent(pinch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
				150, 170, cy));
		sticker.dispatchTouchEvent(pinch(MotionEvent.ACTION_MOVE, 140, 180, cy));
		int after = count(TestSupport.render(sticker), 0, 0, 320, sticker.getHeight(), false);
		// Doubling the finger spread roughly doubles each side, so about four times the red area.
		// The assertion asks for more than three times as much.
		assertTrue(before + " -> " + after, after > 3 * before);
	}
}
