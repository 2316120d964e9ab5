package com.seltezo.pipcam;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The photo picker, opened from the second screen's gallery tile over a media store the test supplies. */
@RunWith(RobolectricTestRunner.class)
public class PickerTest {

	File root = Environment.getExternalStorageDirectory();
	String red, blue, gif, bad, green;

	@Before
	public void setUp() throws Exception {
		TestSupport.runAsyncTasksInline();
		Robolectric.buildContentProvider(TestSupport.Media.class).create("media");
		red = photo("Camera/new.jpg", Color.RED);
		gif = photo("Screens/anim.gif", Color.RED);
		bad = new File(root, "Screens/bad.jpg").getPath();
		// A text file named .jpg, so it is listed as an image but fails to decode.
		FileWriter w = new FileWriter(bad);
		w.write("not a picture");
		w.close();
		blue = photo("Camera/old.jpg", Color.BLUE);
		green = photo("Screens/shot.png", Color.GREEN);
		// Row order is the order the provider returns, newest first: red, the GIF, the broken
		// file, blue, green.
		TestSupport.Media.rows.clear();
		TestSupport.Media.rows.addAll(Arrays.asList(red, gif, bad, blue, green));
	}

	String photo(String name, int colour) throws Exception {
		return TestSupport.writePhoto(new File(root, name), 40, 40, colour, colour).getPath();
	}

	static void grant() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
	}

	static SelectImagesActivity open() {
		return start().get();
	}

	/** Starts the picker from the second screen's gallery tile. */
	static ActivityController<SelectImagesActivity> start() {
		SecondActivity second = Robolectric.buildActivity(SecondActivity.class).setup().get();
		second.findViewById(R.id.framelayout).performClick();
		ActivityController<SelectImagesActivity> picker = Robolectric
				.buildActivity(SelectImagesActivity.class, shadowOf(second).getNextStartedActivity()).setup();
		TestSupport.idle();
		return picker;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps a row or cell as the list's item click does (a fresh row view, so off-screen rows work too). */
	static void tap(AdapterView<?> list, int position) {
		// getView with no recycled view builds a fresh row, so positions not on screen can be
		// tapped.
		View row = list.getAdapter().getView(position, null, list);
		list.performItemClick(row, position, position);
		// Runs work the click posted before the test checks the result.
		TestSupport.idle();
	}

	static void waitFor(BooleanSupplier ok) throws InterruptedException {
		// Up to 500 rounds of 20 ms, about ten seconds. Each round runs the main looper so image
		// loads finished elsewhere can be delivered.
		for (int i = 0; i < 500 && !ok.getAsBoolean(); i++) {
			TestSupport.idle();
			Thread.sleep(20);
		}
		assertTrue(ok.getAsBoolean());
	}

	/** The centre pixel of an image view's drawable, 0 while it has none. */
	static int centre(ImageView v) {
		Drawable d = v.getDrawable();
		// 0 has no red or green, so colour checks fail while nothing is shown.
		if (d == null) return 0;
		// Drawing into a fixed 8x8 bitmap reads the middle pixel whatever the drawable's own size.
		Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		d.setBounds(0, 0, 8, 8);
		d.draw(new Canvas(b));
		return b.getPixel(4, 4);
	}

	/** The drawable resource an image view shows, 0 for none or a loaded photo. */
	static int res(ImageView v) {
		return v.getDrawable() == null ? 0 : shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	static ListView folders(Activity a) {
		return (ListView) a.findViewById(R.id.listViewImageFolders);
	}

	static AdapterView<?> grid(Activity a) {
		return (AdapterView<?>) a.findViewById(R.id.gallery_grid);
	}

	static List<Object> items(AdapterView<?> v) {
		List<Object> out = new ArrayList<>();
		// Items are compared by their toString, which the tests match against file paths.
		for (int i = 0; i < v.getAdapter().getCount(); i++) out.add(v.getAdapter().getItem(i).toString());
		return out;
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		TestSupport.idle();
	}

	static List<String> labels(ListView list) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.textViewFolderName)).getText().toString());
		return out;
	}

	/** Job 1: the folder list shows one row per folder, labelled with counts and newest thumbnails. */
	@Test
	public void folderListShowsEachFolderWithCountAndNewestThumbnail() throws Exception {
		grant();
		SelectImagesActivity picker = open();
		assertEquals("Album", text(picker, R.id.titleActionBar));
		ListView list = folders(picker);
		// GIFs are not counted: Screens has anim.gif, bad.jpg and shot.png, so it shows 2.
		assertEquals(Arrays.asList("Camera(2)", "Screens(2)"), labels(list));
		ImageView camera = (ImageView) list.getChildAt(0).findViewById(R.id.imageViewThumbnail);
		ImageView screens = (ImageView) list.getChildAt(1).findViewById(R.id.imageViewThumbnail);
		waitFor(() -> camera.getDrawable() != null && screens.getDrawable() != null);
		assertTrue(TestSupport.isRed(centre(camera)));
		// The newest non-GIF in Screens is the broken file, so its thumbnail is the no_image
		// drawable.
		assertEquals(R.drawable.no_image, res(screens));
	}

	/** Job 2: a folder opens as a grid of its own images with placeholder and error thumbnails; Back goes back, then closes. */
	@Test
	public void folderOpensAsGridAndBackReturnsThenCloses() throws Exception {
		grant();
		SelectImagesActivity picker = open();
		tap(folders(picker), 1);
		assertEquals("Screens", text(picker, R.id.titleActionBar));
		AdapterView<?> grid = grid(picker);
		// The GIF is left out of the grid; newest comes first.
		assertEquals(Arrays.asList(bad, green), items(grid));
		// a cell not yet measured waits for its image under the placeholder
		View cell = grid.getAdapter().getView(0, null, grid);
		assertEquals(R.drawable.place_holder_gallery, res((ImageView) cell.findViewById(R.id.thumbnail_image)));
		ImageView broken = (ImageView) grid.getChildAt(0).findViewById(R.id.thumbnail_image);
		ImageView shot = (ImageView) grid.getChildAt(1).findViewById(R.id.thumbnail_image);
		waitFor(() -> res(broken) == R.drawable.no_image && Color.green(centre(shot)) > 200);
		click(picker, R.id.imgButtonBack);
		assertFalse(picker.isFinishing());
		assertEquals("Album", text(picker, R.id.titleActionBar));
		assertEquals(2, folders(picker).getAdapter().getCount());
		click(picker, R.id.imgButtonBack);
		assertTrue(picker.isFinishing());
	}

	/** Jobs 1-3 across a rotation with a folder open: the picker shows its folders again and still takes a photo. */
	@Test
	public void recreatedPickerShowsItsFoldersAndStillTakesAPhoto() throws Exception {
		grant();
		ActivityController<SelectImagesActivity> controller = start();
		// Rotates with a folder open; the folder choice is not restored, and the list shows the
		// folders again.
		tap(folders(controller.get()), 1);
		SelectImagesActivity picker = controller.recreate().get();
		TestSupport.idle();
		assertEquals("Album", text(picker, R.id.titleActionBar));
		assertEquals(Arrays.asList("Camera(2)", "Screens(2)"), labels(folders(picker)));
		tap(folders(picker), 0);
		tap(grid(picker), 0);
		assertEquals("DONE", text(picker, R.id.tvImageCount));
	}

	/** Job 3: a decodable image fills the strip, another replaces it, its close button empties it; a broken file is refused. */
	@Test
	public void tappingImagesFillsReplacesAndEmptiesTheStrip() throws Exception {
		grant();
		SelectImagesActivity picker = open();
		LinearLayout strip = (LinearLayout) picker.findViewById(R.id.selected_photos_container);
		// The counter reads selected/allowed, 0/1, until one image is chosen, then DONE.
		assertEquals("0/1", text(picker, R.id.tvImageCount));
		tap(folders(picker), 0);
		tap(grid(picker), 0);
		assertEquals(View.VISIBLE, strip.getVisibility());
		assertEquals(1, strip.getChildCount());
		assertEquals("DONE", text(picker, R.id.tvImageCount));
		// The strip holds at most one image: a second tap replaces the first and does not add to
		// it.
		tap(grid(picker), 1);
		assertEquals(1, strip.getChildCount());
		// Each strip entry is tagged with the Uri of its file path.
		assertEquals(Uri.parse(blue), strip.getChildAt(0).getTag());
		assertEquals("DONE", text(picker, R.id.tvImageCount));
		strip.getChildAt(0).findViewById(R.id.iv_close).performClick();
		assertEquals(0, strip.getChildCount());
		assertEquals(View.GONE, strip.getVisibility());
		assertEquals("0/1", text(picker, R.id.tvImageCount));
		click(picker, R.id.imgButtonBack);
		tap(folders(picker), 1);
		// Folder 1 is Screens; its first image is the broken file.
		tap(grid(picker), 0);
		assertEquals("Image format not supported.Please select other image", ShadowToast.getTextOfLatestToast());
		assertEquals(0, strip.getChildCount());
		assertEquals("0/1", text(picker, R.id.tvImageCount));
	}

	/** Job 4: done and tick refuse an empty choice, then open the editor with the chosen path and close the picker. */
	@Test
	public void doneAndTickOpenTheEditorWithTheChosenPhoto() throws Exception {
		grant();
		SelectImagesActivity picker = open();
		for (int id : new int[] { R.id.doneLayout, R.id.buttonTick }) {
			ShadowToast.reset();
			click(picker, id);
			assertEquals("Please select 1 images", ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(picker).getNextStartedActivity());
			assertFalse(picker.isFinishing());
		}
		tap(folders(picker), 0);
		tap(grid(picker), 1);
		// Each button is checked on its own, after the other has already opened the editor and
		// finished the picker.
		for (int id : new int[] { R.id.buttonTick, R.id.doneLayout }) {
			click(picker, id);
			Intent editor = shadowOf(picker).getNextStartedActivity();
			assertEquals(EditorActivity_1GridPip.class.getName(), editor.getComponent().getClassName());
			assertEquals(Arrays.asList(blue), editor.getStringArrayListExtra("imagePathList"));
			assertEquals(0, editor.getIntExtra("positionOfImageInGrid", -1));
			assertTrue(picker.isFinishing());
		}
	}

	/** Job 1 rule: without the read permission the picker asks for it; granting shows the folders, refusing closes it. */
	@Test
	public void readPermissionIsAskedAndRefusalCloses() {
		for (int result : new int[] { PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED }) {
			SelectImagesActivity picker = open();
			// Until the permission is granted the folder list is not in the layout.
			assertNull(folders(picker));
			PermissionsRequest asked = shadowOf(picker).getLastRequestedPermission();
			assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE), Arrays.asList(asked.requestedPermissions));
			// Results go straight to the activity, so the app's permission checks stay denied; the
			// second round starts ungranted too.
			picker.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] { result });
			TestSupport.idle();
			boolean granted = result == PackageManager.PERMISSION_GRANTED;
			assertEquals(!granted, picker.isFinishing());
			if (granted) assertEquals(2, folders(picker).getAdapter().getCount());
		}
	}

	/** Rules of jobs 1-2: folders come newest first, counts leave GIFs out, same-named folders stay apart, a grid holds only its own directory. */
	@Test
	public void foldersCountWithoutGifsAndGridsMatchTheExactDirectory() throws Exception {
		grant();
		String sub = photo("Camera/Sub/s.jpg", Color.RED), sibling = photo("Camera2/c.jpg", Color.RED);
		String upperGif = photo("Camera/big.GIF", Color.RED), onlyGif = photo("Gifs/a.gif", Color.RED);
		String oldest = photo("Camera/oldest.jpg", Color.BLUE), elsewhere = photo("Old/Camera/e.jpg", Color.BLUE);
		// These four rows come first, so they count as the newest.
		TestSupport.Media.rows.addAll(0, Arrays.asList(sub, upperGif, onlyGif, sibling));
		TestSupport.Media.rows.addAll(Arrays.asList(oldest, elsewhere));
		SelectImagesActivity picker = open();
		// The picker queries newest first by DATE_ADDED.
		assertEquals(android.provider.MediaStore.Images.Media.DATE_ADDED + " DESC", TestSupport.Media.sort);
		List<String> labels = labels(folders(picker));
		// Folders follow the order of their first non-GIF row. Keys are full directories:
		// Camera/Sub, Camera2 and Old/Camera stay apart from Camera. The folder holding only a GIF
		// is not listed. Camera(3) leaves out big.GIF, so the extension test ignores case.
		assertEquals(Arrays.asList("Sub(1)", "Camera2(1)", "Camera(3)", "Screens(2)", "Camera(1)"), labels);
		tap(folders(picker), 2);
		// The grid holds only files directly in Camera, not in Camera/Sub or Camera2.
		assertEquals(Arrays.asList(red, blue, oldest), items(grid(picker)));
		click(picker, R.id.imgButtonBack);
		tap(folders(picker), 4);
		// Position 4 is Old/Camera, a different folder with the same label.
		assertEquals(Arrays.asList(elsewhere), items(grid(picker)));
	}
}
