package com.dalvetix.pickerview.view;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.dalvetix.pickerview.R;
import com.dalvetix.pickerview.utils.PickerViewAnimateUtil;

/**
 * A picker shown over the activity: a dimmed layer with the picker sliding in at the bottom.
 * Subclasses inflate their content into contentContainer.
 */
public class BasePickerView {
	private static final int GRAVITY = Gravity.BOTTOM;

	protected final Context context;
	protected final ViewGroup contentContainer;
	private final ViewGroup decorView;// the activity's content frame
	private final ViewGroup rootView;// outmost_container, the dimmed layer
	private final Animation inAnim;
	private final Animation outAnim;
	private boolean dismissing = false;

	public BasePickerView(Context context) {
		this.context = context;
		decorView = (ViewGroup) ((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content);
		rootView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.layout_basepickerview, decorView, false);
		contentContainer = (ViewGroup) rootView.findViewById(R.id.content_container);
		inAnim = AnimationUtils.loadAnimation(context, PickerViewAnimateUtil.getAnimationResource(GRAVITY, true));
		outAnim = AnimationUtils.loadAnimation(context, PickerViewAnimateUtil.getAnimationResource(GRAVITY, false));
	}

	public boolean isShowing() {
		return rootView.getParent() != null;
	}

	public void show() {
		if (isShowing()) {
			return;
		}
		decorView.addView(rootView);
		contentContainer.startAnimation(inAnim);
	}

	/**
	 * Slides the picker out, then removes it.
	 */
	public void dismiss() {
		if (dismissing || !isShowing()) {
			return;
		}
		dismissing = true;
		outAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// removing a view inside its own animation callback is not safe, so post it
				decorView.post(new Runnable() {
					@Override
					public void run() {
						decorView.removeView(rootView);
						dismissing = false;
					}
				});
			}
		});
		contentContainer.startAnimation(outAnim);
	}

	/**
	 * @param cancelable true: a touch on the dimmed layer outside the picker dismisses it
	 */
	public void setCancelable(boolean cancelable) {
		rootView.setOnTouchListener(cancelable ? new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					dismiss();
				}
				return false;
			}
		} : null);
	}
}
