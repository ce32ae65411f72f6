package com.zendetro.domain;

/**
 * One row of a settings-style menu: its title and icon.
 */
public class SettingBean {
	private String title;
	private int resId;

	public SettingBean(String title, int resId) {
		this.title = title;
		this.resId = resId;
	}

	public String getTitle() {
		return title;
	}

	public int getResId() {
		return resId;
	}
}
