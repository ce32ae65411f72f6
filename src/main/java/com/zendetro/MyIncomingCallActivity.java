/*
 * Incoming SIP call screen that shows over the lock screen and binds to the first call found
 * ringing each time it resumes. The slider posts 0 or 1 to the static mHandler, which answers or
 * declines that call. A core listener, added in onResume and removed in onPause, closes the screen
 * when that call ends or errors. If no ringing call is found on resume, the screen closes at once.
 */
package com.zendetro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;
import android.widget.TextView;

import com.zendetro.db.dao.StructureDao;
import com.zendetro.domain.TreeNode;
import com.zendetro.utils.Logger;

import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;
import org.linphone.core.LinphoneCoreListenerBase;

/**
 * sip来电界面。WaitSliderRelativeLayout滑到接听发消息0，滑到挂断发消息1；对方挂断时关闭。
 * 接听后通话界面由LinphoneManager在通话接通时打开。
 */
public class MyIncomingCallActivity extends Activity {
	private static final String TAG = "MyIncomingCallActivity";
	/**
	 * Static so the slider layout can reach it; every onCreate replaces it.
	 */
	public static Handler mHandler;
	private LinphoneCall mCall;
	private LinphoneCoreListenerBase mListener;

	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.my_incoming_call);
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					answer();
				} else if (msg.what == 1) {
					decline();
				}
			}
		};
		mListener = new LinphoneCoreListenerBase() {
			@Override
			public void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state, String message) {
				// Compared by reference with the call chosen in onResume, so other calls ending do
				// not close this screen.
				if (call == mCall && (state == LinphoneCall.State.CallEnd || state == LinphoneCall.State.Error)) {
					finish();
				}
			}
		};
	}

	@Override
	protected void onResume() {
		super.onResume();
		LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
		// Cleared so that a call from an earlier resume is never reused.
		mCall = null;
		if (lc != null) {
			lc.addListener(mListener);
			for (LinphoneCall call : lc.getCalls()) {
				// Only the first ringing call is taken.
				if (call.getState() == LinphoneCall.State.IncomingReceived) {
					mCall = call;
					break;
				}
			}
		}
		// 来电已结束或已被接听
		if (mCall == null) {
			finish();
			return;
		}
		String num = mCall.getRemoteAddress().getUserName();
		// The caller's SIP user name is looked up among colleagues; unmatched numbers show 未知.
		TreeNode node = new StructureDao(getApplicationContext()).findNodeBysip(num);
		((TextView) findViewById(R.id.tv_incoming_num)).setText(num);
		((TextView) findViewById(R.id.tv_incoming_name)).setText(node != null && node.getName() != null ? node.getName() : "未知");
	}

	@Override
	protected void onPause() {
		LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
		if (lc != null) {
			lc.removeListener(mListener);
		}
		super.onPause();
	}

	private void answer() {
		LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
		if (lc != null && mCall != null) {
			try {
				lc.acceptCall(mCall);
			} catch (LinphoneCoreException e) {
				Logger.e(TAG, "接听失败:" + e.getMessage());
				// If accepting fails but the call is still ringing, the screen stays open so the
				// user can try again or decline; otherwise it closes.
				if (mCall.getState() == LinphoneCall.State.IncomingReceived) {
					return;
				}
			}
		}
		finish();
	}

	private void decline() {
		LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
		if (lc != null && mCall != null) {
			lc.terminateCall(mCall);
		}
		// finish runs even without a core or call, so the screen always closes on decline.
		finish();
	}
}
