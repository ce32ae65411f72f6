/*
 * On any broadcast it receives, logs and calls PtmPushManager.init to request a new connection,
 * without checking network or login state.
 */
package com.zendetro.packet.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zendetro.packet.controller.PtmPushManager;
import com.zendetro.utils.Logger;

/**
 * 心跳超时广播 超时后重新建立连接
 * 
 */
public class PongTimeoutAlarmReceiver extends BroadcastReceiver {
	private final String TAG = "PongTimeoutAlarmReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.e(TAG, "心跳超时了,重新连接");
		PtmPushManager.init(context);
	}
}
