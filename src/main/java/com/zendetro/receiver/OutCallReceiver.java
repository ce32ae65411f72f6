/*
 * Identifies the number of an outgoing call and briefly shows who it belongs to. With a user id
 * available, it reads the dialed number from the ordered broadcast's result data and strips a
 * leading 12520. It then looks the number up among colleagues, and after that in the client and
 * private-client tables, filling the name, role, id and type fields. The number is published in
 * the static PHONENUMBER for other classes. When a role was found and overlays are allowed, a
 * window is shown and then removed by a background thread three seconds later.
 */
package com.zendetro.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import com.zendetro.R;
import com.zendetro.db.dao.CalllogDao;
import com.zendetro.db.dao.ClientDao;
import com.zendetro.db.dao.LoginDao;
import com.zendetro.db.dao.OfflineCalllogDao;
import com.zendetro.db.dao.PrivateClientDao;
import com.zendetro.db.dao.StructureDao;
import com.zendetro.ui.BootstrapCircleThumbnail;
import com.zendetro.utils.CommonUtils;
import com.zendetro.utils.Logger;
import com.zendetro.utils.MD5Security;
import com.zendetro.utils.NetMonitorUtil;
import com.zendetro.utils.UserInfo;

/**
 * 外拨电话接收者
 */
public class OutCallReceiver extends BroadcastReceiver {

	private final String TAG = "OutCallReceiver";

	/**
	 * Written only when the number matches a colleague or client; an unmatched number leaves the
	 * previous values in place.
	 */
	private String id;
	private int recordType;
	private int owner_type;

	/**
	 * Set for every non-empty dialed number, after the prefix is stripped, whether or not it
	 * matched.
	 */
	public static String PHONENUMBER = "";

	@Override
	public void onReceive(Context context, Intent intent) {
		CalllogDao callogDao = new CalllogDao(context);
		StructureDao structureDao = new StructureDao(context);
		PrivateClientDao privateClientDao = new PrivateClientDao(context);
		ClientDao clientDao = new ClientDao(context);
		LoginDao loginDao = new LoginDao(context);
		OfflineCalllogDao offlineCalllogDao = new OfflineCalllogDao(context);

		if (TextUtils.isEmpty(UserInfo.userId)) {
			loginDao.findUserId();
		}
		if (!TextUtils.isEmpty(UserInfo.userId)) {
			// 这个就是电话
			String number = getResultData();

			String time = CommonUtils.getCurrentTime();

			String recordId = String.valueOf(System.currentTimeMillis());

			try {
				MD5Security.md5(recordId);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// 显示土丝的窗体
			final WindowManager wm = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);

			final View view = View.inflate(context, R.layout.call_info_view,
					null);
			BootstrapCircleThumbnail bt_header = (BootstrapCircleThumbnail) view
					.findViewById(R.id.bt_header);
			// 姓名
			TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
			// 身份
			TextView tv_rank = (TextView) view.findViewById(R.id.tv_rank);
			// 电话
			TextView tv_phone = (TextView) view.findViewById(R.id.tv_phone);
			String rank = "";
			String name = "";
			if (!TextUtils.isEmpty(number)) {
				// 去掉12520前缀
				if (number.startsWith("12520")) {
					// For example, "1252013912345678" becomes "13912345678".
					number = number.substring(5, number.length());
				}

				if (structureDao.findPhoneNew(number)) {
					name = structureDao.findNameByPhone(number);
					rank = "同事";
					recordType = 1;
					owner_type = 1;
					if (TextUtils.isEmpty(name)) {
						// Falls back to the landline lookup when the mobile lookup gives no name.
						name = structureDao.findNameByTelNew(number);
					}

					id = structureDao.findIdByPhoneNew(number);
				} else if (clientDao.findPhone1(number)
						|| privateClientDao.findPhone1(number)) {
					// Public client name and id are read first. An empty name, as when only the
					// private table holds the number, makes both come from the private table
					// instead.
					name = clientDao.findNameByPhoneNew(number);
					id = clientDao.findIdByPhoneNew(number);
					rank = "客户";
					recordType = 0;
					owner_type = 0;

					if (TextUtils.isEmpty(name)) {
						name = privateClientDao.findNameByPhoneNew(number);
						id = privateClientDao.findIdByPhoneNew(number);
					}
				}
				PHONENUMBER = number;
				Logger.e(TAG, "通话状态监听打出去的手机号" + number);
				tv_name.setText(name);
				tv_phone.setText("手机:" + number);
				tv_rank.setText("身份:" + rank);

				if (!TextUtils.isEmpty(rank) && NetMonitorUtil.canDrawOverlays(context)) {
					final LayoutParams params = new LayoutParams();
					params.height = wm.getDefaultDisplay().getHeight() * 2 / 3;
					params.width = LayoutParams.MATCH_PARENT;
					params.gravity = Gravity.LEFT + Gravity.TOP;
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
							}
						};
					}.start();
				}
			}
		}
	}
}
