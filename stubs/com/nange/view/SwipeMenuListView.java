package com.nange.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.List;

/*
 * Stand-in for the SwipeMenuListView library (com.nange.view, served by no registry): a ListView
 * whose rows have a menu. Kept plain: a long-press on a row (instead of a swipe) opens that row's
 * menu, built by the SwipeMenuCreator, as a row of buttons in a PopupWindow over the row's right
 * end. Tapping a button calls OnMenuItemClickListener.onMenuItemClick(row position, menu, button
 * index); the menu closes unless the listener returns true.
 */
public class SwipeMenuListView extends ListView {
	private SwipeMenuCreator menuCreator;
	private OnMenuItemClickListener onMenuItemClickListener;
	private PopupWindow menuPopup;

	public SwipeMenuListView(Context context) {
		super(context);
		init();
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				return openMenu(view, position);
			}
		});
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		this.menuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		this.onMenuItemClickListener = listener;
	}

	private boolean openMenu(View row, final int position) {
		if (menuCreator == null) {
			return false;
		}
		closeMenu();
		final SwipeMenu menu = new SwipeMenu(getContext());
		menuCreator.create(menu);
		List<SwipeMenuItem> items = menu.getMenuItems();
		if (items.isEmpty()) {
			return false;
		}
		int height = row.getHeight() > 0 ? row.getHeight() : ViewGroup.LayoutParams.WRAP_CONTENT;
		LinearLayout layout = new LinearLayout(getContext());
		int width = 0;
		for (int i = 0; i < items.size(); i++) {
			final int index = i;
			SwipeMenuItem item = items.get(i);
			ImageView button = new ImageView(getContext());
			button.setScaleType(ImageView.ScaleType.CENTER);
			button.setBackgroundDrawable(item.getBackground());
			if (item.getIcon() != 0) {
				button.setImageResource(item.getIcon());
			}
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean keepOpen = onMenuItemClickListener != null
							&& onMenuItemClickListener.onMenuItemClick(position, menu, index);
					if (!keepOpen) {
						closeMenu();
					}
				}
			});
			layout.addView(button, new LinearLayout.LayoutParams(item.getWidth(), height));
			width += item.getWidth();
		}
		menuPopup = new PopupWindow(layout, width, height, true);
		menuPopup.setBackgroundDrawable(new ColorDrawable(0));
		menuPopup.setOutsideTouchable(true);
		menuPopup.showAsDropDown(row, row.getWidth() - width, -row.getHeight());
		return true;
	}

	private void closeMenu() {
		if (menuPopup != null) {
			menuPopup.dismiss();
			menuPopup = null;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		closeMenu();
		super.onDetachedFromWindow();
	}

	public interface OnMenuItemClickListener {
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}
}
