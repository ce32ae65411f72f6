/*
 * Animates a picture from a thumbnail's rectangle on screen to its fitted rectangle in this view,
 * and can draw a dimming mask with a percentage on top. setOriginalInfo stores the thumbnail's
 * screen bounds, and transformIn only flags a pending start. The next onDraw with a non-zero width
 * starts a ValueAnimator whose fraction interpolates between startRect and endRect. While fraction
 * is below 1, onDraw draws the drawable itself through a clipped matrix; otherwise it uses normal
 * ImageView drawing. The loading overlay does not depend on the transition and is drawn last in
 * both cases.
 */
package com.zendetro.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 查看大图时的过渡图片：transformIn()后图片从缩略图的位置和大小平滑放大到全屏居中；
 * setShowLoading(true)时盖一层半透明黑色并显示下载百分比
 */
public class SmoothImageView extends ImageView {
	private static final long DURATION = 300;

	private int originalWidth, originalHeight, originalLocationX, originalLocationY;
	private boolean transformPending = false;
	private ValueAnimator animator;
	/**
	 * A value of 1 means no transition is running; it starts at 1 so the view draws normally until
	 * a transform begins.
	 */
	private float fraction = 1f;
	private final RectF startRect = new RectF();
	private final RectF endRect = new RectF();
	private final RectF drawRect = new RectF();
	private final Matrix drawMatrix = new Matrix();
	/**
	 * Reused by each getLocationOnScreen call in startTransform.
	 */
	private final int[] location = new int[2];

	private boolean showLoading = false;
	private int progress = 0;
	private final Paint maskPaint = new Paint();
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SmoothImageView(Context context) {
		super(context);
		init();
	}

	public SmoothImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setScaleType(ScaleType.FIT_CENTER);
		maskPaint.setColor(0x88000000);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
	}

	/**
	 * 缩略图在屏幕上的大小和位置（getLocationOnScreen）
	 */
	public void setOriginalInfo(int width, int height, int locationX, int locationY) {
		originalWidth = width;
		originalHeight = height;
		originalLocationX = locationX;
		originalLocationY = locationY;
	}

	/**
	 * 从缩略图位置放大到全屏；视图还没有布局时在第一次绘制时开始
	 */
	public void transformIn() {
		transformPending = true;
		// The start waits for onDraw, where the view's size and screen position are known.
		invalidate();
	}

	public void setShowLoading(boolean show) {
		showLoading = show;
		postInvalidate();
	}

	/**
	 * 下载进度 0-100，可在非UI线程调用
	 */
	public void setProgress(int progress) {
		// Clamped to 0..100, e.g. 150 shows as 100 and -5 as 0; postInvalidate lets this be called
		// off the UI thread.
		this.progress = Math.max(0, Math.min(100, progress));
		postInvalidate();
	}

	private void startTransform() {
		transformPending = false;
		if (originalWidth <= 0 || originalHeight <= 0) {
			// no thumbnail to grow from: show the image at once
			return;
		}
		getLocationOnScreen(location);
		// Subtracting this view's screen position turns the thumbnail's screen coordinates into
		// view coordinates, e.g. a thumbnail at (100, 400) in a view at (0, 50) starts at (100,
		// 350).
		startRect.set(originalLocationX - location[0], originalLocationY - location[1],
				originalLocationX - location[0] + originalWidth, originalLocationY - location[1] + originalHeight);
		// Set before the animator runs, so this same draw pass already uses the start rectangle.
		fraction = 0f;
		animator = ValueAnimator.ofFloat(0f, 1f);
		animator.setDuration(DURATION);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// Each frame stores the new fraction and redraws; the last frame gives 1, which
				// hands drawing back to ImageView.
				fraction = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (transformPending && getWidth() > 0) {
			startTransform();
		}
		Drawable d = getDrawable();
		// A drawable without intrinsic size can't be fitted, so it skips the transition and draws
		// normally.
		if (fraction < 1f && d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			int dw = d.getIntrinsicWidth(), dh = d.getIntrinsicHeight();
			// end: the image fitted and centred in the view, as FIT_CENTER shows it
			float scale = Math.min((float) getWidth() / dw, (float) getHeight() / dh);
			// Example: a 1000x500 image in a 500x800 view gives scale 0.5 and endRect (0, 275,
			// 500, 525).
			endRect.set((getWidth() - dw * scale) / 2, (getHeight() - dh * scale) / 2,
					(getWidth() + dw * scale) / 2, (getHeight() + dh * scale) / 2);
			// Each edge moves linearly from start to end, so at fraction 0.5 every edge lies
			// halfway between its two positions.
			drawRect.set(startRect.left + (endRect.left - startRect.left) * fraction,
					startRect.top + (endRect.top - startRect.top) * fraction,
					startRect.right + (endRect.right - startRect.right) * fraction,
					startRect.bottom + (endRect.bottom - startRect.bottom) * fraction);
			// the image fills the moving rectangle, cropped at its centre like the thumbnail
			float s = Math.max(drawRect.width() / dw, drawRect.height() / dh);
			// Max, not min, makes the image cover drawRect: a 1000x500 image in a 100x100 start
			// rectangle scales by 0.2 to 200x100, and the clip cuts 50 px off each side.
			drawMatrix.setScale(s, s);
			// Moves the scaled image's centre onto the centre of drawRect.
			drawMatrix.postTranslate(drawRect.centerX() - dw * s / 2, drawRect.centerY() - dh * s / 2);
			// Save and restore keep the clip and matrix from affecting the loading overlay drawn
			// after.
			canvas.save();
			canvas.clipRect(drawRect);
			canvas.concat(drawMatrix);
			d.draw(canvas);
			canvas.restore();
		} else {
			super.onDraw(canvas);
		}
		if (showLoading) {
			canvas.drawRect(0, 0, getWidth(), getHeight(), maskPaint);
			// Shifting the baseline by half of ascent plus descent centres the text vertically on
			// the view's middle.
			float y = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2;
			canvas.drawText(progress + "%", getWidth() / 2f, y, textPaint);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		if (animator != null) {
			// Stops frame updates from reaching a view that has left the window.
			animator.cancel();
		}
		super.onDetachedFromWindow();
	}
}
