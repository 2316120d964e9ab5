// Stand-in for the Android Support Library's FragmentActivity. Glide 3.7.0's Glide.with overloads
// name this class, so javac needs it; at run time Glide tests instanceof FragmentActivity, which no
// activity of this app is, so its plain-Activity path is taken.
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}
