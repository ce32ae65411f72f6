/*
 * Keeps one LinphoneManager per process, made by createAndStart and cleared by destroy, with the
 * static accessors synchronized on the class. Once the core exists, the main-thread Handler runs
 * mIterateTask every 20 ms, and the task stops itself once mLc is null. The core reports through
 * mListener: registration changes are stored in ContentValues.CURRENT_SIP_STATE and announced on
 * URIManager.SIP_STATE, and call states open the incoming or in-call screen. sGsmIdle, set from
 * outside through setGsmIdle, decides whether incoming sip calls are refused.
 */
package com.zendetro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zendetro.ui.AddressText;
import com.zendetro.utils.ContentValues;
import com.zendetro.utils.Logger;
import com.zendetro.utils.Server;
import com.zendetro.utils.URIManager;
import com.zendetro.utils.ViewUtils;

import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCore.RegistrationState;
import org.linphone.core.LinphoneCoreException;
import org.linphone.core.LinphoneCoreFactory;
import org.linphone.core.LinphoneCoreListenerBase;
import org.linphone.core.LinphoneProxyConfig;

/**
 * 持有linphone内核（由LinphoneService创建和销毁），每20ms驱动一次iterate，并用全局监听
 * 记录sip注册状态、打开来电和通话界面。内核的方法都在主线程调用。
 */
public class LinphoneManager {
	private static final String TAG = "LinphoneManager";
	private static LinphoneManager instance;
	/** 系统电话空闲；振铃或通话中时为false，此时拒接sip来电 */
	private static boolean sGsmIdle = true;

	private final Context mServiceContext;
	private final AudioManager mAudioManager;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private LinphoneCore mLc;

	private final Runnable mIterateTask = new Runnable() {
		@Override
		public void run() {
			// The task reposts itself only while a core exists, so a null mLc ends the loop.
			if (mLc != null) {
				mLc.iterate();
				mHandler.postDelayed(this, 20);
			}
		}
	};

	private final LinphoneCoreListenerBase mListener = new LinphoneCoreListenerBase() {
		@Override
		public void registrationState(LinphoneCore lc, LinphoneProxyConfig cfg, RegistrationState state, String smessage) {
			Logger.i(TAG, "sip注册状态:" + state + " " + smessage);
			// The state is stored before notifyChange, so it is already current when the change is
			// announced.
			ContentValues.CURRENT_SIP_STATE = state;
			mServiceContext.getContentResolver().notifyChange(URIManager.SIP_STATE, null);
		}

		@Override
		public void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state, String message) {
			Logger.i(TAG, "sip通话状态:" + state + " " + message);
			if (state == LinphoneCall.State.IncomingReceived) {
				// An incoming sip call during a system call is hung up, and no screen opens.
				if (!sGsmIdle) {
					lc.terminateCall(call);
					return;
				}
				startScreen(new Intent(mServiceContext, MyIncomingCallActivity.class));
			} else if (state == LinphoneCall.State.OutgoingInit || state == LinphoneCall.State.Connected) {
				Intent intent = new Intent(mServiceContext, MyInCallActivity.class);
				intent.putExtra("num", call.getRemoteAddress().getUserName());
				startScreen(intent);
			}
		}
	};

	private LinphoneManager(Context c) {
		mServiceContext = c;
		mAudioManager = (AudioManager) c.getSystemService(Context.AUDIO_SERVICE);
	}

	public static synchronized LinphoneManager createAndStart(Context c) {
		if (instance != null) {
			// A second call without destroy in between throws; the existing instance is never
			// replaced.
			throw new RuntimeException("Linphone Manager is already initialized");
		}
		instance = new LinphoneManager(c);
		instance.startLibLinphone();
		return instance;
	}

	private void startLibLinphone() {
		try {
			String config = mServiceContext.getFilesDir().getAbsolutePath() + "/.linphonerc";
			// If creation throws, the error is logged, mLc stays null and the iterate loop never
			// starts, while the instance stays registered.
			mLc = LinphoneCoreFactory.instance().createLinphoneCore(mListener, config, null, null, mServiceContext);
			mHandler.post(mIterateTask);
		} catch (LinphoneCoreException e) {
			Logger.e(TAG, "linphone内核启动失败:" + e.getMessage());
		}
	}

	public static synchronized void destroy() {
		if (instance == null) {
			return;
		}
		// The loop is removed before the core is destroyed, so no queued iterate runs on it.
		// Clearing CURRENT_SIP_STATE and notifying announces that no registration remains.
		instance.mHandler.removeCallbacks(instance.mIterateTask);
		if (instance.mLc != null) {
			instance.mLc.destroy();
		}
		instance.mLc = null;
		ContentValues.CURRENT_SIP_STATE = null;
		instance.mServiceContext.getContentResolver().notifyChange(URIManager.SIP_STATE, null);
		instance = null;
	}

	public static synchronized LinphoneManager getInstance() {
		if (instance == null) {
			throw new RuntimeException("Linphone Manager should be created before accessed");
		}
		return instance;
	}

	public static synchronized boolean isInstanciated() {
		return instance != null;
	}

	/**
	 * Throws when no instance exists, unlike getLcIfManagerNotDestroyedOrNull, which returns null.
	 */
	public static synchronized LinphoneCore getLc() {
		return getInstance().mLc;
	}

	public static synchronized LinphoneCore getLcIfManagerNotDestroyedOrNull() {
		return instance == null ? null : instance.mLc;
	}

	public static synchronized void setGsmIdle(boolean gsmIdle) {
		sGsmIdle = gsmIdle;
	}

	/** 拨打输入框中的号码（sip账号或默认sip服务器上的号码） */
	public void newOutgoingCall(AddressText address) {
		newOutgoingCall(address.getText().toString());
	}

	/** 号码前加拨Server.SIPADDTOU后拨打 */
	public void newOutgoingCallAddHead(AddressText address) {
		newOutgoingCall(Server.SIPADDTOU + address.getText().toString());
	}

	private void newOutgoingCall(String to) {
		// An empty number places no call.
		if (TextUtils.isEmpty(to)) {
			return;
		}
		try {
			mLc.invite(to);
		} catch (LinphoneCoreException e) {
			Logger.e(TAG, "sip呼叫失败:" + e.getMessage());
			ViewUtils.showToast(mServiceContext, "呼叫失败，请确认SIP账号已登录");
		}
	}

	public void routeAudioToSpeaker() {
		mLc.enableSpeaker(true);
	}

	public void routeAudioToReceiver() {
		mLc.enableSpeaker(false);
	}

	/** 调整通话音量，i>0调高，i<0调低 */
	public void adjustVolume(int i) {
		// Any non-negative i, zero included, raises the volume; FLAG_SHOW_UI shows the system
		// volume panel.
		mAudioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL,
				i < 0 ? AudioManager.ADJUST_LOWER : AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
	}

	/** 应用从不开启距离传感器（没有start的调用），所以这里没有要关的 */
	public static void stopProximitySensorForActivity(Activity activity) {
	}

	/** 内核不发布sip在线状态（presence），在线是唯一的状态，没有要改的 */
	public void changeStatusToOnline() {
	}

	private void startScreen(Intent intent) {
		// NEW_TASK is required because the service context is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mServiceContext.startActivity(intent);
	}
}
