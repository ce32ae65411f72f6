/*
 * Android service whose lifetime bounds the SIP core: onCreate starts LinphoneManager before
 * publishing the instance, and onDestroy clears the instance before destroying the manager.
 */
package com.zendetro;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * sip服务：创建时建好LinphoneManager（内核），销毁时释放。登录和开机广播启动它，退出sip时停止。
 */
public class LinphoneService extends Service {
	private static LinphoneService instance;

	/** LinphoneManager已建好即就绪；onCreate里同步建好，启动后立即就绪 */
	public static boolean isReady() {
		return instance != null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		LinphoneManager.createAndStart(this);
		instance = this;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		instance = null;
		LinphoneManager.destroy();
		super.onDestroy();
	}
}
