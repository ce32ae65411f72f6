/*
 * Changes the signed-in user's password. submitPwd checks the three fields locally. If they pass,
 * it sends the numeric user id, the upper-cased MD5CriUtil hash of the old password and the new
 * password as typed through StructService.phoneUpdatePwd. The async callback reads the "result"
 * field, saves the new password when it is "1", and posts OLD_PWD_WRONG, SUCCESS or FAIL to
 * pwd_handler, which shows the matching dialog through AlertToShow.
 */
package com.zendetro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zendetro.db.dao.LoginDao;
import com.zendetro.retrofit.LinkCTService;
import com.zendetro.retrofit.StructService;
import com.zendetro.utils.Logger;
import com.zendetro.utils.MD5CriUtil;
import com.zendetro.utils.UserInfo;
import com.zendetro.utils.ViewUtils;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class UpdatePwd extends Activity implements View.OnClickListener {
	private EditText old_pwd_et;// 旧密码
	private EditText new_pwd_et;
	private EditText new_pwd_again_et;
	private TextView update_pwd_sure;// 确定修改密码
	private TextView update_pwd_cancle;// 取消修改密码
	protected static final String TAG = "UpdatePwd";
	/**
	 * These are the what-codes for pwd_handler. Their values 0, 1 and 2 line up with the server's
	 * "result" strings "0", "1" and "2".
	 */
	public final int OLD_PWD_WRONG = 0;// 旧密码错误
	private final int SUCCESS = 1;
	private final int FAIL = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.up_pwd);
		old_pwd_et = (EditText) findViewById(R.id.old_pwd_et);
		new_pwd_et = (EditText) findViewById(R.id.new_pwd_et);
		new_pwd_again_et = (EditText) findViewById(R.id.new_pwd_again_et);
		update_pwd_sure = (TextView) findViewById(R.id.update_pwd_sure);
		update_pwd_cancle = (TextView) findViewById(R.id.update_pwd_cancle);
		update_pwd_sure.setOnClickListener(this);
		update_pwd_cancle.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.update_pwd_cancle: // 取消修改
			finish();
			break;
		case R.id.update_pwd_sure:
			submitPwd();
			break;

		default:
			break;
		}

	}

	private void submitPwd() {
		// All inputs are trimmed, so a field holding only spaces counts as empty.
		String old_pwd = old_pwd_et.getText().toString().trim();
		String new_pwd = new_pwd_et.getText().toString().trim();
		String new_pwd_again = new_pwd_again_et.getText().toString().trim();
		// The checks run in order. The first one that fails shows a toast, and no request is sent.
		if (TextUtils.isEmpty(old_pwd)) {
			ViewUtils.showToast(this, "请输入旧密码");

		} else if (TextUtils.isEmpty(new_pwd)) {
			ViewUtils.showToast(this, "请输入新密码");
		} else if (TextUtils.isEmpty(new_pwd_again)) {
			ViewUtils.showToast(this, "请再次输入新密码");
		}
		// 新密码与旧密码一致或新密码与第二次输入的新密码不一致
		else if (old_pwd.equalsIgnoreCase(new_pwd)
				|| old_pwd.equalsIgnoreCase(new_pwd_again)) {
			ViewUtils.showToast(this, "新密码与旧密码一致，请重新输入");

		} else if (!new_pwd.equals(new_pwd_again)) {
			ViewUtils.showToast(this, "两次密码不一致，请重新输入");
		} else {
			String oldPwdToMD5 = MD5CriUtil.generatePassword(old_pwd)
					.toUpperCase();

			StructService upPwd = LinkCTService
					.createRetrofitService(StructService.class);
			Call<String> call = upPwd.phoneUpdatePwd(
					Long.parseLong(UserInfo.userId), oldPwdToMD5, new_pwd);

			call.enqueue(new retrofit2.Callback<String>() {

				@Override
				public void onResponse(Call<String> arg0, Response<String> arg1) {
					// an error response has no body
					if (arg1.body() == null) {
						// A missing body leads to the generic failure dialog.
						pwd_handler.sendEmptyMessage(FAIL);
						return;
					}
					Logger.i(TAG, "返回值 成功 是：arg0：" + arg0.toString() + ",arg1:"
							+ arg1.body().toString());
					String resultJson = arg1.body().toString();
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(resultJson);
						// A missing "result" key throws JSONException and ends in FAIL. An empty
						// value sends no message, so no dialog appears.
						String state = jsonObject.getString("result");

						if (!TextUtils.isEmpty(state)) {
							Message message = Message.obtain();

							if (state.equals("0")) {
								message.what = OLD_PWD_WRONG;
							} else if (state.equals("1")) {
								message.what = SUCCESS;
								// The new password is stored before the SUCCESS message is sent,
								// so the saved credentials already match when the dialog appears.
								savePassword(new_pwd);
							} else if (state.equals("2")) {
								message.what = FAIL;
							}
							pwd_handler.sendMessage(message);

						}

					} catch (JSONException e) {
						Logger.e(TAG, "JOSN 异常");
						e.printStackTrace();
						pwd_handler.sendEmptyMessage(FAIL);
					}

				}

				@Override
				public void onFailure(Call<String> arg0, Throwable arg1) {
					Logger.i(TAG, "返回值 失败 是：arg0：" + arg0.toString() + ",arg1:"
							+ arg1.toString());
					// Network or conversion failures show the same dialog as a "2" result.
					pwd_handler.sendEmptyMessage(FAIL);
				}
			});

		}

	}

	/**
	 * 修改成功后保存新密码，自动登录和断线重新登录都用它
	 */
	private void savePassword(String pwd) {
		// The in-memory password always changes, but the "password" preference is rewritten only
		// when "isSave" is true. The login table is cleared and then given one row, so it ends
		// with a single entry for this user.
		UserInfo.password = pwd;
		SharedPreferences sp = getSharedPreferences("config", MODE_PRIVATE);
		if (sp.getBoolean("isSave", false)) {
			sp.edit().putString("password", pwd).commit();
		}
		LoginDao loginDao = new LoginDao(this);
		loginDao.deleteAll();
		loginDao.insertUserId(UserInfo.userId, pwd, UserInfo.avatar);
	}

	@SuppressLint("HandlerLeak")
	private Handler pwd_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case OLD_PWD_WRONG:

				Logger.i(TAG, "返回值 原密码错误");
				AlertToShow(OLD_PWD_WRONG);
				break;
			case SUCCESS:
				AlertToShow(SUCCESS);
				Logger.i(TAG, "返回值 修改成功");
				break;
			case FAIL:
				AlertToShow(FAIL);
				Logger.i(TAG, "返回值 修改失败");
				break;

			}

		}
	};

	/**
	 * Each known code sets only a message and an OK button that dismisses the dialog. Any other
	 * code gives a dialog with only a title. Even after SUCCESS the activity stays open.
	 */
	private void AlertToShow(int tagDialog) {
		AlertDialog.Builder ab = new AlertDialog.Builder(
				this, AlertDialog.THEME_HOLO_LIGHT);
		ab.setTitle("提示");
		if (tagDialog == OLD_PWD_WRONG) {
			ab.setMessage("旧密码错误");
			ab.setNeutralButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		} else if (tagDialog == FAIL) {
			ab.setMessage("修改密码失败");
			ab.setNeutralButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		} else if (tagDialog == SUCCESS) {
			ab.setMessage("密码修改成功，请重新登录");
			ab.setNeutralButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		}

		ab.create();
		ab.show();
	}

}
