// Stand-in for Google Mobile Ads' MobileAds: initialising does nothing, as no ads are ever served.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

	private MobileAds() {
	}

	/**
	 * Does nothing, unlike the SDK's initialisation.
	 */
	public static void initialize(Context context, String applicationCode) {
	}
}
