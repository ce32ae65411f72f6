/*
 * Button used inside a PopupWindow. setAddressWidget stores the address field and the popup, and
 * only then registers the click listener, so clicks before that call do nothing. A click closes
 * the popup if it is showing. It then calls newOutgoingCall or newOutgoingCallAddHead by the
 * SipUtil.isExists test, as CallButton does.
 */
package com.zendetro.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;

import com.zendetro.LinphoneManager;
import com.zendetro.utils.SipUtil;

/**
 * 弹窗里的“sip拨打”按钮：setAddressWidget后，点击关闭弹窗并用sip拨打地址框中的号码。
 */
public class MyCallButton extends Button implements View.OnClickListener {
	private AddressText mAddress;
	private PopupWindow mPopup;

	public MyCallButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAddressWidget(AddressText a, PopupWindow popup) {
		mAddress = a;
		mPopup = popup;
		setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (mPopup != null && mPopup.isShowing()) {
			mPopup.dismiss();
		}
		if (SipUtil.isExists(mAddress.getText().toString())) {
			LinphoneManager.getInstance().newOutgoingCall(mAddress);
		} else {
			LinphoneManager.getInstance().newOutgoingCallAddHead(mAddress);
		}
	}
}
