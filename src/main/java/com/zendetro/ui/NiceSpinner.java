/*
 * Spinner subclass with the two standard constructors. Its only addition is setSelectedIndex,
 * which forwards to setSelection unchanged.
 */
package com.zendetro.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * 下拉选择框：显示选中的一项，点击弹出列表（setAdapter、setOnItemSelectedListener同Spinner）
 */
public class NiceSpinner extends Spinner {

	public NiceSpinner(Context context) {
		super(context);
	}

	public NiceSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 选中第index项，并回调OnItemSelectedListener
	 */
	public void setSelectedIndex(int index) {
		setSelection(index);
	}
}
