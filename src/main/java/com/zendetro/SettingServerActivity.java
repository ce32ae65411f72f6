/*
 * Lets the user edit the TCP server address and port and the HTTP address and port, prefilled from
 * the private "config" preferences. On save, onClick checks that both addresses are non-empty and
 * both ports are digits in 1–65535. It then writes the four strings back to "config" and sets the
 * static Server fields that the rest of the app reads, so a new address applies at once. The back
 * icon and the save button share onClick and are told apart by view id.
 */
package com.zendetro;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zendetro.utils.Server;
import com.zendetro.utils.ViewUtils;

/**
 * 服务器设置：保存 TCP/HTTP 地址和端口到 config，并设置 Server
 */
public class SettingServerActivity extends Activity implements View.OnClickListener {

	private EditText et_server_ip;
	private EditText et_server_port;
	private EditText et_http_ip;
	private EditText et_http_port;
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_server_view);
		// Missing keys give empty strings, so on a first run the inputs start blank.
		sp = getSharedPreferences("config", Context.MODE_PRIVATE);
		et_server_ip = (EditText) findViewById(R.id.et_server_ip);
		et_server_port = (EditText) findViewById(R.id.et_server_port);
		et_http_ip = (EditText) findViewById(R.id.et_http_ip);
		et_http_port = (EditText) findViewById(R.id.et_http_port);
		et_server_ip.setText(sp.getString("server_ip", ""));
		et_server_port.setText(sp.getString("server_port", ""));
		et_http_ip.setText(sp.getString("http_ip", ""));
		et_http_port.setText(sp.getString("http_port", ""));
		((Button) findViewById(R.id.bn_save)).setOnClickListener(this);
		findViewById(R.id.iv_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The back icon leaves without validating or saving anything.
		if (v.getId() == R.id.iv_back) {
			finish();
			return;
		}
		String ip = et_server_ip.getText().toString().trim();
		String port = et_server_port.getText().toString().trim();
		String httpIp = et_http_ip.getText().toString().trim();
		String httpPort = et_http_port.getText().toString().trim();
		if (TextUtils.isEmpty(ip) || TextUtils.isEmpty(httpIp)) {
			ViewUtils.showToast(this, "服务器地址不能为空");
			return;
		}
		// isDigitsOnly returns true for an empty string, so the separate isEmpty checks are what
		// reject a blank port. isValidPort then rejects "0" and values above 65535, such as
		// "70000".
		if (!TextUtils.isDigitsOnly(port) || !TextUtils.isDigitsOnly(httpPort)
				|| TextUtils.isEmpty(port) || TextUtils.isEmpty(httpPort)
				|| !isValidPort(port) || !isValidPort(httpPort)) {
			ViewUtils.showToast(this, "端口号必须是数字");
			return;
		}
		// commit writes synchronously, so the values are stored before the activity finishes.
		sp.edit().putString("server_ip", ip).putString("server_port", port)
				.putString("http_ip", httpIp).putString("http_port", httpPort).commit();
		Server.IP = ip;
		Server.PORT = Integer.parseInt(port);
		Server.HTTP = "http://" + httpIp + ":" + httpPort;
		ViewUtils.showToast(this, "保存成功");
		finish();
	}

	/**
	 * Catching NumberFormatException also covers digit strings too long for an int, such as
	 * "99999999999", which are reported as invalid.
	 */
	private static boolean isValidPort(String s) {
		try {
			int p = Integer.parseInt(s);
			return p >= 1 && p <= 65535;
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
