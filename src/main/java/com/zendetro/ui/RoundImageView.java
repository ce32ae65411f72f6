/*
 * Circular avatar view that only passes its constructor arguments to CircleImageView and adds
 * nothing of its own.
 */
package com.zendetro.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 圆形头像（最近会话、聊天头像）
 */
public class RoundImageView extends CircleImageView {

	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
