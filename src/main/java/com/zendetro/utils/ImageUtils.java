/*
 * Returns a desaturated, gray copy of a drawable resource.
 */
package com.zendetro.utils;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;

public class ImageUtils {

	/**
	 * 取图片资源的灰色版本（离线头像）
	 */
	public static Drawable getGrayDrawable(Context context, int resId) {
		// mutate gives this drawable its own state, so the color filter does not gray other uses
		// of the same resource.
		Drawable drawable = context.getResources().getDrawable(resId).mutate();
		ColorMatrix cm = new ColorMatrix();
		cm.setSaturation(0);
		drawable.setColorFilter(new ColorMatrixColorFilter(cm));
		return drawable;
	}
}
