/*
 * Registers each activity with PtmListenerManager when it is created and removes it when it is
 * destroyed, so a subclass gets message, reply, network and connection callbacks while it is
 * alive. Every callback here is empty and is meant to be overridden. It also offers a helper that
 * hides the soft keyboard.
 */
package com.zendetro;

import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.zendetro.listener.OnPtmMessageListener;
import com.zendetro.listener.PtmListenerManager;
import com.zendetro.packet.PacketHeader;

public class BaseActivity extends FragmentActivity implements
		OnPtmMessageListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The activity is passed as both the context and the listener, and this call is paired
		// with the removal in onDestroy.
		PtmListenerManager.registerMessageListener(this, this);
	}

	@Override
	public void onMessageReceived(PacketHeader message) {
		
	}

	@Override
	public void onReplyReceived(PacketHeader replybody) {
		
	}

	@Override
	public void onNetworkChanged(NetworkInfo networkinfo) {

	}

	@Override
	public void onConnectionStatus(boolean isConnected) {

	}

	@Override
	public void onConnectionSucceed() {

	}
	
	/**
	 * 隐藏软键盘
	 * */
	protected void hideSoftInputView() {
		InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Nothing is done when the window's soft input mode is already SOFT_INPUT_STATE_HIDDEN.
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			// The window token comes from the focused view, so nothing is hidden when no view has
			// focus.
			if (getCurrentFocus() != null) {
				// HIDE_NOT_ALWAYS leaves the keyboard open if the user opened it explicitly.
				mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		PtmListenerManager.removeMessageListener(this);
	}
}
