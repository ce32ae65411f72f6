/*
 * Builds a fixed-size thumbnail from an image file in two decodes: one reads only the size, and
 * one reads a sampled-down bitmap, which is then centre-cropped.
 */
package com.zendetro.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;

public class BitmapUtil {

	/**
	 * 按宽高缩小读取图片并居中裁成width*height的缩略图，读不出时返回null
	 */
	public static Bitmap getImageThumbnail(String imagePath, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This pass only fills outWidth and outHeight; no pixels are decoded.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, options);
		// Example: 4000x3000 to 200x200 gives min(20, 15) = 15; width and height must be positive
		// or this divides by zero.
		int be = Math.min(options.outWidth / width, options.outHeight / height);
		options.inSampleSize = be < 1 ? 1 : be;
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
		if (bitmap == null) {
			return null;
		}
		// Scales and centre-crops to exactly width x height; OPTIONS_RECYCLE_INPUT recycles the
		// sampled bitmap.
		return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}
}
