/*
 * Button whose left drawable and text are centred together as one block. Layout keeps them
 * left-aligned, and onDraw shifts the canvas right by half the unused width.
 */
package com.zendetro.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;

/**
 * 左侧图标和文字一起居中显示的按钮
 */
public class DrawableCenterButton extends Button {

	public DrawableCenterButton(Context context) {
		super(context);
		init();
	}

	public DrawableCenterButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// The content is laid out from the left and shifted to the centre in onDraw.
		setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable left = getCompoundDrawables()[0];
		float bodyWidth = getPaint().measureText(getText().toString());
		if (left != null) {
			bodyWidth += left.getIntrinsicWidth() + getCompoundDrawablePadding();
		}
		// Example: 200 pixels of content width with 80 pixels of text, a 24-pixel icon and 8
		// padding leaves 88, so everything moves 44 pixels right.
		float free = getWidth() - getPaddingLeft() - getPaddingRight() - bodyWidth;
		canvas.save();
		// When the content is wider than the space, no shift is applied.
		if (free > 0) {
			canvas.translate(free / 2, 0);
		}
		super.onDraw(canvas);
		canvas.restore();
	}
}
