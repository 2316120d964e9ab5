package com.seltezo.pipcam;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * Decodes photos from files, scaled down by a power of two to fit the square editing area.
 */
public class ImageLoader {

	private Context context;

	public ImageLoader(Context context) {
		this.context = context;
	}

	/**
	 * Decodes the file at path with the largest power-of-two sample size that keeps the shorter
	 * side at least width pixels. Example: a 4000x3000 file at width 1080 decodes with sample
	 * size 2 to 2000x1500. Returns null when the path is null, the file is missing or it does
	 * not decode.
	 */
	public Bitmap load(String path, int width) {
		if (path == null || !new File(path).exists()) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Reads only the size; when the file does not decode, BitmapFactory leaves outWidth at -1,
		// which the check below catches.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int shorterSide = Math.min(options.outWidth, options.outHeight);
		int sampleSize = 1;
		// Halve again only while the result would still be at least as wide as the area.
		while (shorterSide / (sampleSize * 2) >= width) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}
}
