/*
 * Image view that lays a translucent black band and the percentage over the image while progress
 * is below 100. The band covers the top part and shrinks as progress grows. At 100, the initial
 * value, the image shows plain.
 */
package com.zendetro.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 带上传/下载进度的图片：进度未到100时，未完成部分盖一层半透明黑色并显示百分比
 */
public class ProgressImageView extends ImageView {
	private final Paint maskPaint = new Paint();
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int progress = 100;

	public ProgressImageView(Context context) {
		super(context);
		init();
	}

	public ProgressImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		maskPaint.setColor(0x88000000);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
	}

	/**
	 * 设置进度 0-100，可在非UI线程调用
	 */
	public void setProgress(int progress) {
		this.progress = Math.max(0, Math.min(100, progress));
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Example: below 100, progress 30 on a 200-pixel-tall view masks the top 140 pixels.
		if (progress >= 100) {
			return;
		}
		// the mask shrinks from the bottom up as the progress grows
		canvas.drawRect(0, 0, getWidth(), getHeight() * (100 - progress) / 100f, maskPaint);
		// Shifting by half of ascent plus descent centres the text vertically.
		float y = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2;
		canvas.drawText(progress + "%", getWidth() / 2f, y, textPaint);
	}
}
