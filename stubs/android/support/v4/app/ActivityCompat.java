// Stand-in for the Android Support Library's ActivityCompat: checkSelfPermission comes from
// ContextCompat, and requestPermissions is handed to the platform Activity (API 23+).
package android.support.v4.app;

import android.app.Activity;
import android.support.v4.content.ContextCompat;

public class ActivityCompat extends ContextCompat {

	protected ActivityCompat() {
	}

	public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
		activity.requestPermissions(permissions, requestCode);
	}
}
