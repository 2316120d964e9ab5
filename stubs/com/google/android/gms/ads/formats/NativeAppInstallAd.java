// Stand-in for Google Mobile Ads' NativeAppInstallAd: its icon, and the listener that the
// stand-in AdLoader never calls.
package com.google.android.gms.ads.formats;

public abstract class NativeAppInstallAd extends NativeAd {

	public abstract NativeAd.Image getIcon();

	public interface OnAppInstallAdLoadedListener {
		void onAppInstallAdLoaded(NativeAppInstallAd ad);
	}
}
