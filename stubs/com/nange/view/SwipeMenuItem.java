package com.nange.view;

import android.content.Context;
import android.graphics.drawable.Drawable;

/*
 * Stand-in for the SwipeMenuListView library's SwipeMenuItem (com.nange.view, served by no
 * registry): one button of a row's menu, with its background, width in px and icon.
 */
public class SwipeMenuItem {
	private Drawable background;
	private int width;
	private int icon;

	public SwipeMenuItem(Context context) {
	}

	public void setBackground(Drawable background) {
		this.background = background;
	}

	public Drawable getBackground() {
		return background;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getWidth() {
		return width;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public int getIcon() {
		return icon;
	}
}
