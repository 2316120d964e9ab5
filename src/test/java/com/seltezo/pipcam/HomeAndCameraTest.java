package com.seltezo.pipcam;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.seltezo.pipcam.util.ImagePathUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The static MediaStoreProvider.scanned and the controller in start carry state between helpers,
 * so each test starts from setUp.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeAndCameraTest {
	static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
	static final String REQUEST = "android.content.pm.action.REQUEST_PERMISSIONS";
	static final String OFFLINE = "Please Check Internet Connection..";
	ActivityController<FirstActivity> start;

	@Before
	public void setUp() {
		// This goes before any activity is built, so background work started during creation runs
		// under it.
		TestSupport.runAsyncTasksInline();
		// This is static and outlives a test, so it is cleared here; capture() reads it as the
		// file of the latest scan only.
		MediaStoreProvider.scanned = null;
		// Registers the provider under the "media" authority, so calls the app makes to the media
		// store reach MediaStoreProvider.
		Robolectric.buildContentProvider(MediaStoreProvider.class).create("media");
	}

	/** Every network of the device reports DISCONNECTED. */
	static void goOffline() {
		ShadowConnectivityManager cm = shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE));
		// With no active network and both mobile and wifi disconnected, the app sees no connection
		// whether it checks the active network or each type.
		cm.setActiveNetworkInfo(null);
		for (int type : new int[] { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI })
			cm.setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0,
					true, NetworkInfo.State.DISCONNECTED));
	}

	/** The device's media store: scanning a file (as Intent does for a file:// capture target) gives a content Uri. */
	public static class MediaStoreProvider extends ContentProvider {
		static File scanned;
		static final Uri MEDIA_URI = Uri.parse("content://media/external/images/media/1");

		@Override
		public Bundle call(String method, String arg, Bundle in) {
			// Records the path the app asked to scan, and answers with the fixed MEDIA_URI
			// whatever the path.
			scanned = new File(arg);
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, MEDIA_URI);
			return out;
		}

		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	FirstActivity first() {
		// The controller is kept in start so a test that only holds the home screen can still
		// reach this FirstActivity.
		start = Robolectric.buildActivity(FirstActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
		TestSupport.idle();
		return start.get();
	}

	/** The launcher's Start button tapped, and the home screen it opened. */
	SecondActivity home() {
		FirstActivity first = first();
		first.findViewById(R.id.btnStart).performClick();
		SecondActivity home = TestSupport.startNext(first, SecondActivity.class);
		TestSupport.idle();
		return home;
	}

	static void tap(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** A press of Back: key down, then up. */
	static Dialog back(FirstActivity first) {
		first.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		first.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// Returns the newest dialog shown, so a test must not show another between back() and its
		// checks.
		return ShadowDialog.getLatestDialog();
	}

	static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	static void assertStore(Activity a, String url) {
		// getNextStartedActivity removes the intent it returns, so repeated calls check starts in
		// the order they happened.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals(Uri.parse(url), i.getData());
	}

	/** The capture intent the camera tile started; asserts its target is a new, empty <millis>.jpg. */
	static Intent capture(SecondActivity home) {
		Intent capture = shadowOf(home).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		assertEquals(MediaStoreProvider.MEDIA_URI, capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		File file = MediaStoreProvider.scanned;
		assertEquals(Environment.getExternalStorageDirectory(), file.getParentFile());
		// The name must be the creation time in milliseconds, up to one minute old. For example,
		// 1700000000000.jpg made 250 ms ago gives age 250.
		long age = System.currentTimeMillis() - Long.parseLong(file.getName().replace(".jpg", ""));
		assertTrue(file.getName(), age >= 0 && age < 60000);
		// The target is made empty before the camera starts; the camera fills it later.
		assertEquals(0, file.length());
		return capture;
	}

	/** The camera writes its JPEG to the capture target and answers RESULT_OK. */
	static File shoot(Activity home, Intent capture) throws Exception {
		// The JPEG goes in the scanned file before the result arrives, so the editor is handed a
		// file that exists and decodes.
		File photo = TestSupport.writePhoto(MediaStoreProvider.scanned, 40, 30, Color.RED, Color.BLUE);
		// The result carries no data, so the app must open the target it recorded when it started
		// the capture.
		shadowOf(home).receiveResult(capture, Activity.RESULT_OK, null);
		return photo;
	}

	static void assertEditorOpenedWith(Activity home, File photo) {
		Intent editor = shadowOf(home).getNextStartedActivity();
		assertEquals(EditorActivity_1GridPip.class.getName(), editor.getComponent().getClassName());
		assertEquals(Collections.singletonList(photo.getPath()),
				editor.getStringArrayListExtra("imagePathList"));
		// A single photo always goes to grid position 0.
		assertEquals(0, editor.getIntExtra("positionOfImageInGrid", -1));
	}

	// Job 1: online, the start screen shows Start and the web banner, no ad popup; Start opens home.
	@Test
	public void startScreenShowsStartAndBannerAndStartOpensHome() {
		FirstActivity first = first();
		assertEquals(View.VISIBLE, first.findViewById(R.id.btnStart).getVisibility());
		assertEquals(View.VISIBLE, first.findViewById(R.id.webView).getVisibility());
		assertEquals(View.GONE, first.findViewById(R.id.popupButton).getVisibility());
		tap(first, R.id.btnStart);
		Intent next = shadowOf(first).getNextStartedActivity();
		assertEquals(SecondActivity.class.getName(), next.getComponent().getClassName());
		// A link in the banner opens the store and the banner stays on its page.
		WebView web = first.findViewById(R.id.webView);
		// True means the app handled the link itself and the WebView does not load it.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "market://details?id=com.example.game"));
		assertStore(first, "market://details?id=com.example.game");
	}

	// Job 2: Back asks to leave; "No" just finishes, "Yes" opens the store search and finishes.
	@Test
	public void backShowsLeaveDialogWhoseButtonsFinishOrOpenStore() {
		FirstActivity first = first();
		Dialog dialog = back(first);
		assertTrue(dialog.isShowing());
		assertFalse("Back leaves the choice to the dialog", first.isFinishing());
		assertEquals("Would you like to try more?", text(dialog, R.id.pic_reset_txt));
		assertEquals("Thanks for using this app", text(dialog, R.id.pic_reset_confirm));
		// Labels and ids are crossed: pic_dialog_yes reads "No" and pic_dialog_no reads "Yes". The
		// taps below go by id.
		assertEquals("No", text(dialog, R.id.pic_dialog_yes));
		assertEquals("Yes", text(dialog, R.id.pic_dialog_no));
		dialog.findViewById(R.id.pic_dialog_yes).performClick();
		assertFalse(dialog.isShowing());
		assertTrue(first.isFinishing());
		// "No" finishes without starting anything.
		assertNull(shadowOf(first).getNextStartedActivity());

		FirstActivity again = first();
		dialog = back(again);
		dialog.findViewById(R.id.pic_dialog_no).performClick();
		assertFalse(dialog.isShowing());
		assertStore(again, "market://search?q=pub:Demo Publisher");
		assertTrue(again.isFinishing());
	}

	// Job 3: four tiles share the screen below the ad area; gallery opens the picker, the others the store.
	@Test
	public void homeTilesLayOutBelowAdAreaAndOpenPickerOrStore() {
		SecondActivity home = home();
		// 320x470 px screen: ad area 470/3 + 50dp + 25dp + 15 = 246 px, tiles half of the rest each.
		int[][] boxes = { { 0, 246, 160, 112 }, { 160, 246, 160, 112 }, { 0, 358, 160, 112 }, { 160, 358, 160, 112 } };
		int[] ids = { R.id.collagelayout, R.id.colorlayout, R.id.framelayout, R.id.editorlayout };
		for (int t = 0; t < 4; t++) {
			View v = home.findViewById(ids[t]);
			int[] b = boxes[t];
			assertEquals("tile " + t, b[0], v.getLeft());
			assertEquals("tile " + t, b[1], v.getTop());
			assertEquals("tile " + t, b[2], v.getWidth());
			assertEquals("tile " + t, b[3], v.getHeight());
		}
		tap(home, R.id.framelayout);
		Intent picker = shadowOf(home).getNextStartedActivity();
		assertEquals(SelectImagesActivity.class.getName(), picker.getComponent().getClassName());
		// The picker is told which tile opened it through "poster"; the gallery tile sends 2.
		assertEquals(2, picker.getIntExtra("poster", -1));
		tap(home, R.id.colorlayout);
		assertStore(home, "market://search?q=pub:Example Developer");
		tap(home, R.id.editorlayout);
		assertStore(home, "market://search?q=pub:Sample Studio");
	}

	// Job 4: with storage granted, the camera tile captures once and the editor opens the photo's path.
	@Test
	public void cameraTileCapturesPhotoAndEditorOpensItsPath() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE);
		SecondActivity home = home();
		tap(home, R.id.collagelayout);
		Intent capture = capture(home);
		tap(home, R.id.collagelayout);
		// While a capture is pending, the tile starts nothing.
		assertNull("second tap while the camera is open", shadowOf(home).getNextStartedActivity());
		File photo = shoot(home, capture);
		assertEditorOpenedWith(home, photo);
		// Below API 19 the path comes from the media store's data column; with no row, from the Uri.
		TestSupport.Media.rows.clear();
		Robolectric.buildContentProvider(TestSupport.Media.class).create("empty");
		// With no row the path falls back to the Uri's own path, "/images/1".
		assertEquals("/images/1", ImagePathUtils.getDataColumnPath(home, Uri.parse("content://empty/images/1")));
	}

	// Job 4: the pending capture Uri survives the home screen being recreated while the camera is open.
	@Test
	public void pendingCaptureSurvivesRecreation() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE);
		FirstActivity first = first();
		tap(first, R.id.btnStart);
		// Built through its own controller so the same home screen can be recreated, saving and
		// restoring its instance state.
		ActivityController<SecondActivity> c = Robolectric
				.buildActivity(SecondActivity.class, shadowOf(first).getNextStartedActivity()).setup();
		tap(c.get(), R.id.collagelayout);
		Intent capture = capture(c.get());
		// The photo arrives only after recreation, so the capture target must come back from saved
		// state.
		c.recreate();
		SecondActivity home = c.get();
		File photo = shoot(home, capture);
		assertEditorOpenedWith(home, photo);
	}

	/** The user answers the storage request as the system's permission screen returns it. */
	static void answer(SecondActivity home, int result) {
		ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
		// The storage request always uses request code 101.
		assertEquals(101, asked.requestCode);
		assertTrue(Arrays.asList(asked.requestedPermissions).contains(WRITE));
		Intent screen = shadowOf(home).getNextStartedActivity();
		assertEquals(REQUEST, screen.getAction());
		int[] results = new int[asked.requestedPermissions.length];
		// Every requested permission gets the same answer.
		Arrays.fill(results, result);
		// The grant happens before the result arrives, so a permission check made while handling
		// it agrees with the results.
		if (result == PackageManager.PERMISSION_GRANTED)
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
		// Robolectric runs a permission request as a REQUEST_PERMISSIONS activity start; its
		// result, with names and results extras, ends up in onRequestPermissionsResult.
		shadowOf(home).receiveResult(screen, Activity.RESULT_OK,
				new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked.requestedPermissions)
						.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
	}

	// Job 4 branch: without storage the tile asks for it; refused, nothing starts and it asks again; granted, the camera starts.
	@Test
	public void cameraAsksForStorageAndOnlyStartsWhenGranted() {
		SecondActivity home = home();
		tap(home, R.id.collagelayout);
		answer(home, PackageManager.PERMISSION_DENIED);
		// A refusal starts neither the camera nor another request; the next tap asks again.
		assertNull(shadowOf(home).getNextStartedActivity());
		tap(home, R.id.collagelayout);
		answer(home, PackageManager.PERMISSION_GRANTED);
		capture(home);
	}

	// Job 4 branch: a cancelled capture opens no editor and the tile starts the camera again.
	@Test
	public void cancelledCaptureOpensNothingAndTileWorksAgain() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE);
		SecondActivity home = home();
		tap(home, R.id.collagelayout);
		Intent capture = capture(home);
		shadowOf(home).receiveResult(capture, Activity.RESULT_CANCELED, null);
		// A cancelled capture clears the pending state, so the next tap can start the camera.
		assertNull(shadowOf(home).getNextStartedActivity());
		tap(home, R.id.collagelayout);
		capture(home);
	}

	// Jobs 1-3 branch: offline, no banner, and every store link shows the toast instead of the store.
	@Test
	public void offlineHidesBannerAndStoreLinksShowToast() {
		goOffline();
		SecondActivity home = home();
		for (int id : new int[] { R.id.colorlayout, R.id.editorlayout }) {
			// Reset before each tap, so the latest toast comes from this tap and not an earlier
			// one.
			ShadowToast.reset();
			tap(home, id);
			assertEquals(OFFLINE, ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(home).getNextStartedActivity());
		}
		// The launcher activity that home() started from.
		FirstActivity first = start.get();
		assertEquals(View.GONE, first.findViewById(R.id.webView).getVisibility());
		ShadowToast.reset();
		Dialog dialog = back(first);
		dialog.findViewById(R.id.pic_dialog_no).performClick();
		assertEquals(OFFLINE, ShadowToast.getTextOfLatestToast());
		// Offline, "Yes" still finishes but starts nothing.
		assertNull(shadowOf(first).getNextStartedActivity());
		assertTrue(first.isFinishing());
	}
}
