/*
 * Draws a CompoundButton as a rounded track with a white round knob, instead of a button drawable.
 * Colour and knob position come from isChecked(). A click toggles the state through
 * CompoundButton, setChecked adds a redraw, and onMeasure asks for 52x30 dp unless the parent's
 * limits say otherwise.
 */
package com.zendetro.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * 开关按钮：点击切换选中状态，选中时滑块在右侧、底色为绿色
 */
public class SwitchButton extends CompoundButton {
	private static final int ON_COLOR = 0xFF4CD964;
	private static final int OFF_COLOR = 0xFFDDDDDD;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF track = new RectF();

	public SwitchButton(Context context) {
		super(context);
		init();
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// CompoundButton.performClick toggles the state and calls the OnCheckedChangeListener.
		setClickable(true);
		setFocusable(true);
		// Removing the default button and background leaves onDraw as the only drawing.
		setButtonDrawable((Drawable) null);
		setBackgroundDrawable(null);
	}

	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float dp = getResources().getDisplayMetrics().density;
		// resolveSize keeps the 52x30 dp default only where the parent's measure spec allows it.
		setMeasuredDimension(resolveSize((int) (52 * dp), widthMeasureSpec),
				resolveSize((int) (30 * dp), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The switch keeps a 52:30 shape, drawn at the right end of the view.
		float h = Math.min(getHeight() - getPaddingTop() - getPaddingBottom(),
				(getWidth() - getPaddingLeft() - getPaddingRight()) * 30f / 52f);
		// Nothing is drawn when the padding leaves no room.
		if (h <= 0) {
			return;
		}
		// Example: a 104x60 content area gives h = min(60, 104 * 30 / 52 = 60) = 60 and w = 104; a
		// wider area keeps w at 104 and leaves space on the left.
		float w = h * 52f / 30f;
		float right = getWidth() - getPaddingRight();
		float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - h) / 2;
		track.set(right - w, top, right, top + h);
		paint.setColor(isChecked() ? ON_COLOR : OFF_COLOR);
		canvas.drawRoundRect(track, h / 2, h / 2, paint);
		// The knob radius leaves a gap of h/15 inside the track; with h = 60 the radius is 26 and
		// the gap is 4.
		float r = h / 2 - h / 15;
		// Placing the centre h/2 from the track's end makes the knob sit inside that rounded end.
		float cx = isChecked() ? track.right - h / 2 : track.left + h / 2;
		paint.setColor(Color.WHITE);
		canvas.drawCircle(cx, track.centerY(), r, paint);
	}
}
