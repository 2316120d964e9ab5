// Stand-in for Google Mobile Ads' formats.NativeAd: the base of the native ad types, with the text
// and image getters they share, and its Image.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

import java.util.List;

public abstract class NativeAd {

	public abstract CharSequence getHeadline();

	public abstract CharSequence getBody();

	public abstract CharSequence getCallToAction();

	public abstract List<Image> getImages();

	public abstract static class Image {

		public abstract Drawable getDrawable();
	}
}
