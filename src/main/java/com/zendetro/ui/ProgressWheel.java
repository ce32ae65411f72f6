/*
 * Loading spinner that draws a faint full ring and, after spin(), a 90-degree white arc that
 * advances 6 degrees per frame. Each spinning onDraw moves angle forward and schedules the next
 * frame about 16 ms later. The loop runs until stopSpinning, which also returns the arc to the
 * top.
 */
package com.zendetro.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * 转圈的等待控件：一个圆环，spin()后圆环上有一段弧不停旋转
 */
public class ProgressWheel extends View {
	private static final int DEFAULT_SIZE_DP = 60;
	private static final int BAR_LENGTH = 90;// 弧长（度）
	private static final int STEP = 6;// 每帧转过的角度

	private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF bounds = new RectF();
	private boolean spinning = false;
	private int angle = 0;

	public ProgressWheel(Context context) {
		super(context);
		init();
	}

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		float width = 4 * getResources().getDisplayMetrics().density;
		rimPaint.setStyle(Paint.Style.STROKE);
		rimPaint.setStrokeWidth(width);
		rimPaint.setColor(0x44FFFFFF);
		barPaint.setStyle(Paint.Style.STROKE);
		barPaint.setStrokeWidth(width);
		barPaint.setColor(Color.WHITE);
	}

	/**
	 * 设置圆环的着色器
	 */
	public void setRimShader(Shader shader) {
		rimPaint.setShader(shader);
		invalidate();
	}

	/**
	 * 开始旋转
	 */
	public void spin() {
		spinning = true;
		invalidate();
	}

	/**
	 * 停止旋转
	 */
	public void stopSpinning() {
		spinning = false;
		angle = 0;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int size = (int) (DEFAULT_SIZE_DP * getResources().getDisplayMetrics().density);
		// Asks for a 60dp square, which the parent's spec may shrink or override through
		// resolveSize.
		setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float half = rimPaint.getStrokeWidth() / 2;
		// Diameter is the shorter padded side minus one stroke width, so the centred stroke stays
		// inside. Example: 120x100 content with an 8-pixel stroke gives d = 92.
		float d = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
				getHeight() - getPaddingTop() - getPaddingBottom()) - 2 * half;
		if (d <= 0) {
			return;
		}
		// left and top centre the d-by-d square within the padded area.
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - d) / 2;
		float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - d) / 2;
		bounds.set(left, top, left + d, top + d);
		canvas.drawArc(bounds, 0, 360, false, rimPaint);
		if (spinning) {
			// Subtracting 90 puts angle 0 at the top. 360 / 6 gives 60 frames per turn, about one
			// second at 16 ms each.
			canvas.drawArc(bounds, angle - 90, BAR_LENGTH, false, barPaint);
			angle = (angle + STEP) % 360;
			postInvalidateDelayed(16);
		}
	}
}
