/*
 * Image button that edits a wired AddressText: a click removes the last character, and a long
 * press clears the whole field.
 */
package com.zendetro.ui;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * 删除键：点击删去地址框最后一个字符，长按清空。
 */
public class EraseButton extends ImageView implements AddressAware, View.OnClickListener, View.OnLongClickListener {
	private AddressText mAddress;

	public EraseButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
		setOnLongClickListener(this);
	}

	@Override
	public void setAddressWidget(AddressText a) {
		mAddress = a;
	}

	@Override
	public void onClick(View v) {
		if (mAddress == null) {
			return;
		}
		Editable text = mAddress.getText();
		// An empty field is skipped because delete(-1, 0) would be out of range.
		if (text.length() > 0) {
			text.delete(text.length() - 1, text.length());
		}
	}

	@Override
	public boolean onLongClick(View v) {
		if (mAddress != null) {
			mAddress.getText().clear();
		}
		// Returning true consumes the long press, so no click follows it.
		return true;
	}
}
