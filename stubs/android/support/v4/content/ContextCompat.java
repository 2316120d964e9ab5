// Stand-in for the Android Support Library's ContextCompat: hands permission checks to the platform.
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {

	protected ContextCompat() {
	}

	public static int checkSelfPermission(Context context, String permission) {
		return context.checkSelfPermission(permission);
	}
}
