package com.zendetro.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 底部弹出的操作菜单：标题、若干操作项和“取消”
 * 用法：new ActionSheetDialog(context).builder().setTitle(..).addSheetItem(..).show();
 */
public class ActionSheetDialog {
	private final Context context;
	private Dialog dialog;
	private LinearLayout ll_content;
	private TextView tv_title;
	private final float dp;

	public ActionSheetDialog(Context context) {
		this.context = context;
		this.dp = context.getResources().getDisplayMetrics().density;
	}

	/**
	 * 创建对话框，其余设置都在它之后调用
	 */
	public ActionSheetDialog builder() {
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(0xFFEFEFF4);

		ll_content = new LinearLayout(context);
		ll_content.setOrientation(LinearLayout.VERTICAL);
		ll_content.setBackgroundColor(Color.WHITE);
		root.addView(ll_content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		tv_title = newRow(13, Color.GRAY);
		tv_title.setVisibility(View.GONE);
		ll_content.addView(tv_title);

		TextView tv_cancel = newRow(18, Color.BLACK);
		tv_cancel.setText("取消");
		tv_cancel.setBackgroundColor(Color.WHITE);
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		cancelParams.topMargin = (int) (8 * dp);
		root.addView(tv_cancel, cancelParams);

		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(root);
		Window window = dialog.getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setGravity(Gravity.LEFT | Gravity.BOTTOM);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.x = 0;
		lp.y = 0;
		window.setAttributes(lp);
		return this;
	}

	private TextView newRow(int textSizeSp, int color) {
		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		tv.setMinHeight((int) (48 * dp));
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
		tv.setTextColor(color);
		return tv;
	}

	public ActionSheetDialog setTitle(String title) {
		tv_title.setText(title);
		tv_title.setVisibility(View.VISIBLE);
		return this;
	}

	public ActionSheetDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	/**
	 * 添加一个操作项；点击后关闭菜单并回调listener.onClick(which)，which从1开始按添加顺序编号
	 */
	public ActionSheetDialog addSheetItem(String strItem, SheetItemColor color,
			final OnSheetItemClickListener listener) {
		// rows in ll_content: the title, then one divider and one item per sheet item
		final int which = (ll_content.getChildCount() - 1) / 2 + 1;
		View divider = new View(context);
		divider.setBackgroundColor(0xFFDDDDDD);
		ll_content.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

		TextView item = newRow(18, color == null ? SheetItemColor.Red.getColor() : color.getColor());
		item.setText(strItem);
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (listener != null) {
					listener.onClick(which);
				}
			}
		});
		ll_content.addView(item);
		return this;
	}

	public void show() {
		dialog.show();
	}

	public interface OnSheetItemClickListener {
		void onClick(int which);
	}

	public enum SheetItemColor {
		Red(0xFFFD4A2E);

		private final int color;

		SheetItemColor(int color) {
			this.color = color;
		}

		public int getColor() {
			return color;
		}
	}
}
