// Stand-in for the Android Support Library's AppCompatActivity: a plain Activity whose support
// action bar wraps the window's own action bar.
package android.support.v7.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {

	public ActionBar getSupportActionBar() {
		// This never returns null, unlike AppCompatActivity, which gives null when the window has
		// no action bar.
		return new ActionBar(getActionBar());
	}
}
