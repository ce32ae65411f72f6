/*
 * Builds a 4x3 grid of buttons from KEYS in reading order, with one click handler for all of them.
 * When an AddressText is wired, the key's character is appended to it. Otherwise the character is
 * sent as DTMF on the current call, if there is one.
 */
package com.zendetro.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zendetro.LinphoneManager;

import org.linphone.core.LinphoneCore;

/**
 * 拨号盘（1-9、*、0、#）：设了地址框时按键追加到地址框，没设时（通话界面）向当前通话发送DTMF。
 */
public class Numpad extends LinearLayout implements AddressAware, View.OnClickListener {
	private static final String KEYS = "123456789*0#";
	private AddressText mAddress;

	public Numpad(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		for (int row = 0; row < 4; row++) {
			LinearLayout line = new LinearLayout(context);
			line.setOrientation(HORIZONTAL);
			for (int col = 0; col < 3; col++) {
				Button key = new Button(context);
				// row * 3 + col walks KEYS left to right and top to bottom: row 3, col 1 is index
				// 10, the 0 key.
				key.setText(String.valueOf(KEYS.charAt(row * 3 + col)));
				key.setOnClickListener(this);
				line.addView(key, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			}
			addView(line, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}

	@Override
	public void setAddressWidget(AddressText a) {
		mAddress = a;
	}

	@Override
	public void onClick(View v) {
		// The key is read back from the button label, so each label must remain that single
		// character.
		char key = ((Button) v).getText().charAt(0);
		if (mAddress != null) {
			mAddress.append(String.valueOf(key));
			return;
		}
		LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
		if (lc != null && lc.getCurrentCall() != null) {
			lc.sendDtmf(key);
		}
	}
}
