/*
 * Operations an activity offers for hosting a SlidingMenu: setting the view placed behind the
 * content by layout id or View (optionally with layout params), reaching the menu itself,
 * switching between the content, the menu and the secondary menu, and a flag for the sliding
 * action bar.
 */
package com.zendetro.internal;

import android.view.View;
import android.view.ViewGroup;

import com.zendetro.ui.SlidingMenu;

/**
 * Abstract interface for a SlidingActivity
 */
public interface SlidingActivityBase {
	public void setBehindContentView(int id);
	public void setBehindContentView(View v, ViewGroup.LayoutParams params);
	public void setBehindContentView(View v);

	public SlidingMenu getSlidingMenu();
	public void toggle();
	public void showContent();
	public void showMenu();
	public void showSecondaryMenu();
	public void setSlidingActionBarEnabled(boolean b);
}
