/*
 * Checks the input and the core state before saving anything, then hands account setup to
 * LinphoneDoctor, opens the dialer and closes itself.
 */
package com.zendetro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.zendetro.utils.LinphoneDoctor;
import com.zendetro.utils.ViewUtils;

/**
 * sip账号登录：账号密码存入config的sip_account/sip_password，再由LinphoneDoctor清掉旧账号、
 * 按这些设置建新账号（LinphonePreferences.AccountBuilder），然后进入sip拨号界面。
 */
public class MyTelphonyLoginActivity extends Activity implements View.OnClickListener {
	private EditText et_sip_account;
	private EditText et_sip_password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_telphony_login);
		et_sip_account = (EditText) findViewById(R.id.et_sip_account);
		et_sip_password = (EditText) findViewById(R.id.et_sip_password);
		findViewById(R.id.bn_sip_login).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Both fields are trimmed, so whitespace-only input counts as empty.
		String account = et_sip_account.getText().toString().trim();
		String password = et_sip_password.getText().toString().trim();
		if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
			ViewUtils.showToast(this, "SIP账号和密码不能为空");
			return;
		}
		// Checked before saving, so nothing is stored while the core is down.
		if (LinphoneManager.getLcIfManagerNotDestroyedOrNull() == null) {
			ViewUtils.showToast(this, "SIP服务未启动，请稍候再试");
			return;
		}
		// commit writes synchronously, so repairSIP, which runs next, sees the new values.
		getSharedPreferences("config", Context.MODE_PRIVATE).edit()
				.putString("sip_account", account)
				.putString("sip_password", password)
				.commit();
		LinphoneDoctor.repairSIP(this);
		startActivity(new Intent(this, MyTelphonyActivity.class));
		// finish takes this screen off the back stack, so back from the dialer skips the login.
		finish();
	}
}
