/*
 * Pauses all Linphone calls when a GSM call rings or is answered, and records whether the GSM line
 * is idle.
 */
package com.zendetro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import org.linphone.mediastream.Log;

public class PhoneStateChangedReceiver extends BroadcastReceiver {
	
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
		if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)
				|| TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
			// The GSM flag is recorded before the instantiation check, so it stays accurate even
			// when the call-pause step is skipped.
			LinphoneManager.setGsmIdle(false);
			if (!LinphoneManager.isInstanciated()) {
				Log.i("GSM call state changed but manager not instantiated");
				return;
			}
			LinphoneManager.getLc().pauseAllCalls();
		} else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
			LinphoneManager.setGsmIdle(true);
		}
	}
}
