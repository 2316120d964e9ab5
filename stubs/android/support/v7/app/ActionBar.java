// Stand-in for the Android Support Library's ActionBar: hands setTitle to the platform action bar,
// doing nothing when the window has none.
package android.support.v7.app;

public class ActionBar {

	private final android.app.ActionBar platformActionBar;

	ActionBar(android.app.ActionBar platformActionBar) {
		this.platformActionBar = platformActionBar;
	}

	public void setTitle(CharSequence title) {
		if (platformActionBar != null) {
			platformActionBar.setTitle(title);
		}
	}
}
