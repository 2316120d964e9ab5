/*
 * Runs the one-grid editor activity on Robolectric, one test for each of its jobs: opening a photo
 * and failing to, choosing a frame, gradient and picked backgrounds, mirroring, moving the photo
 * by touch, highlighting tools and leaving with back. Before each test an 800x600 photo in two
 * colours is written under DCIM/Camera, and the editor is started on that path with async tasks
 * run inline, so loading is done when the test begins. Checks read pixels of the rendered main
 * frame and compare mask and frame bitmaps with the drawable resources.
 */
package com.seltezo.pipcam;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltezo.pipcam.util.MyImagePickerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static com.seltezo.pipcam.TestSupport.*;
import static org.junit.Assert.*;
import static com.seltezo.pipcam.EditorPartsTest.ev;
import static org.robolectric.Shadows.shadowOf;

/** The editor's jobs, each from its start with one photo path, as camera and picker start it. */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {
	static final int RED = Color.RED, BLUE = Color.BLUE;
	/**
	 * A fresh editor, started by open before each test.
	 */
	EditorActivity_1GridPip editor;

	@Before
	public void open() throws Exception {
		// Must come before the editor starts, so its loading work has run by the time get returns.
		runAsyncTasksInline();
		File photo = writePhoto(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/shot.jpg"), 800, 600, RED, BLUE);
		editor = startEditor(photo.getPath()).get();
	}

	<T extends View> T v(int id) { return editor.findViewById(id); }

	/**
	 * Renders the main frame again on every call, so each check sees the state after the latest
	 * click or gesture.
	 */
	int px(int x, int y) { return render(v(R.id.mainframelayout)).getPixel(x, y); }

	Bitmap drawable(String name) {
		// Looks resources up by name, so tests can walk the numbered frame, mask and gradient
		// drawables.
		return BitmapFactory.decodeResource(editor.getResources(), editor.getResources().getIdentifier(name, "drawable", editor.getPackageName()));
	}

	/**
	 * Loose bounds, so a blue softened by scaling still counts.
	 */
	static boolean isBlue(int p) { return Color.blue(p) > 200 && Color.red(p) < 60 && Color.green(p) < 60; }

	MaskFrameLayout mask() { return v(R.id.one_maskedframelayout1); }

	/** The mask drawable named, drawn at the mask frame's size, as the frame should hold it. */
	boolean maskIs(String name) {
		// Drawn as MaskFrameLayout.getMaskBitmap draws, with bounds over the whole frame, so
		// sameAs holds only if the frame's mask came from that drawable at its current size.
		Bitmap want = Bitmap.createBitmap(mask().getWidth(), mask().getHeight(), Bitmap.Config.ARGB_8888);
		BitmapDrawable d = new BitmapDrawable(editor.getResources(), drawable(name));
		d.setBounds(0, 0, want.getWidth(), want.getHeight());
		d.draw(new Canvas(want));
		return want.sameAs(mask().getMaskBitmap());
	}

	boolean frameIs(String name) {
		// The frame overlay is checked through its background, which must be a BitmapDrawable for
		// the cast.
		return ((BitmapDrawable) v(R.id.one_framelayout2).getBackground()).getBitmap().sameAs(drawable(name));
	}

	@Test // job 1
	public void openShowsLoadingThenPhotoInDefaultFrameOverBlurredCopyAndHint() {
		// The dialog is already dismissed because loading ran inline.
		ProgressDialog pd = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals("Loading...", shadowOf(pd).getMessage());
		assertFalse(pd.isShowing());
		assertTrue(maskIs("pipmask1grid_1") && frameIs("pip1grid_1"));
		assertEquals(15, ((ViewGroup) v(R.id.Pipframe_gallery)).getChildCount());
		Bitmap shot = render(v(R.id.mainframelayout));
		// The photo's two colours are expected to meet between x = 150 and x = 170, red on the
		// left.
		assertTrue(isRed(shot.getPixel(150, 160)));
		assertTrue(isBlue(shot.getPixel(170, 160)));
		// (5,5) lies outside the framed window, on the blurred background, which must be red
		// there.
		assertTrue(isRed(shot.getPixel(5, 5)));
		int mid = shot.getPixel(160, 5); // the blurred copy: red and blue mixed at the photo's edge
		assertTrue(Color.red(mid) > 60 && Color.blue(mid) > 60);
		assertEquals(0xFFFFFFFF, shot.getPixel(160, 160 - 112)); // the white ring
		assertEquals("Use fingers to adjust image",
				((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.texttoast)).getText().toString());
	}

	@Test // job 1, error path
	public void openOfMissingOrUndecodablePhotoToastsAndCloses() throws Exception {
		File bad = new File(Environment.getExternalStorageDirectory(), "bad.jpg");
		FileOutputStream out = new FileOutputStream(bad);
		out.write("not a photo".getBytes());
		out.close();
		// An undecodable file and a path that does not exist must both show the same toast and
		// close the editor.
		for (String path : new String[] {bad.getPath(), bad.getPath() + ".gone"}) {
			EditorActivity_1GridPip e = startEditor(path).get();
			assertEquals(e.getString(R.string.image_not_supported), ShadowToast.getTextOfLatestToast());
			assertTrue(e.isFinishing());
		}
	}

	@Test // job 2
	public void eachFramePreviewSwapsMaskAndFrameKeepingThePhoto() {
		ViewGroup strip = v(R.id.Pipframe_gallery);
		View photo = mask().getChildAt(0);
		// Going down from 14 makes every click replace a different frame and ends on the default
		// one. The ids follow the positions, and the resource numbers run one higher.
		for (int i = 14; i >= 0; i--) {
			strip.findViewById(i).performClick();
			assertTrue("frame " + i, maskIs("pipmask1grid_" + (i + 1)) && frameIs("pip1grid_" + (i + 1)));
			// Only the mask and frame change: the same photo view stays the mask frame's single
			// child.
			assertEquals(1, mask().getChildCount());
			assertSame(photo, mask().getChildAt(0));
		}
	}

	@Test // job 3: gradients
	public void backgroundPreviewsSetTheGradients() {
		v(R.id.ChangeBackground_btn).performClick();
		ViewGroup strip = v(R.id.BackgroundGallery);
		assertEquals(View.VISIBLE, strip.getVisibility());
		// Sixteen entries. Ids 1 to 15 are gradients; id 0 opens the picker, which the next test
		// uses.
		assertEquals(16, strip.getChildCount());
		for (int i = 1; i <= 15; i++) {
			strip.findViewById(i).performClick();
			Bitmap shown = ((BitmapDrawable) ((ImageView) v(R.id.squareImageview)).getDrawable()).getBitmap();
			assertTrue("gradient " + i, shown.sameAs(drawable("gradiantbig" + i)));
			// The rendered corner must equal the gradient's own pixel, so the gradient and not the
			// blurred photo fills the background there.
			assertEquals(drawable("gradiantbig" + i).getPixel(5, 5), px(5, 5));
		}
	}

	@Test // job 3: a photo from the picker, blurred, as background
	public void backgroundPickerReturnsAPhotoThatBecomesTheBlurredBackground() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "Pictures");
		File green = writePhoto(new File(dir, "green.png"), 400, 300, Color.GREEN, BLUE);
		File broken = new File(dir, "broken.jpg");
		// An empty file, which the picker lists but which does not decode.
		new FileOutputStream(broken).close();
		Media.rows.clear();
		Media.rows.add(green.getPath());
		Media.rows.add(broken.getPath());
		// Four rows in three folders: Pictures holds both new files, and the camera shot and
		// Old/Pictures hold one each, so the two folders named Pictures stay apart.
		Media.rows.add(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/shot.jpg").getPath());
		Media.rows.add(new File(Environment.getExternalStorageDirectory(), "Old/Pictures/p.jpg").getPath());
		// Created under the authority media; the folder count of three below is expected from
		// these rows.
		Robolectric.buildContentProvider(Media.class).create("media");
		v(R.id.ChangeBackground_btn).performClick();
		((ViewGroup) v(R.id.BackgroundGallery)).findViewById(0).performClick();
		// The picker is started for a result, so its reply can be handed back later with
		// receiveResult.
		Intent pick = shadowOf(editor).peekNextStartedActivityForResult().intent;
		assertEquals(MyImagePickerActivity.class.getName(), pick.getComponent().getClassName());
		ActivityController<MyImagePickerActivity> controller = Robolectric
				.buildActivity(MyImagePickerActivity.class, shadowOf(editor).getNextStartedActivity()).setup();
		idle();
		MyImagePickerActivity picker = controller.get();
		assertEquals("Album", picker.getActionBar().getTitle());
		AbsListView folders = picker.findViewById(R.id.listViewImageFolders);
		assertEquals(3, folders.getAdapter().getCount()); // Pictures, Camera, Old/Pictures
		folders.performItemClick(folders.getChildAt(0), 0, 0);
		idle();
		assertEquals("Pictures", picker.getActionBar().getTitle());
		// Recreated (a rotation) with the folder open, the picker shows its folders again.
		picker = controller.recreate().get();
		idle();
		// After recreation the folder list shows again, so the folder has to be opened anew.
		assertEquals("Album", picker.getActionBar().getTitle());
		folders = picker.findViewById(R.id.listViewImageFolders);
		folders.performItemClick(folders.getChildAt(0), 0, 0);
		idle();
		AbsListView grid = picker.findViewById(R.id.gallery_grid);
		// The Pictures folder holds green.png and broken.jpg.
		assertEquals(2, grid.getAdapter().getCount());
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		// The undecodable file gets a toast and the picker stays open.
		assertEquals("Image format not supported.Please select other image", ShadowToast.getTextOfLatestToast());
		assertFalse(picker.isFinishing());
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertTrue(picker.isFinishing());
		ShadowActivity sp = shadowOf(picker);
		assertEquals(Activity.RESULT_OK, sp.getResultCode());
		// The chosen path travels back in the NewImagePath extra.
		assertEquals(green.getPath(), sp.getResultIntent().getStringExtra("NewImagePath"));
		// Delivered to the editor as the reply to the pick intent.
		shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, sp.getResultIntent());
		idle();
		int p = px(5, 5), mid = px(160, 5);
		// The picked photo becomes the background: green at the corner, and green and blue mixed
		// by the blur at (160,5).
		assertTrue(Color.green(p) > 200 && Color.red(p) < 60 && Color.blue(p) < 60);
		assertTrue(Color.green(mid) > 60 && Color.blue(mid) > 60);
	}

	@Test // job 4
	public void mirrorFlipsTheFramedAreaAndBack() {
		v(R.id.Mirror_btn).performClick();
		// scaleX of -1 flips the framed area, so red and blue swap sides around x = 160.
		assertEquals(-1f, v(R.id.Inflatelayout).getScaleX(), 0);
		assertTrue(isBlue(px(150, 160)) && isRed(px(170, 160)));
		v(R.id.Mirror_btn).performClick();
		assertEquals(1f, v(R.id.Inflatelayout).getScaleX(), 0);
		assertTrue(isRed(px(150, 160)));
	}

	@Test // job 5
	public void touchesInTheWindowMoveScaleAndTurnThePhotoOthersPassThrough() {
		View photo = mask().getChildAt(0);
		// (5,5) is outside the window, so the photo view declines the touch and nothing moves.
		assertFalse(photo.dispatchTouchEvent(ev(MotionEvent.ACTION_DOWN, 5, 5)));
		assertTrue(isBlue(px(180, 160)));
		// drag 40 px right: the red half follows the finger
		assertTrue(photo.dispatchTouchEvent(ev(MotionEvent.ACTION_DOWN, 160, 160)));
		// A one-finger drag of 40 px moves the photo by 40 px, so red now covers (180,160).
		photo.dispatchTouchEvent(ev(MotionEvent.ACTION_MOVE, 200, 160));
		photo.dispatchTouchEvent(ev(MotionEvent.ACTION_UP, 200, 160));
		assertTrue(isRed(px(180, 160)));
		assertTrue(isRed(px(158, 250)) && isBlue(px(220, 100)));
		// pinch from 120 px apart to 30: the photo (800x600 at 1:1) is drawn 200x150, y 85..235
		int second = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		// The fingers close from 120 px apart to 30 about the same midpoint, x = 160, a factor of
		// 1/4. The photo's height of 600 then draws as 150, centred on y = 160.
		photo.dispatchTouchEvent(ev(MotionEvent.ACTION_DOWN, 100, 160));
		photo.dispatchTouchEvent(ev(second, 100, 160, 220, 160));
		photo.dispatchTouchEvent(ev(MotionEvent.ACTION_MOVE, 145, 160, 175, 160));
		assertFalse(isRed(px(158, 250))); // below the photo now: the blurred copy shows
		assertTrue(isRed(px(158, 200)));
		// twist a quarter turn clockwise: the red half goes to the top
		photo.dispatchTouchEvent(ev(MotionEvent.ACTION_MOVE, 160, 145, 160, 175));
		assertTrue(isRed(px(220, 100)) && isBlue(px(158, 200)));
	}

	/**
	 * Parallel arrays: entry i of tools is tapped and entry i of icons is sampled. The save button
	 * serves as its own icon.
	 */
	int[] tools = {R.id.Pipframe_btn, R.id.ChangeBackground_btn, R.id.Text_btn, R.id.Mirror_btn, R.id.save, R.id.Sticker_btn};
	int[] icons = {R.id.Pipframe_image, R.id.ChangeBackground_image, R.id.Text_image, R.id.Mirror_image, R.id.save, R.id.Sticker_image};

	@Test // job 6
	public void theTappedToolTurnsGreenAndTheOthersGrey() {
		for (int t : new int[] {1, 2, 3, 4, 0, 5}) { // the sticker picker, open, holds off other tools: last
			v(tools[t]).performClick();
			idle();
			for (int i = 0; i < icons.length; i++) {
				View icon = v(icons[i]);
				// Samples the middle column of each icon, two pixels below its top.
				int p = render(icon).getPixel(icon.getWidth() / 2, 2);
				// Only the tapped tool's icon may have the first colour; every other icon must
				// have the second.
				assertEquals("tool " + t + " icon " + i, i == t ? 0xFF2E7D32 : 0xFF707070, p);
			}
		}
	}

	@Test // job 7
	public void backLeavesTheEditor() {
		editor.onBackPressed();
		// Back must finish the editor straight away.
		assertTrue(editor.isFinishing());
	}
}
