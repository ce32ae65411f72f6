/*
 * Image button that switches between an idle icon and a downloading icon, and draws a progress
 * ring over the icon while downloading. startAnimating and reset flip mDownloading and zero
 * mProgress. setProgress stores the value and asks for a redraw.
 */
package com.zendetro.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.widget.ImageView;

import com.zendetro.R;

/**
 * 录音下载按钮：startAnimating后显示下载中图标和进度圆弧，reset回到下载图标。
 */
public class DownloadButton extends ImageView {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mArc = new RectF();
	private boolean mDownloading;
	private int mProgress;

	public DownloadButton(Context context) {
		super(context);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(4);
		mPaint.setColor(Color.rgb(0x33, 0x99, 0xff));
		setImageResource(R.drawable.filedownloadbtn_def_xhdpi);
	}

	public void startAnimating() {
		mDownloading = true;
		mProgress = 0;
		setImageResource(R.drawable.downloadingbtn_xhdpi);
	}

	/** 下载进度0-100，在主线程调用 */
	public void setProgress(int progress) {
		mProgress = progress;
		invalidate();
	}

	public void reset() {
		mDownloading = false;
		mProgress = 0;
		setImageResource(R.drawable.filedownloadbtn_def_xhdpi);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mDownloading) {
			// Inset by 2 so the 4-pixel stroke, centred on the rectangle's edge, stays inside the
			// view.
			mArc.set(2, 2, getWidth() - 2, getHeight() - 2);
			// Starts at the top (-90 degrees) and sweeps clockwise; progress 25 gives a 90-degree
			// quarter ring.
			canvas.drawArc(mArc, -90, 360 * mProgress / 100f, false, mPaint);
		}
	}
}
