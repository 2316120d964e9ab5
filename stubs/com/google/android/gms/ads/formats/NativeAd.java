// Stand-in for Google Mobile Ads' formats.NativeAd: the base of the native ad types, with its Image.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class NativeAd {

	public abstract static class Image {

		public abstract Drawable getDrawable();
	}
}
