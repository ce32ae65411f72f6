/*
 * Centre-crops its image and erases everything outside the largest circle that fits the padded
 * area. The image is drawn into an offscreen layer, the outside of the circle is painted over it
 * with DST_OUT, and the layer is then merged back.
 */
package com.zendetro.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：图片按 centerCrop 缩放后裁成圆形
 */
public class CircleImageView extends ImageView {
	private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path maskPath = new Path();

	public CircleImageView(Context context) {
		super(context);
		init();
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setScaleType(ScaleType.CENTER_CROP);
		// DST_OUT removes what the image drew wherever the area outside the circle is painted.
		maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
		maskPath.setFillType(Path.FillType.INVERSE_WINDING);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		if (w <= 0 || h <= 0 || getDrawable() == null) {
			return;
		}
		// The offscreen layer keeps DST_OUT from also erasing whatever the parent already drew
		// beneath this view.
		int save = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
		super.onDraw(canvas);
		maskPath.reset();
		// The radius uses the shorter side: a 100x60 content area gives radius 30, centred at (50,
		// 30) plus the padding.
		maskPath.addCircle(getPaddingLeft() + w / 2f, getPaddingTop() + h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
		canvas.drawPath(maskPath, maskPaint);
		canvas.restoreToCount(save);
	}
}
