/*
 * A compound view that inflates a progress bar layout and slides an animated image and a
 * percentage label along the bar. setProgress clamps the value and updates the bar and label. It
 * then reruns onLayout with the bounds saved by the last real layout pass, which places both
 * children in proportion to mProgress over max. At or above max the animation stops and the image
 * and label are hidden.
 */
package com.zendetro.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendetro.R;

public class MyFileLoadProgress extends RelativeLayout {

	/**
	 * The progress scale; setMax does not redo the layout, and a max of zero would divide by zero
	 * in onLayout.
	 */
	private int max = 100;
	private int mProgress = 0;
	private AnimationDrawable background;

	private View mProgressBar_layout;
	private ImageView progress_imageview;
	private TextView tv_pb;
	private ProgressBar progressBar;

	/**
	 * Bounds from the most recent onLayout call, reused when setProgress forces a relayout.
	 */
	private int left;
	private int top;
	private int right;
	private int bottom;

	public MyFileLoadProgress(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public MyFileLoadProgress(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MyFileLoadProgress(Context context) {
		this(context, null);
	}

	// 初始化组合控件,填充布局,实例化零件
	private void init(Context context) {
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mProgressBar_layout = layoutInflater.inflate(R.layout.progressbar_layout, null);

		progress_imageview = (ImageView) mProgressBar_layout.findViewById(R.id.progress_imageview);
		background = (AnimationDrawable) progress_imageview.getBackground();
		tv_pb = (TextView) mProgressBar_layout.findViewById(R.id.tv_pb);

		// The animation runs from construction onward, before any progress is set.
		background.start();

		progressBar = (ProgressBar) mProgressBar_layout.findViewById(R.id.progressBar);

		addView(mProgressBar_layout);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
		
		// Each child's left edge is progress_left plus mProgress/max of the free track, which is
		// the bar width minus the child width. For example, a 300 px bar, a 40 px image, left 10
		// and progress 50 of 100 give 50*260/100+10 = 140, so the image spans 140..180 and keeps
		// its bottom edge.
		int iv_height = progress_imageview.getMeasuredHeight();
		int iv_width = progress_imageview.getMeasuredWidth();

		int iv_bottom = progress_imageview.getBottom();

		int tv_height = tv_pb.getMeasuredHeight();
		int tv_width = tv_pb.getMeasuredWidth();

		int tv_bottom = tv_pb.getBottom();

		int progress_left = progressBar.getLeft();
		int progress_width = progressBar.getMeasuredWidth();

		// 重新定位  imageview
		progress_imageview.layout(mProgress * (progress_width - iv_width) / max + progress_left, iv_bottom - iv_height, mProgress * (progress_width - iv_width) / max + progress_left + iv_width, iv_bottom);

		// 重新定位 textview
		tv_pb.layout(mProgress * (progress_width - tv_width) / max + progress_left, tv_bottom - tv_height, mProgress * (progress_width - tv_width) / max + progress_left + tv_width, tv_bottom);

	}

	// 设置进度条的进度
	@SuppressLint("WrongCall")
	public void setProgress(int progress) {
		
		Logger.e("", "progressprogressprogress" + progress);
		// Values at or above max are clamped to max; negative values pass through unchanged.
		if (progress >= max) {
			mProgress = max;
			// 进度为100时，停止消息的动画，并且隐藏界面上的组件
			background.stop();
			progress_imageview.setVisibility(View.INVISIBLE);
			tv_pb.setVisibility(View.INVISIBLE);
		} else {
			mProgress = progress;
		}
		progressBar.setProgress(mProgress);
		tv_pb.setText(mProgress + "%");
		
		// 修改过进度后，对组件重新进行定位，刷新页面
		onLayout(true, left, top, right, bottom);	
		
	}

	public void startImageview() {
		if (!background.isRunning()) {
			background.start();
		}
	}
	
	public void stopImageview() {
		if (background.isRunning()) {
			background.stop();
		}
	}

	public int getProgress() {
		return mProgress;
		
	}

	public void setMax(int max) {
		this.max = max;
	}

	public int getMax() {
		return max;
	}

}
