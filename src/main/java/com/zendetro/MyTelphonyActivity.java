/*
 * Drives the SIP phone screen, which has a dialer, a call-log list fetched from a server and a
 * search entry, plus a status bar showing the SIP registration state. onCreate wires the views,
 * starts the call-log download and registers a ContentObserver and a LinphoneCoreListenerBase. The
 * status bar is repainted from the static ContentValues.CURRENT_SIP_STATE whenever the observer
 * fires. Call-state callbacks open the incoming or in-call activities, which report back through
 * onActivityResult. A background thread parses the server's call records and hands them to a
 * main-thread Handler that rebuilds the list adapter.
 */
package com.zendetro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zendetro.adapter.CallSIPLogAdapter;
import com.zendetro.db.dao.LoginDao;
import com.zendetro.db.dao.StructureDao;
import com.zendetro.domain.CallLogBean;
import com.zendetro.ui.AddressAware;
import com.zendetro.ui.AddressText;
import com.zendetro.ui.CallButton;
import com.zendetro.ui.EraseButton;
import com.zendetro.utils.ContentValues;
import com.zendetro.utils.LinphoneDoctor;
import com.zendetro.utils.Logger;
import com.zendetro.utils.NetUtils;
import com.zendetro.utils.Server;
import com.zendetro.utils.SipUtil;
import com.zendetro.utils.URIManager;
import com.zendetro.utils.UserInfo;
import com.zendetro.utils.ViewUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.linphone.core.LinphoneAuthInfo;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCall.State;
import org.linphone.core.LinphoneChatMessage;
import org.linphone.core.LinphoneChatRoom;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCore.RegistrationState;
import org.linphone.core.LinphoneCoreListenerBase;
import org.linphone.core.LinphoneProxyConfig;
import org.linphone.mediastream.Log;

/**
 * The activity is its own click listener for the tab icons, the search field and the status bar,
 * and its own item listener for the call-log list.
 */
public class MyTelphonyActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener {
	private LinphonePreferences mPrefs;
	private final static int SETTINGS_ACTIVITY = 123;
	private TextView exit;
	/**
	 * Registered in onCreate and unregistered in onDestroy, so status-bar updates stop once the
	 * activity is gone.
	 */
	private SipstateObServer sipStateObServer;
	private LinearLayout ll_sip_struct;
	private StructureDao structureDao;
	private ImageView iv_status;
	private TextView tv_status;
	/**
	 * Set by updateAnimationsState; nothing else in this class reads it.
	 */
	private boolean isAnimationDisabled;

	private AddressText mAddress;
	private CallButton mCallButton;
	private EraseButton mEraseButton;
	private TextView logout;
	private String num;
	
	
	private LinearLayout dailLayout;
	private ImageView dail_sync_iv;
	private ImageView dail_no_iv;
	private ImageView dail_search_iv;
	/**
	 * Backs the list adapter and is indexed by onItemClick, so its order must match the rows on
	 * screen.
	 */
	ArrayList<CallLogBean> calllogInfos;
	private LinearLayout dail_log_lv_ll;
	private LinearLayout dail_log_search_ll;
	
	private LinphoneCoreListenerBase mListener;
	
	private CallSIPLogAdapter callSIPLogAdapter;
	/**
	 * The message code for a successful parse; 0 means no data and -1 means a JSON error.
	 */
	public static final int CALLLOG_JSON_OK = 0x10;
	private ListView dail_log_lv;
	private final String TAG = "MyTelphonyActivity";
	private EditText calog_temp_etSearch;
	private AddressAware numpad;
	
	
	/**
	 * Order matters here: the address widget must be attached to the call, erase and numpad views
	 * before use, and initUI must run before initData, because the download result is later bound
	 * to dail_log_lv.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mytelphone_view);
		mPrefs = LinphonePreferences.instance();
		structureDao = new StructureDao(getApplicationContext());
		ll_sip_struct = (LinearLayout)findViewById(R.id.ll_sip_struct);
		iv_status = (ImageView)findViewById(R.id.iv_status);
		tv_status = (TextView)findViewById(R.id.tv_status);
		mEraseButton = (EraseButton) findViewById(R.id.myerase);
		mAddress = (AddressText) findViewById(R.id.myadress);
		numpad = (AddressAware) findViewById(R.id.mydialer);
		exit = (TextView)findViewById(R.id.exit);
		logout = (TextView)this.findViewById(R.id.logout);
		mCallButton =   (CallButton) findViewById(R.id.mycall);
		mCallButton.setAddressWidget(mAddress);
		mEraseButton.setAddressWidget(mAddress);
		numpad.setAddressWidget(mAddress);
		initUI();
		initData();
		
		// Paints the status bar once from the current shared state, because the observer only
		// fires on later changes.
		iv_status.setImageResource(getStatusIconResource(ContentValues.CURRENT_SIP_STATE, true));
		tv_status.setText(getStatusIconText(ContentValues.CURRENT_SIP_STATE));
		// The Handler is created on the main thread, so observer callbacks arrive there and may
		// touch the views directly.
		sipStateObServer = new SipstateObServer(new Handler());
		getContentResolver().registerContentObserver(URIManager.SIP_STATE, false, sipStateObServer);
		ll_sip_struct.setOnClickListener(this);
		
		
		exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				exit();
			}
		});
		logout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Accounts are deleted from the last index down to 0; with a count of 3 that is 2,
				// 1, 0. Login then restarts in MyTelphonyLoginActivity.
				int count = mPrefs.getAccountCount();
				// 清除缓存
				for (int x = count - 1; x >= 0; x--) {
					mPrefs.deleteAccount(x);
				}
				
				finish();
				
				// 重新登录
				Intent login = new Intent(MyTelphonyActivity.this,MyTelphonyLoginActivity.class);
				startActivity(login);
			}
		});
		
		
		
		// This listener reacts to registration and call-state events from the LinphoneCore while
		// the activity is alive. onDestroy removes it again.
		mListener = new LinphoneCoreListenerBase() {

			@Override
			public void messageReceived(LinphoneCore lc, LinphoneChatRoom cr,
					LinphoneChatMessage message) {
				Logger.e(TAG, "messageReceived");
			}

			@Override
			public void registrationState(LinphoneCore lc,
					LinphoneProxyConfig proxy, RegistrationState state,
					String smessage) {
				// When a registration is cleared, the auth info matching the proxy's identity,
				// realm and domain is removed, so it is not reused.
				if (state.equals(RegistrationState.RegistrationCleared)) {
					if (lc != null) {
						LinphoneAuthInfo authInfo = lc.findAuthInfo(
								proxy.getIdentity(), proxy.getRealm(),
								proxy.getDomain());
						if (authInfo != null)
							lc.removeAuthInfo(authInfo);
					}
				}
			}
			
			@Override
			public void callState(LinphoneCore lc, LinphoneCall call,
					State state, String message) {
				// An incoming call opens MyIncomingCallActivity. An outgoing call opens the video
				// or the audio in-call screen, depending on whether the call's current params have
				// video enabled.
				if (state == State.IncomingReceived) {
					startActivity(new Intent(MyTelphonyActivity.this,
							MyIncomingCallActivity.class));
				}else if (state == State.OutgoingInit) {
					if (call.getCurrentParamsCopy().getVideoEnabled()) {
						startVideoActivity(call);
					} else {
						startIncallActivity(call);
					}
				}else if (state == State.CallEnd || state == State.Error|| state == State.CallReleased) {
					// The end reason is matched against exact message texts to pick a localized
					// toast. Any other message is shown raw only for State.Error, and a null
					// message shows nothing.
					if (message != null&& message.equals("Call declined.")) {
						displayCustomToast(getString(R.string.error_call_declined), Toast.LENGTH_LONG);
					} else if (message != null&& message.equals("Not Found")) {
						displayCustomToast(getString(R.string.error_user_not_found), Toast.LENGTH_LONG);
					} else if (message != null&& message.equals("Unsupported media type")) {
						displayCustomToast(getString(R.string.error_incompatible_media), Toast.LENGTH_LONG);
					} else if (message != null && state == State.Error) {
						displayCustomToast(getString(R.string.error_unknown)+ " - " + message, Toast.LENGTH_LONG);
					}
					// Runs after every end, error or release, so a second call that is still
					// active gets its screen back.
					resetClassicMenuLayoutAndGoBackToCallIfStillRunning();
				}
			}
		};
		// The LinphoneCore may be null if the manager is destroyed. In that case no listener is
		// added and the service is started instead, further below.
		LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
		if (lc != null) {
			lc.addListener(mListener);
            // Replays the default proxy's current state through the listener, so a proxy that is
            // already cleared also has its auth info removed now.
            LinphoneProxyConfig lpc = lc.getDefaultProxyConfig();
            if(lpc!= null){
            mListener.registrationState(lc, lpc, lpc.getState(), null);}
		}
		// Converts the Surface constant into degrees; for example, ROTATION_90 becomes 90.
		int rotation = getWindowManager().getDefaultDisplay().getRotation();
		switch (rotation) {
		case Surface.ROTATION_0: rotation = 0; break;
		case Surface.ROTATION_90: rotation = 90; break;
		case Surface.ROTATION_180: rotation = 180; break;
		case Surface.ROTATION_270: rotation = 270; break;
		}
		if (lc != null) {
			lc.setDeviceRotation(rotation);
		} else {
			// sip已退出：重新启动sip服务，点状态栏即可重新注册
			startService(new Intent(Intent.ACTION_MAIN).setClass(this, LinphoneService.class));
		}
		// Seeding the last known angle lets the orientation listener skip its first reading when
		// it matches the display rotation.
		mAlwaysChangingPhoneAngle = rotation;
		updateAnimationsState();
		findViewById(R.id.dail_iv_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	/**
	 * The three top icons switch between the call-log list, the dialer and the search panel. The
	 * middle (dialer) icon starts out drawn as selected.
	 */
	private void initUI() {
		dail_sync_iv = (ImageView) findViewById(R.id.dail_sync_iv);
		dail_no_iv = (ImageView) findViewById(R.id.dail_no_iv);
		dail_search_iv = (ImageView) findViewById(R.id.dail_search_iv);
		
		dailLayout = (LinearLayout) findViewById(R.id.dail_main);

		dail_log_lv_ll = (LinearLayout) findViewById(R.id.dail_log_lv_ll);
		dail_log_search_ll = (LinearLayout) findViewById(R.id.dail_log_search_ll);
		
		dail_log_lv =  (ListView) findViewById(R.id.dail_calllog_lv);
		calog_temp_etSearch = (EditText) findViewById(R.id.callog_temp_etSearch);
		// With TYPE_NULL the field does not edit text; a tap reaches onClick, which opens
		// SearchSIPLocal.
		calog_temp_etSearch.setInputType(InputType.TYPE_NULL);
		calog_temp_etSearch.setOnClickListener(this);
		dail_sync_iv.setOnClickListener(this);
		dail_no_iv.setOnClickListener(this);
		dail_search_iv.setOnClickListener(this);
		
		dail_sync_iv.setBackgroundResource(R.drawable.mine_sip_topicon_leftdefult_xhdpi);
		dail_no_iv.setBackgroundResource(R.drawable.mine_sip_topicon_middleselected_xhdpi);
		dail_search_iv.setBackgroundResource(R.drawable.mine_sip_topicon_rightdefult_xhdpi);
		
	
		dail_log_lv.setOnItemClickListener(this);
		
	}

	
	
	/**
	 * The empty adapter made here is replaced when the download result arrives in handler.
	 */
	private void initData() {
		calllogInfos = new ArrayList<CallLogBean>();
		callSIPLogAdapter = new CallSIPLogAdapter();
		getcalllog();
	}
	/**
	 * Created when the activity is constructed, so handleMessage runs on the main thread. The
	 * download thread posts results here, and this is where the list is updated.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case CALLLOG_JSON_OK:
				/**
				 *  每次发送都是所有的去数据，来了更新adapter
				 */
				@SuppressWarnings("unchecked")
				ArrayList<CallLogBean> calllist = 
				(ArrayList<CallLogBean>) msg.obj;
				// Appends to calllogInfos, then builds a new adapter over the whole list and sets
				// it on the ListView.
				calllogInfos.addAll(calllist);
				callSIPLogAdapter = new CallSIPLogAdapter(
						MyTelphonyActivity.this, calllogInfos);
				dail_log_lv.setAdapter(callSIPLogAdapter);
				callSIPLogAdapter.notifyDataSetChanged();
				break;
			case -1:
				ViewUtils.showToast(MyTelphonyActivity.this, "JSON解析异常,请联系管理员");
				break;
			case 0:
				ViewUtils.showToast(MyTelphonyActivity.this, "没有获取到数据");
				break;

			default:
				break;
			}
		};
	};
	
	
	/**
	 * Reports whether onResume has run and onDestroy has not yet cleared the static reference.
	 */
	public static boolean isInstanciated() {
		return instance != null;
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Each resume makes this activity the one returned by instance().
		instance = this;
		
	}
	private static MyTelphonyActivity instance;

	/**
	 * Throws instead of returning null when no instance is set, so callers must check
	 * isInstanciated first.
	 */
	public static final MyTelphonyActivity instance() {
		if (instance != null) {
			return instance;
		}
		throw new RuntimeException("LinphoneActivity not instantiated yet");
	}
	/**
	 * Animations are off if the resource flag disables them or the preferences turn them off.
	 */
	private void updateAnimationsState() {
		isAnimationDisabled = getResources().getBoolean(R.bool.disable_animations) || !LinphonePreferences.instance().areAnimationsEnabled();
	}
	public void displayCustomToast(String message, int duration) {
		Toast.makeText(this, message ,duration).show();
	}
	private OrientationEventListener mOrientationHelper;
	/**
	 * The last angle, in degrees, that the orientation listener has acted on; -1 until onCreate
	 * sets it.
	 */
	private int mAlwaysChangingPhoneAngle = -1;
	/**
	 * Synchronized so two calls cannot create two listeners. The listener is created once and
	 * re-enabled on each later call.
	 */
	private synchronized void startOrientationSensor() {
		if (mOrientationHelper == null) {
			mOrientationHelper = new LocalOrientationEventListener(this);
		}
        mOrientationHelper.enable();
	}

	/**
	 * Uses request code 19, equal to CALL_ACTIVITY, so the call screen's result reaches that
	 * branch of onActivityResult.
	 */
	public void startVideoActivity(LinphoneCall currentCall) {
		Intent intent = new Intent(this, MyInCallActivity.class);
		intent.putExtra("VideoEnabled", true);
		startOrientationSensor();
		startActivityForResult(intent, 19);
	}

	public void startIncallActivity(LinphoneCall currentCall) {
		Intent intent = new Intent(this, MyInCallActivity.class);
		intent.putExtra("VideoEnabled", false);
		// The number currently typed in the address field is passed along as the "num" extra.
		num = mAddress.getText().toString();
		intent.putExtra("num",num);
		startOrientationSensor();
		startActivityForResult(intent, 19);
	}
	private static final int CALL_ACTIVITY = 19;
	/**
	 * Only RESULT_FIRST_USER results are handled here. Settings results may request exit through
	 * the "Exit" extra, and any other result goes to the superclass.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_FIRST_USER && requestCode == SETTINGS_ACTIVITY) {
			if (data.getExtras().getBoolean("Exit", false)){
				exit();
			}
			else {
				FragmentsAvailable newFragmentToDisplay = (FragmentsAvailable)data.getExtras().getSerializable("FragmentToDisplay");
			}
		}else if (resultCode == Activity.RESULT_FIRST_USER && requestCode == CALL_ACTIVITY) {
			// Marks this activity's own intent with where the user came from.
			getIntent().putExtra("PreviousActivity", CALL_ACTIVITY);
			boolean transfer = false;
			if (data != null) {
				transfer = data.getBooleanExtra("Transfer", false);
				
			}
			if (LinphoneManager.getLc().getCallsNb() <= 0) {
				resetClassicMenuLayoutAndGoBackToCallIfStillRunning();
			}
		}else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	/**
	 * Does nothing unless LinphoneManager exists and there is at least one call. It then reopens
	 * the screen that fits the first call: incoming, video or audio.
	 */
	public void resetClassicMenuLayoutAndGoBackToCallIfStillRunning() {
		if (!LinphoneManager.isInstanciated()) {
			return;
		}
		if (LinphoneManager.getLc().getCallsNb() > 0) {
			LinphoneCall call = LinphoneManager.getLc().getCalls()[0];
			if (call.getState() == State.IncomingReceived) {
				startActivity(new Intent(this, MyIncomingCallActivity.class));
			} else {
				if (call.getCurrentParamsCopy().getVideoEnabled()) {
					Logger.e(TAG, "我执行了几次02");
					startVideoActivity(call);
				} else {
					Logger.e(TAG, "我执行了几次03");
					startIncallActivity(call);
				}
			}
		}
	}
	/**
	 * Also sets the status text colour as a side effect: color_5 for connected, color_6 for in
	 * progress and color_7 otherwise. If the manager is destroyed, the null LinphoneCore throws,
	 * and the catch falls back to "not connected".
	 */
	private String getStatusIconText(RegistrationState state) {
		String str = "";
		try {
			
			// RegistrationOk counts as connected only if the default proxy also reports itself
			// registered.
			if (state == RegistrationState.RegistrationOk  && LinphoneManager.getLcIfManagerNotDestroyedOrNull().getDefaultProxyConfig().isRegistered()) {
				tv_status.setTextColor(getResources().getColor(R.color.color_5));
				str = getString(R.string.status_connected);
			} else if (state == RegistrationState.RegistrationProgress) {
				tv_status.setTextColor(getResources().getColor(R.color.color_6));
				str = getString(R.string.status_in_progress);
			} else if (state == RegistrationState.RegistrationFailed) {
				tv_status.setTextColor(getResources().getColor(R.color.color_7));
				str = getString(R.string.status_error);
			}else {
				tv_status.setTextColor(getResources().getColor(R.color.color_7));
				str = getString(R.string.status_not_connected);
			}
		} catch (Exception e) {
			e.printStackTrace();
			tv_status.setTextColor(getResources().getColor(R.color.color_7));
			str = getString(R.string.status_not_connected);
		}
		
		
		return str;
	}
	/**
	 * Starts from the register02 icon, which is also used for in progress, so cleared or unknown
	 * states show that icon too.
	 */
	private int getStatusIconResource(RegistrationState state, boolean defaultAccountConnected) {
		int statusIconResource = R.drawable.mine_mysip_register02_xhdpi;
		try {
			LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
			// With the flag true, this reduces to whether a default proxy exists and is
			// registered; with the flag false it is always true. Example: flag true with no
			// default proxy gives false, so a RegistrationOk state keeps the fallback icon.
			defaultAccountConnected =
			   (defaultAccountConnected && lc != null && lc.getDefaultProxyConfig() != null && lc.getDefaultProxyConfig().isRegistered()) || !defaultAccountConnected;
			if (state == RegistrationState.RegistrationOk && defaultAccountConnected) {
				statusIconResource = R.drawable.mine_mysip_register01_xhdpi;
			}
			else if (state == RegistrationState.RegistrationProgress) {
				statusIconResource = R.drawable.mine_mysip_register02_xhdpi;
			}
			else if (state == RegistrationState.RegistrationFailed) {
				statusIconResource = R.drawable.mine_mysip_register03_xhdpi;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return statusIconResource;
	}
	/**
	 * Finishes this screen and also stops LinphoneService.
	 */
	public void exit() {
		finish();
		stopService(new Intent(Intent.ACTION_MAIN).setClass(this, LinphoneService.class));
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering first stops observer callbacks from reaching views that are being torn
		// down.
		getContentResolver().unregisterContentObserver(sipStateObServer);
		if (mOrientationHelper != null) {
			mOrientationHelper.disable();
			mOrientationHelper = null;
		}
		
		LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
		if (lc != null)
			lc.removeListener(mListener);
		// The static reference is cleared only if it still points here, so a newer resumed
		// instance keeps its entry.
		if (instance == this) {
			instance = null;
		}
	}
	@Override
	public void onClick(View v) {
		// For each tab icon, exactly one of the log list, dialer and search panels is made
		// visible, and only that icon is drawn as selected.
		switch (v.getId()) {
		case R.id.callog_temp_etSearch:
			startActivity(new Intent(MyTelphonyActivity.this, SearchSIPLocal.class));
			overridePendingTransition(R.anim.activity_anim_in,R.anim.activity_anim_out);
			break;
		case R.id.dail_sync_iv:
			dail_log_lv_ll.setVisibility(View.VISIBLE);
			dailLayout.setVisibility(View.GONE);
			dail_log_search_ll.setVisibility(View.GONE);
			
			dail_sync_iv.setBackgroundResource(R.drawable.mine_sip_topicon_leftselected_xhdpi);
			dail_no_iv.setBackgroundResource(R.drawable.mine_sip_topicon_middledefult_xhdpi);
			dail_search_iv.setBackgroundResource(R.drawable.mine_sip_topicon_rightdefult_xhdpi);
			
			break;
		
		case R.id.dail_no_iv:
			dail_log_lv_ll.setVisibility(View.GONE);
			dailLayout.setVisibility(View.VISIBLE);
			dail_log_search_ll.setVisibility(View.GONE);
			
			dail_sync_iv.setBackgroundResource(R.drawable.mine_sip_topicon_leftdefult_xhdpi);
			dail_no_iv.setBackgroundResource(R.drawable.mine_sip_topicon_middleselected_xhdpi);
			dail_search_iv.setBackgroundResource(R.drawable.mine_sip_topicon_rightdefult_xhdpi);
	
			break;
			
		case R.id.dail_search_iv:
			dail_log_lv_ll.setVisibility(View.GONE);
			dailLayout.setVisibility(View.GONE);
			dail_log_search_ll.setVisibility(View.VISIBLE);
			
			dail_sync_iv.setBackgroundResource(R.drawable.mine_sip_topicon_leftdefult_xhdpi);
			dail_no_iv.setBackgroundResource(R.drawable.mine_sip_topicon_middledefult_xhdpi);
			dail_search_iv.setBackgroundResource(R.drawable.mine_sip_topicon_rightselected_xhdpi);
			break;
			
		case R.id.ll_sip_struct:
			// Tapping the status bar registers the SIP account again from the stored settings.
			LinphoneDoctor.repairSIP(this);
			break;

		default:
			break;
		}
		
	}
	/**
	 * 获取 通话记录
	 */
	private void getcalllog() {
		// findUserId is called only when UserInfo.userId is empty, before the thread copies userId
		// into the request.
		if (TextUtils.isEmpty(UserInfo.userId)) {
			LoginDao loginDao = new LoginDao(MyTelphonyActivity.this);
			loginDao.findUserId();
		}
		// Network work runs off the main thread. Every outcome goes back through handler: 0 for an
		// empty reply or no records, -1 for a JSON error, and CALLLOG_JSON_OK with the list.
		new Thread(){
			@Override
			public void run() {
				String req = "";
				String flag = "";
				// The request is a single-quoted JSON-like text holding userId; the other fields
				// are left empty.
				req += "{'userId':'" + UserInfo.userId + "',";
				req += "'targetId':'',";
				req += "'stamp':'',";
				req += "'type':'',";
				req += "'stype':'',";
				req += "'flag':'" + flag + "'}";
				String res = "";
				try {
					// URL-encodes the request text and sends it as the value of the "result" query
					// parameter.
					res = URLEncoder.encode(req, "UTF-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				String result = NetUtils.get(Server.HTTP + "/ptm-manage/management/emp_personal/download_for_client?", "result=" + res);
				// TextUtils.isEmpty covers both a null and an empty reply.
				if (TextUtils.isEmpty(result)) {
					Logger.e(TAG, "请求通话记录返回为空");
					handler.sendEmptyMessage(0);
				} else {
					Logger.e(TAG, "请求通话记录返回" + result);
					try {
						JSONObject json = new JSONObject(result);
						JSONArray array = json.getJSONArray("records");
						int length = array.length();
						// A zero-length "records" array is reported like an empty reply.
						if (length > 0) {
							Logger.e(TAG, "请求通话记录返回条数" + length);
							CallLogBean cal = null;
							String phoneNumber = "";
							String date = "";
							String name = "";
							ArrayList<CallLogBean> callloglist = new ArrayList<CallLogBean>();
							for (int i = 0; i < length; i++) {
								JSONObject arr = array.getJSONObject(i);
								cal = new CallLogBean();
								name = arr.getString("name");
								String[] s = name.split(",");
								// Only the part before the first comma is used as the name, and
								// the text "null" is blanked; for example, "null,x" becomes "".
								if (s[0]==null || s[0].equals("") || s[0].equals("null")) {
									s[0] = "";
								}
								cal.setName(s[0]);
								//文件的大小
								cal.setRecsize(arr.getString("recsize"));
								Log.i(TAG, "获取到的文件的 大小是：--》"+arr.getString("recsize"));
								cal.setBillsec(arr.getInt("billsec"));
								date = arr.getString("calldate");
								cal.setDate(date);
								phoneNumber = arr.getString("call_phone");
								cal.setPhoneNumber(phoneNumber);
								cal.setMark(arr.getString("id"));
								// When call_owner_type is 0, the record gets rank 1 and its id
								// from call_user_id. Otherwise it gets rank 0 and the first
								// comma-separated part of call_owner_id.
								if (arr.getInt("call_owner_type") == 0) {
									cal.setRank(1);
									cal.setId(arr.getInt("call_user_id") + "");
								} else {
									cal.setRank(0);
									cal.setId(arr.getString("call_owner_id").split(",")[0]);
								}
								
								
								//应答与未应答 
								/**
								 * ANSWERED  已接通
								 * NO ANSWER
								 */
								if (arr.getString("call_type").equals("I")) {
									// Incoming ("I") calls get type 1 when answered and 3
									// otherwise, and outgoing ("O") calls get type 2. Any other
									// call_type leaves the type unset.
									if (arr.getString("disposition").equals("ANSWERED")) {
										cal.setType(1);
									} else {
										cal.setType(3);
									}
								} else if (arr.getString("call_type").equals("O")) {
									cal.setType(2);
								}
								// Records are kept only when data_src is 1 (isMobile 0) or 2
								// (isMobile 1); other values are dropped. If all are dropped, an
								// empty list is still sent with CALLLOG_JSON_OK.
								if (arr.getInt("data_src") == 1) {
									cal.setIsMobile(0);
									
									callloglist.add(cal);
								} else if (arr.getInt("data_src") == 2) {
									cal.setIsMobile(1);
									
									callloglist.add(cal);
								}
								
							}
							Message msg = Message.obtain();
							msg.what = CALLLOG_JSON_OK;
							msg.obj = callloglist;
							handler.sendMessage(msg);
							
						} else {
							handler.sendEmptyMessage(0);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// Any missing key or wrong type in a record aborts the whole batch, and
						// nothing is shown but the error toast.
						handler.sendEmptyMessage(-1);
					}

				}
			}
		}.start();
	}
	/**
	 * Dials the number of the tapped row. An AddressText is built just to carry the number into
	 * LinphoneManager's call methods.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		CallLogBean callLogBean = calllogInfos.get(position);
		Logger.i(TAG, "00000"+callLogBean.toString());
		String phoneNumber = callLogBean.getPhoneNumber();
		if (!TextUtils.isEmpty(phoneNumber)) {
			AddressText addressText = new AddressText(getApplicationContext());
			addressText.setText(phoneNumber);
			Logger.i(TAG, "拨打的号码是：SIP账号是"+phoneNumber);
			// SipUtil.isExists decides which of the two LinphoneManager outgoing-call methods is
			// used.
			boolean flag = SipUtil.isExists(phoneNumber+"");
			Logger.i(TAG, "得到的 flag 是："+flag);
			if (flag) {
				LinphoneManager.getInstance().newOutgoingCall(addressText);
			}else {
				LinphoneManager.getInstance().newOutgoingCallAddHead(addressText);
			}
		}else {
			// Reached when the record's phone number is empty.
			ViewUtils.showToast(MyTelphonyActivity.this, "此人SIP账号不存在或不正确");
		}
	}
	
	
	
	
	
	/**
	 * Turns sensor angles into device rotation for the LinphoneCore and refreshes a video call
	 * when the rotation bucket changes.
	 */
	private class LocalOrientationEventListener extends OrientationEventListener {
		public LocalOrientationEventListener(Context context) {
			super(context);
		}

		@Override
		public void onOrientationChanged(int o) {
			// -1 means the device is lying flat, so no orientation can be derived.
			if (o == -1){
				return;
			}

			// Angles fall into 90-degree buckets: below 45 or above 315 gives 0, below 135 gives
			// 90, below 225 gives 180, and the rest give 270.
			int degrees = 270;
			if (o < 45 || o > 315)
				degrees = 0;
			else if (o < 135)
				degrees = 90;
			else if (o < 225)
				degrees = 180;

			// Repeated readings in the same bucket are ignored, so the LinphoneCore is updated
			// only when the bucket changes.
			if (mAlwaysChangingPhoneAngle == degrees) {
				return;
			}
			mAlwaysChangingPhoneAngle = degrees;

			Log.d("Phone orientation changed to ", degrees);
			// The rotation sent is the inverse of the phone angle: 90 gives 270, 270 gives 90, and
			// 0 and 180 stay the same.
			int rotation = (360 - degrees) % 360;
			LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
			if (lc != null){
				lc.setDeviceRotation(rotation);
				LinphoneCall currentCall = lc.getCurrentCall();
				// updateCall is triggered only for a current call with the camera on and video
				// enabled.
				if (currentCall != null && currentCall.cameraEnabled() && currentCall.getCurrentParamsCopy().getVideoEnabled()) {
					lc.updateCall(currentCall, null);
				}
			}
		}
	}
	/**
	 * Repaints the status icon and text from ContentValues.CURRENT_SIP_STATE whenever
	 * URIManager.SIP_STATE is notified; the notification itself carries no state.
	 */
	private class SipstateObServer extends ContentObserver{
		public SipstateObServer(
				Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange, Uri uri) {
			super.onChange(selfChange);
			iv_status.setImageResource(getStatusIconResource(ContentValues.CURRENT_SIP_STATE, true));
			tv_status.setText(getStatusIconText(ContentValues.CURRENT_SIP_STATE));
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			iv_status.setImageResource(getStatusIconResource(ContentValues.CURRENT_SIP_STATE, true));
			tv_status.setText(getStatusIconText(ContentValues.CURRENT_SIP_STATE));
		}
		
		
	}

	
}
