/*
 * Circular avatar built on CircleImageView, so any image it holds is centre-cropped and clipped to
 * a circle.
 */
package com.zendetro.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

/**
 * 圆形缩略头像
 */
public class BootstrapCircleThumbnail extends CircleImageView {

	public BootstrapCircleThumbnail(Context context) {
		super(context);
	}

	public BootstrapCircleThumbnail(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 设置头像图片
	 * @param resId drawable资源id
	 */
	public void setImage(int resId) {
		setImageResource(resId);
	}

	/**
	 * 设置灰色（不在线）头像
	 * @param drawable
	 */
	public void setGrayImage(Drawable drawable) {
		// No colour filter is applied here, so the caller must pass a drawable that is already
		// grey.
		setImageDrawable(drawable);
	}
}
