/*
 * Names the intent service that the GCM broadcast receiver base class should hand incoming
 * messages to, as a fully qualified class name.
 */
package com.zendetro.gcm;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

public class GCMReceiver extends GCMBroadcastReceiver {

	@Override
	protected String getGCMIntentServiceClassName(Context context) {
		return "com.zendetro.gcm.GCMService";
	}

}
