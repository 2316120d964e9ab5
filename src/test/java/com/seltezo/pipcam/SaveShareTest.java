/*
 * Robolectric tests of the editor's save and share path. Each test writes an 800x600 photo to
 * external storage, opens the editor on it, taps save, then checks the PNG files in the Pipcam
 * folder, the paths given to the media scanner and the intent started for Photoshare. The main
 * looper's clock is advanced to exercise the ten-second gap between saves, and one test runs the
 * save's background work on real threads to check where drawing happens.
 */
package com.seltezo.pipcam;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.photo.sharekit.Photoshare;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowProgressDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SaveShareTest {

	private final File pipcam = new File(Environment.getExternalStorageDirectory(), "Pipcam");
	private EditorActivity_1GridPip editor;

	@Before
	public void setUp() throws Exception {
		TestSupport.runAsyncTasksInline();
		// The device has been up for a while, as a phone has, before the editor opens.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		// The photo has a green and a blue part; later checks look for pure green in the window
		// and a mix of both above it.
		File photo = TestSupport.writePhoto(new File(Environment.getExternalStorageDirectory(), "DCIM/p.jpg"),
				800, 600, Color.GREEN, Color.BLUE);
		editor = TestSupport.startEditor(photo.getPath()).get();
	}

	private File[] saved() {
		// listFiles gives null while the Pipcam folder does not exist yet, so the empty array lets
		// counts read 0 before any save.
		File[] files = pipcam.listFiles();
		return files == null ? new File[0] : files;
	}

	/** Save: the editing area, with its sticker, becomes a PNG in Pipcam that opens in Photoshare. */
	@Test
	public void saveWritesTheEditingAreaAndOpensTheShareScreen() throws Exception {
		// Opens the sticker panel, picks group 4 and its first sticker, which the saved image must
		// show red at its centre.
		editor.findViewById(R.id.Sticker_btn).performClick();
		TestSupport.idle();
		editor.findViewById(R.id.stickerGroup4).performClick();
		GridView grid = (GridView) editor.findViewById(R.id.stickerGridView);
		grid.performItemClick(null, 0, 0);
		TestSupport.idle();

		// The save's background part runs on a worker thread, as on a device; the views draw on the main thread.
		List<Thread> workers = new ArrayList<Thread>();
		// Every submitted task gets its own started thread, kept in the list so the test can join
		// them all before reading the output.
		ShadowPausedAsyncTask.overrideExecutor(work -> {
			workers.add(new Thread(work));
			workers.get(workers.size() - 1).start();
		});
		Thread[] drawnOn = new Thread[1];
		((ViewGroup) editor.findViewById(R.id.mainframelayout)).addView(new View(editor) {
			@Override
			protected void onDraw(Canvas canvas) {
				drawnOn[0] = Thread.currentThread();
			}
		});
		TestSupport.idle();
		// Cleared after the first layout pass so only a draw caused by the save can set it.
		drawnOn[0] = null;
		editor.findViewById(R.id.save).performClick();
		// Checked straight after the tap, while the worker threads may still be running.
		assertEquals("Saving your image...", shadowOf((android.app.ProgressDialog) ShadowProgressDialog.getLatestDialog())
				.getMessage().toString());
		for (Thread worker : workers) worker.join();
		// After the joins, idling runs whatever the workers posted back to the main looper, which
		// is when the probe is drawn.
		TestSupport.idle();
		assertSame(Thread.currentThread(), drawnOn[0]);

		File[] files = saved();
		assertEquals(1, files.length);
		// 36 characters of hex digits and dashes, the shape of a UUID string.
		assertTrue(files[0].getName().matches("[0-9a-f-]{36}\\.png"));
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(files[0].getPath()));
		Bitmap png = BitmapFactory.decodeFile(files[0].getPath());
		assertEquals(320, png.getWidth());
		assertEquals(320, png.getHeight());
		assertTrue("sticker in the middle", TestSupport.isRed(png.getPixel(160, 160)));
		// 50 px left of the centre: clear of the sticker but still inside the photo window.
		int photo = png.getPixel(110, 160);
		assertTrue("green photo in the window", Color.green(photo) > 200 && Color.blue(photo) < 60);
		// Above the window the background's green and blue halves run into each other.
		int background = png.getPixel(160, 3);
		assertTrue("blurred photo behind", Color.green(background) > 40 && Color.blue(background) > 40);

		// Started for a result, so the editor later receives one back when the share screen
		// closes.
		Intent share = shadowOf(editor).getNextStartedActivityForResult().intent;
		assertEquals(Photoshare.class.getName(), share.getComponent().getClassName());
		assertEquals(Uri.fromFile(files[0]), share.getData());
	}

	/** Share: Photoshare shows the picture and shares it; coming back lets a new save run at once. */
	@Test
	public void shareScreenSharesTheFileAndBackAllowsANewSave() {
		editor.findViewById(R.id.save).performClick();
		TestSupport.idle();
		Intent toShare = shadowOf(editor).getNextStartedActivityForResult().intent;
		Photoshare photoshare = Robolectric.buildActivity(Photoshare.class, toShare).setup().get();
		assertNotNull(((android.widget.ImageView) photoshare.findViewById(R.id.sharedImage)).getDrawable());

		photoshare.findViewById(R.id.shareButton).performClick();
		Intent chooser = shadowOf(photoshare).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/png", send.getType());
		assertEquals(toShare.getData(), send.getParcelableExtra(Intent.EXTRA_STREAM));

		photoshare.onBackPressed();
		assertTrue(photoshare.isFinishing());
		// Hands the editor the cancelled result that Back from Photoshare produces; the save that
		// follows must write a second file without any clock advance.
		shadowOf(editor).receiveResult(toShare, Activity.RESULT_CANCELED, null);
		editor.findViewById(R.id.save).performClick();
		TestSupport.idle();
		assertEquals(2, saved().length);
	}

	/** A second tap within ten seconds saves nothing; after ten seconds it saves again. */
	@Test
	public void repeatedSaveWithinTenSecondsIsIgnored() {
		editor.findViewById(R.id.save).performClick();
		TestSupport.idle();
		// At 9 s after the first save the second tap writes nothing; one more second reaches 10 s
		// and the third tap saves again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
		editor.findViewById(R.id.save).performClick();
		TestSupport.idle();
		assertEquals(1, saved().length);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		editor.findViewById(R.id.save).performClick();
		TestSupport.idle();
		assertEquals(2, saved().length);
	}
}
