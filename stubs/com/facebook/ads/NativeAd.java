// Stand-in for Facebook Audience Network's NativeAd: never loads; loadAd posts onError(this, NO_FILL)
// to the main looper, and the asset getters return null.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

public class NativeAd implements Ad {

	private AdListener adListener;

	/**
	 * Both arguments are ignored here, unlike the library, whose placement id selects the ad unit
	 * to request.
	 */
	public NativeAd(Context context, String placementId) {
	}

	public void setAdListener(AdListener listener) {
		adListener = listener;
	}

	public void loadAd() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				AdListener listener = adListener;
				if (listener != null) {
					listener.onError(NativeAd.this, AdError.NO_FILL);
				}
			}
		});
	}

	public void unregisterView() {
	}

	/**
	 * Empty here. The library registers the view so that impressions and clicks on it are tracked.
	 */
	public void registerViewForInteraction(View view) {
	}

	public void setOnTouchListener(View.OnTouchListener listener) {
	}

	public String getAdCallToAction() {
		return null;
	}

	public String getAdTitle() {
		return null;
	}

	public String getAdBody() {
		return null;
	}

	public Image getAdIcon() {
		return null;
	}

	public Image getAdCoverImage() {
		return null;
	}

	/**
	 * Does nothing here. The library loads the image into the ImageView.
	 */
	public static void downloadAndDisplayImage(Image image, ImageView imageView) {
	}

	public static class Image {

		private final int width, height;

		public Image(int width, int height) {
			this.width = width;
			this.height = height;
		}

		public int getWidth() {
			return width;
		}

		public int getHeight() {
			return height;
		}
	}
}
