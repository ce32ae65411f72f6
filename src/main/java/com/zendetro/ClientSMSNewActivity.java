/*
 * Shows one client's conversation screen with an SMS tab and a call-log tab, switched by a
 * RadioGroup; the chat tab is hidden. The SMS tab fills querySMS from ClientSMSDao and displays it
 * through StructureSMSListAdapter. Each message is sent either through the SIM with SmsManager or
 * as an internal push request through PtmPushManager, then stored, added to the recent list and
 * appended on screen. Pull-to-refresh compares the old-time and new-time kept by SMSRecordDao to
 * choose between a local range query and a server sync; the sync answer arrives as a type 13
 * intent in onNewIntent, and an 8-second timer ends the refresh if none comes. The call-log tab
 * loads rows from PerCalllogDao and pages more over HTTP on a background thread, posting results
 * to calllogHandler.
 */
package com.zendetro;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zendetro.adapter.CallLogAdapter;
import com.zendetro.adapter.CallLogAdapter.ShowCaidanCallback;
import com.zendetro.adapter.CallLogHandleAdapter;
import com.zendetro.adapter.StructureSMSListAdapter;
import com.zendetro.app.MyApplication;
import com.zendetro.db.dao.ClientDao;
import com.zendetro.db.dao.ClientSMSDao;
import com.zendetro.db.dao.LoginDao;
import com.zendetro.db.dao.PerCalllogDao;
import com.zendetro.db.dao.PrivateClientDao;
import com.zendetro.db.dao.RecentDao;
import com.zendetro.db.dao.SMSRecordDao;
import com.zendetro.domain.CallLogBean;
import com.zendetro.domain.Recent;
import com.zendetro.domain.SMSBean;
import com.zendetro.domain.SMSRecordBean;
import com.zendetro.domain.TreeNode;
import com.zendetro.factory.CallLogFactory;
import com.zendetro.packet.controller.PtmConnectorManager;
import com.zendetro.packet.controller.PtmPushManager;
import com.zendetro.packet.utils.PacketUtils;
import com.zendetro.packet.utils.PacketWindows;
import com.zendetro.packet.utils.TimeUtils;
import com.zendetro.receiver.SMSReceiptReceiver;
import com.zendetro.ui.AddressText;
import com.zendetro.ui.MyCallButton;
import com.zendetro.ui.MyCallLogListView;
import com.zendetro.ui.MyCallLogListView.MyPullUpListViewCallBack;
import com.zendetro.ui.MyListView;
import com.zendetro.utils.CommonUtils;
import com.zendetro.utils.ContentValues;
import com.zendetro.utils.DensityUtil;
import com.zendetro.utils.Logger;
import com.zendetro.utils.NetUtils;
import com.zendetro.utils.Server;
import com.zendetro.utils.URIManager;
import com.zendetro.utils.UserInfo;
import com.zendetro.utils.ViewUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

/**
 * Also acts as the click listener for the back, info and call icons; onTouch does nothing but
 * return false.
 */
public class ClientSMSNewActivity extends BaseActivity implements OnClickListener,OnTouchListener {
	private String TAG;
	private RadioGroup mRadioGroup;
	private RadioButton mRadioButton;
	private RelativeLayout ll_message1;
	private RelativeLayout ll_message2;
	private RelativeLayout ll_message3;
	/**
	 * The client's two numbers. If either is empty, initSmsView reloads the node from a DAO and
	 * reads them again.
	 */
	private String sms_mobile, sms_mobile2;
	private SMSRecordDao mSmsRecordDao;
	// 通话记录
	private ArrayList<CallLogBean> calllogInfos;
	/**
	 * Starts with the rows PerCalllogDao returns for the node. Element 0 is sent as the stamp of
	 * an 'after' request and the last element as the stamp of a 'before' request.
	 */
	private CallLogAdapter callLogAdapter;
	private PerCalllogDao calllogDao;
	// 当前客户
	private TreeNode node;
	private AlertDialog alertDialog;
	private PrivateClientDao pCDao;
	private RelativeLayout rl_sms_bottom;
	private MyObServer mObServer;
	private ImageView iv_back, iv_info;
	private LinearLayout ll_sms_select;
	private ImageView sms_send_phone, sms_select_phone;
	private Button sms_bn_send;
	private EditText sms_et_chat;
	/**
	 * Static, so every instance of this activity shares one AddressText, and each onCreate
	 * overwrites its text with the client's first mobile.
	 */
	private static AddressText addressText;
	private TextView tv_chat_title, tv_msg;
	/**
	 * Action carried by the PendingIntent of a SIM send, and the only action the receiver
	 * registered in initSmsView listens for.
	 */
	private final String SMS_RECEIPT_ACTION = "com.wyn.smsreceipt";
	private SMSReceiptReceiver mReceiver;
	/**
	 * Nothing in this class assigns it after this default, so the send button takes the internal
	 * push branch rather than the SIM branch.
	 */
	private boolean isSMSCat = true;
	private StructureSMSListAdapter smsadapter;
	private TelephonyManager localTelephonyManager;
	private ClientSMSDao smsDao;
	private SMSBean bean;
	/**
	 * List that backs smsadapter. Sent and received messages are appended at the end; older
	 * history is inserted at the front by onNewIntent and getSMSByDao.
	 */
	private ArrayList<SMSBean> querySMS;
	private MyListView lv_msg;
	private ImageView call;
	private View lineview;
	private MyApplication mApplication;
	/**
	 * Tracks whether the number selector under the send-phone icon is open. Each icon tap flips
	 * it, and picking a number resets it to false.
	 */
	private boolean sms_show_select = false;
	private RadioGroup sms_select_group;
	private RadioButton sms_select_group1, sms_select_group2;
	private PopupWindow sms_popup;
	private TextView sms_tv_cancel, sms_tv_copy, sms_tv_delete;
	private RelativeLayout rl_main_top;
	private String isclinet;
	private LinearLayout ll_popup_bg;
	/** 发送短信管理 */
	private SmsManager smsManager;
	/**
	 * Number the send button and the system SMS shortcut use. It starts as sms_mobile and is
	 * switched by the two selector buttons.
	 */
	private String targetPhone;
	private RecentDao recentDao;
	private MyCallLogListView lv_temp;
	/**
	 * Fires the timeout message for a server SMS sync. onNewIntent cancels it and sets it to null,
	 * and getNewSMSMessage then builds a new one, because a cancelled Timer refuses new tasks.
	 */
	Timer timer = new Timer();
	// 短信同步超时后结束下拉刷新
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		// The Handler is built while the activity object is constructed on the main thread, so
		// what 1 (posted from the timer thread) can safely end lv_msg's pull-down refresh here.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 消息记录同步超时
			case 1:
				if (lv_msg != null) {
					lv_msg.onRefreshComplete();
				}
				break;
			}
			super.handleMessage(msg);
		}

	};
	private ClientDao publicClientDao;
	/**
	 * The two codes below are the others calllogHandler switches on. getcalllog sends
	 * CALLLOG_JSON_OK with the new rows in msg.obj, and CALLLOG_JSON_OK_NEW with no payload.
	 */
	private final int CALLLOG_JSON_OK = 10;
	private final int CALLLOG_JSON_OVER = 11;
	private final int CALLLOG_JSON_OK_NEW = 12;
	/**
	 * Every message first ends lv_temp's refresh. What 0, sent for an empty or zero-row reply,
	 * falls to default, so that case only stops the spinner.
	 */
	private Handler calllogHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (lv_temp != null) {
				lv_temp.onRefreshComplete();
			}
			switch (msg.what) {
			case -1:
				ViewUtils.showToast(ClientSMSNewActivity.this, "JSON解析异常,请联系管理员");
				break;
			case CALLLOG_JSON_OK:
				// Older page: the parsed rows are appended after the rows already shown.
				ArrayList<CallLogBean> calllist = (ArrayList<CallLogBean>) msg.obj;
				calllogInfos.addAll(calllist);
				callLogAdapter.notifyDataSetChanged();

				break;
			case CALLLOG_JSON_OVER:
				lv_temp.setend();
				break;

			case CALLLOG_JSON_OK_NEW:
				// Newer rows were already written by calllogDao.insert on the worker thread. The
				// whole list is re-read from the database instead of merging msg.obj, and
				// calllogInfos is replaced by the new list.
				calllogInfos = calllogDao.findCallogByid(node.getId(), "0");
				callLogAdapter.refreshAdapter(calllogInfos);
				lv_temp.setAdapter(callLogAdapter);
				break;

			default:
				break;
			}

		}
	};

	/**
	 * The order of the steps matters. The node extra must be read before initSmsView and
	 * initCallLogView, which both use it. initSmsView may replace node with a DAO copy, so the
	 * title set afterwards uses that copy.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_msg_view_new);
		publicClientDao = new ClientDao(this);
		recentDao = new RecentDao(this);
		pCDao = new PrivateClientDao(this);
		Logger.e(TAG, "跳转到短信界面");
		// 获取 客户详细类
		node = (TreeNode) getIntent().getSerializableExtra("node");
		// "flag" equal to "sms" selects the SMS tab at the end of onCreate. isClient
		// ("privateclient" or "publicclient") picks the DAO that initSmsView reloads the node
		// from.
		String isSms = getIntent().getStringExtra("flag");
		isclinet = getIntent().getStringExtra("isClient");
		mRadioGroup = (RadioGroup) findViewById(R.id.group);
		mRadioGroup.setOnCheckedChangeListener(new MyOnCheckedChangeListener());
		ll_message1 = (RelativeLayout) findViewById(R.id.rl_chat_bottom);
		ll_message2 = (RelativeLayout) findViewById(R.id.rl_sms_bottom);
		ll_message3 = (RelativeLayout) findViewById(R.id.container);
		initSmsView();
		initCallLogView();
		tv_chat_title = (TextView) findViewById(R.id.tv_chat_title);
		iv_info = (ImageView) findViewById(R.id.iv_info);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		call = (ImageView) findViewById(R.id.call);

		Logger.e(TAG, "短信界面查看姓名" + node.getName() + ";查看的姓名ID是：" + node.getId());
		mApplication = (MyApplication) getApplication();
		addressText = new AddressText(this);
		addressText.setText(node.getMobile());
		call.setOnClickListener(this);
		// The title is the name alone when the first mobile is empty, otherwise "name(mobile)".
		if (TextUtils.isEmpty(node.getMobile())) {
			tv_chat_title.setText(node.getName());
		} else {
			tv_chat_title.setText(node.getName() + "(" + node.getMobile() + ")");
		}
		iv_info.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		// 隐藏聊天页签
		mRadioButton = (RadioButton) findViewById(R.id.one);
		mRadioButton.setVisibility(View.GONE);
		ll_message1.setVisibility(View.GONE);
		// Only the exact flag "sms" checks tab two. Any other value, or none, leaves the
		// RadioGroup as the layout sets it.
		if (isSms != null) {
			if (isSms.equals("sms")) {
				mRadioGroup.check(R.id.two);
			}
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		setIntent(intent);
		int type = getIntent().getIntExtra("type", -1);
		// node's id must parse as an int, or Integer.parseInt throws a NumberFormatException here
		// and in onStart.
		PacketWindows.CURRENT_ID = Integer.parseInt(node.getId());
		Logger.i(TAG, "客户下拉短信 回来了，当前页面ID 是：" + PacketWindows.CURRENT_ID);
		switch (type) {
		// 消息记录
		case 13:
			// Type 13 is the reply to getNewSMSMessage. Cancelling the timer keeps its 8-second
			// timeout from ending a later refresh.
			Logger.i(TAG, "这是 case 13  回来了么...");
			if (timer != null) {
				timer.cancel();
			}
			timer = null;
			if (lv_msg != null) {
				lv_msg.onRefreshComplete();
			}
			List<SMSBean> listSMS = null;
			// lengthSMS is how many synced rows to read back. At 0 nothing is queried and only the
			// refresh ends.
			int lengthSMS = getIntent().getIntExtra("lengthSMS", 0);
			Logger.i(TAG, "短信长度是：" + lengthSMS);
			if (lengthSMS > 0) {
				String t1 = getIntent().getStringExtra("MinTime");
				String t2 = getIntent().getStringExtra("MaxTime");
				Logger.i(TAG, "网络时间是：" + "t1::" + t1 + ";本地时间t2::" + t2);
				// Reads up to lengthSMS rows for this node from the local database, between
				// MinTime and MaxTime.
				listSMS = smsDao.queryMessageByTime(t1, t2, node, lengthSMS);

			}
			if (listSMS != null && listSMS.size() != 0) {
				Logger.e(TAG, "同步记录返回下拉数据" + listSMS.size());
				// Reversed and then placed at index 0 of querySMS, the same reversal initSmsView
				// applies to its own query. The existing rows move down behind them.
				Collections.reverse(listSMS);
				querySMS.addAll(0, listSMS);
				// A new adapter is built over the grown list. setSelection(listSMS.size() - 1)
				// then scrolls to the last inserted row; for example, 5 inserted rows select row
				// 4.
				smsadapter = new StructureSMSListAdapter(ClientSMSNewActivity.this, querySMS, lv_msg, node);
				lv_msg.setAdapter(smsadapter);
				lv_msg.setSelection(listSMS.size() - 1);
				smsadapter.notifyDataSetChanged();
				SMSRecordBean bean = new SMSRecordBean();
				bean.setMyid(UserInfo.userId);
				bean.setYourid(node.getId());
				// The date of the first row after the reversal becomes the old-time, the bound
				// that the next pull-down compares with the new-time.
				bean.setOldtime(listSMS.get(0).getDate());
				Logger.i(TAG, "本地时间 setNewtime:" + listSMS.get(listSMS.size() - 1).getDate() + "；；网络时间："
						+ listSMS.get(0).getDate());
				mSmsRecordDao.updateOldTimeFlag(bean);
			}
			Logger.i(TAG, "下拉短信息走了case 13 这个判断");
			break;
		default:
			break;
		}
	}

	/** 初始化短信界面 */
	@SuppressWarnings("deprecation")
	private void initSmsView() {
		// Wires the whole SMS tab: the views, the observer and receipt receiver, the DAOs, the
		// initial message list, and the long-press, send, number-select and pull-down handlers.
		// Everything here reads node, so onCreate must set it first.
		Logger.e(TAG, "node" + node.getId());
		sms_select_phone = (ImageView) findViewById(R.id.sms_select_phone);
		sms_select_group = (RadioGroup) findViewById(R.id.sms_select_group);
		sms_select_group1 = (RadioButton) findViewById(R.id.sms_select_group1);
		sms_select_group2 = (RadioButton) findViewById(R.id.sms_select_group2);
		rl_sms_bottom = (RelativeLayout) findViewById(R.id.top);
		sms_send_phone = (ImageView) findViewById(R.id.sms_send_phone);
		rl_sms_bottom.setVisibility(View.GONE);
		ll_sms_select = (LinearLayout) findViewById(R.id.sms_selsect);
		ll_sms_select.setVisibility(View.GONE);
		sms_et_chat = (EditText) findViewById(R.id.sms_et_chat);
		lv_msg = (MyListView) findViewById(R.id.lv_msg);
		sms_bn_send = (Button) findViewById(R.id.sms_bn_send);
		lineview = findViewById(R.id.line);
		lineview.setVisibility(View.GONE);
		mObServer = new MyObServer(new Handler());
		// The observer and receiver registered below are both released in onDestroy, so the two
		// steps must stay paired.
		mReceiver = new SMSReceiptReceiver();
		// The second argument is false, so only changes to SMS_URI itself reach MyObServer, not
		// changes to URIs under it.
		getContentResolver().registerContentObserver(URIManager.SMS_URI, false, mObServer);
		// the receipt comes from this app's own PendingIntent
		if (Build.VERSION.SDK_INT >= 33) {
			// Context.RECEIVER_NOT_EXPORTED keeps other apps from delivering this action.
			registerReceiver(mReceiver, new IntentFilter(SMS_RECEIPT_ACTION), Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, new IntentFilter(SMS_RECEIPT_ACTION));
		}
		smsManager = SmsManager.getDefault();
		localTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		smsDao = new ClientSMSDao(getApplicationContext());
		mSmsRecordDao = new SMSRecordDao(getApplicationContext(), node);
		sms_mobile = node.getMobile();
		sms_mobile2 = node.getMobile2();
		// If either number is empty, the whole node is replaced by the copy from the private or
		// public client DAO, chosen by isclinet. With any other isclinet value the node stays as
		// passed.
		if (TextUtils.isEmpty(sms_mobile) || TextUtils.isEmpty(sms_mobile2)) {
			if (isclinet != null && isclinet.equals("privateclient")) {
				node = pCDao.findNodeByid(node.getId());
				sms_mobile = node.getMobile();
				sms_mobile2 = node.getMobile2();
			} else if (isclinet != null && isclinet.equals("publicclient")) {
				node = publicClientDao.findNodeByid(node.getId());
				sms_mobile = node.getMobile();
				sms_mobile2 = node.getMobile2();
			}
		}
		targetPhone = sms_mobile;
		// 初始化底下按钮的文字
		if (node.getMobile() != null && !node.getMobile().equals("")) {
			sms_select_group1.setText(node.getMobile() + "");
		}
		if (node.getMobile2() != null && !node.getMobile2().equals("")) {
			sms_select_group2.setText(node.getMobile2() + "");
		}
		// 短信列表
		boolean isOldTimeExist = mSmsRecordDao.findOldTime(node.getId());
		// When findOldTime returns true, the list starts empty and history comes only through
		// pull-down. Otherwise the messages for both numbers and the node id come from the
		// database and are reversed.
		if (isOldTimeExist) {
			Logger.i(TAG, "T1 空不加载数据@@@@@@");
			querySMS = new ArrayList<SMSBean>();
			smsadapter = new StructureSMSListAdapter(this, querySMS, lv_msg, node);
			lv_msg.setAdapter(smsadapter);
			lv_msg.setSelection(smsadapter.getCount() - 1);
		} else {
			// 从数据库获取短信信息
			querySMS = (ArrayList<SMSBean>) smsDao.queryOneSMS(sms_mobile, sms_mobile2, node.getId());
			// 将取出来的数据进行倒装
			Collections.reverse(querySMS);
			Logger.i(TAG, "T1 不空 查询数据库@@@@@@" + "sms_mobile::" + sms_mobile + ";;node.getId()::" + node.getId() + "::网络时间是;;"
					+ mSmsRecordDao.findAllSMSRecord(node.getId()).getOldtime() + "查询长度是 ：" + querySMS.size() + ";内容是："
					+ querySMS.toString());
			smsadapter = new StructureSMSListAdapter(this, querySMS, lv_msg, node);
			lv_msg.setAdapter(smsadapter);
			// With at least one row, the date of querySMS.get(0) after the reversal is stored as
			// the new-time. onRefresh uses it as the upper bound of local range queries.
			if (querySMS.size() != 0) {
				SMSRecordBean recordBean = new SMSRecordBean();
				recordBean.setMyid(UserInfo.userId);
				recordBean.setYourid(node.getId());
				recordBean.setNewtime(querySMS.get(0).getDate());
				mSmsRecordDao.updateNewTimeFlag(recordBean);
				Logger.i(TAG, "更新的本地时间是=判断内=：" + querySMS.get(0).getDate());
			}
		}
		// Long-pressing a message opens a small copy, delete and cancel popup next to the row.
		lv_msg.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Any popup still showing is dismissed first, so only one exists at a time.
				if (sms_popup != null) {
					if (sms_popup.isShowing()) {
						sms_popup.dismiss();
					}
				}
				// 初始化窗口
				View contentView = View.inflate(getApplicationContext(), R.layout.popup_item, null);
				// Sized 180 x 42 dp and created non-focusable (false). It also gets no
				// dismiss-on-outside handling here, so each of its buttons dismisses it.
				sms_popup = new PopupWindow(contentView, DensityUtil.dip2px(getApplicationContext(), 180),
						DensityUtil.dip2px(getApplicationContext(), 42), false);
				sms_tv_cancel = (TextView) contentView.findViewById(R.id.tv_cancel);
				sms_tv_copy = (TextView) contentView.findViewById(R.id.tv_copy);
				sms_tv_delete = (TextView) contentView.findViewById(R.id.tv_delete);
				ll_popup_bg = (LinearLayout) contentView.findViewById(R.id.ll_popup_bg);
				// 取消
				sms_tv_cancel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// 销毁窗体
						if (sms_popup != null) {
							if (sms_popup.isShowing()) {
								sms_popup.dismiss();
							}
						}
						// Clearing the field makes copy and delete do nothing until a new long
						// press sets bean again.
						bean = null;
					}
				});
				// 复制
				sms_tv_copy.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (bean != null) {
							CommonUtils.copy(bean.getContent(), ClientSMSNewActivity.this);
						}
						sms_popup.dismiss();
					}
				});
				// 删除
				sms_tv_delete.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (bean != null) {
							// shown rows carry no _id, so the row is found by its number and time
							smsDao.deleteSMS(bean.getAddress(), bean.getDate());
							// The row is then dropped from the shown list and the adapter is
							// refreshed.
							querySMS.remove(bean);
							smsadapter.notifyDataSetChanged();
						}
						sms_popup.dismiss();
					}
				});
				// bean is set here, after the listeners were attached. The listeners read the
				// field at click time, so they act on the row just pressed.
				int[] location = new int[2];// 存放view在屏幕位置信息的数组
				view.getLocationInWindow(location);
				bean = (SMSBean) lv_msg.getItemAtPosition(position);
				// Type 2 is what this screen gives its own sent messages. Any other type gets the
				// left background and is shifted 80 dp left; type 2 gets the right one, shifted 80
				// dp right.
				if (bean.getType() == 1) {
					ll_popup_bg.setBackgroundResource(R.drawable.popup_left_bg);
					sms_popup.showAtLocation(view, Gravity.TOP, location[0] - DensityUtil.dip2px(ClientSMSNewActivity.this, 80), location[1]);
				} else {
					ll_popup_bg.setBackgroundResource(R.drawable.popup_right_bg);
					sms_popup.showAtLocation(view, Gravity.TOP, location[0] + DensityUtil.dip2px(ClientSMSNewActivity.this, 80), location[1]);
				}
				// Returning true consumes the long press, so no item click follows.
				return true;
			}
		});
		// 发送短信
		sms_bn_send.setOnClickListener(new OnClickListener() {
			@SuppressLint("DefaultLocale")
			@Override
			public void onClick(View v) {
				// A send needs a target number first, then non-empty text; each missing piece
				// shows its own toast and nothing is stored.
				if (!(TextUtils.isEmpty(targetPhone))) {
					String content = sms_et_chat.getText().toString();
					// This one stamp serves as the message date, the receipt extra, the
					// PendingIntent request code, the stored row's time and the bean's date. The
					// delete path finds a row by number and this date.
					String stamp = CommonUtils.getCurrentTime();
					if (!(TextUtils.isEmpty(content))) {
						// 通过SIM卡发送短信
						if (!isSMSCat) {
							// 判断是否有sim卡
							int simState = localTelephonyManager.getSimState();
							if (simState == TelephonyManager.SIM_STATE_ABSENT) {
								ViewUtils.showToast(ClientSMSNewActivity.this, "请先检查是否有SIM卡或SIM卡是否可用");
								return;
							}

							// 发送结果回执广播
							Intent sendIntent = new Intent(SMS_RECEIPT_ACTION);
							// The receipt carries the number, the stamp and isClient so the
							// receiver can match the result to the stored row.
							sendIntent.putExtra("address", targetPhone);
							sendIntent.putExtra("date", stamp);
							sendIntent.putExtra("isClient", true);
							// The request code is derived from the send time, so each send gets its
							// own PendingIntent and keeps its own extras; all parts share it.
							PendingIntent sendReceiver = PendingIntent.getBroadcast(ClientSMSNewActivity.this.getApplicationContext(), stamp.hashCode(),
									sendIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
							// divideMessage splits long text into parts that fit single SMS. Every
							// part is sent with the same sent PendingIntent and no delivery
							// intent, so a multi-part text can fire the receipt once per part.
							ArrayList<String> smss = smsManager.divideMessage(content);

							for (String msg : smss) {
								smsManager.sendTextMessage(targetPhone, null, msg, sendReceiver, null);
							}
						} else {
							try {

								// The internal message gets a sender prefix with username and
								// userId, then is encoded as GBK bytes and Base64 without line
								// breaks. If GBK encoding failed, only the push is skipped: the
								// code after the try still stores and shows the message.
								String newContent = "[来自" + UserInfo.username + "(分机" + UserInfo.userId + ")的短信]" + content;
								// 发送内部短信
								PtmPushManager.sendRequest(ClientSMSNewActivity.this,
										PacketUtils.getSMSReq(targetPhone, Base64.encodeToString(newContent.getBytes("gbk"), Base64.NO_WRAP), stamp));
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						}
						// Everything from here runs after either send path, with the unprefixed
						// content.
						sms_et_chat.setText("");
						smsDao.insert(targetPhone, content, 2, stamp, 0, "", 1, 0, node.getId());
						// Checked before the append below, so it is true only when this send is
						// the first message on screen.
						if (querySMS.isEmpty()) {
							// the first shown message: older ones are fetched from before it
							SMSRecordBean record = new SMSRecordBean();
							record.setYourid(node.getId());
							record.setNewtime(stamp);
							mSmsRecordDao.updateNewTimeFlag(record);
						}
						// 更新最近联系列表
						updateStructRecent(TimeUtils.convertMillisecondNew(stamp), content);
						// 通知短信数据已变化
						getContentResolver().notifyChange(URIManager.MYSMS_CHANGE_URI, null);
						// A local bean that shadows the field, so the long-press popup's selected
						// message is not replaced. Its fields repeat what was inserted above.
						SMSBean bean = new SMSBean();
						bean.setAddress(targetPhone);
						bean.setContent(content);
						bean.setType(2);
						bean.setDate(stamp);
						bean.setState("");
						bean.setFromUserId(node.getId());
						querySMS.add(bean);
						smsadapter.notifyDataSetChanged();
					} else {
						ViewUtils.showToast(ClientSMSNewActivity.this, "短信不能为空哦~");
					}
				} else {
					ViewUtils.showToast(ClientSMSNewActivity.this, "对方手机号不能为空哦~");
				}

			}
		});
		// 跳转到系统短信界面
		sms_select_phone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hands the current draft and targetPhone to the system messaging app through an
				// ACTION_SENDTO smsto: intent, without sending anything here.
				String telStr = targetPhone;
				String note = sms_et_chat.getText().toString();
				Uri uri = Uri.parse("smsto:" + telStr);
				Intent it = new Intent();
				it.setAction(Intent.ACTION_SENDTO);// 发送消息 要用SEND_TO不用SEND
				it.putExtra("sms_body", note);
				it.setType("vnd.android-dir/mms-sms");
				it.setData(uri);
				startActivity(it);
			}
		});
		sms_send_phone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The first tap plays the slide-up animation and shows the selector; the next tap
				// hides it without animation.
				sms_show_select = !sms_show_select;
				if (sms_show_select) {
					sms_select_group.startAnimation(AnimationUtils.loadAnimation(ClientSMSNewActivity.this, R.anim.phone_up_in));
					sms_select_group.setVisibility(View.VISIBLE);
				} else {
					sms_select_group.setVisibility(View.GONE);
				}
			}
		});
		sms_select_group1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sms_select_group1.setBackgroundResource(R.color.color_14);
				sms_select_group2.setBackgroundResource(R.color.white);
				sms_send_phone.setBackgroundResource(R.drawable.sms_send_phone1);
				// Picks node's first mobile (the DAO copy if initSmsView reloaded it), marks the
				// button and closes the selector.
				targetPhone = node.getMobile();
				sms_select_group.setVisibility(View.GONE);
				sms_show_select = false;
			}
		});
		sms_select_group2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sms_select_group1.setBackgroundResource(R.color.white);
				sms_select_group2.setBackgroundResource(R.color.color_14);
				sms_send_phone.setBackgroundResource(R.drawable.sms_send_phone2);
				// Same as the first button but for mobile2. If mobile2 is empty, sends are refused
				// by the empty-number check.
				targetPhone = node.getMobile2();
				sms_select_group.setVisibility(View.GONE);
				sms_show_select = false;
			}
		});
		// 下拉刷新事件
		lv_msg.setOnRefreshListener(new MyListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The record's old-time (T1) and new-time (T2) are compared with String.compareTo,
				// so their order is lexical. The time format must sort the same way as time for
				// the branches below to choose correctly.
				SMSRecordBean smsBean = mSmsRecordDao.findAllSMSRecord(node.getId());
				Logger.e(TAG, "服务器时间：" + " 短信息记录同步下拉刷新" + node.getId());

				if (smsBean != null) {
					String serverTimeT1 = smsBean.getOldtime();
					String localTimeT2 = smsBean.getNewtime();
					Logger.i(TAG, "服务器时间：：" + serverTimeT1 + ";本地时间;localTimeT2::" + localTimeT2);

					// 判断当前的网络是否连接成功
					if (!PtmConnectorManager.isConnected()) {
						// 从本地取 短信数据
						Logger.e(TAG, "短信息记录同步下拉刷新与服务器断开连接，从本地获取数据" + serverTimeT1 + "___t2___" + localTimeT2);
						// Offline, only a T1 before T2 leaves a local range to read; otherwise the
						// refresh ends with a no-network toast.
						if (serverTimeT1.compareTo(localTimeT2) < 0) {
							getSMSByDao(serverTimeT1, localTimeT2, node);
						} else {
							Toast.makeText(getApplicationContext(), "没有可用的网络连接", Toast.LENGTH_SHORT).show();
							lv_msg.onRefreshComplete();
						}

					} else {
						// Online: equal bounds ask the server. T1 before T2 reads the local range.
						// T1 after T2 first pulls the old-time back to T2 and then asks the
						// server.
						if (serverTimeT1.compareTo(localTimeT2) == 0) {
							getNewSMSMessage(node);// 请求消息记录 同步
							Logger.e(TAG, "短信息记录同步下拉刷新t1=t2T1==>" + serverTimeT1 + ";t2" + localTimeT2);
						} else if (serverTimeT1.compareTo(localTimeT2) < 0) {
							Logger.e(TAG, "短信息记录同步下拉刷新t1>t2" + serverTimeT1 + "t2" + localTimeT2);
							getSMSByDao(serverTimeT1, localTimeT2, node);
						} else if (serverTimeT1.compareTo(localTimeT2) > 0) {

							// 没有下拉数据，重新请求新的同步数据
							SMSRecordBean sr = new SMSRecordBean();
							sr.setMyid(UserInfo.userId);
							sr.setYourid(node.getId());
							sr.setOldtime(localTimeT2);
							mSmsRecordDao.updateOldTimeFlag(sr);
							Logger.e(TAG, "短信息记录同步下拉刷新t1<t2" + serverTimeT1 + "t2" + localTimeT2);
							getNewSMSMessage(node);
						}
					}

				} else {
					// With no record for this client, an empty one is inserted first, so
					// getNewSMSMessage's thread finds a record to read.
					Logger.e(TAG, "服务器时间》》 和此人无短信记录");
					SMSRecordBean cr = new SMSRecordBean();
					cr.setMyid(UserInfo.userId);
					cr.setYourid(node.getId());
					cr.setOldtime("");
					cr.setNewtime("");
					mSmsRecordDao.insert2(cr);
					getNewSMSMessage(node);
				}
			}
		});

	}

	/**
	 * Arms the 8-second timeout first, then sends the sync request on a background thread. The
	 * reply, or the timeout, ends the refresh through onNewIntent or handler. Each caller reads or
	 * inserts the client's record beforehand, which the thread relies on when it calls getOldtime.
	 */
	protected void getNewSMSMessage(TreeNode node) {
		if (timer == null) {
			timer = new Timer();
		}
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				Message message = Message.obtain();
				message.what = 1;
				handler.sendMessage(message);
			}
		}, 8000);
		new Thread(new Runnable() {

			@Override
			public void run() {

				// The parameter node shadows the field. The request carries the stored old-time
				// with an empty new-time, and 1 as the second argument to getNewSMSMessageList.
				SMSRecordBean smsBean = mSmsRecordDao.findAllSMSRecord(node.getId());
				String time = smsBean.getOldtime();
				SMSRecordBean bean = new SMSRecordBean();
				bean.setMyid(UserInfo.userId);
				bean.setYourid(node.getId());
				bean.setOldtime(time);
				bean.setNewtime("");
				Logger.i(TAG, "短信：：" + node.getId() + ";:time:" + time + ";;bean+>>" + bean.toString());
				PtmPushManager.sendRequest(ClientSMSNewActivity.this, PacketUtils.getNewSMSMessageList(bean, 1));
			}
		}).start();
	}

	/**
	 * 查询本地短信信息 作为短信 显示的内容
	 */
	protected void getSMSByDao(String t1, String t2, TreeNode node2) {
		// Runs on the main thread: up to 15 local rows between t1 and t2 are read, reversed into
		// display order, put at the front through addFirstNew, and the refresh ends at once.
		List<SMSBean> listSMS = smsDao.queryMessageByTime(t1, t2, node2, 15);
		Logger.e(TAG, "消息记录下拉刷新同步数据库" + listSMS.size());
		Collections.reverse(listSMS);
		smsadapter.addFirstNew(listSMS);
		lv_msg.onRefreshComplete();
		Logger.i(TAG, "去 查询 短信数据库获取最新的消息");
	}

	/** 初始化通话记录界面 */
	private void initCallLogView() {
		// Sets up the call-log tab: the initial rows come from PerCalllogDao for the node id and
		// "0". Pulling down asks for newer rows and reaching the bottom asks for older ones.
		rl_main_top = (RelativeLayout) findViewById(R.id.rl_main_top);
		rl_main_top.setVisibility(View.GONE);
		lv_temp = (MyCallLogListView) findViewById(R.id.lv_temp);
		lv_temp.initBottomView();
		// 去数据库获取数据
		calllogDao = new PerCalllogDao(getApplicationContext());
		calllogInfos = calllogDao.findCallogByid(node.getId(), "0");
		callLogAdapter = new CallLogAdapter(this, calllogInfos);
		lv_temp.setAdapter(callLogAdapter);
		lv_temp.setOnRefreshListener(new MyCallLogListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				getcalllog(true);
			}
		});
		lv_temp.setMyPullUpListViewCallBack(new MyPullUpListViewCallBack() {
			@Override
			public void scrollBottomState() {
				getcalllog(false);
			}
		});
		callLogAdapter.setShowCaidanCallbackclick(new ShowCaidanCallback() {
			@Override
			public void showCaidan(int position) {
				// Position 0 is the list's header row. Real rows start at 1 and map to
				// calllogInfos.get(position - 1).
				if (position != 0) {
					showcaidan(position);
				}
			}

		});
		lv_temp.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (position == 0) {
				} else {
					// The bound check keeps position - 1 inside calllogInfos; for example, with 3
					// rows only positions 1 to 3 are used. This guards against the footer added by
					// initBottomView.
					if (position <= calllogInfos.size()) {
						showcaidan(position);
					}
				}
				return true;
			}
		});

		// 弹出拨打方式
		lv_temp.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position == 0) {
				} else {
					if (position <= calllogInfos.size()) {
						// A tap offers the call options for that row's number; showPopView refuses
						// an empty number.
						CallLogBean calllog = calllogInfos.get(position - 1);
						String num = calllog.getPhoneNumber();
						showPopView(num);
					}
				}
			}

		});

	}

	// 加载历史通话记录
	private void getcalllog(final boolean isDownNew) {
		// Fetches call-log rows newer or older than those shown, on a new thread. The stamp is
		// element 0's date for "after" and the last element's date for "before", or empty when the
		// list is empty. The request is a single-quoted JSON-like string, URL-encoded as UTF-8 and
		// sent as the result query parameter.
		if (TextUtils.isEmpty(UserInfo.userId)) {
			LoginDao dao = new LoginDao(this);
			dao.findUserId();
		}
		new Thread() {
			public void run() {
				String req = "";
				String datatime = "";
				String flag;
				if (isDownNew) {
					if (calllogInfos != null && calllogInfos.size() != 0) {
						Logger.e(TAG, "请求通话记录最新" + calllogInfos.get(0).getDate());
						datatime = calllogInfos.get(0).getDate();
					}
					flag = "after";
				} else {
					if (calllogInfos != null && calllogInfos.size() != 0) {
						datatime = calllogInfos.get(calllogInfos.size() - 1).getDate();
					}
					flag = "before";
				}

				req += "{";
				req += "'userId':" + "'" + UserInfo.userId + "',";
				req += "'targetId':" + "'" + node.getId() + "',";
				req += "'stamp':" + "'" + datatime + "',";
				req += "'type':" + "'custom',";
				req += "'stype':" + "'',";
				req += "'flag':" + "'" + flag + "'}";

				String str = "";
				try {
					str = URLEncoder.encode(req, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// 通话记录请求
				String result = NetUtils.get(Server.HTTP + "/ptm-manage/management/emp_personal/download_for_client?", "result=" + str);
				Logger.e(TAG, "通话记录请求" + Server.HTTP + "/ptm-manage/management/emp_personal/download_for_client?" + "result=" + str);
				// An empty reply posts what 0, which only ends the refresh. Parsed rows are first
				// stored in calllogDao, then posted as OK_NEW (newer) or OK with the rows (older).
				// A JSONException posts -1, which shows the parse-error toast.
				if (TextUtils.isEmpty(result)) {
					// 没有数据
					Logger.e(TAG, "请求通话记录返回为空");
					calllogHandler.sendEmptyMessage(0);
				} else {
					Logger.e(TAG, "请求通话记录返回" + result);
					try {
						List<CallLogBean> callloglist = CallLogFactory.getCallLogList(result, getApplicationContext());
						if (callloglist.size() > 0) {
							// 解析成功 存储
							calllogDao.insert(callloglist);
							if (isDownNew) {
								Message msg = Message.obtain();
								msg.what = CALLLOG_JSON_OK_NEW;
								calllogHandler.sendMessage(msg);
							} else {
								Message msg = Message.obtain();
								msg.what = CALLLOG_JSON_OK;
								msg.obj = callloglist;
								calllogHandler.sendMessage(msg);
							}
						} else {
							// 没有数据
							calllogHandler.sendEmptyMessage(0);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						calllogHandler.sendEmptyMessage(-1);
					}
				}
			};
		}.start();
	}

	// 选择拨打方式
	private void showPopView(String num) {
		// Shows a bottom sheet with a system call, a SIP call button and cancel for num. An empty
		// num gives a toast and no sheet; the Toast duration 0 equals Toast.LENGTH_SHORT.
		if (TextUtils.isEmpty(num)) {
			Toast.makeText(getApplicationContext(), "没有获取到手机号码", 0).show();
			return;
		}
		// 1.实例化PopupWindow()
		View popView = View.inflate(getApplicationContext(), R.layout.popup_select_calltype, null);
		// Full width and content height. setFocusable(true) lets the sheet take touches and the
		// back key, and the 0xb0000000 drawable dims the area behind it.
		final PopupWindow window = new PopupWindow(popView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		window.setFocusable(true);
		// 2.实例化ColorDrawable（颜色为半透明）
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 3.设置SubViewPop的背景
		window.setBackgroundDrawable(dw);
		// 4.设置动画效果
		window.setAnimationStyle(R.style.mypopwindow_anim_style);
		// 5.显示并设置SubViewPop的显示位置
		RelativeLayout container = (RelativeLayout) findViewById(R.id.container);
		window.showAtLocation(container,// 呼出窗口的父控件
				Gravity.BOTTOM, 0, 0);

		Button call = (Button) popView.findViewById(R.id.call);
		// The SIP button is handed an AddressText holding num, together with the window, instead
		// of getting a click listener here.
		MyCallButton sipcall = (MyCallButton) popView.findViewById(R.id.sipcall);
		Button cancel = (Button) popView.findViewById(R.id.cancel);
		AddressText addressText = new AddressText(getApplicationContext());
		addressText.setText(num);
		sipcall.setAddressWidget(addressText, window);
		call.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_CALL);
				intent.setData(Uri.parse("tel:" + num));
				startActivity(intent);
				window.dismiss();
			}
		});
		// 取消
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				window.dismiss();
			}
		});

	}

	// 对列表每一项长按操作
	private void showcaidan(int position) {
		// Builds a dialog for one call-log row: the title is the number when the name is empty or
		// equals the number, otherwise the name; the duration comes from jisuanfenmiao. The three
		// entries map pos 0, 1 and 2 to a SIP call, a direct call and opening
		// StructureSMSActivity.
		List<String> listcaozuo = new ArrayList<String>();
		// position counts the list's header row
		CallLogBean call = calllogInfos.get(position - 1);
		String title;
		if (call.getName().equals("") || call.getName().equals(call.getPhoneNumber())) {
			title = call.getPhoneNumber();
		} else {
			title = call.getName();
		}
		listcaozuo.add("sip拨打");
		listcaozuo.add("直接拨打");
		listcaozuo.add("发送短信");
		alertDialog = new AlertDialog.Builder(this).create();
		// show() is called before setContentView on the window, so the custom layout replaces the
		// dialog's default content once its window exists.
		alertDialog.show();
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.dialog_calllog_info);
		TextView tv_title = (TextView) window.findViewById(R.id.tv_dialog_title);
		TextView tv_time = (TextView) window.findViewById(R.id.tv_call_time);
		ListView lv_info = (ListView) window.findViewById(R.id.tv_dialog_list);
		tv_title.setText(title);
		tv_time.setText("(" + jisuanfenmiao(call.getBillsec()) + ")");
		CallLogHandleAdapter adapter = new CallLogHandleAdapter(getApplicationContext(), listcaozuo);
		lv_info.setAdapter(adapter);
		lv_info.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				if (alertDialog.isShowing()) {
					alertDialog.dismiss();
				}
				// The row is read again at click time with the captured position, using the same
				// header offset as above.
				CallLogBean calllog = calllogInfos.get(position - 1);
				switch (pos) {
				// sip呼叫
				case 0:
					String num = calllog.getPhoneNumber();
					AddressText addressText = new AddressText(getApplicationContext());
					addressText.setText(num);
					// SIP call through LinphoneManager, with an AddressText holding the row's
					// number.
					LinphoneManager.getInstance().newOutgoingCallAddHead(addressText);
					break;
				// 直接拨打
				case 1:
					String num1 = calllog.getPhoneNumber();
					Intent intentcall = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + num1));
					startActivity(intentcall);
					break;
				// 发送短信
				case 2:
					if (!TextUtils.isEmpty(calllog.getPhoneNumber())) {
						// A new TreeNode built from the call-log row (id, name and number only) is
						// passed to the SMS screen; an empty number shows a toast instead.
						TreeNode node = new TreeNode();
						node.setId(calllog.getId());
						node.setName(calllog.getName());
						node.setMobile(calllog.getPhoneNumber());
						Intent intent = new Intent(getApplicationContext(), StructureSMSActivity.class);
						intent.putExtra("node", node);
						startActivity(intent);
					} else {
						ViewUtils.showToast(getApplicationContext(), "没有获取到对方的手机号");
					}
					break;
				}
			}
		});

	}

	/**
	 * Formats seconds as [h:]mm:ss followed by "s". Seconds and minutes are padded to two digits,
	 * hours are not. For example, 125 gives "02:05s" and 3725 gives 62 minutes, so 1 hour and 2
	 * minutes: "1:02:05s".
	 */
	private String jisuanfenmiao(int billsec) {
		String shifenmiao;
		int miao1 = billsec % 60;
		String miao;
		if (miao1 < 10) {
			miao = "0" + miao1;
		} else {
			miao = miao1 + "";
		}
		int fen = billsec / 60;
		int shi = fen / 60;
		fen = fen % 60;
		if (shi == 0) {
			if (fen < 10) {
				shifenmiao = "0" + fen + ":" + miao + "s";
				return shifenmiao;
			}
			shifenmiao = fen + ":" + miao + "s";
		} else {
			if (fen < 10) {
				shifenmiao = shi + ":" + "0" + fen + ":" + miao + "s";
				return shifenmiao;
			}
			shifenmiao = shi + ":" + fen + ":" + miao + "s";
		}
		return shifenmiao;
	}

	/**
	 * Returning false leaves every touch to the view's normal handling.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	/**
	 * Back finishes the activity; info opens NameCardActivity with the node; the call icon shows
	 * the node's number list through ViewUtils.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_info:
			// 详情界面
			Intent structureIntent = new Intent(this, NameCardActivity.class);
			structureIntent.putExtra("node", node);
			startActivity(structureIntent);
			break;
		case R.id.call:
			ViewUtils.showCallPhoneList(call, getApplicationContext(), node);
			break;
		}

	}

	/**
	 * Each time the screen becomes visible, this client is published as the current SMS client and
	 * packet window, and its unread SMS count is reset to 0.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// 保存当前正在聊天的客户ID
		ContentValues.CURRENT_SMS_CLIENT_ID = node.getId();
		// 保存当前正在聊天的客户ID
		PacketWindows.CURRENT_ID = Integer.parseInt(node.getId());
		// 设置 最新未读消息为0
		recentDao.setClientCurrentIsZeroBySMS(node.getId(), 0);
	}

	/**
	 * Only CURRENT_SMS_CLIENT_ID is cleared to "-1" when the screen stops;
	 * PacketWindows.CURRENT_ID keeps this client's id.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		ContentValues.CURRENT_SMS_CLIENT_ID = "-1";
	}

	/**
	 * RECENT_TIPS is notified so its observers can refresh, then the observer and receiver from
	 * initSmsView are released and any pending sync timeout is cancelled.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 刷新一下   最下面首页的提示框 收到客户短信后的红色提示文字内容
		getContentResolver().notifyChange(URIManager.RECENT_TIPS, null);
		getContentResolver().unregisterContentObserver(mObServer);
		unregisterReceiver(mReceiver);
		if (timer != null) {
			timer.cancel();
		}
	}

	/**
	 * Reacts to SMS_URI changes using two beans shared through MyApplication: one holds a state
	 * change, the other a newly received message. Built with a main-thread Handler, so onChange
	 * runs on the main thread where the adapter is updated.
	 */
	private class MyObServer extends ContentObserver {
		public MyObServer(Handler handler) {
			super(handler);

		}

		/**
		 * A state change goes to the first shown message with an equal date; this depends on each
		 * send using a unique stamp.
		 */
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			SMSBean mSMS = mApplication.getSmsBeanChangeState();
			SMSBean mSMSAdd = mApplication.getSmsBeanAddReceive();
			if (mSMSAdd != null && mSMSAdd.getContent() != null) {
				Logger.i(TAG, "收到短信了 准备去更新。uri。。" + mSMSAdd.toString());
			}

			if (mSMS != null) {
				for (SMSBean sms : querySMS) {
					if (mSMS.getDate().equals(sms.getDate())) {
						sms.setState(mSMS.getState());
						smsadapter.notifyDataSetChanged();
						break;
					}
				}
			}
			// The received message is appended, then cleared in MyApplication so a later change
			// does not append it again.
			if (mSMSAdd != null && mSMSAdd.getContent() != null) {
				Logger.i(TAG, "收到短信了 准备去更新。没有uri。。222" + mSMSAdd.toString());
				querySMS.add(mSMSAdd);
				smsadapter.notifyDataSetChanged();
				mApplication.setSmsBeanAddReceive(null);
			}
		}

		/**
		 * Same handling as the one-argument overload; the uri itself is not used.
		 */
		@Override
		public void onChange(boolean selfChange, Uri uri) {
			super.onChange(selfChange);
			
			SMSBean mSMS = mApplication.getSmsBeanChangeState();
			SMSBean mSMSAdd = mApplication.getSmsBeanAddReceive();
			if (mSMSAdd != null && mSMSAdd.getContent() != null) {
				Logger.i(TAG, "收到短信了 准备去更新。uri。。" + mSMSAdd.toString());
			}

			if (mSMS != null) {
				for (SMSBean sms : querySMS) {
					if (mSMS.getDate().equals(sms.getDate())) {
						sms.setState(mSMS.getState());
						smsadapter.notifyDataSetChanged();
						break;
					}
				}
			}
			if (mSMSAdd != null && mSMSAdd.getContent() != null) {
				Logger.i(TAG, "收到短信了 准备去更新。uri。。222" + mSMSAdd.toString());
				querySMS.add(mSMSAdd);
				smsadapter.notifyDataSetChanged();
				mApplication.setSmsBeanAddReceive(null);
			}

		}

	}

	/**
	 * Shows one of the three panels. Tab two marks this client as the current SMS client and
	 * clears its unread count; tab three resets the current client to "-1".
	 */
	class MyOnCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {
		public void onCheckedChanged(RadioGroup group, int paramInt) {
			switch (paramInt) {
			case R.id.one:
				ll_message1.setVisibility(View.VISIBLE);
				ll_message2.setVisibility(View.INVISIBLE);
				ll_message3.setVisibility(View.INVISIBLE);
				break;
			case R.id.two:
				ll_message1.setVisibility(View.INVISIBLE);
				ll_message2.setVisibility(View.VISIBLE);
				ll_message3.setVisibility(View.INVISIBLE);
				// 设置 最新未读消息为0
				recentDao.setClientCurrentIsZeroBySMS(node.getId(), 0);
				ContentValues.CURRENT_SMS_CLIENT_ID = node.getId();
				break;
			case R.id.three:
				ll_message1.setVisibility(View.INVISIBLE);
				ll_message2.setVisibility(View.INVISIBLE);
				ll_message3.setVisibility(View.VISIBLE);
				ContentValues.CURRENT_SMS_CLIENT_ID = "-1";
				break;
			}
		}
	}

	/** 更新客户最近联系人短信记录 */
	protected void updateStructRecent(String date, String sms) {
		// Without a recent row for this client, a new one is inserted. Its name comes from the
		// public client DAO, then the private one, and falls back to the node id; SMStype is 0 and
		// lastMsgType is 1. An existing row is updated with the same 1 and 0 values.
		if (!recentDao.findClientDataByTargetId(node.getId())) {
			Recent r = new Recent();
			r.setTargetId(node.getId());
			r.setDate(date);
			String mClientName = publicClientDao.findNameById(node.getId());
			if (TextUtils.isEmpty(mClientName)) {// 如果公共通讯录中没有
				mClientName = pCDao.findNameById(node.getId());
				if (TextUtils.isEmpty(mClientName)) {// 如果共有个人通讯录中都没有
					mClientName = node.getId();
				}
			}
			r.setName(mClientName);
			r.setSMStype(0);
			r.setMessage(sms);
			r.setLastMsgType(1);
			recentDao.insertClientSMS(r);
		} else {
			// 更新
			recentDao.updateClinetSendMessageBySMS(node.getId(), sms, date,1,0);
		}
	}
}
