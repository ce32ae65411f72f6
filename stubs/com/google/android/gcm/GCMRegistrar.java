package com.google.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;

/*
 * Stand-in for the legacy gcm.jar's GCMRegistrar (no registry serves it). Keeps the registration
 * id in the preferences file "com.google.android.gcm". There is no push service behind it:
 * register() only notes the sender ids, and an id is stored when a REGISTRATION intent carrying
 * "registration_id" reaches the app's GCMBroadcastReceiver (see GCMBaseIntentService).
 */
public final class GCMRegistrar {
	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";
	private static final String PROPERTY_SENDER_IDS = "senderIds";

	private GCMRegistrar() {
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	public static void register(Context context, String... senderIds) {
		StringBuilder sb = new StringBuilder();
		for (String id : senderIds) {
			sb.append(sb.length() == 0 ? "" : ",").append(id);
		}
		prefs(context).edit().putString(PROPERTY_SENDER_IDS, sb.toString()).commit();
	}

	/** The stored id, or "" when not registered. */
	public static String getRegistrationId(Context context) {
		return prefs(context).getString(PROPERTY_REG_ID, "");
	}

	static void setRegistrationId(Context context, String regId) {
		prefs(context).edit().putString(PROPERTY_REG_ID, regId).commit();
	}
}
