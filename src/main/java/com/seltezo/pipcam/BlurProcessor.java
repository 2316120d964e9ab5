package com.seltezo.pipcam;

import android.graphics.Bitmap;

/**
 * Blurs bitmaps with a repeated separable box blur, which approximates a Gaussian blur.
 */
public class BlurProcessor {

	private static final int PASSES = 3;

	/**
	 * Returns a blurred ARGB_8888 copy of the bitmap, the same size; the bitmap itself is not
	 * changed. Three box passes of the given radius give roughly a Gaussian of that sigma.
	 * Pixels past the edges repeat the edge pixel.
	 */
	public Bitmap blur(Bitmap bitmap, int radius) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		// Passes go back and forth between the two arrays; after each pair of calls the result is
		// in pixels again.
		int[] buffer = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		for (int i = 0; i < PASSES; i++) {
			// Each pass blurs the rows and writes them out transposed, so the second call
			// blurs the columns and restores the orientation.
			blurRows(pixels, buffer, w, h, radius);
			blurRows(buffer, pixels, h, w, radius);
		}
		Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		result.setPixels(pixels, 0, w, 0, 0, w, h);
		return result;
	}

	/**
	 * Box-blurs each row of in (w x h) with a running sum and stores pixel (x, y) at out[x * h
	 * + y].
	 */
	private void blurRows(int[] in, int[] out, int w, int h, int radius) {
		int size = 2 * radius + 1;
		// half equals radius, and adding it before dividing rounds to the nearest value. Example:
		// radius 4 gives a window of 9.
		int half = size / 2;
		for (int y = 0; y < h; y++) {
			int row = y * w;
			int a = 0, r = 0, g = 0, b = 0;
			for (int i = -radius; i <= radius; i++) {
				int c = in[row + Math.min(Math.max(i, 0), w - 1)];
				// >>> reads alpha unsigned; with >> an opaque pixel would add a negative value.
				a += c >>> 24;
				r += (c >> 16) & 0xff;
				g += (c >> 8) & 0xff;
				b += c & 0xff;
			}
			for (int x = 0; x < w; x++) {
				out[x * h + y] = ((a + half) / size) << 24 | ((r + half) / size) << 16
						| ((g + half) / size) << 8 | ((b + half) / size);
				// Slides the window one pixel: adds the pixel entering on the right and drops the
				// one leaving on the left, both clamped to the row's ends.
				int cIn = in[row + Math.min(x + radius + 1, w - 1)];
				int cOut = in[row + Math.max(x - radius, 0)];
				a += (cIn >>> 24) - (cOut >>> 24);
				r += ((cIn >> 16) & 0xff) - ((cOut >> 16) & 0xff);
				g += ((cIn >> 8) & 0xff) - ((cOut >> 8) & 0xff);
				b += (cIn & 0xff) - (cOut & 0xff);
			}
		}
	}
}
