/*
 * Runs as an Android started service that turns the integer command in each start intent into one
 * call on the connector manager. The commands are: connect when a server address is set, report
 * the connection state, send a serialized packet header, register the heartbeat listener,
 * disconnect, or destroy the manager and stop. The manager is fetched once in onCreate and shared
 * by every later command.
 */
package com.zendetro.packet.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.zendetro.packet.PacketHeader;
import com.zendetro.packet.controller.PtmConnectorManager;
import com.zendetro.packet.controller.PtmPushManager;
import com.zendetro.packet.utils.NetWorkStatus;
import com.zendetro.utils.Logger;
import com.zendetro.utils.Server;

public class PtmPushService extends Service {
	public static final String TAG = "PtmPushService";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private PtmConnectorManager manager;

	/** 服务首次被创建时调用 */
	@Override
	public void onCreate() {
		super.onCreate();
		Logger.e(TAG, "PtmPushService创建了");
		manager = PtmConnectorManager.getInstance(getApplicationContext());
	}

	/**
	 * 服务每次被启动的时候调用，服务开启输入流后的任务类型
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			// With no extra, the tag defaults to 200, which matches no case, so the intent is
			// ignored.
			int tag = intent.getIntExtra(PtmPushManager.SERVICE_ACTION, 200);
			switch (tag) {
			case 100:
				Logger.e(TAG, "日志去连接了:" + Server.IP);
				if (!TextUtils.isEmpty(Server.IP)) {
					manager.connect();
					Logger.e(TAG, "manager.connect()");
				} else {
					// 没有服务器地址，不去重连
					NetWorkStatus.specialIsConnect = false;
				}
				break;
			case 101:
				manager.deliverIsConnected();
				break;
			case 102:
				PacketHeader p = (PacketHeader) intent
						.getSerializableExtra("KEY_SEND_BODY");

				// The header arrives as a Serializable extra under "KEY_SEND_BODY" and is passed
				// on unchanged.
				manager.request(p);
				break;
			// 心跳监听
			case 105:
				manager.registerPongListener();
				break;
			case 103:
				// Disconnection is a static call, so it does not go through the manager instance.
				PtmConnectorManager.disconnection();
				break;
			case 104:
				manager.destroy();
				// The manager is destroyed before stopSelf, so its resources are released before
				// onDestroy runs.
				stopSelf();
				break;
			}

		}

		// If the process is killed, the system recreates the service and redelivers the last
		// intent, so its command runs again.
		return START_REDELIVER_INTENT;

	}

	/** 服务将要被销毁的时候调用 */
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
