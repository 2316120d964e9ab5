/*
 * Starts the app's launcher activity under Robolectric, much as a home screen would. It reads the
 * launch intent from the manifest, starts that activity, drains the main looper, saves the whole
 * window as a PNG, and then walks the view tree to print every visible, non-empty text.
 */
package com.seltezo.pipcam;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a launcher would: resolves the launch intent from the manifest, starts that
 * activity, writes its screen to target/start-screen.png and prints the texts that it shows.
 * Not a test; run it with: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		// getLaunchIntentForPackage gives null when the manifest declares no launcher activity,
		// and the next statement would then throw a NullPointerException.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.seltezo.pipcam");
		Class<? extends Activity> activityClass = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		// setup() takes the activity through create, start, resume and visible. Idling the main
		// looper afterwards runs the work posted during those steps, so the screenshot shows its
		// results.
		Activity activity = Robolectric.buildActivity(activityClass, launch).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		View screen = activity.getWindow().getDecorView();
		// The decor view's size comes from the layout pass that setup() ran. A zero width or
		// height makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File png = new File("target/start-screen.png");
		FileOutputStream out = new FileOutputStream(png);
		// PNG is lossless, so the quality argument of 100 has no effect here.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println(activityClass.getSimpleName() + " shown; screen written to " + png.getAbsolutePath());
		printTexts(screen);
	}

	/**
	 * Visits the tree depth-first in child order. A view that is INVISIBLE or GONE cuts off its
	 * whole subtree, so texts under a hidden parent are never printed.
	 */
	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  text: " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
