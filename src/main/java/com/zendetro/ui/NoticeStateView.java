/*
 * Compact horizontal item built in code: a 16dp state icon followed by a single-line name. It has
 * 4dp padding on every side and 4dp between the two. setState and setName only replace the icon
 * resource and the text.
 */
package com.zendetro.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 公告阅读状态的一项：已读/未读图标和姓名
 */
public class NoticeStateView extends LinearLayout {
	private ImageView iv_state;
	private TextView tv_name;

	public NoticeStateView(Context context) {
		super(context);
		init(context);
	}

	public NoticeStateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// Multiplying by density converts dp to pixels, so on a density-1.5 screen 16dp is 24
		// pixels and 4dp is 6.
		float dp = getResources().getDisplayMetrics().density;
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setPadding((int) (4 * dp), (int) (4 * dp), (int) (4 * dp), (int) (4 * dp));
		iv_state = new ImageView(context);
		addView(iv_state, new LayoutParams((int) (16 * dp), (int) (16 * dp)));
		tv_name = new TextView(context);
		tv_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		tv_name.setTextColor(Color.DKGRAY);
		// Single line keeps long names from wrapping onto a second line.
		tv_name.setSingleLine(true);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.leftMargin = (int) (4 * dp);
		addView(tv_name, params);
	}

	public void setName(String name) {
		tv_name.setText(name);
	}

	/**
	 * @param resId 已读/未读图标
	 */
	public void setState(int resId) {
		iv_state.setImageResource(resId);
	}
}
