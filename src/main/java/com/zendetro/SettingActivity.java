/*
 * Settings screen. Two switches mirror the "uploadcalllog" and "isAutoLogin" preferences, and rows
 * open the password, cache-cleaning and server settings screens. The logout text broadcasts
 * URIManager.EXIT_URI and shows a progress dialog that onDestroy dismisses if it is still visible.
 */
package com.zendetro;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendetro.ui.SwitchButton;
import com.zendetro.utils.SharedPreferencesUtils;
import com.zendetro.utils.URIManager;
import com.zendetro.utils.ViewUtils;

public class SettingActivity extends Activity implements View.OnClickListener{

	/**
	 * 注销
	 */
	private TextView tv_detrusion;

	private SwitchButton swbt1;
	private SwitchButton swbt2;
	private ImageView iv_back;//返回
	/**
	 * Kept in a field so onDestroy can dismiss it when the screen ends after logout.
	 */
	private Dialog logoutDialog;
	private LinearLayout setting_item3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		swbt1 = (SwitchButton) findViewById(R.id.setting_sw1);
		swbt2 = (SwitchButton) findViewById(R.id.setting_sw2);
		tv_detrusion = (TextView) findViewById(R.id.tv_detrusion);
		setting_item3 = (LinearLayout)findViewById(R.id.setting_item3);
		findViewById(R.id.setting_uppwd_rl).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this, UpdatePwd.class);
				startActivity(intent);
			}
		});
		findViewById(R.id.setting_clean_cache).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this, CleanCacheActivity.class);
				startActivity(intent);
			}
		});
		// The switches are set before their listeners are attached, so loading the stored values
		// does not write them straight back.
		initButton();
		setting_item3.setOnClickListener(this);
		swbt1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Each toggle is saved at once, with no separate confirm step.
				SharedPreferencesUtils.setParam(getApplicationContext(), "uploadcalllog", isChecked);

			}
		});
		swbt2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				SharedPreferencesUtils.setParam(getApplicationContext(), "isAutoLogin", isChecked);
			}
		});
		tv_detrusion.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

					/* 退出登录 */
				getContentResolver().notifyChange(URIManager.EXIT_URI, null);
				// The notification is sent before the dialog is created; this screen only shows
				// progress and leaves the logout itself to whatever reacts to EXIT_URI.
				logoutDialog = ViewUtils.createDialog(SettingActivity.this,
						"正在退出，请稍候");
				logoutDialog.show();
			}
		});
		iv_back = (ImageView)findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 初始化按钮
	 */
	private void initButton() {
		// An absent key yields false, so both switches start off on a fresh install; the cast
		// assumes a Boolean was stored.
		boolean isUpLoadCallLog = (Boolean) SharedPreferencesUtils.getParam(getApplicationContext(),
				"uploadcalllog", false); // 是否上传通话记录
		swbt1.setChecked(isUpLoadCallLog);
		boolean isAutoLogin = (Boolean) SharedPreferencesUtils.getParam(getApplicationContext(),
				"isAutoLogin", false);// 是否自动登录
		swbt2.setChecked(isAutoLogin);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 退出登录后本界面随任务一起结束，"正在退出"对话框随之关闭
		if (logoutDialog != null && logoutDialog.isShowing()) {
			logoutDialog.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		// Only setting_item3 uses this listener; the other rows have their own anonymous
		// listeners.
		switch (v.getId()){
			case R.id.setting_item3:
				Intent intent = new Intent(SettingActivity.this, SettingServerActivity.class);
				// The extra "flag" with value "setting" goes to SettingServerActivity along with
				// the request.
				intent.putExtra("flag","setting");
				startActivity(intent);
				break;

		}
	}

}
