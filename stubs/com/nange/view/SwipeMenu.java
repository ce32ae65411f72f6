package com.nange.view;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/*
 * Stand-in for the SwipeMenuListView library's SwipeMenu (com.nange.view): the items of one row's
 * menu, filled by the SwipeMenuCreator.
 */
public class SwipeMenu {
	private final List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

	public SwipeMenu(Context context) {
	}

	public void addMenuItem(SwipeMenuItem item) {
		items.add(item);
	}

	public List<SwipeMenuItem> getMenuItems() {
		return items;
	}
}
