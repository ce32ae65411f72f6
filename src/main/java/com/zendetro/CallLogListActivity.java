/*
 * Shows the user's call records in a pull-to-refresh list. The list is filled first from the local
 * call-log table and then kept in step with a server. A refresh asks the server for records after
 * the first shown entry's date; it runs on pull-down, on the sync icon, or when the table is empty
 * at start. Scrolling to the bottom asks for records before the last entry's date. A worker thread
 * fetches and parses each page, stores it through the DAO and posts a message code to the
 * main-thread handler, which reloads the list from the database. Content observers on two URIs
 * also reload the list, and tapping a row opens a popup for calling, messaging or viewing the
 * contact.
 */
package com.zendetro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendetro.adapter.CallLogAdapter;
import com.zendetro.adapter.SMSShowAdapter;
import com.zendetro.adapter.SystemNoticeReceiveAdapter;
import com.zendetro.db.dao.CalllogDao;
import com.zendetro.db.dao.ClientDao;
import com.zendetro.db.dao.LoginDao;
import com.zendetro.db.dao.PrivateClientDao;
import com.zendetro.db.dao.SMSDao;
import com.zendetro.db.dao.StructureDao;
import com.zendetro.db.dao.SystemNoticeDao;
import com.zendetro.domain.CallLogBean;
import com.zendetro.domain.SMSBean;
import com.zendetro.domain.SystemNotice;
import com.zendetro.domain.TreeNode;
import com.zendetro.factory.CallLogFactory;
import com.zendetro.ui.AddressText;
import com.zendetro.ui.MyCallButton;
import com.zendetro.ui.MyCallLogListView;
import com.zendetro.ui.MyCallLogListView.MyPullUpListViewCallBack;
import com.zendetro.ui.MyCallLogListView.OnRefreshListener;
import com.zendetro.utils.Logger;
import com.zendetro.utils.MyMediaPlayer;
import com.zendetro.utils.NetUtils;
import com.zendetro.utils.Server;
import com.zendetro.utils.SipUtil;
import com.zendetro.utils.URIManager;
import com.zendetro.utils.UserInfo;
import com.zendetro.utils.ViewUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class CallLogListActivity extends Activity implements OnClickListener {

	private final String TAG = "TempListActivity";
	private ImageView iv_back;
	private ImageView iv_sync;

	private SystemNoticeDao noticeDao;
	private MyCallLogListView lv_temp;
	private TextView tv_temp_title;
	private SystemNoticeReceiveAdapter noticeAdapter;
	private List<SystemNotice> notices;
	private CallogObServer mObserver;
	protected AlertDialog alertDialog;
	private CalllogDao calllogDao;
	private SMSDao smsDao;
	private CallLogAdapter callLogAdapter;
	private ArrayList<CallLogBean> calllogInfos;
	private ArrayList<CallLogBean> calllogPCInfos = new ArrayList<CallLogBean>();
	private ArrayList<SMSBean> smsInfos;

	private CallLogAdapter callLogPCAdapter;
	private SMSShowAdapter smsPCAdapter;
	private ArrayList<SMSBean> smsPCInfos;
	private SMSShowAdapter smsAdapter;
	private SMSObServer smsObserver;
	private SystemNoticeObServer noticeObServer;
	private DialogObServer dialogObServer;
	private ClientDao clientDao;
	private PrivateClientDao privateClientDao;
	private RelativeLayout rl_bottom;
	private boolean isFirst;
	private StructureDao structureDao;
	private EditText editText;
	/**1组织结构，2客户，3都没有**/
	private int mobileType;
	/**true 为联系人，false 为临时**/
	protected boolean isLianxiren;
	private boolean isMobile = true;
	private Dialog dialog;
	private int position;
	/**通话记录加载更多完成**/
	private final int CALLLOG_JSON_OK = 10;
	/**通话记录已全部加载**/
	private final int CALLLOG_JSON_OVER = 11;
	/**通话记录最新的**/
	private final int CALLLOG_JSON_OK_NEW = 12;
	/**通话记录没有更多数据了**/
	private boolean isOver = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.call_log_list_view);
		isFirst = true;
		dialog = ViewUtils.createDialog(this, "正在同步数据，请稍候");
		calllogDao = new CalllogDao(CallLogListActivity.this);
		smsDao = new SMSDao(CallLogListActivity.this);
		structureDao = new StructureDao(CallLogListActivity.this);
		clientDao = new ClientDao(CallLogListActivity.this);
		privateClientDao = new PrivateClientDao(CallLogListActivity.this);
		noticeDao = new SystemNoticeDao(CallLogListActivity.this);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_sync = (ImageView) findViewById(R.id.iv_sync);
		lv_temp = (MyCallLogListView) findViewById(R.id.lv_temp);
		editText = (EditText) findViewById(R.id.etSearch);
		// TYPE_NULL keeps the soft keyboard from opening, so the search field only works as a
		// button that opens the search screen.
		editText.setInputType(InputType.TYPE_NULL);
		// 加载pulluplistview的底
		lv_temp.initBottomView();
		tv_temp_title = (TextView) findViewById(R.id.tv_temp_title);
		rl_bottom = (RelativeLayout) findViewById(R.id.rl_bottom);
		position = getIntent().getIntExtra("position", 0);
		iv_back.setOnClickListener(this);
		iv_sync.setOnClickListener(this);
		// Both observers get a Handler built here on the main thread, so their onChange runs on
		// the UI thread and may touch the dialog and adapter. The false argument limits
		// notifications to the exact URI, not its descendants.
		mObserver = new CallogObServer(new Handler());
		dialogObServer = new DialogObServer(new Handler());
		getContentResolver().registerContentObserver(URIManager.CALLLOG_URI,
				false, mObserver);
		getContentResolver().registerContentObserver(URIManager.DIALOG_URI,
				false, dialogObServer);
		editText.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(CallLogListActivity.this,
						CalllogSearchActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.activity_anim_in,
						R.anim.activity_anim_out);
			}
		});
		// calllogInfos is the list handed to the adapter, and the click handler and showPopView
		// index into it.
		calllogInfos = (ArrayList<CallLogBean>) calllogDao.findCallog();
		callLogAdapter = new CallLogAdapter(CallLogListActivity.this,
					calllogInfos);
		lv_temp.setAdapter(callLogAdapter);
		tv_temp_title.setText("通话记录");

		// Pull-down takes the same path as the sync icon: an "after" request with the progress
		// dialog shown.
		lv_temp.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
				getcalllog(true);
			}

		});
		// Reaching the bottom loads an older page unless an empty older page has already come
		// back, in which case only the end state of the footer is shown.
		lv_temp.setMyPullUpListViewCallBack(new MyPullUpListViewCallBack() {

			@Override
			public void scrollBottomState() {
				if (isOver) {
					lv_temp.setend();
				} else {
					getcalllog(false);
				}
			}
		});
		lv_temp.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is ignored and other rows map to calllogInfos at position - 1, so
				// position 3 is index 2. The upper bound check drops taps past the last record.
				if (position == 0) {
					return;
				}
				if (position <= calllogInfos.size()) {
					CallLogBean calllog = calllogInfos.get(position - 1);
					String num = calllog.getPhoneNumber();
					String name = calllog.getName().trim();

					Logger.i(TAG, "请求通话name 是：" + name);

					AddressText addressText = new AddressText(
							getApplicationContext());
					addressText.setText(num);
					SipUtil.isExists(num + "");
					showPopView(position - 1);
				}

				return;

			}
		});
		if (calllogInfos.size() == 0) {
			getcalllog(true);
		}

	}

	/**
	 * Unregisters each observer that was created, so the resolver no longer calls into a finished
	 * activity, and stops the shared media player instance.
	 */
	protected void onDestroy() {
		super.onDestroy();
		if (mObserver != null) {
			getContentResolver().unregisterContentObserver(mObserver);
		}
		if (smsObserver != null) {
			getContentResolver().unregisterContentObserver(smsObserver);
		}
		if (noticeObServer != null) {
			getContentResolver().unregisterContentObserver(noticeObServer);
		}
		if (dialogObServer != null) {
			getContentResolver().unregisterContentObserver(dialogObServer);
		}
		MyMediaPlayer.getInstance(CallLogListActivity.this).stop();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_sync:
			getcalllog(true);
			break;
		default:
			break;
		}
	}

	/**
	 * Starts one background fetch of call records. With isDownNew true it is a refresh: the
	 * progress dialog is shown and the request asks for records after the first entry's date. With
	 * false it is paging: no dialog is shown, and the request asks for records before the last
	 * entry's date. Results come back only as handler messages, and a second thread closes the
	 * dialog after five seconds whatever the fetch is doing.
	 */
	private void getcalllog(final boolean isDownNew) {
		// When no user id is set, LoginDao.findUserId is called first, before UserInfo.userId is
		// placed into the request.
		if (TextUtils.isEmpty(UserInfo.userId)) {
			LoginDao loginDao = new LoginDao(CallLogListActivity.this);
			loginDao.findUserId();
		}

		// 区分是提示框还是刷新控件
		if (isDownNew) {
			dialog.show();
		}
		new Thread() {
			public void run() {
				String param = "";
				String datatime = "";
				String req = "";
				String flag = "";
				if (isDownNew) {
					// With an empty list the stamp stays empty for either direction.
					if (calllogInfos != null && calllogInfos.size() != 0) {
						Logger.e(TAG, "请求通话记录最新" + calllogInfos.get(0).getDate());
						datatime = calllogInfos.get(0).getDate();
					}
					flag = "after";
				} else {
					if (calllogInfos != null && calllogInfos.size() != 0) {
						datatime = calllogInfos.get(calllogInfos.size() - 1)
								.getDate();
					}
					flag = "before";

				}
				// The body is a single-quoted JSON-like string built by concatenation, then
				// URL-encoded and sent as the result query parameter. targetId, type and stype are
				// always empty here.
				req += "{'userId':'" + UserInfo.userId + "',";
				req += "'targetId':'" + "" + "',";
				req += "'stamp':'" + datatime + "',";
				req += "'type':'" + "" + "',";
				req += "'stype':'" + "" + "',";
				req += "'flag':'" + flag + "'}";
				try {
					param = URLEncoder.encode(req, "UTF-8"); // 中文转码
				}
				catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// The blocking GET runs on this worker thread. An empty reply posts code 0, which
				// the handler treats only as the end of the refresh: the dialog closes and the
				// pull-down resets.
				String result = NetUtils.get(Server.HTTP
						+ "/ptm-manage/management/emp_personal/download_for_client?", "result="
						+ param);
				if (TextUtils.isEmpty(result)) {
				
					Logger.e(TAG, "请求通话记录返回为空");	
					handler.sendEmptyMessage(0);
				} 
				else {
					Logger.e(TAG, "请求通话记录返回" + result);
					List<CallLogBean> callloglist;
					try {
						callloglist = CallLogFactory.getCallLogList(result,
								getApplicationContext());
						// Records are written to the database before the UI is told; the list is
						// then reloaded from the database, for a refresh as for pull-up.
						if (callloglist.size() > 0) {
							calllogDao.insert(callloglist);
							if (isDownNew) {
								Message msg = Message.obtain();
								msg.what = CALLLOG_JSON_OK_NEW;
								handler.sendMessage(msg);
							} else {
								Message msg = Message.obtain();
								msg.what = CALLLOG_JSON_OK;
								msg.obj = callloglist;
								handler.sendMessage(msg);
							}
						} else {
							if (dialog.isShowing()) {
								dialog.dismiss();
							}
							// an empty older page: everything is loaded
							handler.sendEmptyMessage(isDownNew ? 0 : CALLLOG_JSON_OVER);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// Code -1 makes the handler show the JSON parse error toast.
						handler.sendEmptyMessage(-1);
					}
				}
			}
		}.start();
		// Fallback timer: after 5000 ms the dialog is dismissed on the UI thread even if the fetch
		// has not answered. A later handler message then finds it already hidden.
		new Thread() {
			public void run() {
				try {
					Thread.sleep(5000);
					runOnUiThread(new Runnable() {
						public void run() {
							if (dialog.isShowing()) {
								dialog.dismiss();
							}
						}
					});
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Runs on the main thread, because the activity, and so this field, is created there. Every
	 * message first closes the progress dialog and ends the pull-down animation, so codes 0 and -1
	 * also stop the spinner. After that the code selects the list update.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (dialog != null) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
			if (lv_temp != null) {
				lv_temp.onRefreshComplete();
			}
			switch (msg.what) {
			case -1:
				ViewUtils.showToast(CallLogListActivity.this, "JSON解析异常,请联系管理员");
				break;
			case CALLLOG_JSON_OK:
				// the page is already in the database: reload it in the adapter's own list (calllogInfos)
				callLogAdapter.refreshAdapter(calllogDao.findCallog());
				break;
			// An empty older page marks the end. The footer shows its end state, and from then on
			// bottom scrolls call setend instead of fetching, since only this case sets isOver.
			case CALLLOG_JSON_OVER:
				lv_temp.setend();
				isOver = true;
				break;
			// calllogInfos stays the adapter's list, so the item-click indexes match what it shows.
			case CALLLOG_JSON_OK_NEW:
				callLogAdapter.refreshAdapter(calllogDao.findCallog());
				break;

			default:
				break;
			}

		}
	};

	// 通话记录数据监听
	private class CallogObServer extends ContentObserver {

		public CallogObServer(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// Any notification on CALLLOG_URI reloads the whole table into the adapter, so rows
			// inserted elsewhere appear without a server call.
			if (callLogAdapter != null) {
				callLogAdapter.refreshAdapter(calllogDao.findCallog());
			}
		}

	}

	// 短信数据监听
	private class SMSObServer extends ContentObserver {

		public SMSObServer(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// Only acts once smsAdapter has been set, and passes it the result of
			// findGroupByDate(1).
			if (smsAdapter != null) {
				smsAdapter.refreshAdapter(smsDao.findGroupByDate(1));
			}
		}

	}

	// 消息数据监听
	private class SystemNoticeObServer extends ContentObserver {

		public SystemNoticeObServer(Handler handler) {
			super(handler);
		}

		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// Needs both the notice list and its adapter; the adapter is then given every stored
			// notice.
			if (notices != null && noticeAdapter != null) {
				noticeAdapter.refreshAdapter(noticeDao.findAll());
			}
		}

	}

	// 同步提示框监听
	private class DialogObServer extends ContentObserver {

		public DialogObServer(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// Only acts while the sync dialog is showing. A notification on DIALOG_URI then closes
			// it, drops the PC list and replaces calllogInfos with a fresh read of the table.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();

				/** 对某值的清空 **/
				if (calllogPCInfos != null) {
					calllogPCInfos.clear();
				}
				calllogPCInfos = null;
				calllogInfos.clear();;
				calllogInfos = null;
				// calllogInfos is reassigned and the same list is passed to refreshAdapter, so the
				// click handler and showPopView index the list the adapter was given.
				calllogInfos = (ArrayList<CallLogBean>) calllogDao
						.findCallog();
				callLogAdapter.refreshAdapter(calllogInfos);
			}
		}
	}

	/**
	 * 弹出通话记录操作框 mobileType 1组织结构，2客户，3都没有 isLianxiren true 为联系人，false 为临时
	 */
	private void showPopView(final int position) {
		// position is already an index into calllogInfos, shifted down by one in the click
		// handler.
		CallLogBean callBean = calllogInfos.get(position);

		String name = "";
		if (callBean.getName().equals("")
				|| callBean.getName().equals(callBean.getPhoneNumber())) {
			name = callBean.getPhoneNumber();
		} else {
			name = callBean.getName();
		}
		isLianxiren = false;
		String id = calllogInfos.get(position).getId();
		// The record id decides the contact kind. A node in the structure table gives 1; failing
		// that, a private or public client gives 2; otherwise 3. A structure hit wins even when
		// the id is also a client.
		TreeNode node = structureDao.findNodeByid(id);
		if (node != null) {
			mobileType = 1;
		} else {
			if (privateClientDao.findNodeByid(id) != null
					|| clientDao.findNodeByid(id) != null) {
				mobileType = 2;
			} else {
				mobileType = 3;
			}
		}

		final CallLogBean calllog = calllogInfos.get(position);
		View popView = View.inflate(getApplicationContext(),
				R.layout.calllog_sms_search_pop, null);
		// 初始化一个pop对象
		final PopupWindow window = new PopupWindow(popView,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setFocusable(true);
		window.setAnimationStyle(R.style.mypopwindow_anim_style);

		
		// The popup is centred on the container view. The activity window is dimmed to half
		// opacity until the dismiss listener sets alpha back to 1.
		LinearLayout container = (LinearLayout) findViewById(R.id.container);
		window.showAtLocation(container, Gravity.CENTER, 0, 0);
		final WindowManager.LayoutParams params = getWindow()
				.getAttributes();
		params.alpha = 0.5f;
		getWindow().setAttributes(params);
		
		// pop 消失
		window.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				params.alpha = 1f;
				getWindow().setAttributes(params);
			}
		});

		Button call = (Button) popView.findViewById(R.id.calog_pop_call);
		MyCallButton sipcall = (MyCallButton) popView
				.findViewById(R.id.calog_pop_sipcall);
		Button cancel = (Button) popView.findViewById(R.id.calog_pop_cancel);
		Button sendSms = (Button) popView
				.findViewById(R.id.calog_pop_send_sms);
		Button lookDetail = (Button) popView
				.findViewById(R.id.calog_pop_look_detail);
		Button createNew = (Button) popView.findViewById(R.id.calog_pop_create);
		// Types 1 and 2 count as contacts, so the detail button shows their data; type 3 turns it
		// into a create-contact button. isLianxiren is an activity field, so the popup opened last
		// sets it for the listener below.
		if (mobileType == 3 ){
			lookDetail.setText("创建联系人");
			isLianxiren = false;
		}else{
			lookDetail.setText("查看资料");
			isLianxiren = true;
		}
		sipcall.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (window.isShowing()) {
					window.dismiss();
				}
				String num = calllog.getPhoneNumber();
				AddressText addressText = new AddressText(CallLogListActivity.this.getApplicationContext());
				addressText.setText(num);
				// SipUtil.isExists picks which of the two Linphone outgoing-call methods gets the
				// same address.
				if (SipUtil.isExists(num + "")){
					LinphoneManager.getInstance().newOutgoingCall(addressText);
				}else{
					LinphoneManager.getInstance().newOutgoingCallAddHead(addressText);
				}

			}
		});

		call.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (window != null) {
					window.dismiss();
				}
				String num = calllog.getPhoneNumber();
				// ACTION_CALL places the call straight away through the system phone app, unlike
				// the SIP button above.
				Intent intentcall = new Intent(Intent.ACTION_CALL,
						Uri.parse("tel:" + num));
				startActivity(intentcall);
			}
		});
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (window != null) {
					window.dismiss();
				}
			}
		});

		sendSms.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				if (window.isShowing()) {
					window.dismiss();
				}
				if (!TextUtils.isEmpty(calllog.getPhoneNumber())) {
					// Each contact kind opens a different message screen: the structure node for
					// type 1, the stored client node for type 2, and a node built from the record
					// itself for type 3.
					if (mobileType == 1) {
						TreeNode node = structureDao.findNodeByid(calllog
								.getId());
						Intent intent = new Intent(getApplicationContext(),
								ChatNewActivity1.class);
						intent.putExtra("flag", "sms");
						intent.putExtra("node", node);
						startActivity(intent);
					} else if (mobileType == 2) {
						Intent intent = new Intent(getApplicationContext(),
								ClientSMSNewActivity.class);
						String isClient = "privateclient";
						// Private clients are tried first. Only when none matches is the public
						// table read and the flag switched to publicclient, so isClient names the
						// table the node came from.
						TreeNode node = privateClientDao.findNodeByid(calllog
								.getId());
						if (node == null) {
							node = clientDao.findNodeByid(calllog.getId());
							isClient = "publicclient";
						}
						intent.putExtra("isClient", isClient);
						intent.putExtra("node", node);
						intent.putExtra("flag", "sms");
						startActivity(intent);
					} else if (mobileType == 3) {
						TreeNode node = new TreeNode();
						node.setId(calllog.getId());
						node.setName(calllog.getName());
						node.setMobile(calllog.getPhoneNumber());
						Intent intent = new Intent(getApplicationContext(),
								ClientSMSActivity.class);
						intent.putExtra("node", node);
						startActivity(intent);
					}
				} else {
					ViewUtils.showToast(getApplicationContext(),
							"没有获取到对方的手机号");
				}
			}
		});

		lookDetail.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (window.isShowing()) {
					window.dismiss();
				}

				// Rank 0 opens the name card and rank 1 opens the structure info screen, each only
				// with a non-empty id. Any other rank does nothing after the popup closes.
				if (isLianxiren) {
					if (calllog.getRank() == 0) {
						if (!TextUtils.isEmpty(calllog.getId())) {
							TreeNode node = new TreeNode();
							node.setId(calllog.getId());
							node.setName(calllog.getName());
							Intent intent = new Intent(
									CallLogListActivity.this,
									NameCardActivity.class);
							intent.putExtra("node", node);
							startActivity(intent);
						} else {
							ViewUtils.showToast(CallLogListActivity.this,
									"没有获取到ID信息");
						}
					} else if (calllog.getRank() == 1) {
						if (!TextUtils.isEmpty(calllog.getId())) {
							TreeNode node = new TreeNode();
							node.setId(calllog.getId());
							node.setName(calllog.getName());
							Intent intent = new Intent(
									CallLogListActivity.this,
									StructureInfoActivity1.class);
							intent.putExtra("node", node);
							startActivity(intent);
						} else {
							ViewUtils.showToast(CallLogListActivity.this,
									"没有获取到ID信息");
						}
					}
				} else {
					// For type 3 the record's phone number is passed to the client form as a
					// string extra.
					Intent intent = new Intent(getApplicationContext(),ClientAddActivity.class );
					intent.putExtra("phone",""+calllog.getPhoneNumber());
					startActivity(intent);
				}
			}
		});

		// The create button only closes the popup.
		createNew.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				if (window.isShowing()) {
					window.dismiss();
				}
			}
		});
	}

	/** 得到计算后的时间分秒 **/
	private String jisuanfenmiao(int billsec) {

		SimpleDateFormat formatter = new SimpleDateFormat("mm:ss");

		// billsec seconds become milliseconds and are formatted as a time of day showing only
		// minutes and seconds. In a default time zone with a whole-hour offset, 125 gives 02:05.
		// Hours are dropped, so 3725 also gives 02:05.
		String ms = formatter.format(billsec * 1000);

		return ms;
	}

}
