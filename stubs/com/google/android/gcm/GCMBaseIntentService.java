package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/*
 * Stand-in for the legacy gcm.jar's GCMBaseIntentService: handles the intents GCMBroadcastReceiver
 * passes on. REGISTRATION with "registration_id" stores the id (GCMRegistrar) and calls
 * onRegistered; with "unregistered" clears it and calls onUnregistered; with "error" calls onError.
 * RECEIVE calls onMessage.
 */
public abstract class GCMBaseIntentService extends IntentService {
	static final String INTENT_FROM_GCM_REGISTRATION_CALLBACK = "com.google.android.c2dm.intent.REGISTRATION";
	static final String INTENT_FROM_GCM_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";

	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService");
	}

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	@Override
	protected final void onHandleIntent(Intent intent) {
		Context context = getApplicationContext();
		String action = intent.getAction();
		if (INTENT_FROM_GCM_REGISTRATION_CALLBACK.equals(action)) {
			String regId = intent.getStringExtra("registration_id");
			String error = intent.getStringExtra("error");
			String unregistered = intent.getStringExtra("unregistered");
			if (regId != null) {
				GCMRegistrar.setRegistrationId(context, regId);
				onRegistered(context, regId);
			} else if (unregistered != null) {
				String old = GCMRegistrar.getRegistrationId(context);
				GCMRegistrar.setRegistrationId(context, "");
				onUnregistered(context, old);
			} else if (error != null) {
				onError(context, error);
			}
		} else if (INTENT_FROM_GCM_MESSAGE.equals(action)) {
			onMessage(context, intent);
		}
	}

	/** Starts the service named className with the intent the receiver got. */
	static void runIntentInService(Context context, Intent intent, String className) {
		intent.setClassName(context, className);
		context.startService(intent);
	}
}
