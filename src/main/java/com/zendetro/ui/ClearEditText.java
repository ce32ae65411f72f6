/*
 * Edit text that shows a clear icon in its right compound-drawable slot only while it has focus
 * and holds text. Tapping inside the icon's strip empties it. Text and focus callbacks both rerun
 * updateClearIcon, the only place where the icon is added or removed.
 */
package com.zendetro.ui;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.zendetro.R;

/**
 * 带删除按钮的输入框：有焦点且有内容时右侧显示删除图标，点击图标清空内容
 */
public class ClearEditText extends EditText {
	private Drawable clearDrawable;

	public ClearEditText(Context context) {
		super(context);
		init();
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// An icon already set as the right drawable in XML is reused; otherwise the ic_delete
		// resource is loaded.
		clearDrawable = getCompoundDrawables()[2];
		if (clearDrawable == null) {
			clearDrawable = getResources().getDrawable(R.drawable.ic_delete);
		}
		// The icon is forced to a 20dp square whatever its own size, so on a density-3 screen it
		// is 60x60 pixels.
		int size = (int) (20 * getResources().getDisplayMetrics().density);
		clearDrawable.setBounds(0, 0, size, size);
		updateClearIcon();
	}

	/**
	 * The icon shows only while the field has focus and holds text.
	 */
	private void updateClearIcon() {
		if (clearDrawable == null) {
			// called by the super constructor before init
			return;
		}
		boolean visible = isFocused() && length() > 0;
		Drawable[] d = getCompoundDrawables();
		// Drawables are reset only when visibility actually changes, and the other three slots are
		// kept.
		if ((d[2] != null) != visible) {
			setCompoundDrawables(d[0], d[1], visible ? clearDrawable : null, d[3]);
		}
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		updateClearIcon();
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		updateClearIcon();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
			// a tap on the icon's strip at the right edge empties the field
			int left = getWidth() - getPaddingRight() - clearDrawable.getBounds().width();
			// Example: a width of 300, right padding of 10 and a 60-pixel icon put the strip from
			// x 230 to 300.
			if (event.getX() >= left && event.getX() <= getWidth()) {
				setText("");
				return true;
			}
		}
		return super.onTouchEvent(event);
	}
}
