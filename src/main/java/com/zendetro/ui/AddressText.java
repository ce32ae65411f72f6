/*
 * Plain EditText with only the two standard constructors; the dial pad, erase and call buttons in
 * this package read and edit its text.
 */
package com.zendetro.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 拨号地址输入框：存放要拨的号码或sip账号，由Numpad、EraseButton、CallButton共用。
 */
public class AddressText extends EditText {

	public AddressText(Context context) {
		super(context);
	}

	public AddressText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
