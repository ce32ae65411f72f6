/*
 * A Toast whose view is built in code: a rounded, translucent black box with an optional icon
 * beside a line of white text, shown at the screen centre. makeText_2 builds the layout and keeps
 * the icon view in the new instance; setIcon later fills that view and shows it. The icon starts
 * GONE, so a text-only toast leaves no room for it.
 */
package com.zendetro.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 带图标的提示：居中显示，半透明圆角底，左图标右文字
 */
public class TipsToast extends Toast {
	/**
	 * Set only by makeText_2; on a toast made with the plain constructor it stays null and setIcon
	 * does nothing.
	 */
	private ImageView iv_icon;

	public TipsToast(Context context) {
		super(context);
	}

	/**
	 * 创建提示
	 * @param duration Toast.LENGTH_SHORT / LENGTH_LONG
	 */
	@SuppressWarnings("deprecation")
	public static TipsToast makeText_2(Context context, CharSequence text, int duration) {
		TipsToast toast = new TipsToast(context);
		float dp = context.getResources().getDisplayMetrics().density;
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		int pad = (int) (12 * dp);
		layout.setPadding(pad, pad, pad, pad);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(0xCC000000);
		bg.setCornerRadius(8 * dp);
		// setBackgroundDrawable is deprecated, which is why the method carries @SuppressWarnings.
		layout.setBackgroundDrawable(bg);

		toast.iv_icon = new ImageView(context);
		toast.iv_icon.setVisibility(ImageView.GONE);
		LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams((int) (24 * dp), (int) (24 * dp));
		iconParams.rightMargin = (int) (8 * dp);
		layout.addView(toast.iv_icon, iconParams);

		TextView tv = new TextView(context);
		tv.setTextColor(Color.WHITE);
		tv.setText(text);
		layout.addView(tv);

		toast.setView(layout);
		// Overrides the toast's default position with the centre of the screen.
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(duration);
		return toast;
	}

	/**
	 * 设置提示的图标
	 */
	public void setIcon(int resId) {
		if (iv_icon != null) {
			iv_icon.setImageResource(resId);
			iv_icon.setVisibility(ImageView.VISIBLE);
		}
	}
}
