/*
 * Receives whatever broadcasts it is registered for, logs them and asks LinphoneDoctor.repairSIP
 * to repair SIP using the receiving context.
 */
package com.zendetro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zendetro.utils.LinphoneDoctor;
import com.zendetro.utils.Logger;

public class NetworkManager extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.e("NetworkManager", "sip通话修复了");
		LinphoneDoctor.repairSIP(context);
	}
}
