package com.seltezo.pipcam;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the tests: photos on disk, the main looper, AsyncTasks, rendering. */
final class TestSupport {

	private TestSupport() {
	}

	/** The device's media store: the rows given, newest first; it keeps the sort order asked for. */
	public static class Media extends ContentProvider {
		/**
		 * Static, so the rows and the recorded sort outlive a single test. Rows come back in list
		 * order whatever order the query asks for.
		 */
		static final List<String> rows = new ArrayList<String>();
		static String sort;

		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String order) {
			sort = order;
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media.ORIENTATION });
			// Every row reports orientation 0.
			for (String r : rows) c.addRow(new Object[] { r, 0 });
			return c;
		}
		@Override public String getType(Uri u) { return null; }
		@Override public Uri insert(Uri u, ContentValues v) { return null; }
		@Override public int delete(Uri u, String s, String[] a) { return 0; }
		@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/** Runs each AsyncTask's background part at once on the calling thread. */
	static void runAsyncTasksInline() {
		// Only the background part runs on the caller's thread. onPostExecute is still posted to
		// the main looper, so idle() must follow.
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			@Override
			public void execute(Runnable command) {
				command.run();
			}
		});
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Writes a photo: the left half one colour, the right half another. */
	static File writePhoto(File file, int width, int height, int left, int right) throws IOException {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(right);
		// Clips to the left half. With a width of 400, columns 0 to 199 take the left colour.
		canvas.clipRect(0, 0, width / 2, height);
		canvas.drawColor(left);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		// Any name not ending in .png is written as JPEG, which is lossy even at quality 100. That
		// is why the colour checks use ranges.
		bitmap.compress(file.getName().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG,
				100, out);
		out.close();
		return file;
	}

	/** Starts the editor as the camera flow and the picker do, and lets it load. */
	static ActivityController<EditorActivity_1GridPip> startEditor(String path) {
		ArrayList<String> paths = new ArrayList<String>();
		paths.add(path);
		// These are the extras the editor reads. Position 0 is the first grid cell.
		Intent intent = new Intent(Intent.ACTION_MAIN).putStringArrayListExtra("imagePathList", paths)
				.putExtra("positionOfImageInGrid", 0);
		ActivityController<EditorActivity_1GridPip> controller = Robolectric
				.buildActivity(EditorActivity_1GridPip.class, intent).setup();
		idle();
		return controller;
	}

	static Bitmap render(View view) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** The activity that the given one started last, created and shown. */
	static <T extends Activity> T startNext(Activity from, Class<T> type) {
		// Robolectric removes the intent it hands back here, so each started activity is returned
		// only once.
		Intent next = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(type, next).setup().get();
	}

	static boolean isRed(int pixel) {
		// The loose bounds let anti-aliased edges and JPEG shades of red count. Pure green and
		// pure blue never do.
		return Color.red(pixel) > 150 && Color.green(pixel) < 80 && Color.blue(pixel) < 80;
	}
}
