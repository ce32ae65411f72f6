/*
 * Handles the push callbacks. Registration stores the id in LinphonePreferences and unregistration
 * clears it to null. A push message re-registers SIP on the main thread when no call is active,
 * and errors are only logged.
 */
package com.zendetro.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gcm.GCMBaseIntentService;
import com.zendetro.LinphoneManager;
import com.zendetro.LinphonePreferences;
import com.zendetro.utils.Logger;

/**
 * GCM推送服务（GCMReceiver按类名启动）：注册id存入LinphonePreferences，sip账号据此带上推送参数；
 * 收到推送时重新注册sip，以便接到等待中的来电。
 */
public class GCMService extends GCMBaseIntentService {
	private static final String TAG = "GCMService";

	public GCMService() {
		super();
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		Logger.i(TAG, "推送注册成功:" + registrationId);
		// Hands this context to the preferences singleton before writing, so the write does not
		// depend on another component having set it first.
		LinphonePreferences.instance().setContext(context);
		LinphonePreferences.instance().setPushNotificationRegistrationID(registrationId);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Logger.i(TAG, "推送已注销:" + registrationId);
		LinphonePreferences.instance().setContext(context);
		// Null clears the stored id instead of leaving the old one in place.
		LinphonePreferences.instance().setPushNotificationRegistrationID(null);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		Logger.i(TAG, "收到推送");
		// GCMBaseIntentService delivers callbacks on a worker thread, so the core call is posted
		// to the main looper.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// Skipped when LinphoneManager has no instance or any call exists. For example,
				// getCallsNb() returning 1 means no refresh happens during a call.
				if (LinphoneManager.isInstanciated() && LinphoneManager.getLc().getCallsNb() == 0) {
					LinphoneManager.getLc().refreshRegisters();
				}
			}
		});
	}

	@Override
	protected void onError(Context context, String errorId) {
		// Only logged, with no retry scheduled here.
		Logger.e(TAG, "推送注册失败:" + errorId);
	}
}
