// Stand-in for Google Mobile Ads' NativeContentAd: its logo, and the listener that the stand-in
// AdLoader never calls.
package com.google.android.gms.ads.formats;

public abstract class NativeContentAd extends NativeAd {

	public abstract NativeAd.Image getLogo();

	public interface OnContentAdLoadedListener {
		void onContentAdLoaded(NativeContentAd ad);
	}
}
