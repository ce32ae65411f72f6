/*
 * Runs the login screen and the work that takes a user from credentials to the main screen. On
 * creation it checks the app version on a worker thread, and `handler` then either offers an
 * update or clicks login when auto-login is enabled. A login click runs two HTTP checks whose
 * result codes `loginHandler` maps to a toast, the device-binding dialog or `startLogin`;
 * `startLogin` opens the push connection and arms a 30-second timeout. Push packets then arrive in
 * `onMessageReceived`, which asks for all data, builds the department and client trees, stores
 * them through the DAOs and `MyApplication`, starts the SIP service and opens
 * `MainFragmentActivity`. The credentials, the tree lists, the timestamp marks and the completion
 * flags are fields shared by these threads and handlers.
 */
package com.zendetro;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zendetro.app.MyApplication;
import com.zendetro.db.dao.ClientDao;
import com.zendetro.db.dao.LoginDao;
import com.zendetro.db.dao.MessageDao;
import com.zendetro.db.dao.PrivateClientDao;
import com.zendetro.db.dao.RecentDao;
import com.zendetro.db.dao.SMSRecordDao;
import com.zendetro.db.dao.StructureDao;
import com.zendetro.db.dao.SystemNoticeDao;
import com.zendetro.domain.TreeNode;
import com.zendetro.listener.PtmListenerManager;
import com.zendetro.packet.CityAddress;
import com.zendetro.packet.Msg_Ptm_Buddy;
import com.zendetro.packet.Msg_Ptm_BuddyList_Resp;
import com.zendetro.packet.Msg_Ptm_Client_Req;
import com.zendetro.packet.Msg_Ptm_Login_Resp;
import com.zendetro.packet.Msg_Ptm_Notice_Req;
import com.zendetro.packet.Msg_Ptm_Notify_Req;
import com.zendetro.packet.PacketHeader;
import com.zendetro.packet.controller.PtmConnectorManager;
import com.zendetro.packet.controller.PtmPushManager;
import com.zendetro.packet.exception.StopRecursionException;
import com.zendetro.packet.service.PtmPushService;
import com.zendetro.packet.utils.NetWorkStatus;
import com.zendetro.packet.utils.PacketUtils;
import com.zendetro.ui.CircleImageView;
import com.zendetro.utils.CommonUtils;
import com.zendetro.utils.DownLoadUtil;
import com.zendetro.utils.Logger;
import com.zendetro.utils.MD5CriUtil;
import com.zendetro.utils.NetUtils;
import com.zendetro.utils.Server;
import com.zendetro.utils.SharedPreferencesUtils;
import com.zendetro.utils.UserInfo;
import com.zendetro.utils.ViewUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆界面
 * 
 */
public class LoginActivity extends BaseActivity implements OnClickListener {
	private final String TAG = "LoginActivity";
	/**
	 * Message codes posted to `endHandler`; STRUCTURE, PUBLICCLIENT and PRIVATECLIENT each mark
	 * one load as finished.
	 */
	private final int STRUCTURE = 0;
	private final int PUBLICCLIENT = 1;
	private final int PRIVATECLIENT = 2;
	private final int OFFLINE_MSG = 3;

	private EditText et_username;
	private EditText et_password;
	private Button bn_login;
	private ImageView iv_logo;
	private TextView tv_version;

	/**
	 * Flat list of department and person nodes from the all-data packet. `addChild` removes each
	 * node it attaches, so afterwards this list holds only nodes whose parent was never reached.
	 */
	private ArrayList<TreeNode> all = new ArrayList<TreeNode>();

	/**
	 * Top-level departments, those whose parent id is "g_0". This is the tree published to
	 * `MyApplication` and searched by `updatacity`.
	 */
	private ArrayList<TreeNode> root = new ArrayList<TreeNode>();

	/**
	 * Person nodes of the organisation, except id "1000"; `parserOnline` updates their online
	 * state here.
	 */
	private ArrayList<TreeNode> people = new ArrayList<TreeNode>();

	/**
	 * Public-client lists, filled like the organisation lists: every node, the top-level nodes,
	 * and the type-1 person nodes.
	 */
	private ArrayList<TreeNode> clientAll = new ArrayList<TreeNode>();

	private ArrayList<TreeNode> clientRoot = new ArrayList<TreeNode>();

	private ArrayList<TreeNode> clientPeople = new ArrayList<TreeNode>();

	/**
	 * Private-client lists, filled like the public-client lists above.
	 */
	private ArrayList<TreeNode> privateClientAll = new ArrayList<TreeNode>();

	private ArrayList<TreeNode> privateClientRoot = new ArrayList<TreeNode>();

	private ArrayList<TreeNode> privateClientPeople = new ArrayList<TreeNode>();

	/**
	 * flag2 and flag3 let `getPublicClient` and `getPrivateClient` each start only one network
	 * fetch. The 45-second watchdog in `loginHandler` sets all three back to true.
	 */
	private boolean flag1 = true;
	private boolean flag2 = true;
	private boolean flag3 = true;

	private boolean offlineSuccess;

	/**
	 * Progress dialog for the update download; it is created when the user accepts the update and
	 * passed to `DownLoadUtil.download`.
	 */
	private ProgressDialog pd;


	/**
	 * Read from the "firstlogin" preference, which defaults to true and is written false once the
	 * data has loaded. It decides whether `onCreate` marks stored people offline and which prompt
	 * is shown on mobile data.
	 */
	private boolean firstLogin;
	private MessageDao msgDao;

	/**
	 * The "config" preferences: isSave, firstlogin, username, password, http_ip and mUserName.
	 * isAutoLogin goes through SharedPreferencesUtils instead.
	 */
	private SharedPreferences sp;

	private ConnectivityManager connectMgr;

	/**
	 * Active-network snapshot taken in `onCreate` and taken again when the client-update packet
	 * arrives, to choose between the Wi-Fi and mobile paths.
	 */
	private NetworkInfo info;

	/**
	 * From the client-update packet: 1 means the server holds newer private (c_update) or public
	 * (s_update) client data, and 0 means the local copy is current.
	 */
	private int c_update;
	private int s_update;
	/**
	 * Wait dialog shown during the version check. `handler` dismisses it on the first message it
	 * handles, and `yanzhenghandler` reuses it while binding.
	 */
	private Dialog dialog;

	private boolean connectFlag = true;
	private boolean isLogin = true;
	/**
	 * Device id sent as client_flag in the login check. The bind request reads the id again
	 * instead of using this field.
	 */
	private String deviceId;

	/**
	 * Shares `handler` with JSON_OK (0) and JSON_NULL (-1), so it needs a different value.
	 */
	private static final int LOGIN_TIMEOUT = 100;

	/**
	 * Login progress dialog. Every failure path dismisses it, and so does the 45-second watchdog.
	 */
	private Dialog loginDialog;

	private CheckBox cb_save;
	private CheckBox cb_auto_login;
	private String username;
	private String password;
	/**
	 * Set false by `startLogin` and true when the all-data packet arrives. While it is false, the
	 * timeout shows its toast and `onConnectionSucceed` hands over the credentials.
	 */
	private boolean LoginFlag;
	private SystemNoticeDao noticeDao;
	private NotificationManager nm;
	private ClientDao publicClientDao;
	private PrivateClientDao privateClientDao;
	private FrameLayout fl_loading;
	private RelativeLayout rl_all;
	private ImageView iv_bottom2;
	private ImageView iv_bottom3;
	private AlphaAnimation mShowAction;

	/**
	 * Fade-out over 500 ms, slowing toward the end; used when the save checkbox is cleared and the
	 * auto-login box is hidden.
	 */
	public Animation getAlphaAnimation() {
		AlphaAnimation localAlphaAnimation = new AlphaAnimation(1.0F, 0.0F);
		localAlphaAnimation.setInterpolator(new DecelerateInterpolator());
		localAlphaAnimation.setDuration(500L);
		return localAlphaAnimation;
	}

	/**
	 * Matching 500 ms fade-in, used when the auto-login box is shown again.
	 */
	public Animation getShowAlphaAnimation() {
		AlphaAnimation localAlphaAnimation = new AlphaAnimation(0.0F, 1.0F);
		localAlphaAnimation.setInterpolator(new DecelerateInterpolator());
		localAlphaAnimation.setDuration(500L);
		return localAlphaAnimation;
	}

	private CircleImageView iv_face;

	private LinearLayout rl_first;

	/**
	 * Created in `onCreate` and again in `startLogin` when null. The timeout path and failed login
	 * responses cancel and null it, because a cancelled Timer cannot schedule new tasks.
	 */
	private Timer loginTimer;

	/**
	 * Builds the screen, wires every listener, restores saved credentials and starts the version
	 * check. The binding dialog is prepared here but only shown by `loginHandler` case 2.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Translucent status bar only from API 19 on, where the flag exists.
		if(Build.VERSION.SDK_INT >= 19 ) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		setContentView(R.layout.new_login_view);
		rl_first = (LinearLayout) findViewById(R.id.rl_first);
		loginTimer = new Timer();
		// Prepared before any login, so `bindMobile` is still empty and the dialog text starts as
		// the error message; `loginHandler` case 2 refreshes it.
		showBindMobile();

		deviceId = CommonUtils.getDeviceId(this);
		dialog = ViewUtils.createDialog(this, "正在检测版本信息,请稍候");
		// Stays up until the CheckVersion thread posts to `handler`, which dismisses it before
		// handling any message.
		dialog.show();
		if (!TextUtils.isEmpty(Server.HTTP))
			new Thread(new CheckVersion()).start();
		// 获取当前网络连接状态
		connectMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		// Snapshot only; `onMessageReceived` takes it again when the client-update packet arrives.
		info = connectMgr.getActiveNetworkInfo();
		loginDialog = ViewUtils.createDialog(this, "正在登陆，请稍候");
		iv_face = (CircleImageView) findViewById(R.id.iv_face);
		tv_setting = (TextView) findViewById(R.id.tv_setting);
		sp = getSharedPreferences("config", MODE_PRIVATE);
		et_username = (EditText) findViewById(R.id.et_username);
		et_password = (EditText) findViewById(R.id.et_password);
		tv_version = (TextView) findViewById(R.id.tv_version);
		cb_save = (CheckBox) findViewById(R.id.cb_save);
		cb_auto_login = (CheckBox) findViewById(R.id.cb_auto_login);
		bn_login = (Button) findViewById(R.id.bn_login);
		nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// 初始化请求动画
		fl_loading = (FrameLayout) findViewById(R.id.fl_loading);
		rl_all = (RelativeLayout) findViewById(R.id.rl_all);
		iv_bottom2 = (ImageView) findViewById(R.id.iv_bottom2);
		iv_bottom3 = (ImageView) findViewById(R.id.iv_bottom3);
		// 控件的位移动画 2 向下
		TranslateAnimation tAnimation2 = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, -1f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
		// iv_bottom2 slides in from one of its own heights above its place, and iv_bottom3 from
		// one height below, each over 1.5 s at constant speed.
		tAnimation2.setDuration(1500);
		tAnimation2.setInterpolator(new LinearInterpolator());
		iv_bottom2.startAnimation(tAnimation2);
		// 控件的位移动画 3 向上
		TranslateAnimation tAnimation3 = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 1f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
		tAnimation3.setDuration(1500);
		tAnimation3.setInterpolator(new LinearInterpolator());
		iv_bottom3.startAnimation(tAnimation3);

		// The main layout is revealed 500 ms after the lower image finishes sliding, so the form
		// appears about two seconds after creation.
		tAnimation3.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

				rl_all.postDelayed(new Runnable() {
					@Override
					public void run() {
						rl_all.setVisibility(View.VISIBLE);
					}
				}, 500);

			}
		});

		// The keyboard's Go action on the password field clicks the login button. Returning false
		// lets the editor's default handling still run.
		et_password.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				switch (actionId) {
				case EditorInfo.IME_ACTION_GO:
					// 点击键盘的前往会执行该处
					bn_login.performClick();
					break;

				default:
					break;
				}
				return false;
			}
		});
		recentDao = new RecentDao(this);
		msgDao = new MessageDao(this);
		loginDao = new LoginDao(this);
		noticeDao = new SystemNoticeDao(this);
		mApplication = (MyApplication) getApplication();
		// isSave defaults to false, so on a fresh install nothing is restored.
		boolean isSave = sp.getBoolean("isSave", false);
		firstLogin = sp.getBoolean("firstlogin", true);
		cb_save.setChecked(isSave);
		structureDao = new StructureDao(this);
		publicClientDao = new ClientDao(this);
		privateClientDao = new PrivateClientDao(this);
		bn_login.setOnClickListener(this);
		tv_version.setText("v" + getVersion());

		// On later launches every stored organisation member is marked offline until fresh status
		// data comes in.
		if (!firstLogin) {
			structureDao.setAllOffline();
		}

		// Stored credentials are restored and the auto-login box is shown only while saving is
		// enabled; its checked state mirrors the isAutoLogin preference.
		if (cb_save.isChecked()) {
			String username = sp.getString("username", "");
			String password = sp.getString("password", "");
			et_username.setText(username);
			et_password.setText(password);
			cb_auto_login.setVisibility(View.VISIBLE);
			if ((Boolean) SharedPreferencesUtils.getParam(
					getApplicationContext(), "isAutoLogin", false)) {
				cb_auto_login.setChecked(true);
			} else {
				cb_auto_login.setChecked(false);
			}
		}

		// Saving the isSave preference here keeps it in step with the box. Clearing the box also
		// unchecks auto-login, whose listener then writes isAutoLogin as false.
		cb_save.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				SharedPreferences.Editor editor = sp.edit();
				if (isChecked) {
					editor.putBoolean("isSave", true);
					cb_auto_login.startAnimation(getShowAlphaAnimation());
					cb_auto_login.setVisibility(View.VISIBLE);
				} else {
					editor.putBoolean("isSave", false);
					cb_auto_login.startAnimation(getAlphaAnimation());
					cb_auto_login.setVisibility(View.INVISIBLE);
					cb_auto_login.setChecked(false);
				}
				editor.commit();
			}
		});
		// Auto-login is stored at once; `handler` reads it after the version check to decide
		// whether to click login.
		cb_auto_login
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						SharedPreferencesUtils.setParam(
								getApplicationContext(), "isAutoLogin",
								isChecked);
					}
				});

		tv_setting.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this,
						SettingServerActivity.class);
				startActivity(intent);
			}
		});
		Logger.e(TAG, "当前设备的id" + CommonUtils.getDeviceId(this));

		// Runs once now and on every edit of the user-id field, so the avatar follows the id being
		// typed.
		initAvatar();
		et_username.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				initAvatar();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		// The SMS record table is cleared each time this screen is created.
		SMSRecordDao recordDao = new SMSRecordDao(getApplicationContext());
		recordDao.delete();
		Logger.i(TAG, "我去删除数据啦...");
	}

	/**
	 * Looks up the stored avatar hash and sex for the typed id. Sex 1 shows the male default and
	 * any other value the female one. When the hash is neither null nor "-1", the image at
	 * Server.HTTP + "/otm/avator/" + hash is loaded over the default, and a failed load puts the
	 * default back.
	 */
	private void initAvatar() {
		String md5 = structureDao.findAvatarById(et_username.getText()
				.toString());
		// Kept in the `sex` field because the loading-failure callback reads it later. If the id
		// changes before a load fails, the newer sex decides the fallback.
		sex = structureDao.findSexById(et_username.getText().toString());
		if (sex == 1) {
			iv_face.setImageResource(R.drawable.male);
		} else {
			iv_face.setImageResource(R.drawable.female);
		}
		if (md5 != null && !md5.equals("-1")) {// 有头像显示
			ImageLoader.getInstance().displayImage(
					Server.HTTP + "/otm/avator/" + md5, iv_face,
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String arg0, View arg1) {

						}

						@Override
						public void onLoadingFailed(String arg0, View arg1,
								FailReason arg2) {
							if (sex == 1) {
								iv_face.setImageResource(R.drawable.male);
							} else {
								iv_face.setImageResource(R.drawable.female);
							}
						}

						@Override
						public void onLoadingComplete(String arg0, View arg1,
								Bitmap arg2) {

						}

						@Override
						public void onLoadingCancelled(String arg0, View arg1) {

						}
					});
		}// 没头像显示默认头像

	}

	private EditText et_device_id;
	private TextView bn_bind, et_affirm_account, bn_next_bind;
	private Button bt_get;
	private boolean flagclick = false;

	private EditText et_account;
	private TextView tv_setting;
	protected MyDialog alertDialog;

	/**
	 * Builds the binding dialog without showing it. The code button starts a 60-second countdown
	 * and requests an SMS code. The bind button sends the typed code to `yanzhenghandler`, which
	 * on success binds the device through `bindhandler`. The other button shuts the app down.
	 */
	@SuppressWarnings("deprecation")
	protected void showBindMobile() {

		// Countdown restarts from TimeSum (60).
		recLen = TimeSum;
		alertDialog = MyDialog.getMyDialog(LoginActivity.this);
		Window window = (Window) alertDialog.getWindow();

		window.setContentView(R.layout.bind_deviceid_view);
		window.setBackgroundDrawableResource(R.color.transparent);
		bt_get = (Button) window.findViewById(R.id.bt_getauthcode);
		et_device_id = (EditText) window.findViewById(R.id.et_device_id);
		// Pre-filled with this device's id.
		et_device_id.setText(CommonUtils.getDeviceId(this));
		et_affirm_account = (TextView) window
				.findViewById(R.id.et_affirm_account);
		et_account = (EditText) window.findViewById(R.id.et_account);
		bn_bind = (TextView) window.findViewById(R.id.bn_bind);
		bn_next_bind = (TextView) window.findViewById(R.id.bn_next_bind);
		// Only the last four characters are shown. For example "123456789" shows "6789"; a value
		// of four characters or fewer shows the error text.
		if (bindMobile.length() > 4) {
			et_affirm_account.setText("手机号后4位："
					+ bindMobile.substring(bindMobile.length() - 4,
							bindMobile.length()));
		} else {
			et_affirm_account.setText("后台手机信息错误");
		}
		bt_get.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// First countdown tick comes one second from now. The button stays disabled until
				// `runnable` counts down to zero.
				myHandler.postDelayed(runnable, 1000);
				bt_get.setText(recLen + "s");
				bt_get.setEnabled(false);
				new Thread() {

					@Override
					public void run() {
						// Runs on a worker thread because NetUtils.get does network I/O.
						// `username` is whatever the last login click captured.
						String url = Server.HTTP
								+ "/ptm-manage/management/validatecode/sendValidateCodeByUserid?";
						String str = "user_phone" + username
								+ "SIGN_SECRET_PLACEHOLDER";
						String sign = "";
						// The sign is the upper-cased MD5CriUtil.md5 of "user_phone", the username
						// and a fixed suffix, then URL-encoded.
						String Invociter = MD5CriUtil.md5(str).toUpperCase();
						try {
							sign = URLEncoder.encode(Invociter, "UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						String params = "user_phone=" + username + "&sign="
								+ sign;
						String result = NetUtils.get(url, params);
						// An empty reply posts 0. A body that is not JSON or has no integer
						// "result" posts -1. Otherwise the raw body goes to `getcodehandler` with
						// code 1, which parses it again.
						if (TextUtils.isEmpty(result)) {
							Message message = Message.obtain();
							message.what = 0;
							message.obj = "";
							getcodehandler.sendMessage(message);
						} else {
							try {
								// 仅校验返回结果是否为合法JSON
								JSONObject obj = new JSONObject(result);
								obj.getInt("result");
							} catch (JSONException e) {
								Message message = Message.obtain();
								message.what = -1;
								message.obj = "";
								getcodehandler.sendMessage(message);

								e.printStackTrace();
								return;
							}
							Message message = Message.obtain();
							message.what = 1;
							message.obj = result;
							getcodehandler.sendMessage(message);

						}
					}
				}.start();

			}
		});
		// Full shutdown, not just closing the dialog: the activity finishes, the push connection
		// and service stop, the three DAOs close and the process exits. The back key and the
		// mobile-data prompt use the same sequence.
		bn_next_bind.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				if (PtmConnectorManager.isConnected()) {
					PtmConnectorManager.disconnection();
				}
				Intent stopIntent = new Intent(LoginActivity.this,
						PtmPushService.class);
				stopService(stopIntent);

				structureDao.closeDatabase();
				publicClientDao.closeDatabase();
				privateClientDao.closeDatabase();
				System.exit(0);
			}
		});
		bn_bind.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Refused when the server gave no bound mobile number or the trimmed code is
				// blank.
				if (TextUtils.isEmpty(bindMobile)) {
					ViewUtils.showToast(LoginActivity.this, "请联系管理员设置接收验证码的手机号");
					return;
				}
				if (et_account.getText().toString().trim().equals("")) {
					// Duration 1 is Toast.LENGTH_LONG.
					Toast.makeText(getApplicationContext(), "验证码不能为空", 1)
							.show();
				} else {

					new Thread() {

						@Override
						public void run() {
							// Sends the user id and the trimmed code; an empty reply posts 0 to
							// `yanzhenghandler`, any other reply posts 1 with the body.
							String url = Server.HTTP
									+ "/ptm-manage/management/validatecode/checkValidateCodeByUserid?";
							String params = "user_phone=" + username + "&code="
									+ et_account.getText().toString().trim();
							String result = NetUtils.get(url, params);
							if (TextUtils.isEmpty(result)) {
								yanzhenghandler
										.sendEmptyMessage(0);
							} else {
								Message message = Message.obtain();
								message.what = 1;
								message.obj = result;
								yanzhenghandler.sendMessage(message);

							}
						}
					}.start();
				}

			}
		});
	}

	/**
	 * Seconds left in the countdown on the get-code button.
	 */
	protected int recLen;

	protected int TimeSum = 60;

	/**
	 * Login click. The network must be up, Server.IP must be neither "" nor "...", and the http_ip
	 * preference must be set. Then the trimmed user id and password must both be non-empty. The
	 * server checks run on a worker thread and report through `loginHandler`.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.bn_login:
			if (!NetUtils.isNetworkConnected(this)) {
				ViewUtils.showToast(this, "您尚未开启网络");
				break;
			}
			if (Server.IP.equals("") || Server.IP.equals("...")
					|| sp.getString("http_ip", "").equals("")) {
				Toast.makeText(this, "服务器设置有误！点击设置按钮重新设置", Toast.LENGTH_SHORT)
						.show();
				break;
			}
			// Stored in fields because the worker thread, the push callbacks and the binding
			// requests read them later.
			username = et_username.getText().toString().trim();
			password = et_password.getText().toString().trim();
			if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
				loginDialog.show();

				new Thread(new Runnable() {

					@Override
					public void run() {
						// First asks whether device checking is enabled. An empty reply posts 0, a
						// result of 2 goes straight to `startLogin` (code 3), and any other result
						// runs the per-device check below.
						String jsonenable = NetUtils.get(Server.HTTP
								+ "/ptm-manage/management/security/checkClient/check_enable",
								"");
						Logger.e(TAG, "jsonenable:" + jsonenable);
						if (TextUtils.isEmpty(jsonenable)) {
							loginHandler
									.sendEmptyMessage(0);

						} else {
							try {
								JSONObject jsonobj = new JSONObject(jsonenable);
								int result2 = jsonobj.getInt("result");
								if (result2 == 2) {
									loginHandler.sendEmptyMessage(3);

								} else {

									// The password is sent only after MD5CriUtil.generatePassword
									// has turned it into a derived value; the device id is sent as
									// client_flag.
									String params = "user_phone=" + username
											+ "&client_flag="
											+ deviceId
											+ "&type=android&plainPassword="
											+ MD5CriUtil
													.generatePassword(password);
									String url = Server.HTTP
											+ "/ptm-manage/management/security/checkClient/check_client?";
									String json = NetUtils.get(url, params);
									Logger.e(TAG,"登陆后台"+Server.HTTP+"/ptm-manage/management/security/checkClient/check_client?user_phone="+username+"&client_flag="+deviceId);
									if (TextUtils.isEmpty(json)) {
										loginHandler
												.sendEmptyMessage(0);

									} else {
										try {
											
											JSONObject obj = new JSONObject(
													json);
											String result = obj
													.getString("result");
											// `bindMobile` is set before the result is mapped,
											// because code 2 makes `loginHandler` show its last
											// four characters.
											bindMobile = obj
													.getString("mobile");
											Logger.e(TAG, "result:" + result);
	
											// Server result to message code: "1"→3 (start login),
											// "2"→2 (binding), "6"→6, "8"→5, and anything else→4.
											// For example "8" shows the wrong-password toast
											// through code 5.
											if ("1".equals(result)) {// 登陆成功
												loginHandler.sendEmptyMessage(3);
											} else if ("2".equals(result)) {// 需要绑定
												loginHandler.sendEmptyMessage(2);
	
											} else if ("6".equals(result)) {// 账号不可用
												loginHandler.sendEmptyMessage(6);
	
											} else if ("8".equals(result)) {// 密码错误
												loginHandler.sendEmptyMessage(5);
	
											} else {// 未绑定该手机
												loginHandler.sendEmptyMessage(4);
	
											}
										} catch (JSONException e) {
											loginHandler.sendEmptyMessage(-1);
											e.printStackTrace();
										}
									}
								}
							} catch (JSONException e) {
								// Reached when the check_enable reply is not JSON or has no
								// integer "result"; `loginHandler` shows the parse-error toast.
								loginHandler.sendEmptyMessage(-1);
								e.printStackTrace();
							}

						}
					}
				}).start();

			} else {
				Toast.makeText(this, "用户名或密码不能为空", Toast.LENGTH_SHORT).show();
			}

			break;
		}
	}

	/**
	 * Until the all-data packet has set LoginFlag, a new connection gets the credentials. After a
	 * timeout `username` is "", so a late connection does not log in.
	 */
	@Override
	public void onConnectionSucceed() {
		if (!LoginFlag) {
			if (username != null && !username.equals("")
					&& !username.equals("null"))
				PtmPushManager.setAccount(this, username, password);
		}
		super.onConnectionSucceed();
	}

	/**
	 * 执行登陆
	 * 
	 */
	private void startLogin() {

		// Runs once the HTTP checks pass. It drops any existing channel, clears LoginFlag and
		// starts the push connection; the login then continues in `onConnectionSucceed` and
		// `onMessageReceived`. A 30-second task posts LOGIN_TIMEOUT to `handler` unless the timer
		// is cancelled first.
		if (PtmConnectorManager.channel != null) {
			PtmConnectorManager.disconnection();
		}
		LoginFlag = false;
		PtmPushManager.init(this);

		if (loginTimer == null) {
			loginTimer = new Timer();
		}
		loginTimer.schedule(new TimerTask() {
			public void run() {
				Message message = Message.obtain();
				message.what = LOGIN_TIMEOUT;
				handler.sendMessage(message);
			}
		}, 1000 * 30);
	}

	/**
	 * Handles the version-check result and the login timeout on the UI thread. It dismisses the
	 * version dialog first, whatever the message.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			switch (msg.what) {
			case JSON_OK:
				try {
					JSONObject obj = new JSONObject((String) msg.obj);
					String version = obj.getString("version");
					// Auto-login fires when the server version equals the installed versionName or
					// is "unknown". Any other value offers the update instead; for example server
					// "1.3" with "1.2" installed opens the dialog.
					if (version.equals(getVersion())) {// 版本检测
						// 是否自动登陆
						if ((Boolean) SharedPreferencesUtils.getParam(
								getApplicationContext(), "isAutoLogin", false)) {
							bn_login.performClick();
						}

					} else {
						if (version.equals("unknown")) {
							if ((Boolean) SharedPreferencesUtils.getParam(
									getApplicationContext(), "isAutoLogin",
									false)) {
								bn_login.performClick();
							}
						} else {
							showUpdateDialog(version);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case JSON_NULL:
				Toast.makeText(LoginActivity.this, "版本检测失败，请检查网络连接",
						Toast.LENGTH_SHORT).show();
				break;
			case LOGIN_TIMEOUT:
				// Clearing `username` stops a late `onConnectionSucceed` from logging in. The
				// timer is nulled so the next `startLogin` makes a fresh one.
				username = "";
				loginTimer.cancel();
				loginTimer = null;
				if (loginDialog.isShowing()) {
					loginDialog.dismiss();
				}
				if (!LoginFlag) {
					Toast.makeText(LoginActivity.this, "登陆超时",
							Toast.LENGTH_SHORT).show();
					username = "";
				}
				break;
			}
		}
	};

	/**
	 * Collects the three load signals. STRUCTURE comes from the location push, and the client
	 * signals come from the update branch or the fetch threads. When all three flags are set, it
	 * dismisses the login dialog, writes firstlogin false and starts the SIP service.
	 */
	private Handler endHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case STRUCTURE:
				structureIsSuccess = true;
				// If the connection has dropped by the time the structure is done, the user is
				// told to log in again.
				if (PtmConnectorManager.isConnected()) {
					Logger.e(TAG, "获取离线消息");
				} else {
					if (loginDialog.isShowing()) {
						loginDialog.dismiss();
						ViewUtils.showToast(LoginActivity.this, "服务器断开，请稍候重新登录");
					}
				}
				break;
			case PUBLICCLIENT:
				publicClientIsSuccess = true;
				break;
			case PRIVATECLIENT:
				privateClientIsSuccess = true;
				break;

			}
			if (structureIsSuccess && publicClientIsSuccess && privateClientIsSuccess) {
				if (loginDialog.isShowing()) {
					loginDialog.dismiss();
				}
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean("firstlogin", false);
				editor.commit();
				/**
				 * 启动sip服务
				 */
				initSipService();
			}
		};
	};
	/**
	 * Completion flags for `endHandler`; they only ever become true.
	 */
	private boolean structureIsSuccess;
	private boolean publicClientIsSuccess;
	private boolean privateClientIsSuccess;
	private String clientFlag;
	private String privateClientFlag;
	private String structureFlag;
	/**
	 * Private (cmark) and public (smark) client timestamps sent with the all-data request. "-1" is
	 * the default, and `login` replaces each with the DAO's stored flag when one exists. An equal
	 * timestamp in the reply means the local copy is reused.
	 */
	private String cmark = "-1";
	private String smark = "-1";
	private LoginDao loginDao;

	/**
	 * Outcomes of the HTTP login and binding checks: 0 network failure, -1 parse failure, 1 a
	 * login reply with loginType, 2 binding needed, 3 start login, 4 device not bound, 5 wrong
	 * password, 6 account disabled.
	 */
	private Handler loginHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case 0:
				if (loginDialog.isShowing()) {
					loginDialog.dismiss();
				}
				ViewUtils.showToast(LoginActivity.this, "登录失败，请检查您的网络是否通畅");
				break;
			case -1:
				if (loginDialog.isShowing()) {
					loginDialog.dismiss();
				}
				ViewUtils.showToast(LoginActivity.this, "登录失败，JSON解析异常");
				break;
			case 1:

				String loginResult = (String) msg.obj;
				Logger.e(TAG, "loginResult:" + loginResult);
				try {
					// loginType 2 means the user exists. It saves or blanks the credentials as the
					// save box says, fills UserInfo, replaces the stored login row and, when
					// connected, announces presence.
					JSONObject jsonObj = new JSONObject(loginResult);
					int loginType = Integer.parseInt(jsonObj
							.getString("loginType"));
					switch (loginType) {
					case 1:// 用户不存在
						if (loginDialog.isShowing()) {
							loginDialog.dismiss();
						}
						ViewUtils.showToast(LoginActivity.this, "用户不存在");
						break;
					case 2:// 用户已存在
						Logger.e(TAG, "登陆成功了");
						SharedPreferences.Editor editor = sp.edit();
						if (cb_save.isChecked()) {
							editor.putString("username", username);
							editor.putString("password", password);
						} else {
							editor.putString("username", "");
							editor.putString("password", "");
						}
						editor.commit();
						UserInfo.password = password;
						UserInfo.birthday = String.valueOf(jsonObj
								.getInt("birthday"));
						UserInfo.phone = jsonObj.getString("mobile");
						UserInfo.sex = jsonObj.getInt("sex");
						UserInfo.status = jsonObj.getString("status");
						UserInfo.userId = username;
						UserInfo.username = jsonObj.getString("realname");
						UserInfo.bloodtype = jsonObj.getInt("bloodtype");
						UserInfo.email = jsonObj.getString("email");
						UserInfo.age = jsonObj.getInt("age");
						UserInfo.qq = jsonObj.getString("qq");
						UserInfo.mobile = jsonObj.getString("phone");
						UserInfo.avatar = jsonObj.getString("md5");
						// Any is_locate other than 1 turns location upload off; a value of 1
						// leaves the current setting as it is.
						if (jsonObj.getInt("is_locate") != 1) {
							UserInfo.UPLOAD_LOCATION = false;
						}
						// Only one login row is kept: the old rows are deleted before the current
						// user is inserted.
						loginDao.deleteAll();
						loginDao.insertUserId(UserInfo.userId,
								UserInfo.password, UserInfo.avatar);
						sp.edit().putString("mUserName", UserInfo.username)
						.commit();
						if(NetWorkStatus.isConnect){
							Intent intent = new Intent(LoginActivity.this, PtmPushService.class);
							// Action 105 goes to PtmPushService only while NetWorkStatus reports a
							// connection.
							intent.putExtra(PtmPushManager.SERVICE_ACTION, 105);
							startService(intent);
						}
						Logger.e(TAG, "bn_login");
						if (PtmConnectorManager.isConnected()) {
							Logger.e(TAG, "通知服务器上线");
							PtmPushManager.setAccount(LoginActivity.this, username, password);
							PtmPushManager
									.sendRequest(
											LoginActivity.this,
											PacketUtils.getpesencereq(
													Integer.parseInt(UserInfo.userId),
													5));
							// Watchdog: if the login dialog is still showing 45 seconds later, it
							// is dismissed and the fetch flags and isLogin are reset so a retry
							// can fetch again.
							new Thread() {

								public void run() {
									try {
										Thread.sleep(45 * 1000);
										runOnUiThread(new Runnable() {

											@Override
											public void run() {
												if (loginDialog != null
														&& loginDialog
																.isShowing()) {
													loginDialog.dismiss();
													ViewUtils
															.showToast(
																	LoginActivity.this,
																	"连接服务器超时，请您重新连接");
													flag1 = true;
													flag2 = true;
													flag3 = true;
													isLogin = true;
												}
											}
										});
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
							}.start();
						} else {
							if (loginDialog.isShowing()) {
								loginDialog.dismiss();
								ViewUtils.showToast(LoginActivity.this, "服务器断开，请稍候重新登录");
							}
							return;
						}

						break;
					case 3:// 密码错误
						if (loginDialog.isShowing()) {
							loginDialog.dismiss();
						}
						ViewUtils.showToast(LoginActivity.this, "密码错误");
						break;
					case 4:// 未知错误
						if (loginDialog.isShowing()) {
							loginDialog.dismiss();
						}
						ViewUtils.showToast(LoginActivity.this, "未知错误");
						break;

					default:
						break;
					}
				} catch (JSONException e) {
					ViewUtils.showToast(LoginActivity.this, "json解析异常");
					e.printStackTrace();
				}

				break;

			case 2:// 需要绑定
				if (loginDialog != null && loginDialog.isShowing()) {
					loginDialog.dismiss();
				}
				// Recomputed here because `bindMobile` now holds the number from the check_client
				// reply.
				if (bindMobile.length() > 4) {
					et_affirm_account.setText("手机号后4位："
							+ bindMobile.substring(
									bindMobile.length() - 4,
									bindMobile.length()));
				} else {
					et_affirm_account.setText("后台手机信息错误");
				}
				alertDialog.show();
				break;
			case 3:// 开始登陆
				startLogin();
				break;
			case 4:// 未绑定

				if (loginDialog.isShowing()) {
					loginDialog.dismiss();
				}
				ViewUtils.showToast(LoginActivity.this, "账号未绑定该手机，禁止登陆");
				break;

			case 5:// 密码错误
				if (loginDialog.isShowing()) {
					loginDialog.dismiss();
				}
				ViewUtils.showToast(LoginActivity.this, "登陆密码错误");
				break;
			case 6:// 账号不可用
				if (loginDialog.isShowing()) {
					loginDialog.dismiss();
				}
				ViewUtils.showToast(LoginActivity.this, "账号不可用");
				break;

			}

		}
	};
	/**
	 * Last step of binding. Both the wait dialog and the binding dialog close whatever the
	 * outcome. Results "1" and "7" show success and go on to `startLogin`; every other result only
	 * shows a toast.
	 */
	private Handler bindhandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			dialog.dismiss();
			alertDialog.dismiss();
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
					JSONObject obj = new JSONObject(json);
					String result = obj.getString("result");

					Logger.e(TAG, "result:" + result);
					if ("1".equals(result)) {
						Toast.makeText(context, "账号绑定成功！", Toast.LENGTH_SHORT)
								.show();
						loginDialog.show();
						startLogin();
					} else if ("3".equals(result)) {
						Toast.makeText(context, "该账号已绑定其他设备！",
								Toast.LENGTH_SHORT).show();
					} else if ("4".equals(result)) {
						Toast.makeText(context, "异常", Toast.LENGTH_SHORT).show();
					} else if ("5".equals(result)) {
						Toast.makeText(context, "该设备已经被其他账号绑定！",
								Toast.LENGTH_SHORT).show();
					} else if ("6".equals(result)) {
						Toast.makeText(context, "登录账号不可用！", Toast.LENGTH_SHORT)
								.show();
					} else if ("7".equals(result)) {
						Toast.makeText(context, "绑定成功！", Toast.LENGTH_SHORT).show();
						loginDialog.show();
						startLogin();
					} else if ("8".equals(result)) {
						Toast.makeText(context, "姓名与账号不匹配！", Toast.LENGTH_SHORT)
								.show();
					} else {
						Toast.makeText(context, "绑定失败！", Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e2) {
					e2.printStackTrace();
					bindhandler
							.sendEmptyMessage(-1);
				}
				break;
			}
		}
	};

	private int sex;
	/**
	 * Result of the code check. "1" binds the device on a worker thread with the same parameters
	 * as the login check and sends the reply to `bindhandler`. "2", "6", "3" and "1001" show
	 * toasts; any other result shows nothing.
	 */
	private Handler yanzhenghandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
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
					JSONObject obj = new JSONObject(json);
					String result = obj.getString("result");

					Logger.e(TAG, "result:" + result);
					if ("1".equals(result)) {
						// Reuses the version-check dialog as a wait indicator; `bindhandler`
						// dismisses it.
						dialog.show();
						new Thread() {

							public void run() {
								String bindurl = Server.HTTP
										+ "/ptm-manage/management/security/checkClient/client_bind?";
								String bindparams = "user_phone="
										+ username
										+ "&client_flag="
										+ CommonUtils
												.getDeviceId(LoginActivity.this)
										+ "&type=android&plainPassword="
										+ MD5CriUtil.generatePassword(password);
								String bindjson = NetUtils.get(bindurl,
										bindparams);
								if (TextUtils.isEmpty(bindjson)) {
									bindhandler
											.sendEmptyMessage(0);
								} else {
									Message bindmessage = Message.obtain();
									bindmessage.what = 1;
									bindmessage.obj = bindjson;
									bindhandler.sendMessage(bindmessage);

								}
							};
						}.start();
					} else if ("2".equals(result)) {
						Toast.makeText(context, "验证码无效！", Toast.LENGTH_SHORT)
								.show();
					} else if ("6".equals(result)) {
						Toast.makeText(context, "账号不存在！", Toast.LENGTH_SHORT)
								.show();
					} else if ("3".equals(result)) {
						Toast.makeText(context, "没有有效的手机号码！",
								Toast.LENGTH_SHORT).show();
					} else if ("1001".equals(result)) {
						Toast.makeText(context, "未知异常！", Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A parse failure is reported through `bindhandler`, which also closes both
					// dialogs.
					bindhandler
							.sendEmptyMessage(-1);
				}

			default:
				break;
			}
		}
	};
	/**
	 * Result of the SMS-code request. `num` starts at 1001, so a body without an integer "result"
	 * shows the "unknown, contact administrator" toast; a code with no case, such as 5, shows the
	 * 1002 message.
	 */
	private Handler getcodehandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case -1:
				Toast.makeText(context, "JSON解析异常！", Toast.LENGTH_SHORT).show();
				break;
			case 0:
				Toast.makeText(context, "连接服务器超时！", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				int num = 1001;
				String json = (String) msg.obj;
				try {
					JSONObject obj = new JSONObject(json);
					num = obj.getInt("result");
				} catch (JSONException e2) {
					e2.printStackTrace();
				}
				switch (num) {
				case 1:
					Toast.makeText(context, "发送成功", Toast.LENGTH_SHORT).show();
					break;
				case 2:
					Toast.makeText(context, "频繁操作", Toast.LENGTH_SHORT).show();
					break;

				case 3:
					Toast.makeText(context, "没有有效的手机号码", Toast.LENGTH_SHORT)
							.show();
					break;

				case 4:
					Toast.makeText(context, "证书验证失败！", Toast.LENGTH_SHORT).show();
					break;
				case 6:
					Toast.makeText(context, "账号不存在！", Toast.LENGTH_SHORT).show();
					break;
				case 1001:
					Toast.makeText(context, "未知异常，请联系管理员", Toast.LENGTH_SHORT)
							.show();
					break;
				default:
					Toast.makeText(context, "未知异常1002，请联系管理员",
							Toast.LENGTH_SHORT).show();
					break;
				}
				break;

			default:
				break;
			}
		}
	};
	/**
	 * UI-thread handler that drives the countdown.
	 */
	Handler myHandler = new Handler();
	private String clientauthcode = "";
	private String serverauthcode = "-1";
	/**
	 * Set on the login worker thread from the check_client reply and read on the UI thread. It
	 * stays "" until then.
	 */
	protected String bindMobile = "";

	/**
	 * One tick per second. Starting from 60, ticks 1 to 59 show 59s down to 1s, and tick 60 brings
	 * recLen to 0, which re-enables the button, resets recLen to 60 and stops reposting.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// handler自带方法实现定时器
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
	/**
	 * The activity itself, used as the context for the handlers' toasts.
	 */
	private Context context = this;

	/**
	 * 登录成功返回信息
	 */
	@Override
	public void onMessageReceived(PacketHeader message) {
		// The base class sees each push packet first; this screen then acts on the command id.
		super.onMessageReceived(message);
		int command = message.getCommand_Id();
		switch (command) {
		case -2147483647:// 登录返回
			Logger.e(TAG, "登录成功，返回消息");
			Msg_Ptm_Login_Resp ptm_login_resp = (Msg_Ptm_Login_Resp) message;
			// Status 0 saves or blanks the credentials and asks for all data through `login`.
			// Status -2 and every other non-zero status show a toast, close the dialog and drop
			// the connection.
			if (ptm_login_resp.getStatus() == 0) {
				SharedPreferences.Editor editor = sp.edit();
				if (cb_save.isChecked()) {
					editor.putString("username", username);
					editor.putString("password", password);
				} else {
					editor.putString("username", "");
					editor.putString("password", "");
				}
				editor.commit();
				login();
			} else if (ptm_login_resp.getStatus() == -2) {
				Toast.makeText(this, "用户名或密码错误", Toast.LENGTH_SHORT).show();
				if (loginDialog != null && loginDialog.isShowing())
					loginDialog.dismiss();
				PtmConnectorManager.disconnection();

			} else {
				Toast.makeText(this, "未找到当前用户", Toast.LENGTH_SHORT).show();
				if (loginDialog != null && loginDialog.isShowing())
					loginDialog.dismiss();
				PtmConnectorManager.disconnection();
			}
			// On success the timeout stays armed until the all-data packet cancels it.
			if (ptm_login_resp.getStatus() != 0 && loginTimer != null) {// 登录已结束，不再提示超时
				loginTimer.cancel();
				loginTimer = null;
			}
			break;

		case -2147418111:// 获取所有数据
			// Set first so the timeout no longer reports failure while the large reply is being
			// parsed.
			LoginFlag = true;
			String allDataJson = message.getmJson();
			try {
				JSONObject object = new JSONObject(allDataJson);
				JSONArray orgsArray = object.getJSONArray("orgs");
				/**
				 * 组织架构
				 */
				for (int i = 0; i < orgsArray.length(); i++) {
					// Departments become type-0 nodes with "g_" put before their ids. For example
					// deptid 12 with pdeptid 0 gives id "g_12" under parent "g_0", which makes it
					// a root.
					JSONObject obj = orgsArray.getJSONObject(i);
					TreeNode node = new TreeNode();
					node.setName(obj.getString("deptname"));
					node.setParentId("g_" + obj.getString("pdeptid"));
					node.setId("g_" + obj.getString("deptid"));
					node.setType(0);
					node.setYouxianji(obj.getString("sortid"));
					all.add(node);
				}
				/**
				 * 组织内人员
				 */
				JSONArray array2 = object.getJSONArray("users");
				String num = "";
				for (int j = 0; j < array2.length(); j++) {
					JSONObject obj = array2.getJSONObject(j);

					// Person ids keep the raw userid, so they cannot clash with the "g_"
					// department ids; a person's parent is "g_" plus the deptid.
					String userId = obj.getString("userid");

					// The current user's row refreshes UserInfo, the stored login row and
					// mUserName. The number of the department it belongs to is kept, with "g_" in
					// front, in UserInfo.parentId.
					if (UserInfo.userId.equals(userId)) {
						// 保存用户信息
						UserInfo.birthday = String.valueOf(obj
								.getInt("birthday"));
						UserInfo.phone = obj.getString("mobile");
						UserInfo.phone2 = obj.getString("orgmobile");
						UserInfo.parentId = "g_" + obj.getString("deptid");
						UserInfo.sex = obj.getInt("sex");
						UserInfo.status = obj.getString("status");
						UserInfo.username = obj.getString("realname");
						UserInfo.email = obj.getString("email");
						UserInfo.age = obj.getInt("age");
						UserInfo.mobile = obj.getString("phone");
						UserInfo.avatar = obj.getString("md5");
						loginDao.deleteAll();
						loginDao.insertUserId(UserInfo.userId,
								UserInfo.password, UserInfo.avatar);
						sp.edit().putString("mUserName", UserInfo.username)
						.commit();
						if(NetWorkStatus.isConnect){
							Intent intent = new Intent(this, PtmPushService.class);
							intent.putExtra(PtmPushManager.SERVICE_ACTION, 105);
							startService(intent);
						}
					}

					TreeNode node = new TreeNode();

					node.setName(obj.getString("realname"));
					node.setParentId("g_" + obj.getString("deptid"));
					node.setId(userId);
					node.setType(1);
					node.setYouxianji(obj.getString("sortid"));

					node.setMobile(obj.getString("mobile"));
					node.setOfficeTel(obj.getString("phone"));

					node.setTel(
							obj.getString("phone").trim())
							;
					node.setMobile2(obj.getString("orgmobile"));
					node.setOnline(obj.getInt("status"));
					node.setBirthday(obj.getString("birthday"));
					node.setAge(obj.getString("age"));
					node.setSex(obj.getInt("sex"));
					node.setJob(obj.getString("orgzhiwei"));
					node.setFax(obj.getString("orgfax"));
					node.setEmail(obj.getString("email"));
					node.setAvatar(obj.getString("md5"));
					// The "address" and "currphoneid" fields become the SIP number and fixed
					// phone, trimmed.
					node.setSipnum(obj.getString("address").trim());
					node.setFixphone(obj.getString("currphoneid").trim());
					num = num + node.getId() + ":" + node.getTel() + ":"
							+ node.getSipnum() + "     ";

					// The node with id "1000" is left out of both the tree and the people list.
					if (!node.getId().equals("1000")) {

						people.add(node);
						all.add(node);
						if (node.getId().equals("7019")) {
							Logger.e(TAG, "nodenode" + node.getAvatar());
						}

					}
				}
				Logger.e(TAG, num);

				/**
				 * 把组织架构保存到数据库,表里还有最后一级节点信息
				 */
				structureDao.deleteAll();
				// The flat list is stored before the tree is built, because building the tree
				// removes nodes from `all`.
				structureDao.insert(all);
				Logger.e(TAG, "组织架构所有节点:" + all.size());

				/**
				 * 构造树形结构
				 */
				for (Iterator<TreeNode> iterator = all.iterator(); iterator
						.hasNext();) {
					// Roots are taken out first; `addChild` then moves every other node under its
					// parent, level by level.
					TreeNode node = (TreeNode) iterator.next();
					if ("g_0".equals(node.getParentId())) {
						root.add(node);
						iterator.remove();
					}
				}
				addChild(root, all);
				mApplication.setRoot(root);

				int is_locate = object.getInt("is_locate");
				// Notice access is bit 0 of client_function. For example 5 (binary 101) enables it
				// and 4 (binary 100) does not.
				UserInfo.CLIENT_FUNCTION_NOTICE = ((object
						.getInt("client_function")&1) != 0) ? true : false;
				Logger.e(TAG, "定位权限is_locate:" + is_locate);
				if (is_locate != 1) {
					UserInfo.UPLOAD_LOCATION = false;
				}

				/**
				 * 私有客户
				 */
				JSONObject contactObj = object.getJSONObject("contacts");
				String cTimeStamp = contactObj.getString("ctimestamp");
				String sTimeStamp = contactObj.getString("stimestamp");

				JSONObject mContactObj = contactObj.getJSONObject("contactsObj");
				// The private clients are parsed only when the server timestamp differs from the
				// one sent; otherwise the stored tree is read back.
				if (!cmark.equals(cTimeStamp)) {

					JSONArray personalArray = mContactObj.getJSONArray("personal");
					for (int j = 0; j < personalArray.length(); j++) {
						JSONObject obj = personalArray.getJSONObject(j);
						TreeNode node = new TreeNode();
						node.setName(obj.getString("name"));
						node.setParentId(obj.getString("pid"));
						node.setId(obj.getString("id"));
						node.setType("true".equals(obj.getString("isparent")) ? 0
								: 1);
						node.setTel(obj.getString("tel"));

						node.setMobile(obj.getString("mobile"));
						node.setMobile2(obj.getString("extension"));
						node.setSex(obj.getInt("sex"));

						privateClientAll.add(node);
						if (1 == node.getType()) {
							privateClientPeople.add(node);
						}
						// The node whose pid is "g_0" is recorded as UserInfo.PRIVATECLIENTROOT.
						// If several have that pid, the last one read wins.
						if ("g_0".equals(node.getParentId())) {
							UserInfo.PRIVATECLIENTROOT = node.getId();
						}
					}

					privateClientDao.deleteAll();
					privateClientDao.insert(privateClientAll, cTimeStamp);
					for (Iterator<TreeNode> iterator = privateClientAll.iterator(); iterator
							.hasNext();) {
						TreeNode node = (TreeNode) iterator.next();
						// The published top level is made of the children of that recorded node,
						// so the node itself is not among the roots.
						if (UserInfo.PRIVATECLIENTROOT.equals(node.getParentId())) {
							privateClientRoot.add(node);
							iterator.remove();
						}
					}
					addChild(privateClientRoot, privateClientAll);

				} else {
					Logger.e(TAG, "本地已有私有客户");
					privateClientRoot = (ArrayList<TreeNode>) privateClientDao.findRoot();
				}

				mApplication.setPrivateClient(privateClientRoot);

				/**
				 * 公共客户
				 */
				if (!smark.equals(sTimeStamp)) {

					// Public clients follow the same rule with smark and sTimeStamp, and their
					// recorded top node is UserInfo.PUBLICCLIENTROOT.
					JSONArray sharedArray = mContactObj.getJSONArray("shared");
					for (int j = 0; j < sharedArray.length(); j++) {

						JSONObject obj = sharedArray.getJSONObject(j);
						TreeNode node = new TreeNode();
						node.setName(obj.getString("name"));
						node.setParentId(obj.getString("pid"));
						node.setId(obj.getString("id"));
						node.setType("true".equals(obj.getString("isparent")) ? 0
								: 1);
						node.setTel(obj.getString("tel"));

						node.setMobile(obj.getString("mobile"));

						node.setMobile2(obj.getString("extension"));
						node.setSex(obj.getInt("sex"));

						clientAll.add(node);
						if (1 == node.getType()) {
							clientPeople.add(node);
						}
						if ("g_0".equals(node.getParentId())) {
							UserInfo.PUBLICCLIENTROOT = node.getId();
						}
					}
					// 把联系人和群组列表保存到数据库
					publicClientDao.deleteAll();
					publicClientDao.insert(clientAll, sTimeStamp);
					for (Iterator<TreeNode> iterator = clientAll.iterator(); iterator
							.hasNext();) {
						TreeNode node = (TreeNode) iterator.next();
						if (UserInfo.PUBLICCLIENTROOT.equals(node.getParentId())) {
							clientRoot.add(node);
							iterator.remove();
						}
					}
					addChild(clientRoot, clientAll);
				} else {
					Logger.e(TAG, "本地已有公共客户");
					clientRoot = (ArrayList<TreeNode>) publicClientDao.findRoot();
				}
				mApplication.setPublicClient(clientRoot);

				/**
				 * 地理位置
				 */
				cmark = "-1";
				// Both marks go back to "-1" so the next request starts from the stored DAO flags
				// again.
				smark = "-1";
				Logger.e(TAG, "新协议的地理位置" + object.getJSONArray("citys").toString());
				// Each entry in "citys" sets the location text of the matching person in the
				// organisation tree.
				if (UserInfo.userId != null) {
					List<CityAddress> lsitcity = getaddresslist(object.getJSONArray("citys").toString());
					for (int i = 0; i < lsitcity.size(); i++) {
						CityAddress city = lsitcity.get(i);
						try {
							updatacity(city, root);
						} catch (StopRecursionException e) {
							// 找到对应用户后结束递归
						}
					}
				}
				// Final steps: dismiss the dialog, record that a login has completed, start SIP
				// and open the main screen.
				if (loginDialog.isShowing()) {
					loginDialog.dismiss();
				}
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean("firstlogin", false);
				editor.commit();
				com.zendetro.utils.ContentValues.IS_NOT_LOGIN = false;
				/**
				 * 启动sip服务
				 */
				initSipService();
				// 跳转主界面
				Intent intent = new Intent(this,MainFragmentActivity.class);
				startActivity(intent);
				// Unregistered so this finishing screen handles no further packets.
				PtmListenerManager.removeMessageListener(this);
				if (null != loginTimer) {
					loginTimer.cancel();
				}
				finish();
			} catch (JSONException e) {
				// A missing key or wrong type anywhere in the reply shows the parse-error toast
				// through `loginHandler`.
				loginHandler.sendEmptyMessage(-1);
				e.printStackTrace();
			}
			break;
		// Location push: updates the organisation tree, then tells `endHandler` that the structure
		// step is done.
		case -2146762752: {// 地理位置信息推送
			Logger.e(TAG, "==============>>>获取到了地理位置信息推送2");
			if (UserInfo.userId != null) {
				List<CityAddress> lsitcity = getaddresslist(message.getmJson());
				for (int i = 0; i < lsitcity.size(); i++) {
					CityAddress city = lsitcity.get(i);
					try {
						updatacity(city, root);
					} catch (StopRecursionException e) {
						// 找到对应用户后结束递归
					}
				}
			}
			endHandler.sendEmptyMessage(STRUCTURE);
			break;
		}
		case 16384:// 公告消息正常返回
			Logger.e(TAG, "公告消息正常返回");
			// Stores the notice, then posts a notification that opens TempListActivity at tab 2
			// and plays the raw "msg" sound.
			Msg_Ptm_Notice_Req notice = (Msg_Ptm_Notice_Req) message;
			if (notice != null) {
				noticeDao.insertNotice(notice.getMsgtitle(),
						notice.getMsgcontent(), notice.getMsgcreatetime(),
						notice.getFromuserid(), notice.getRecverdata());
				Logger.e(TAG, "notice.getRecverdata():"+notice.getRecverdata());
				// 发送通知
				NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
				builder.setSmallIcon(R.drawable.img_notice);
				builder.setTicker("系统消息");
				builder.setWhen(System.currentTimeMillis());
				builder.setContentTitle(notice.getMsgtitle());
				builder.setContentText(notice.getMsgcontent());
				builder.setAutoCancel(true);

				Intent intent = new Intent(this, TempListActivity.class);
				intent.putExtra("position", 2);
				PendingIntent intent2 = PendingIntent
						.getActivity(this, 0, intent, 0);
				builder.setContentIntent(intent2);
				Notification notification = builder.getNotification();

				notification.sound = Uri.parse("android.resource://"+getPackageName() +"/"+R.raw.msg);
		        
				// Notification id 0 is fixed, so each new notice replaces the one before it.
				nm.notify(0, notification);

			}
			break;

		case -4064:// 客户更新数据
			// Client-update reply: decides, from the two update flags and the network type,
			// whether each client list is fetched from the server or read from the database. Each
			// chosen path ends by posting PRIVATECLIENT and PUBLICCLIENT to `endHandler`.
			info = connectMgr.getActiveNetworkInfo();
			Logger.e(TAG, "客户更新数据回来了");
			Msg_Ptm_Client_Req clientObj = (Msg_Ptm_Client_Req) message;
			String clientRespJson = clientObj.getmJson();
			JSONObject clientRespObj;
			try {
				clientRespObj = new JSONObject(clientRespJson);
				Logger.e(TAG, "客户更新数据:" + clientRespJson);
				/**
				 * 0为本地最新数据，1为服务器最新数据
				 */
				c_update = clientRespObj.getInt("c_update");
				// When both flags are 0, both trees are read from the database and both signals
				// are posted whatever the network type.
				s_update = clientRespObj.getInt("s_update");

				if (c_update == 0 && s_update == 0) {
					Logger.e(TAG, "本地有私有客户数据，无需从服务器上获取");
					privateClientRoot = (ArrayList<TreeNode>) privateClientDao
							.findRoot();
					mApplication.setPrivateClient(privateClientRoot);
					endHandler.sendEmptyMessage(PRIVATECLIENT);
					Logger.e(TAG, "本地有公共客户数据，无需从服务器上获取");
					clientRoot = (ArrayList<TreeNode>) publicClientDao
							.findRoot();
					mApplication.setPublicClient(clientRoot);
					endHandler.sendEmptyMessage(PUBLICCLIENT);
					return;
				}
				// With no active network this returns without posting either signal.
				if (info == null) {
					return;
				}
				// wifi网络
				if (info.getType() == ConnectivityManager.TYPE_WIFI) {
					// 1 代表服务器有最新更新，就去更新本地 ，0 代表本地有 无需更新
					if (c_update == 1) {
						// On Wi-Fi the update runs without asking: flag 1 fetches from the server
						// and flag 0 reads the database.
						getPrivateClient();
						Logger.e(TAG, "wifi直接更新私人用户");
					} else {
						Logger.e(TAG, "本地有私有客户数据，无需从服务器上获取");
						privateClientRoot = (ArrayList<TreeNode>) privateClientDao
								.findRoot();
						mApplication.setPrivateClient(privateClientRoot);
						endHandler.sendEmptyMessage(PRIVATECLIENT);
					}
					if (s_update == 1) {
						getPublicClient();
						Logger.e(TAG, "wifi直接更新公共用户");
					} else {
						Logger.e(TAG, "本地有公共客户数据，无需从服务器上获取");
						clientRoot = (ArrayList<TreeNode>) publicClientDao
								.findRoot();
						mApplication.setPublicClient(clientRoot);
						endHandler.sendEmptyMessage(PUBLICCLIENT);
					}
				}
				// 流量网络
				else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
					// On mobile data the first login offers to quit. "No" fetches both lists
					// whatever the flags, and "Yes" runs the same shutdown as the back key.
					if (firstLogin) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								this);
						builder.setTitle("提醒");
						builder.setMessage("首次登陆将会耗费较多流量,建议在wifi环境下再进行登陆以便更新数据,建议您先退出。是否退出?");
						builder.setPositiveButton("是",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										finish();
										if (PtmConnectorManager.isConnected()) {
											PtmConnectorManager.disconnection();
										}
										Intent stopIntent = new Intent(
												LoginActivity.this,
												PtmPushService.class);
										stopService(stopIntent);
										structureDao.closeDatabase();
										publicClientDao.closeDatabase();
										privateClientDao.closeDatabase();
										System.exit(0);
									}
								});
						builder.setNegativeButton("否",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {

										getPrivateClient();
										getPublicClient();
									}
								});
						builder.create().show();

					} else {
						// Later logins on mobile data ask before syncing. "Yes" follows the flags
						// like the Wi-Fi path, and "No" reads both lists from the database.
						AlertDialog.Builder builder = new AlertDialog.Builder(
								this);
						builder.setTitle("提醒");
						builder.setMessage("您有数据更新,建议在wifi环境下再进行同步,是否同步?");
						builder.setPositiveButton("是",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// 1 代表服务器有最新更新，0 代表本地有 无需更新
										if (c_update == 1) {
											getPrivateClient();
											Logger.e(TAG, "流量更新私人用户");
										} else {
											Logger.e(TAG, "本地有私有客户数据，无需从服务器上获取");
											privateClientRoot = (ArrayList<TreeNode>) privateClientDao
													.findRoot();
											mApplication
													.setPrivateClient(privateClientRoot);
											endHandler
													.sendEmptyMessage(PRIVATECLIENT);
										}
										if (s_update == 1) {
											getPublicClient();
											Logger.e(TAG, "流量直接更新公共用户");
										} else {
											Logger.e(TAG, "本地有公共客户数据，无需从服务器上获取");
											clientRoot = (ArrayList<TreeNode>) publicClientDao
													.findRoot();
											mApplication
													.setPublicClient(clientRoot);
											endHandler
													.sendEmptyMessage(PUBLICCLIENT);
										}
									}
								});
						builder.setNegativeButton("否",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										Logger.e(TAG, "本地有私有客户数据，无需从服务器上获取");
										privateClientRoot = (ArrayList<TreeNode>) privateClientDao
												.findRoot();
										mApplication
												.setPrivateClient(privateClientRoot);
										endHandler
												.sendEmptyMessage(PRIVATECLIENT);

										Logger.e(TAG, "本地有公共客户数据，无需从服务器上获取");
										clientRoot = (ArrayList<TreeNode>) publicClientDao
												.findRoot();
										mApplication.setPublicClient(clientRoot);
										endHandler.sendEmptyMessage(PUBLICCLIENT);

									}
								});
						builder.create().show();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case 9:// 离线消息
			Logger.e(TAG, "离线消息正常返回");
			break;
		case 8192:
			Msg_Ptm_Notify_Req req = (Msg_Ptm_Notify_Req) message;
			break;

		}
	}

	/**
	 * 
	 * 修改要修改的地区
	 * 
	 * @param city
	 * @param list
	 */
	private void updatacity(CityAddress city, List<TreeNode> list) {
		// Depth-first walk: department nodes (type 0) are searched through their children, and the
		// first person whose id matches gets province, city and district joined, e.g. "A", "B",
		// "C" gives "ABC". The exception unwinds every level at once and the caller catches it.
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getType() == 0) {
				updatacity(city, list.get(i).getChildren());
			} else {
				if (list.get(i).getId().equals(city.getUserid())) {
					list.get(i).setAddresscity(city.getSheng() + city.getShi() + city.getQu());
					throw new StopRecursionException();
				}
			}
		}
	}

	/**
	 * 
	 * 获取推送下来的地理位置列表封装为list<CityAddress>
	 * 
	 * @param getmJson
	 * @return
	 */
	private List<CityAddress> getaddresslist(String getmJson) {
		// Each array entry gives uid, province, city and district; the integer uid is turned into
		// a string so it compares equal to node ids. If parsing fails partway, the entries read so
		// far are returned.
		List<CityAddress> lsitcity = new ArrayList<CityAddress>();
		try {
			JSONArray arr = new JSONArray(getmJson);
			for (int i = 0; i < arr.length(); i++) {
				CityAddress address = new CityAddress();
				JSONObject temp = (JSONObject) arr.get(i);
				address.setUserid(temp.getInt("uid") + "");
				address.setSheng(temp.getString("province"));
				address.setShi(temp.getString("city"));
				address.setQu(temp.getString("district"));
				lsitcity.add(address);
			}
			return lsitcity;

		} catch (JSONException e) {
			Logger.e(TAG, "==============>>>获取到地理位置信息json解析异常");
		}
		return lsitcity;
	}

	/**
	 * 获取公司组织架构，联系人，公共客户
	 */
	private synchronized void login() {
		// UserInfo takes the login fields. Presence status 5 is sent next, and the id is parsed as
		// an integer, so a non-numeric id throws here.
		UserInfo.userId = username;
		UserInfo.password = password;

		PtmPushManager
				.sendRequest(
						this,
						PacketUtils.getpesencereq(
								Integer.parseInt(UserInfo.userId), 5));

		// 获取所有需要的数据，组织架构，联系人和公共客户
		if (UserInfo.userId == null) {
			return;
		}
		// A stored DAO flag replaces the matching "-1" mark, so the server can tell which client
		// lists this device already holds.
		clientFlag = publicClientDao.getFlag();
		privateClientFlag = privateClientDao.getFlag();
		if (!TextUtils.isEmpty(clientFlag)) {
			smark = clientFlag;
		}
		if (!TextUtils.isEmpty(privateClientFlag)) {
			cmark = privateClientFlag;
		}
		PtmPushManager.getAllData(this, cmark, smark);
	}

	/**
	 * Starts at most one private-client fetch while flag3 is true. A worker thread downloads type
	 * 0 contacts, stores them with their timestamp, builds the tree from nodes whose pid is "g_0",
	 * publishes it and signals PRIVATECLIENT. On failure `loginHandler` gets 0 or -1 and no
	 * completion signal is sent.
	 */
	private synchronized void getPrivateClient() {
		Logger.e(TAG, "getPrivateClient");
		if (flag3) {
			flag3 = false;
			Logger.e(TAG, "本地没有私有数据，在服务器上获取解析");
			new Thread() {
				public void run() {

					String result = NetUtils
							.get(Server.HTTP
									+ "/ptm-manage/ptmcall/contact/cosntactAndGroupForPhone?",
									"type=0&userId=" + UserInfo.userId);

					if (TextUtils.isEmpty(result)) {
						loginHandler
								.sendEmptyMessage(0);
					} else {
						try {
							/**
							 * 私有客户
							 */
							Logger.e(TAG, "正在解析私有客户数据");
							Logger.e(TAG, "result:" + result);
							JSONObject jsonObj = new JSONObject(result);
							String clientTimeStamp = jsonObj.getString("timestamp");
							JSONArray array = jsonObj.getJSONArray("jsonArray");

							for (int j = 0; j < array.length(); j++) {
								JSONObject obj = array.getJSONObject(j);
								TreeNode node = new TreeNode();
								node.setName(obj.getString("name"));
								node.setParentId(obj.getString("pid"));
								node.setId(obj.getString("id"));
								node.setType("true".equals(obj
										.getString("isparent")) ? 0 : 1);
								node.setTel(obj.getString("tel"));

								node.setMobile(obj.getString("mobile"));
								node.setMobile2(obj.getString("extension"));

								privateClientAll.add(node);
								if (1 == node.getType()) {
									privateClientPeople.add(node);
								}
							}

							// 把联系人和群组列表保存到数据库
							privateClientDao.deleteAll();
							privateClientDao.insert(privateClientAll,
									clientTimeStamp);

							for (Iterator<TreeNode> iterator = privateClientAll
									.iterator(); iterator.hasNext();) {
								TreeNode node = (TreeNode) iterator.next();
								if ("g_0".equals(node.getParentId())) {
									privateClientRoot.add(node);
									iterator.remove();
								}

							}
							addChild(privateClientRoot);
							mApplication.setPrivateClient(privateClientRoot);
							endHandler.sendEmptyMessage(PRIVATECLIENT);
							Logger.e(TAG, "解析个人客户完成");
						} catch (JSONException e) {
							loginHandler
									.sendEmptyMessage(-1);
							e.printStackTrace();
						}
					}
				}

				// Same algorithm as the outer `addChild`, but fixed to `privateClientAll`.
				private void addChild(List<TreeNode> list) {
					if (privateClientAll.size() == 0) {
						return;
					}
					for (Iterator<TreeNode> iteratorTemp = list.iterator(); iteratorTemp
							.hasNext();) {
						TreeNode node = (TreeNode) iteratorTemp.next();
						for (Iterator<TreeNode> iteratorAll = privateClientAll
								.iterator(); iteratorAll.hasNext();) {
							TreeNode child = (TreeNode) iteratorAll.next();
							if (node.getId().equals(child.getParentId())) {
								node.addChild(child);
								iteratorAll.remove();
							}
						}
					}
					for (Iterator<TreeNode> iteratorNew = list.iterator(); iteratorNew
							.hasNext();) {
						TreeNode node = (TreeNode) iteratorNew.next();
						if (node.getType() == 0 && node.getChildren().size() > 0) {
							addChild(node.getChildren());
						}
					}
				}
			}.start();
		}
	}

	/**
	 * Public-client twin of `getPrivateClient`: guarded by flag2, it fetches type 1, stores into
	 * `publicClientDao` and signals PUBLICCLIENT.
	 */
	private synchronized void getPublicClient() {
		Logger.e(TAG, "getPublicClient");
		if (flag2) {
			flag2 = false;
			Logger.e(TAG, "本地没有公共数据，在服务器上获取解析");
			new Thread() {
				@SuppressWarnings("unchecked")
				public void run() {
					String result = NetUtils
							.get(Server.HTTP
									+ "/ptm-manage/ptmcall/contact/cosntactAndGroupForPhone?",
									"type=1&userId=" + UserInfo.userId);
					if (TextUtils.isEmpty(result)) {
						loginHandler
								.sendEmptyMessage(0);
					} else {
						try {
							Logger.e(TAG, "正在解析公共客户数据");
							JSONObject jsonObj = new JSONObject(result);
							Logger.e(TAG, result);
							String clientTimeStamp = jsonObj
									.getString("timestamp");
							JSONArray array = jsonObj.getJSONArray("jsonArray");

							for (int j = 0; j < array.length(); j++) {
								JSONObject obj = array.getJSONObject(j);
								TreeNode node = new TreeNode();
								node.setName(obj.getString("name"));
								node.setParentId(obj.getString("pid"));
								node.setId(obj.getString("id"));
								node.setType("true".equals(obj
										.getString("isparent")) ? 0 : 1);
								node.setTel(obj.getString("tel"));

								node.setMobile(obj.getString("mobile"));
								node.setMobile2(obj.getString("extension"));

								clientAll.add(node);
								if (1 == node.getType()) {
									clientPeople.add(node);
								}
							}

							// 把联系人和群组列表保存到数据库
							publicClientDao.deleteAll();
							publicClientDao.insert(clientAll, clientTimeStamp);

							for (Iterator<TreeNode> iterator = clientAll
									.iterator(); iterator.hasNext();) {
								TreeNode node = (TreeNode) iterator.next();
								if ("g_0".equals(node.getParentId())) {
									clientRoot.add(node);
									iterator.remove();
								}
							}
							addChild(clientRoot);
							mApplication.setPublicClient(clientRoot);
							endHandler.sendEmptyMessage(PUBLICCLIENT);
							Logger.e(TAG, "解析公共客户完成");
						} catch (JSONException e) {
							loginHandler
									.sendEmptyMessage(-1);
							e.printStackTrace();
						}
					}
				}

				// Same algorithm as the outer `addChild`, but fixed to `clientAll`.
				private void addChild(List<TreeNode> list) {
					if (clientAll.size() == 0) {
						return;
					}
					for (Iterator<TreeNode> iteratorTemp = list.iterator(); iteratorTemp
							.hasNext();) {
						TreeNode node = (TreeNode) iteratorTemp.next();
						for (Iterator<TreeNode> iteratorAll = clientAll
								.iterator(); iteratorAll.hasNext();) {
							TreeNode child = (TreeNode) iteratorAll.next();
							if (node.getId().equals(child.getParentId())) {
								node.addChild(child);
								iteratorAll.remove();
							}
						}
					}
					for (Iterator<TreeNode> iteratorNew = list.iterator(); iteratorNew
							.hasNext();) {
						TreeNode node = (TreeNode) iteratorNew.next();
						if (node.getType() == 0 && node.getChildren().size() > 0) {
							addChild(node.getChildren());
						}
					}
				}
			}.start();
		}
	}

	/**
	 * Builds the tree in place. First, every node in `all` whose parent id equals the id of a node
	 * in `list` is moved into that node's children. Then the method recurses into each department
	 * that gained children. For example, list [g_1] with all [g_2 under g_1, u7 under g_2] first
	 * attaches g_2, leaving [u7], and the recursion into g_2 then attaches u7.
	 */
	private void addChild(List<TreeNode> list, ArrayList<TreeNode> all) {
		// Also stops the recursion early once every node has been placed; nodes whose parent never
		// appears stay in `all`.
		if (all.size() == 0) {
			return;
		}

		for (Iterator<TreeNode> iteratorTemp = list.iterator(); iteratorTemp
				.hasNext();) {
			TreeNode node = (TreeNode) iteratorTemp.next();
			for (Iterator<TreeNode> iteratorAll = all.iterator(); iteratorAll
					.hasNext();) {
				TreeNode child = (TreeNode) iteratorAll.next();
				if (node.getId().equals(child.getParentId())) {
					node.addChild(child);
					iteratorAll.remove();
				}
			}
		}
		for (Iterator<TreeNode> iteratorNew = list.iterator(); iteratorNew
				.hasNext();) {
			TreeNode node = (TreeNode) iteratorNew.next();
			if (node.getType() == 0 && node.getChildren().size() > 0) {
				addChild(node.getChildren(), all);
			}
		}
	}

	/**
	 * For each buddy in the list, sets the online state of every person whose numeric id equals
	 * the buddy's user id. Each node id is parsed as an integer.
	 */
	private void parserOnline(PacketHeader message) {
		Msg_Ptm_BuddyList_Resp buddylist = (Msg_Ptm_BuddyList_Resp) message;
		List<Msg_Ptm_Buddy> list = buddylist.getBuddylist();
		TreeNode node;
		for (Msg_Ptm_Buddy buddy : list) {
			for (int i = 0; i < people.size(); i++) {
				node = people.get(i);
				if (buddy.getUserid() == Integer.parseInt(node.getId())) {

					node.setOnline(buddy.getInline());
					Logger.e(TAG, "node.isonline==================" + buddy.getInline());
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back exits the whole app rather than returning to an earlier screen; other keys keep
		// their default handling.
		boolean result = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			PtmConnectorManager.getInstance(this);
			// 断开与服务器的连接
			if (PtmConnectorManager.isConnected()) {
				PtmConnectorManager.getInstance(this);
				PtmConnectorManager.disconnection();
			}
			Intent stopIntent = new Intent(this, PtmPushService.class);
			stopService(stopIntent);

			structureDao.closeDatabase();
			publicClientDao.closeDatabase();
			privateClientDao.closeDatabase();
			System.exit(0);
			result = true;
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}

	/**
	 * Finishes the activity; the download thread calls it just before launching the installer.
	 */
	private void thisFinish() {
		finish();
	}

	/**
	 * Offers the update. Accepting downloads the package to the external download folder, or to
	 * the cache directory when external storage is not mounted, with a progress dialog that cannot
	 * be cancelled. The package is installed only if its signature matches; "Next time" just
	 * closes the dialog.
	 */
	protected void showUpdateDialog(String serverVersion) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("升级提醒");
		builder.setMessage("有新版本v" + serverVersion + ",建议更新");
		builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {

				pd = new ProgressDialog(LoginActivity.this);
				pd.setCancelable(false);
				pd.setTitle("正在下载");
				pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				final File file;
				String filename = "zendetro.apk";
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					File dirFile = new File(Environment
							.getExternalStorageDirectory()
							+ "/SampleApp/download/");
					if (!dirFile.exists()) {
						dirFile.mkdirs();
					}
					file = new File(Environment.getExternalStorageDirectory()
							+ "/SampleApp/download/", filename);
				} else {
					file = new File(getCacheDir(), filename);
				}
				// An old file of the same name is deleted first so the download starts from an
				// empty file.
				if (file.exists()) {
					file.delete();
				}
				pd.show();

				new Thread() {
					@Override
					public void run() {
						// 从服务器上下载最新版本
						File newfile = DownLoadUtil.download(Server.HTTP
								+ "/ptm-manage/management/version_manage/phoneDownload",
								file.getAbsolutePath(), pd);

						if (newfile != null) {
							// A package that fails the signature check is deleted; either way the
							// progress dialog is then dismissed.
							if (matchesInstalledSignature(newfile)) {
								Logger.i(TAG, "下载成功,安装应用程序");

								thisFinish();
								// 安装软件
								intstallApk(newfile);
							} else {
								Logger.e(TAG, "安装包签名与当前应用不一致");
								newfile.delete();
							}
						}

						pd.dismiss();
					}

					// Hands the file to the system package installer through ACTION_VIEW with the
					// package-archive MIME type.
					private void intstallApk(File file) {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						intent.addCategory(Intent.CATEGORY_DEFAULT);
						intent.setDataAndType(Uri.fromFile(file),
								"application/vnd.android.package-archive");
						startActivity(intent);
					};
				}.start();
			}

		});
		builder.setNegativeButton("下次", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {

			}
		});
		builder.show();

	}

	/**
	 * Returns true only when the archive parses, carries at least one signature, has this app's
	 * package name, and its signature array equals the installed one element by element. Any
	 * failure returns false.
	 */
	private boolean matchesInstalledSignature(File apk) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(),
				PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null
				|| archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			return Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 获取应用程序版本名称信息
	 * 
	 * @return 当前应用的版本名称
	 */
	public String getVersion() {
		// Returns the installed versionName, or "" if the package lookup fails; `handler` compares
		// it exactly with the server's version string.
		PackageManager pm = getPackageManager();
		String versionName = "";
		try {
			PackageInfo packinfo = pm.getPackageInfo(getPackageName(), 0);
			versionName = packinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return versionName;
	}
	
	/**
	 * GETs the server version. An empty reply posts JSON_NULL; anything else posts JSON_OK with
	 * the body, which `handler` parses for "version".
	 */
	class CheckVersion implements Runnable {
		public void run() {
			String result = NetUtils.get(Server.HTTP + "/ptm-manage/management/version_manage/checkApkVersion", "");
			if (TextUtils.isEmpty(result)) {
				handler.sendEmptyMessage(JSON_NULL);
			} else {
				Message message = Message.obtain();
				message.what = JSON_OK;
				message.obj = result;
				handler.sendMessage(message);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// The login dialog is dismissed here so the closing activity does not leave a showing
		// window behind.
		super.onDestroy();
		if (loginDialog.isShowing()) {
			loginDialog.dismiss();
		}
	}

	/**
	 * Result codes for `handler` from CheckVersion.
	 */
	private static final int JSON_OK = 0;

	private static final int JSON_NULL = -1;
	private LinphonePreferences mPrefs;
	private Handler mHandler;
	private MyApplication mApplication;
	private StructureDao structureDao;
	private RecentDao recentDao;
	private Thread thread;

	/**
	 * Waits for the SIP service by polling LinphoneService.isReady every 30 ms. Then, on
	 * `mHandler`, it removes every stored SIP account, counting down from the highest index so
	 * each index removed is still in range. An interrupted sleep ends the thread with a
	 * RuntimeException.
	 */
	private class ServiceWaitThread extends Thread {
		public void run() {
			while (!LinphoneService.isReady()) {
				try {
					sleep(30);
				} catch (InterruptedException e) {
					throw new RuntimeException(
							"waiting thread sleep() has been interrupted");
				}
			}

			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mPrefs = LinphonePreferences.instance();

					int count = mPrefs.getAccountCount();
					Logger.e(TAG, "sip账号数量清空" + count);
					for (int x = count - 1; x >= 0; x--) {
						// 删除账号
						mPrefs.deleteAccount(x);

					}
					Logger.e(TAG, "发送200了");
				}
			});
			thread = null;
		}
	}

	/**
	 * 启动sip服务
	 */
	private void initSipService() {
		// The handler is created on the calling thread, the UI thread for both callers, so the
		// account cleanup runs there. If the service is already ready, nothing is started and the
		// accounts are not cleared.
		mHandler = new Handler();
		if (!LinphoneService.isReady()) {
			startService(new Intent(Intent.ACTION_MAIN).setClass(this,
					LinphoneService.class));
			thread = new ServiceWaitThread();
			thread.start();
		}

	}
}
