/*
 * Stacks a menu view behind a content view and slides the content left to reveal the menu, then
 * back to hide it. showMenu leaves a strip of CONTENT_VISIBLE_DP of the content on screen.
 * menuShowing is the one state flag that every method reads. showMenu makes the menu visible
 * before sliding, and showContent hides it only when its slide ends and no showMenu came in
 * between. While the menu is open, onInterceptTouchEvent claims an ACTION_DOWN on the content
 * strip, and onTouchEvent closes the menu on the ACTION_UP of that gesture; the closing flag links
 * the two.
 */
package com.zendetro.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 侧滑菜单：菜单在内容后面（右侧），toggle()把内容向左滑开露出菜单，再次toggle()滑回；
 * 菜单打开时点击内容也会滑回
 */
public class SlidingMenu extends FrameLayout {
	private static final int DURATION = 250;
	private static final int CONTENT_VISIBLE_DP = 60;// 菜单打开时内容露出的宽度

	private View menu;
	private View content;
	private boolean menuShowing = false;
	/**
	 * Set when an ACTION_DOWN on the content strip is intercepted, so that onTouchEvent consumes
	 * the rest of that gesture instead of the default handling.
	 */
	private boolean closing = false;

	public SlidingMenu(Context context) {
		super(context);
	}

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 设置菜单（在内容后面）
	 */
	public void setMenu(View v) {
		if (menu != null) {
			removeView(menu);
		}
		menu = v;
		// Keeps a newly set menu in step with the current state, so a menu replaced while open is
		// shown at once.
		menu.setVisibility(menuShowing ? View.VISIBLE : View.INVISIBLE);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// the menu fills the part that the slid content uncovers
		params.leftMargin = (int) (CONTENT_VISIBLE_DP * getResources().getDisplayMetrics().density);
		// Index 0 places the menu below any child already added, so the content is drawn over it.
		addView(menu, 0, params);
	}

	public void setMenu(int layoutId) {
		setMenu(LayoutInflater.from(getContext()).inflate(layoutId, this, false));
	}

	/**
	 * 设置内容（在菜单上面）
	 */
	public void setContent(View v) {
		if (content != null) {
			removeView(content);
		}
		content = v;
		// Added last, so the content sits above the menu added at index 0.
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setContent(int layoutId) {
		setContent(LayoutInflater.from(getContext()).inflate(layoutId, this, false));
	}

	public View getMenu() {
		return menu;
	}

	public View getContent() {
		return content;
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	/**
	 * 菜单打开则关闭，关闭则打开
	 */
	public void toggle() {
		if (menuShowing) {
			showContent();
		} else {
			showMenu();
		}
	}

	public void showMenu() {
		menuShowing = true;
		if (menu != null) {
			menu.setVisibility(View.VISIBLE);
		}
		if (content != null) {
			// Example: a 360 px wide view at density 2 gives 360 - 120 = 240, so the content moves
			// to -240 and 120 px of it stay visible; before layout the width is 0 and Math.max
			// keeps the offset at 0.
			float offset = getWidth() - CONTENT_VISIBLE_DP * getResources().getDisplayMetrics().density;
			// A view reuses one ViewPropertyAnimator, so the listener left by showContent is
			// cleared here to keep it from firing when this slide ends.
			content.animate().translationX(-Math.max(offset, 0)).setDuration(DURATION).setListener(null).start();
		}
	}

	public void showContent() {
		menuShowing = false;
		if (content != null) {
			content.animate().translationX(0).setDuration(DURATION).setListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					// Checked again because showMenu may have been called while the content was
					// sliding back; the menu must then stay visible.
					if (!menuShowing && menu != null) {
						menu.setVisibility(View.INVISIBLE);
					}
				}
			}).start();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// while the menu is open a tap on the visible strip of the content closes it
		if (menuShowing && content != null && ev.getAction() == MotionEvent.ACTION_DOWN
				&& ev.getX() < content.getRight() + content.getTranslationX()) {
			// The slid content's right edge is getRight() plus its negative translationX, so only
			// touches left of it, on the visible strip, are taken; touches on the menu area still
			// reach the menu.
			closing = true;
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Gestures that did not start on the content strip get the normal FrameLayout handling.
		if (!closing) {
			return super.onTouchEvent(ev);
		}
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			showContent();
		}
		if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
			// Reset on UP or CANCEL so the next gesture is judged afresh; a CANCEL ends the
			// gesture without closing the menu.
			closing = false;
		}
		return true;
	}
}
