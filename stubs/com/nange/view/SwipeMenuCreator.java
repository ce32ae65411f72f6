package com.nange.view;

/*
 * Stand-in for the SwipeMenuListView library's SwipeMenuCreator (com.nange.view): fills a row's menu.
 */
public interface SwipeMenuCreator {

	void create(SwipeMenu menu);
}
