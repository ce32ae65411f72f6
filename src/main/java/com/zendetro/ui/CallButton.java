/*
 * Image button that places an outgoing call on each click once setAddressWidget has wired it to an
 * AddressText. It picks newOutgoingCall or newOutgoingCallAddHead by whether SipUtil.isExists
 * accepts the typed text.
 */
package com.zendetro.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.zendetro.LinphoneManager;
import com.zendetro.utils.SipUtil;

/**
 * 拨号键：点击时用sip拨打地址框中的号码。
 */
public class CallButton extends ImageView implements AddressAware, View.OnClickListener {
	private AddressText mAddress;

	public CallButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
	}

	@Override
	public void setAddressWidget(AddressText a) {
		mAddress = a;
	}

	@Override
	public void onClick(View v) {
		if (mAddress == null) {
			// Without a wired address field, the click does nothing.
			return;
		}
		// sip列表中的号码直接拨，其他号码加拨字头
		if (SipUtil.isExists(mAddress.getText().toString())) {
			LinphoneManager.getInstance().newOutgoingCall(mAddress);
		} else {
			LinphoneManager.getInstance().newOutgoingCallAddHead(mAddress);
		}
	}
}
