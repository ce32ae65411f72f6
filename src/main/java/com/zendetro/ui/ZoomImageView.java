/*
 * Shows an image through its own Matrix, with pinch zoom, dragging while zoomed and double-tap
 * zoom in or out; single taps go to a listener. fitImage sets the base state: it computes
 * baseScale, the scale at which the whole picture fits, and centres the picture. It reruns on
 * every new image and every size change. Gesture callbacks post a scale or translation onto the
 * shared matrix, then fixBounds pulls the picture back to a centred or border-free position and
 * applies it. getScale reads the current zoom back from the matrix, and isZoomed compares it with
 * baseScale.
 */
package com.zendetro.ui;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放的图片：双指缩放、放大后拖动、双击放大/还原；单击通知ImageFinishListener（关闭查看）
 */
public class ZoomImageView extends ImageView {
	/**
	 * Upper zoom limit as a multiple of baseScale.
	 */
	private static final float MAX_SCALE = 4f;
	private static final float DOUBLE_TAP_SCALE = 2f;

	private final Matrix matrix = new Matrix();
	private final float[] values = new float[9];
	private final RectF rect = new RectF();
	private float baseScale = 1f;// scale that fits the image in the view
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;
	private ZoomDownListener mListener;
	private ImageFinishListener finishListener;

	public ZoomImageView(Context context) {
		super(context);
		init(context);
	}

	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// MATRIX scale type is needed for setImageMatrix to take effect; super is called so the
		// view's own setter is bypassed.
		super.setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Clamps to baseScale..4 x baseScale; e.g. with baseScale 0.5, current 1.8 and
				// factor 1.5, 2.7 is cut to 2.0.
				float target = Math.max(baseScale, Math.min(baseScale * MAX_SCALE, getScale() * detector.getScaleFactor()));
				// Posting target / current lands exactly on the target, because the matrix holds
				// only uniform scale and translation.
				float factor = target / getScale();
				matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				fixBounds();
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (isZoomed()) {
					// The distances are the old position minus the new one, so they are negated to
					// move the image with the finger.
					matrix.postTranslate(-distanceX, -distanceY);
					fixBounds();
				}
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (finishListener != null) {
					finishListener.onSingleTapConfirmed();
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (isZoomed()) {
					fitImage();
				} else {
					// Example: baseScale 0.5 at rest gives factor 0.5 * 2 / 0.5 = 2, zooming to
					// 1.0 around the tap point.
					float factor = baseScale * DOUBLE_TAP_SCALE / getScale();
					matrix.postScale(factor, factor, e.getX(), e.getY());
					fixBounds();
				}
				if (mListener != null) {
					mListener.onZoomClick();
				}
				return true;
			}
		});
	}

	public void setmListener(ZoomDownListener listener) {
		this.mListener = listener;
	}

	public void setThisFinishListener(ImageFinishListener listener) {
		this.finishListener = listener;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitImage();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		// while zoomed the drag moves the image instead of paging the parent
		if (getParent() != null) {
			// The parent is kept from intercepting while zoomed or during multi-touch, so it can't
			// take over a drag or pinch.
			getParent().requestDisallowInterceptTouchEvent(isZoomed() || event.getPointerCount() > 1);
		}
		// Always true, so the view keeps getting the whole gesture even when no detector reacts.
		return true;
	}

	private boolean isZoomed() {
		// A 1% margin keeps float error after a return to base scale from counting as zoomed.
		return getScale() > baseScale * 1.01f;
	}

	private float getScale() {
		matrix.getValues(values);
		// MSCALE_X equals the zoom, since only uniform scales and translations are ever applied.
		return values[Matrix.MSCALE_X];
	}

	/**
	 * Shows the whole image, fitted and centred.
	 */
	private void fitImage() {
		Drawable d = getDrawable();
		// The matrix check matters because ImageView's constructor can call setImageDrawable
		// before this class's fields are set.
		if (d == null || matrix == null || getWidth() == 0 || getHeight() == 0
				|| d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		int dw = d.getIntrinsicWidth(), dh = d.getIntrinsicHeight();
		// The smaller ratio fits the whole image, e.g. 1000x500 in 500x800 gives min(0.5, 1.6) =
		// 0.5.
		baseScale = Math.min((float) getWidth() / dw, (float) getHeight() / dh);
		matrix.setScale(baseScale, baseScale);
		matrix.postTranslate((getWidth() - dw * baseScale) / 2, (getHeight() - dh * baseScale) / 2);
		setImageMatrix(matrix);
	}

	/**
	 * Keeps the image on screen: centred along an axis where it is smaller than the view,
	 * otherwise with no empty border on that axis.
	 */
	private void fixBounds() {
		Drawable d = getDrawable();
		if (d == null) {
			return;
		}
		// Maps the drawable's bounds through the matrix to find where the image lies in the view.
		rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		matrix.mapRect(rect);
		float dx = 0, dy = 0;
		if (rect.width() <= getWidth()) {
			// A narrower image is centred: 300 px wide in a 500 px view with left 50 gives dx =
			// 100 - 50 = 50.
			dx = (getWidth() - rect.width()) / 2 - rect.left;
		} else if (rect.left > 0) {
			// A wider image with a gap on the left is moved left by the gap, e.g. left 20 gives dx
			// = -20; the next branch closes a gap on the right the same way.
			dx = -rect.left;
		} else if (rect.right < getWidth()) {
			dx = getWidth() - rect.right;
		}
		if (rect.height() <= getHeight()) {
			dy = (getHeight() - rect.height()) / 2 - rect.top;
		} else if (rect.top > 0) {
			dy = -rect.top;
		} else if (rect.bottom < getHeight()) {
			dy = getHeight() - rect.bottom;
		}
		matrix.postTranslate(dx, dy);
		setImageMatrix(matrix);
	}

	/**
	 * 双击缩放的回调
	 */
	public interface ZoomDownListener {
		void onZoomClick();
	}

	/**
	 * 单击的回调（关闭查看）
	 */
	public interface ImageFinishListener {
		void onSingleTapConfirmed();
	}
}
