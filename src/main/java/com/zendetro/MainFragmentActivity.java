/*
 * Main screen with five tab-switched lists: recent chats, the organization tree, public clients,
 * private clients and a fixed menu of entries. Content observers registered in onCreate and
 * unregistered in onDestroy react to URIs for logout, connection state, list changes and
 * private-client changes. Server pushes arrive in onMessageReceived, which first offers each one
 * to ChatPushHandler. It then routes presence, SMS replies and two further command ids to DAOs,
 * adapters and notifications. The lists array, TABS and the adapters share indexes 0 to 4, so
 * showList and onClick rely on that order matching.
 */
package com.zendetro;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zendetro.adapter.ClientAdapter;
import com.zendetro.adapter.OtherAdapter;
import com.zendetro.adapter.RecentAdapter;
import com.zendetro.adapter.StructureAdapter;
import com.zendetro.app.MyApplication;
import com.zendetro.db.dao.PrivateClientDao;
import com.zendetro.db.dao.RecentDao;
import com.zendetro.db.dao.StructureDao;
import com.zendetro.domain.Recent;
import com.zendetro.domain.SettingBean;
import com.zendetro.domain.TreeNode;
import com.zendetro.packet.Msg_Ptm_PresenceResp;
import com.zendetro.packet.PacketHeader;
import com.zendetro.packet.controller.PtmPushManager;
import com.zendetro.service.MyUploadLocationService;
import com.zendetro.utils.ContentValues;
import com.zendetro.utils.Logger;
import com.zendetro.utils.URIManager;

import java.util.ArrayList;
import java.util.List;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Base64;
import com.zendetro.db.dao.ClientSMSDao;
import com.zendetro.db.dao.SMSRecordDao;
import com.zendetro.db.dao.StructureSMSDao;
import com.zendetro.domain.SMSBean;
import com.zendetro.domain.SMSRecordBean;
import com.zendetro.engine.SmsProvider;
import com.zendetro.receiver.MySMSReceiver;
import com.zendetro.utils.CommonUtils;
import com.zendetro.utils.Constant;
import com.zendetro.utils.Packet_Command;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主界面：最近会话、组织架构、公共客户、我的客户，以及各功能入口；
 * 作为监听者把服务器推送交给对应的 DAO、适配器和界面
 */
public class MainFragmentActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "MainFragmentActivity";
	private MyApplication mApplication;
	private StructureDao structureDao;
	private ChatPushHandler chatPush;
	/**
	 * Indexed 0 to 4 in the same order as TABS; showList pairs the two by index.
	 */
	private ListView[] lists;
	private RecentAdapter recentAdapter;
	private StructureAdapter structureAdapter;
	private ClientAdapter publicAdapter;
	private ClientAdapter privateAdapter;
	private OtherAdapter otherAdapter;
	/** 其他：各功能入口。第2行是系统通知（有新公告时带提示），第8行弹出对话框，没有箭头 */
	private static final String[] ENTRIES = { "我的名片", "拨号", "通知", "通话记录", "短信记录", "消息列表", "通话列表",
			"系统消息", "手机短信", "新增客户", "按分组新增", "分组管理", "设置", "关于", "创建群组" };
	/**
	 * Parallel to ENTRIES: icon i belongs to entry i, and openEntry's case numbers follow the same
	 * order.
	 */
	private static final int[] ENTRY_ICONS = { R.drawable.me, R.drawable.mobile_logo, R.drawable.img_notice,
			R.drawable.call_logo_pc, R.drawable.sms_icon, R.drawable.news_message_xhdpi, R.drawable.call_log_phone,
			R.drawable.note, R.drawable.sms_send_phone1, R.drawable.male, R.drawable.customer_group_namechange_xhdpi,
			R.drawable.customer_group_namechange_active_xhdpi, R.drawable.other, R.drawable.title_icon,
			R.drawable.i_creategroup_head1_s };
	/**
	 * Main-thread handler, so every observer below runs onChange on the UI thread.
	 */
	private Handler handler = new Handler();

	/**
	 * Any change notified on EXIT_URI logs the user out.
	 */
	private ContentObserver exitObserver = new ContentObserver(handler) {
		@Override
		public void onChange(boolean selfChange) {
			logout();
		}
	};

	/** 连接状态：断线时显示重试文字，连上后隐藏 */
	private ContentObserver netObserver = new ContentObserver(handler) {
		@Override
		public void onChange(boolean selfChange, android.net.Uri uri) {
			TextView state = (TextView) findViewById(R.id.tv_main_net_state);
			state.setText(ContentValues.connectedState);
			// This observer is registered on three URIs and needs the two-argument onChange to
			// tell them apart; NET_FAIL_URI shows the text, while the success and connected URIs
			// hide it.
			state.setVisibility(URIManager.NET_FAIL_URI.equals(uri) ? View.VISIBLE : View.GONE);
		}
	};

	/** 我的客户增删改后从数据库重建客户树 */
	private ContentObserver clientObserver = new ContentObserver(handler) {
		@Override
		public void onChange(boolean selfChange) {
			// The tree is rebuilt from the database root and stored in the application before the
			// adapter is refreshed, so other screens see the same tree.
			mApplication.setPrivateClient(new PrivateClientDao(MainFragmentActivity.this).findRoot());
			privateAdapter.refreshAdapter(listOf(mApplication.getPrivateClient()));
		}
	};

	private ContentObserver listObserver = new ContentObserver(handler) {
		@Override
		public void onChange(boolean selfChange) {
			// Both recent and structure changes come through this observer.
			refreshLists();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_fragment_view);
		mApplication = (MyApplication) getApplication();
		structureDao = new StructureDao(this);
		// The handler gets the first look at every pushed message in onMessageReceived.
		chatPush = new ChatPushHandler(this);
		((TextView) findViewById(R.id.tv_main_username)).setText(getSharedPreferences("config",
				Context.MODE_PRIVATE).getString("mUserName", ""));

		lists = new ListView[] { (ListView) findViewById(R.id.lv_main_recent),
				(ListView) findViewById(R.id.lv_main_structure),
				(ListView) findViewById(R.id.lv_main_public),
				(ListView) findViewById(R.id.lv_main_private), (ListView) findViewById(R.id.lv_main_other) };
		// Recent items are copied from the DAO; the trees below come from MyApplication through
		// listOf, which turns null into an empty list.
		recentAdapter = new RecentAdapter(this, new ArrayList<Recent>(new RecentDao(this).findAll()));
		structureAdapter = new StructureAdapter(this, listOf(mApplication.getRoot()));
		publicAdapter = new ClientAdapter(this, listOf(mApplication.getPublicClient()), true);
		privateAdapter = new ClientAdapter(this, listOf(mApplication.getPrivateClient()), false);
		lists[0].setAdapter(recentAdapter);
		lists[1].setAdapter(structureAdapter);
		lists[2].setAdapter(publicAdapter);
		lists[3].setAdapter(privateAdapter);
		List<SettingBean> entries = new ArrayList<SettingBean>();
		// The loop relies on ENTRIES and ENTRY_ICONS having equal length; a shorter icon array
		// would throw here.
		for (int i = 0; i < ENTRIES.length; i++) {
			entries.add(new SettingBean(ENTRIES[i], ENTRY_ICONS[i]));
		}
		otherAdapter = new OtherAdapter(this, entries);
		lists[4].setAdapter(otherAdapter);
		lists[4].setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position goes to openEntry's switch, which follows ENTRIES order.
				openEntry(position);
			}
		});

		lists[0].setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Recent recent = (Recent) recentAdapter.getItem(position);
				// A recent item holds only a target id; it is looked up in the structure table,
				// and a tap does nothing when no node is found.
				TreeNode node = structureDao.findNodeByid(recent.getTargetId());
				if (node != null) {
					startActivity(new Intent(MainFragmentActivity.this, ChatNewActivity1.class)
							.putExtra("node", node));
				}
			}
		});
		lists[1].setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TreeNode node = (TreeNode) structureAdapter.getItem(position);
				// Type 0 nodes expand or collapse in place; any other type opens a chat.
				if (node.getType() == 0) {
					structureAdapter.controllerItem(node);
				} else {
					startActivity(new Intent(MainFragmentActivity.this, ChatNewActivity1.class)
							.putExtra("node", node));
				}
			}
		});
		AdapterView.OnItemClickListener clientClick = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Both client lists share this listener; the adapter comes from the clicked list,
				// and comparing it with publicAdapter tells NameCardActivity which list it came
				// from.
				ClientAdapter adapter = (ClientAdapter) parent.getAdapter();
				TreeNode node = (TreeNode) adapter.getItem(position);
				if (node.getType() == 0) {
					adapter.controllerItem(node);
				} else {
					startActivity(new Intent(MainFragmentActivity.this, NameCardActivity.class)
							.putExtra("node", node).putExtra("isPublic", adapter == publicAdapter));
				}
			}
		};
		lists[2].setOnItemClickListener(clientClick);
		lists[3].setOnItemClickListener(clientClick);

		// Every tab view forwards its clicks to onClick.
		for (int id : TABS) {
			findViewById(id).setOnClickListener(this);
		}
		// 界面打开着：收到的短信发通知（否则弹窗）
		ContentValues.IS_OPEN = "1";
		// The screen starts on the recent list.
		showList(0);

		// netObserver is registered on three URIs, listObserver on two and clientObserver on
		// three; onDestroy unregisters each observer once.
		getContentResolver().registerContentObserver(URIManager.EXIT_URI, false, exitObserver);
		getContentResolver().registerContentObserver(URIManager.NET_FAIL_URI, false, netObserver);
		getContentResolver().registerContentObserver(URIManager.NET_SUCCESS_URI, false, netObserver);
		getContentResolver().registerContentObserver(URIManager.NET_CONNCTED_URI, false, netObserver);
		getContentResolver().registerContentObserver(URIManager.RECENT_URI, false, listObserver);
		getContentResolver().registerContentObserver(URIManager.STRUCTURE_URI, false, listObserver);
		getContentResolver().registerContentObserver(URIManager.PRIVATE_CLIENT_ADD, false, clientObserver);
		getContentResolver().registerContentObserver(URIManager.PRIVATE_CLIENT_UPDATE, false, clientObserver);
		getContentResolver().registerContentObserver(URIManager.PRIVATE_CLIENT_DELETE, false, clientObserver);
		if (com.zendetro.utils.UserInfo.UPLOAD_LOCATION) {// 服务器允许时上报所在城市
			startService(new Intent(this, MyUploadLocationService.class));
		}
	}

	private static ArrayList<TreeNode> listOf(java.util.List<TreeNode> list) {
		// Returns a new list holding the same nodes, or an empty one for null, so adapters never
		// receive null.
		return list == null ? new ArrayList<TreeNode>() : new ArrayList<TreeNode>(list);
	}

	/**
	 * Tab ids in the same order as lists; index i of one belongs to index i of the other.
	 */
	private static final int[] TABS = { R.id.tv_tab_recent, R.id.tv_tab_structure, R.id.tv_tab_public,
			R.id.tv_tab_private, R.id.tv_tab_other };

	private void showList(int index) {
		for (int i = 0; i < lists.length; i++) {
			// Exactly one list is shown and its tab gets the title color; an out-of-range index
			// hides every list.
			lists[i].setVisibility(i == index ? View.VISIBLE : View.GONE);
			((TextView) findViewById(TABS[i])).setTextColor(getResources().getColor(
					i == index ? R.color.m_color_title : R.color.m_color_text));
		}
	}

	/** 组织架构树里这个 id 的部门，没有时为 null */
	private static TreeNode findGroup(List<TreeNode> nodes, String id) {
		// Depth-first search that checks and descends only through type 0 nodes, so a non-group
		// node with a matching id is never returned; id must be non-null because equals is called
		// on it.
		for (TreeNode node : nodes) {
			if (node.getType() == 0) {
				TreeNode found = id.equals(node.getId()) ? node : findGroup(node.getChildren(), id);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private void refreshLists() {
		// 客户树只在客户变化时重建（clientObserver），会话和上下线不收起它们
		recentAdapter.refreshAdapter();
		structureAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < TABS.length; i++) {
			// The index of the matched tab is the index of the list to show.
			if (v.getId() == TABS[i]) {
				showList(i);
			}
		}
	}

	/** 打开“其他”里第 position 行的功能 */
	private void openEntry(int position) {
		// Case numbers follow ENTRIES; for example, position 8 (手机短信) shows a dialog instead of
		// opening an activity.
		switch (position) {
		case 0:
			// Looks up the logged-in user's own node by user id.
			TreeNode me = structureDao.findNodeByid(com.zendetro.utils.UserInfo.userId);
			// 名片上的部门：挂到组织架构树里所在部门的副本下（树本身不变）
			TreeNode department = findGroup(mApplication.getRoot(), me.getParentId());
			if (department != null) {
				((TreeNode) department.clone()).addChild(me);
			}
			startActivity(new Intent(this, PersonalInformationActivity.class).putExtra("node", me));
			break;
		case 1:
			startActivity(new Intent(this, MyTelphonyActivity.class));
			break;
		case 2:
			// Tapping the notice entry hides the new-notice marker before the list opens.
			otherAdapter.setSystemMsgTipsVisible(View.INVISIBLE);
			otherAdapter.refreshAdapter();
			startActivity(new Intent(this, ShowSystemNoticeActivity.class));
			break;
		case 3:
			startActivity(new Intent(this, CallLogListActivity.class));
			break;
		case 4:
			startActivity(new Intent(this, SMSLogListActivity.class));
			break;
		case 5:
			// 消息列表 and 通话列表 both open TempListActivity and are told apart by the position extra, 0
			// or 1.
			startActivity(new Intent(this, TempListActivity.class).putExtra("position", 0));
			break;
		case 6:
			startActivity(new Intent(this, TempListActivity.class).putExtra("position", 1));
			break;
		case 7:
			startActivity(new Intent(this, CreateSystemMessageActivity.class));
			break;
		case 8:
			showPhoneThreads();
			break;
		case 9:
			startActivity(new Intent(this, ClientAddActivity.class));
			break;
		case 10:
			startActivity(new Intent(this, SelectAddGroupActivity.class));
			break;
		case 11:
			startActivity(new Intent(this, GroupManagementActivity.class));
			break;
		case 12:
			startActivity(new Intent(this, SettingActivity.class));
			break;
		case 13:
			startActivity(new Intent(this, AboutActivity.class));
			break;
		case 14:
			startActivity(new Intent(this, CreateGroupActivity.class));
			break;
		}
	}

	@Override
	public void onMessageReceived(PacketHeader message) {
		// A true return means the chat handler consumed the message and nothing below runs.
		if (chatPush.handle(message)) {
			return;// 聊天消息、回执和震动
		}
		if (message instanceof Msg_Ptm_PresenceResp) {
			// 同事上下线
			Msg_Ptm_PresenceResp presence = (Msg_Ptm_PresenceResp) message;
			// The numeric sender id becomes the string key for the structure table and the
			// adapter, and both are given the same status.
			String id = String.valueOf(presence.getFromid());
			structureDao.updateOnLineState(id, presence.getStatus());
			structureAdapter.refreshStatus(id, presence.getStatus());
		} else if (message != null && (message.getCommand_Id() == Packet_Command.PTM_REQUEST_SMS_RESPONSE
				|| message.getCommand_Id() == Packet_Command.PTM_REQUEST_SMS_NOTIFY
				|| message.getCommand_Id() == Packet_Command.PTM_GET_NEW_SMS_RESP)) {
			// Three SMS command ids share one parser, which branches on the command id again.
			handleSmsReply(message);
		} else if (message != null && message.getCommand_Id() == 0x800B0000) {
			structureAdapter.refreshCitys(message.getmJson());// 同事所在城市
		} else if (message != null && message.getCommand_Id() == 0x4001 && !ShowSystemNoticeActivity.isOpen) {
			notifyNotice(message.getmJson());// 新公告；公告列表打开时它自己刷新
			// The marker stays on the notice entry until openEntry case 2 hides it.
			otherAdapter.setSystemMsgTipsVisible(View.VISIBLE);
			otherAdapter.refreshAdapter();
		}
	}

	/**
	 * 新公告的通知，点开进入公告列表
	 */
	private void notifyNotice(String json) {
		// A fallback title and empty text are used when fields are missing or parsing fails; a
		// notification is still posted.
		String title = "系统消息", msg = "";
		try {
			org.json.JSONObject obj = new org.json.JSONObject(json);
			title = obj.optString("title", title);
			msg = obj.optString("msg");
		} catch (Exception e) {
			Logger.e(TAG, "公告推送解析失败" + json);
		}
		// CLEAR_TOP with SINGLE_TOP brings an open notice list to the front instead of stacking
		// another one.
		Intent intent = new Intent(this, ShowSystemNoticeActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// The same request code and notification id are used each time, so a new notice replaces
		// the previous notification instead of adding one.
		android.support.v4.app.NotificationCompat.Builder builder = new android.support.v4.app.NotificationCompat.Builder(this)
				.setSmallIcon(R.drawable.img_notice).setTicker("系统消息").setContentTitle(title).setContentText(msg)
				.setWhen(System.currentTimeMillis()).setAutoCancel(true)
				.setContentIntent(android.app.PendingIntent.getActivity(this, 0x4001, intent,
						android.app.PendingIntent.FLAG_UPDATE_CURRENT | android.app.PendingIntent.FLAG_IMMUTABLE));
		((android.app.NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(0x4001, builder.getNotification());
	}

	/**
	 * 服务器的短信回复：0x8080FF10 短信猫的发送结果（气泡显示已发送或失败），0xF025 短信猫收到的短信
	 * （同手机收到的一样存库并通知），0x800D0001 客户短信记录（存库后交给打开着的这个客户的短信界面）
	 */
	private void handleSmsReply(PacketHeader message) {
		try {
			// A parse error anywhere aborts the rest of the handling and is only logged.
			JSONObject json = new JSONObject(message.getmJson());
			if (message.getCommand_Id() == Packet_Command.PTM_REQUEST_SMS_RESPONSE) {
				SMSBean sent = new SMSBean();
				sent.setDate(json.optString("stamp"));
				// Server state "0" means sent; any other value, including a missing one, marks a
				// failure.
				sent.setState("0".equals(json.optString("state")) ? Constant.SMS_SEND_SUCCESS : Constant.SMS_SEND_FAIL);
				mApplication.setSmsBeanChangeState(sent);
				// The state is updated in both the client and colleague SMS tables, keyed by
				// recipient and stamp.
				new ClientSMSDao(this).updateState(json.optString("to"), sent.getDate(), sent.getState());
				new StructureSMSDao(this).updateState(json.optString("to"), sent.getDate(), sent.getState());
			} else if (message.getCommand_Id() == Packet_Command.PTM_REQUEST_SMS_NOTIFY) {
				// Handed to MySMSReceiver as if the phone had received it, with the body decoded
				// first.
				new MySMSReceiver().receive(this, json.optString("from"), decodeSms(json.optString("msg")));
			} else if (json.has("ctxnum")) {
				String clientId = json.getString("ctxnum");
				JSONArray rows = json.optJSONArray("rows");
				List<SMSBean> list = new ArrayList<SMSBean>();// 新的在前
				// A missing rows array gives an empty list, which still reaches the insert and the
				// screen update.
				for (int i = 0; rows != null && i < rows.length(); i++) {
					SMSBean sms = new SMSBean();
					sms.setAddress(rows.getJSONObject(i).optString("mobile"));
					sms.setContent(decodeSms(rows.getJSONObject(i).optString("msg")));
					// send 1 maps to type 2; any other value maps to type 1.
					sms.setType(rows.getJSONObject(i).optInt("send") == 1 ? 2 : 1);
					sms.setDate(rows.getJSONObject(i).optString("time"));
					// Synced rows are stored as already read.
					sms.setRead(1);
					sms.setIsMobile(1);
					list.add(sms);
				}
				new ClientSMSDao(this).insert(list, clientId);// 最早一条的时间记为已同步到的时间
				// The screen is updated only when this client's SMS screen is the one currently
				// open.
				if (clientId.equals(ContentValues.CURRENT_SMS_CLIENT_ID)) {
					// 界面上已显示的最早一条之前的记录（还没显示任何记录时为全部）
					SMSRecordBean record = new SMSRecordDao(this).findAllSMSRecord(clientId);
					// With no record or no stored time, the current time is the upper bound, so
					// every fetched row counts as older.
					String shown = record == null || TextUtils.isEmpty(record.getNewtime()) ? CommonUtils.getCurrentTime()
							: record.getNewtime();
					// Three rows timed 10:05, 10:03 and 10:01 give lengthSMS 3 and MinTime 10:01,
					// the oldest; with no rows MinTime is empty. SINGLE_TOP delivers the intent to
					// an instance already on top.
					startActivity(new Intent(this, ClientSMSNewActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
							.putExtra("type", 13).putExtra("lengthSMS", list.size()).putExtra("MaxTime", shown)
							.putExtra("MinTime", list.isEmpty() ? "" : list.get(list.size() - 1).getDate()));
				}
			}
		} catch (JSONException e) {
			Logger.e(TAG, "短信回复解析失败" + message.getmJson());
		}
	}

	/** 短信猫的短信内容：GBK 的 Base64，解不开时就是原文 */
	private static String decodeSms(String msg) {
		try {
			// Input that Base64 decoding rejects throws and falls to the catch, so the text comes
			// back unchanged.
			return new String(Base64.decode(msg, Base64.NO_WRAP), "GBK");
		} catch (Exception e) {
			return msg;
		}
	}

	/**
	 * 手机短信：列出手机里的短信会话，点一个进入它的短信
	 */
	private void showPhoneThreads() {
		// The argument 2 is passed to SmsProvider as is; results come back on this Handler, and
		// msg.obj is taken to be the thread list.
		SmsProvider.queryAllSmsList(this, new Handler() {
			@Override
			@SuppressWarnings("unchecked")
			public void handleMessage(android.os.Message msg) {
				final ArrayList<SMSBean> threads = (ArrayList<SMSBean>) msg.obj;
				// An empty result still shows the dialog, just with no items.
				String[] items = new String[threads.size()];
				for (int i = 0; i < items.length; i++) {
					items[i] = threads.get(i).getName() + "：" + threads.get(i).getContent();
				}
				new AlertDialog.Builder(MainFragmentActivity.this).setTitle("手机短信")
						.setItems(items, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// which indexes the same list the item labels were built from.
								SMSBean sms = threads.get(which);
								startActivity(new Intent(MainFragmentActivity.this, SMSListActivity.class)
										.putExtra("name", sms.getName()).putExtra("address", sms.getAddress())
										.putExtra("threadId", sms.getThreadId()));
							}
						}).show();
			}
		}, 2);
	}

	/**
	 * 退出登录：断开连接，清除数据，回到登录界面
	 */
	private void logout() {
		Logger.e(TAG, "退出登录");
		// The process is marked logged out before the push connection is destroyed and the data
		// cleared.
		ContentValues.IS_NOT_LOGIN = true;
		PtmPushManager.destory(this);
		mApplication.clearData();
		// NEW_TASK with CLEAR_TASK removes every other activity, so back cannot return to this
		// screen.
		startActivity(new Intent(this, LoginActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
		finish();
	}

	@Override
	protected void onDestroy() {
		// Resets the flag set in onCreate, so incoming SMS get the popup again instead of a
		// notification.
		ContentValues.IS_OPEN = null;
		getContentResolver().unregisterContentObserver(exitObserver);
		getContentResolver().unregisterContentObserver(netObserver);
		getContentResolver().unregisterContentObserver(listObserver);
		getContentResolver().unregisterContentObserver(clientObserver);
		super.onDestroy();
	}
}
