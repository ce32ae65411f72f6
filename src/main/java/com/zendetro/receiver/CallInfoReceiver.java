/*
 * Shows a short-lived overlay naming the caller of a ringing incoming call when the number belongs
 * to a client or colleague in the local database. It needs UserInfo.userId and loads it through
 * LoginDao when it is empty. It then reads the call state and number from the phone-state
 * broadcast and looks the number up in the client tables before the colleague table. The window is
 * added only when a role was found and overlays may be drawn, and a background thread removes it
 * three seconds later through the wm and view fields.
 */
package com.zendetro.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import com.zendetro.R;
import com.zendetro.db.dao.ClientDao;
import com.zendetro.db.dao.LoginDao;
import com.zendetro.db.dao.PrivateClientDao;
import com.zendetro.db.dao.StructureDao;
import com.zendetro.ui.BootstrapCircleThumbnail;
import com.zendetro.utils.Logger;
import com.zendetro.utils.NetMonitorUtil;
import com.zendetro.utils.UserInfo;

/**
 * 接到来电之后, 查询这个号码是否是客户或同事, 如果是, 在电话界面上显示这个号码的身份
 */
public class CallInfoReceiver extends BroadcastReceiver {
	private static final String TAG = "CallInfoReceiver";

	/**
	 * Kept in fields so the removal thread can reach the window added by the latest ringing
	 * broadcast.
	 */
	private WindowManager wm;

	private View view;

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.e(TAG, "接收到了");
		LoginDao loginDao = new LoginDao(context);
		if (TextUtils.isEmpty(UserInfo.userId)) {
			loginDao.findUserId();
		}
		// Re-checked after findUserId had its chance to fill the id; without one, nothing is
		// looked up or shown.
		if (!TextUtils.isEmpty(UserInfo.userId)) {
			StructureDao structureDao = new StructureDao(context);
			ClientDao clientDao = new ClientDao(context);
			PrivateClientDao privateClientDao = new PrivateClientDao(context);
			// 来电号码在PHONE_STATE广播的EXTRA_INCOMING_NUMBER里，只在响铃时显示
			String incomingNum = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
			// Other states such as off-hook or idle, and a withheld number, return before any
			// window is built.
			if (!TelephonyManager.EXTRA_STATE_RINGING.equals(intent.getStringExtra(TelephonyManager.EXTRA_STATE))
					|| TextUtils.isEmpty(incomingNum)) {
				return;
			}

			// 显示土丝的窗体
			wm = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			view = View.inflate(context, R.layout.call_info_view, null);
			BootstrapCircleThumbnail bt_header = (BootstrapCircleThumbnail) view
					.findViewById(R.id.bt_header);
			// 手机
			TextView tv_phone = (TextView) view.findViewById(R.id.tv_phone);
			// 身份
			TextView tv_rank = (TextView) view.findViewById(R.id.tv_rank);
			// 公司
			TextView tv_company = (TextView) view.findViewById(R.id.tv_company);
			tv_phone.setText(incomingNum);

			String rank = "";

			String name = "";
			// Clients win over colleagues, so a number found in both shows as a client.
			if (clientDao.findPhone(incomingNum)
					|| privateClientDao.findPhone(incomingNum)) {
				rank = "客户";
				// When both client tables hold the number, the name comes from the public client
				// table.
				name = clientDao.findPhone(incomingNum) ? clientDao.findNameByPhone(incomingNum)
						: privateClientDao.findNameByPhone(incomingNum);
			} else if (structureDao.findPhone(incomingNum)) {
				rank = "同事";
				name = structureDao.findNameByPhone(incomingNum);
			}

			tv_rank.setText(rank);
			((TextView) view.findViewById(R.id.tv_name)).setText(name);

			// An empty rank means the number is unknown, so the inflated view is never added.
			if (!TextUtils.isEmpty(rank) && NetMonitorUtil.canDrawOverlays(context)) {
				final LayoutParams params = new LayoutParams();
				// Two thirds of the display height; for example, 1920 pixels gives 3840 / 3 =
				// 1280.
				params.height = wm.getDefaultDisplay().getHeight() * 2 / 3;
				params.width = LayoutParams.MATCH_PARENT;
				params.gravity = Gravity.LEFT + Gravity.TOP;
				// Not focusable, so keys and focus stay with the call screen behind the overlay.
				params.flags = LayoutParams.FLAG_NOT_FOCUSABLE
						| LayoutParams.FLAG_KEEP_SCREEN_ON;
				params.x = 0;
				params.y = 0;
				params.type = NetMonitorUtil.overlayType();
				wm.addView(view, params);

				// 3秒后移除窗体
				new Thread() {
					public void run() {
						try {
							Thread.sleep(3000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						if (view != null) {
							wm.removeView(view);
							// Clearing the field makes any later run of this check skip a second
							// removal.
							view = null;
						}
					};
				}.start();
			}
		}
	}
}
