/*
 * Horizontal progress bar drawn as a thick coloured line, the percentage text, then a thin grey
 * line, with the text riding at the end of the reached part. setProgress clamps to 0-100 and posts
 * a redraw. onMeasure takes the height from the text, and onDraw splits the width between the
 * three pieces.
 */
package com.zendetro.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 数字进度条：已完成的线段、百分比文字、未完成的线段
 */
public class NumberProgressBar extends View {
	private static final int REACHED_COLOR = 0xFF3498DB;
	private static final int UNREACHED_COLOR = 0xFFCCCCCC;

	private final Paint reachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint unreachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int progress = 0;
	private final float dp;

	public NumberProgressBar(Context context) {
		this(context, null);
	}

	public NumberProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		dp = getResources().getDisplayMetrics().density;
		reachedPaint.setColor(REACHED_COLOR);
		reachedPaint.setStrokeWidth(2 * dp);
		unreachedPaint.setColor(UNREACHED_COLOR);
		unreachedPaint.setStrokeWidth(1 * dp);
		textPaint.setColor(REACHED_COLOR);
		textPaint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
	}

	/**
	 * 设置进度 0-100
	 */
	public void setProgress(int progress) {
		this.progress = Math.max(0, Math.min(100, progress));
		postInvalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Height is one line of text plus vertical padding; the width is whatever the parent's
		// spec gives.
		int h = (int) (textPaint.descent() - textPaint.ascent()) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		String text = progress + "%";
		float textWidth = textPaint.measureText(text);
		float gap = 3 * dp;
		float left = getPaddingLeft();
		float width = getWidth() - getPaddingLeft() - getPaddingRight();
		float centerY = getHeight() / 2f;
		float reachedEnd = left + (width - textWidth - 2 * gap) * progress / 100f;
		if (reachedEnd > left) {
			canvas.drawLine(left, centerY, reachedEnd, centerY, reachedPaint);
		}
		float textX = reachedEnd + gap;
		// Subtracting half of descent plus ascent centres the glyphs vertically on centerY.
		canvas.drawText(text, textX, centerY - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
		float unreachedStart = textX + textWidth + gap;
		if (unreachedStart < left + width) {
			canvas.drawLine(unreachedStart, centerY, left + width, centerY, unreachedPaint);
		}
	}
}
