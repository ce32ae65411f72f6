/*
 * Binds this device's identifier to an account whose "account", "bindMobile" and "password" extras
 * come from the intent. The bind button sends a GET to the client_bind endpoint on a background
 * thread. The request carries the account, the device id, type android and the password passed
 * through MD5CriUtil.generatePassword. The thread posts to a main-thread handler, which dismisses
 * the progress dialog and shows a toast for the JSON "result" code. The verification-code button
 * only runs a countdown on its own label and sends no request.
 */
package com.zendetro;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zendetro.utils.CommonUtils;
import com.zendetro.utils.Logger;
import com.zendetro.utils.MD5CriUtil;
import com.zendetro.utils.NetUtils;
import com.zendetro.utils.Server;
import com.zendetro.utils.ViewUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BindDeviceIdActivity extends Activity {
	private final String TAG = "BindDeviceIdActivity";
	private Context context = this;
	private String account = "";
	private String password = "";
	private String authcode = "";
	private String bindMobile = "";
	private Button bt_get;// 获取验证码按钮
	private EditText et_device_id;
	private TextView et_affirm_account;// 确认手机号后4位
	private Dialog dialog;
	private Button bn_bind;// 绑定按钮

	/**
	 * Here what -1 means the JSON could not be parsed, 0 means the reply was empty, and 1 means
	 * obj holds the reply string. The dialog is dismissed first because every message follows a
	 * request that showed it.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			dialog.dismiss();
			switch (msg.what) {
			case -1:
				Toast.makeText(context, "JSON解析异常！", Toast.LENGTH_SHORT).show();
				break;
			case 0:
				Toast.makeText(context, "连接服务器超时！", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				String json = (String) msg.obj;
				try {
					JSONObject jsonObject = new JSONObject(json);
					String result = jsonObject.getString("result");
					Logger.e(TAG, "result:" + result);
					// Results "1" and "7" count as success and close the activity. Any code not
					// listed falls through to the generic failure toast.
					if ("1".equals(result)) {
						Toast.makeText(context, "唯一标识绑定成功！",
								Toast.LENGTH_SHORT).show();
						finish();
					} else if ("3".equals(result)) {
						Toast.makeText(context, "该账号已绑定其他设备！",
								Toast.LENGTH_SHORT).show();
					} else if ("4".equals(result)) {
						Toast.makeText(context, "未知异常", Toast.LENGTH_SHORT)
								.show();
					} else if ("5".equals(result)) {
						Toast.makeText(context, "该设备已经被其他账号绑定！",
								Toast.LENGTH_SHORT).show();
					} else if ("6".equals(result)) {
						Toast.makeText(context, "登录账号不可用！",
								Toast.LENGTH_SHORT).show();
					} else if ("7".equals(result)) {
						Toast.makeText(context, "绑定成功！",
								Toast.LENGTH_SHORT).show();
						finish();
					} else if ("8".equals(result)) {
						Toast.makeText(context, "姓名与账号不匹配！",
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(context, "绑定失败！",
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A parse failure is re-posted as what -1, so this same handler shows the JSON
					// error toast.
					handler.sendEmptyMessage(-1);
				}
				break;

			default:
				break;
			}
		};
	};

	protected int recLen;

	Handler myHandler = new Handler();
	/**
	 * Length of the countdown in seconds. recLen counts down from it and is reset to it when the
	 * countdown ends.
	 */
	protected int TimeSum = 6;
	// 每秒刷新一次倒计时按钮
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// With TimeSum 6, a click shows "6s". The runs that follow show 5s down to 1s and each
			// one reposts after a second. The sixth run takes recLen to 0, re-enables the button
			// and resets recLen to 6.
			recLen--;
			if (recLen < 1) {
				bt_get.setEnabled(true);
				recLen = TimeSum;
				bt_get.setText("重新获取");
			} else {
				bt_get.setText(recLen + "s");
				myHandler.postDelayed(this, 1000);
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bind_deviceid_view);
		dialog = ViewUtils.createDialog(this, "请稍候……");
		bt_get = (Button) findViewById(R.id.bt_getauthcode);
		et_device_id = (EditText) findViewById(R.id.et_device_id);
		et_affirm_account = (TextView) findViewById(R.id.et_affirm_account);
		recLen = TimeSum;
		bn_bind = (Button) findViewById(R.id.bn_bind);
		account = getIntent().getStringExtra("account");
		bindMobile = getIntent().getStringExtra("bindMobile");
		password = getIntent().getStringExtra("password");
		// Filled with the same CommonUtils.getDeviceId value that the request sends as
		// client_flag.
		et_device_id.setText(CommonUtils.getDeviceId(this));
		// 接收验证码手机号后4位
		if (bindMobile.length() > 4) {
			et_affirm_account.setText("接收验证码手机号后4位："
					+ bindMobile.substring(bindMobile.length() - 4,
							bindMobile.length()));
		} else {
			et_affirm_account.setText("后台绑定的手机错误，请联系管理员");
		}

		bt_get.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The first tick runs one second after the click, while the label shows the full
				// count at once. Disabling the button stops a second click from starting a
				// parallel countdown.
				myHandler.postDelayed(runnable, 1000);
				bt_get.setText(recLen + "s");
				bt_get.setEnabled(false);
			}
		});
		
		bn_bind.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A blank bindMobile stops the bind with a toast and sends no request.
				if (TextUtils.isEmpty(bindMobile)) {
					ViewUtils.showToast(BindDeviceIdActivity.this, "请联系管理员设置接收验证码的手机号");
				} else {
					dialog.show();
					new Thread() {
						@Override
						public void run() {
							String json = NetUtils
									.get(Server.HTTP
											+ "/ptm-manage/management/security/checkClient/client_bind?",
											"user_phone=" + account
													+ "&client_flag="
													+ CommonUtils.getDeviceId(BindDeviceIdActivity.this)
													+ "&type=android"
													+ "&plainPassword="
													+ MD5CriUtil.generatePassword(password));
							// An empty reply is reported as what 0, the timeout case. Any other
							// reply is sent as what 1 with the raw JSON.
							if (TextUtils.isEmpty(json)) {
								handler.sendEmptyMessage(0);
							} else {
								Message msg = Message.obtain();
								msg.what = 1;
								msg.obj = json;
								handler.sendMessage(msg);
							}
						}
					}.start();
				}
			}
		});

	}
}
