/*
 * Horizontal settings row built entirely in code. From left to right it holds a 30dp icon, a title
 * that takes the remaining width, an 8dp red dot hidden by default and a 16dp arrow. Sizes are
 * converted from dp by multiplying by the screen density. The setters only change the content or
 * visibility of these four children.
 */
package com.zendetro.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendetro.R;

/**
 * 设置列表的一行：图标、标题、红点提示、右箭头
 */
public class CommonView extends LinearLayout {
	private ImageView iv_logo, iv_arrow;
	private TextView tv_title;
	private View v_tips;

	public CommonView(Context context) {
		super(context);
		init(context);
	}

	public CommonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// dp holds pixels per dp, so on a density-2 screen the 50dp minimum height becomes 100
		// pixels and each side padding becomes 24.
		float dp = getResources().getDisplayMetrics().density;
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setMinimumHeight((int) (50 * dp));
		setPadding((int) (12 * dp), 0, (int) (12 * dp), 0);

		iv_logo = new ImageView(context);
		addView(iv_logo, new LayoutParams((int) (30 * dp), (int) (30 * dp)));

		tv_title = new TextView(context);
		tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		tv_title.setTextColor(Color.BLACK);
		// Zero width with weight 1 lets the title take all space left after the fixed-size
		// children, which pushes the dot and arrow to the right edge.
		LayoutParams titleParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
		titleParams.leftMargin = (int) (12 * dp);
		addView(tv_title, titleParams);

		// red dot for unread items
		v_tips = new View(context);
		GradientDrawable dot = new GradientDrawable();
		dot.setShape(GradientDrawable.OVAL);
		dot.setColor(Color.RED);
		v_tips.setBackgroundDrawable(dot);
		v_tips.setVisibility(View.GONE);
		LayoutParams tipsParams = new LayoutParams((int) (8 * dp), (int) (8 * dp));
		tipsParams.rightMargin = (int) (8 * dp);
		addView(v_tips, tipsParams);

		iv_arrow = new ImageView(context);
		iv_arrow.setImageResource(R.drawable.arrow01_xhdpi);
		addView(iv_arrow, new LayoutParams((int) (16 * dp), (int) (16 * dp)));
	}

	public void setTitle(String title) {
		tv_title.setText(title);
	}

	public void setLogoImage(int resId) {
		iv_logo.setImageResource(resId);
	}

	/**
	 * @param hiden true隐藏右箭头
	 */
	public void setArrowHiden(boolean hiden) {
		// GONE rather than INVISIBLE, so a hidden arrow gives its 16dp back to the weighted title.
		iv_arrow.setVisibility(hiden ? View.GONE : View.VISIBLE);
	}

	/**
	 * @param visibility View.VISIBLE / View.GONE 等
	 */
	public void setTipsVisible(int visibility) {
		v_tips.setVisibility(visibility);
	}
}
