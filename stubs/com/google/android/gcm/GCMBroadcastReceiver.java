package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/*
 * Stand-in for the legacy gcm.jar's GCMBroadcastReceiver: passes the c2dm RECEIVE and REGISTRATION
 * intents to the GCMBaseIntentService named by getGCMIntentServiceClassName.
 */
public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		GCMBaseIntentService.runIntentInService(context, intent, getGCMIntentServiceClassName(context));
	}

	protected String getGCMIntentServiceClassName(Context context) {
		return context.getPackageName() + ".GCMIntentService";
	}
}
