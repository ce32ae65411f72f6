/*
 * Shows the user's SMS log as a pull-to-refresh list. Rows are first read from the local
 * SmsLogDbDao and, if there are none, fetched from the server. getSmsLog runs the HTTP request on
 * a background thread, turns the JSON into SmsSearchBean objects enriched with contact data from
 * StructureDao, stores them, and posts a result code to the main-thread handler. The handler
 * rereads the table after a pull-down, appends older rows after a pull-up, or shows an error
 * toast. Tapping a row opens a detail popup, and the header buttons open the notice and search
 * screens.
 */
package com.zendetro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zendetro.adapter.SMSLogShowAdapter;
import com.zendetro.db.dao.LoginDao;
import com.zendetro.db.dao.PrivateClientDao;
import com.zendetro.db.dao.SmsLogDbDao;
import com.zendetro.db.dao.StructureDao;
import com.zendetro.domain.SmsSearchBean;
import com.zendetro.ui.MyCallLogListView;
import com.zendetro.utils.Logger;
import com.zendetro.utils.MD5CriUtil;
import com.zendetro.utils.NetUtils;
import com.zendetro.utils.Server;
import com.zendetro.utils.URIManager;
import com.zendetro.utils.UserInfo;
import com.zendetro.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SMSLogListActivity extends Activity implements View.OnClickListener {
	private SMSLogShowAdapter mSmsLogAdapter;
	/**
	 * Holds the detail popup most recently created, so the close button's listener built in
	 * popToshowMsg can dismiss it; each tap on a row replaces it with a new window.
	 */
	private PopupWindow popupWindow;
	// 来去向
	public static String DIRECTION = "";
	public static String TIME = "";
	private ImageView iv_back, iv_add_notice;
	private StructureDao structureDao;

	/**
	 * Rows backing the list. They are filled from the database in onCreate, cleared in onNewIntent
	 * and extended by the handler's append case. The createdate values of their first and last
	 * rows are the cursors getSmsLog sends to the server.
	 */
	private List<SmsSearchBean> findSmsLog;
	private MySMSObserver mySMSObserver;
	/**
	 * Static flag set true only in onCreate and false in onStop.
	 */
	public static boolean MySMSOPEN;// 界面显示
	private LinearLayout loading_data_wait_ll;
	private MyCallLogListView lv_temp;
	private final String TAG = "SMSLogListActivity";

	@Override
	protected void onNewIntent(Intent intent) {
		// The null check covers a new intent arriving before onCreate filled the list. Clearing
		// first means getSmsLog finds size 0, so the forward request carries no start time.
		if (this.findSmsLog != null) {
			this.findSmsLog.clear();
			this.getSmsLog(true);
		}
		super.onNewIntent(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MySMSOPEN = true;
		setContentView(R.layout.sms_log_list_view);
		structureDao = new StructureDao(this);
		mySMSObserver = new MySMSObserver(new Handler());
		// The observer is registered before the list loads and removed in onDestroy. notifyChange
		// on the tips URI then signals that URI's observers each time this screen is created.
		SMSLogListActivity.this.getContentResolver().registerContentObserver(
				URIManager.MYSMS_CHANGE_URI, false, mySMSObserver);
		SMSLogListActivity.this.getContentResolver().notifyChange(
				URIManager.MYSMS_TIPS_CHANGE, null);
		// 视图
		smsLogDbDao = new SmsLogDbDao(this);
		privateClientDao = new PrivateClientDao(this);
		iv_back = (ImageView) findViewById(R.id.sms_iv_back);
		lv_temp = (MyCallLogListView) findViewById(R.id.lv_temp);
		EditText editText = (EditText) this.findViewById(R.id.sms_temp_etSearch);
		// TYPE_NULL keeps the soft keyboard from appearing, so a tap on the field only reaches
		// onClick, which opens SmsSearchActivity.
		editText.setInputType(InputType.TYPE_NULL);
		editText.setOnClickListener(this);
		iv_add_notice = (ImageView) findViewById(R.id.iv_add_notice);
		iv_back.setOnClickListener(this);
		iv_add_notice.setOnClickListener(this);

		loading_data_wait_ll = (LinearLayout) this
				.findViewById(R.id.loading_data_wait_ll);

		// 显示数据库里面的数据，为空时从网络加载
		findSmsLog = smsLogDbDao.findSmsLog();
		// An empty local table triggers a pull-down fetch. The adapter below is still built on the
		// empty list, and the handler fills it when the request finishes.
		if (findSmsLog.size() == 0) {
			ViewUtils.showToast(this, "网络数据加载中。。。");
			this.getSmsLog(true);
		}
		mSmsLogAdapter = new SMSLogShowAdapter(getApplicationContext(),
				findSmsLog);
		lv_temp.setAdapter(mSmsLogAdapter);
		lv_temp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The click position is shifted by one, so position 1 reads findSmsLog index 0.
				SmsSearchBean sms = findSmsLog.get(position - 1);
				String combineStr = sms.getComBineStrName();
				String name = "";
				int smsType = sms.getType();
				String time = sms.getTime();
				String smsContent = sms.getMsg();
				if (!TextUtils.isEmpty(combineStr)) {
					// combineStr has the form built in getSmsLog, e.g. "realName:A;m_type:2".
					// Splitting on ";" gives "realName:A" and "m_type:2". Splitting the first part
					// on ":" with limit -1 keeps an empty name as "" at index 1, so "A" becomes
					// the name and "m_type:2" the type.
					String[] splitStr = combineStr.split(";");
					name = splitStr[0].split(":", -1)[1];
					String type = splitStr[1];
					Logger.i(TAG, "姓名是：" + name + "--类型是：" + type
							+ "--内容是：" + smsContent + "=combineStr=" + combineStr
							+ "所有的：sms" + sms.toString());
				} else {
					// Without a contact entry the name stays empty, which popToshowMsg shows as
					// the stranger label.
					String mobile = sms.getMobile();
					Logger.i(TAG, "手机是：" + mobile);
				}
				popToshowMsg(smsType, name, time, smsContent);
			}
		});

		// 下拉刷新回调
		lv_temp.setOnRefreshListener(new MyCallLogListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// The spinner stays visible until the handler or the no-data path hides it; true
				// requests rows newer than the first one.
				loading_data_wait_ll.setVisibility(View.VISIBLE);
				getSmsLog(true);
			}
		});
		lv_temp.setMyPullUpListViewCallBack(new MyCallLogListView.MyPullUpListViewCallBack() {
			@Override
			public void scrollBottomState() {
				// isOver is set only by the handler's end-of-data case. Once it is true, reaching
				// the bottom just marks the list as ended instead of sending another request.
				if (isOver) {
					lv_temp.setend();
				} else {
					// Otherwise the request pages backward from the last row's createdate, and
					// handler code 16 appends the result.
					loading_data_wait_ll.setVisibility(View.VISIBLE);
					// 底部回调：加载更早的记录
					getSmsLog(false);
				}
			}
		});

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		MySMSOPEN = false;
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// The observer was created and registered in onCreate. Unregistering here stops the
		// content resolver from holding it after the activity is gone.
		if (mySMSObserver != null) {
			SMSLogListActivity.this.getContentResolver().unregisterContentObserver(
					mySMSObserver);
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Each of the three header ids maps to one action; any other id falls through the switch
		// and does nothing.
		switch (v.getId()) {
		case R.id.iv_add_notice:
			Intent intent = new Intent(this, SendSystemNoticeActivity.class);
			startActivity(intent);
			break;
		case R.id.sms_temp_etSearch:
			intent = new Intent(this, SmsSearchActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.activity_anim_in,
					R.anim.activity_anim_out);
			break;
		case R.id.sms_iv_back:
			finish();
			break;
		}
	}

	/**
	 * 显示短信的详情
	 * 
	 * @param smsType
	 *            发件类型
	 * @param name
	 *            发件的名称
	 * @param smsContent
	 *            发件的内容
	 */
	@SuppressLint("InflateParams")
	private void popToshowMsg(int smsType, String name, String time,
			String smsContent) {
		View view = LayoutInflater.from(this).inflate(
				R.layout.sms_toshow_detail, null);
		TextView msgType = (TextView) view.findViewById(R.id.sms_type);
		TextView msgName = (TextView) view.findViewById(R.id.sms_name);
		TextView msgTime = (TextView) view.findViewById(R.id.sms_content_time);
		TextView msgContent = (TextView) view.findViewById(R.id.sms_content);
		ImageView iv_dis = (ImageView) view.findViewById(R.id.iv_dismiss);
		popupWindow = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		popupWindow.setBackgroundDrawable(this.getResources().getDrawable(
				android.R.color.transparent));
		popupWindow.setOutsideTouchable(false);
		popupWindow.setFocusable(true);
		popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
		popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		// The activity window is dimmed to half opacity while the popup shows. The same params
		// object is set back to full opacity in onDismiss, so any dismissal restores it.
		final WindowManager.LayoutParams params = getWindow().getAttributes();
		params.alpha = 0.5f;
		getWindow().setAttributes(params);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				params.alpha = 1f;
				getWindow().setAttributes(params);
			}
		});

		// Type 0 is shown as incoming ("来自"); every other value is shown as outgoing ("发至").
		if (smsType == 0) {// 来自
			msgType.setText("来自");
		} else {// 发至
			msgType.setText("发至");
		}
		if (TextUtils.isEmpty(name)) {
			msgName.setText("陌生人");
		} else {
			msgName.setText(name);
		}
		msgTime.setText(time);
		msgContent.setText(smsContent);
		iv_dis.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
	}

	/**
	 * Runs on the main thread and receives getSmsLog's result codes from its worker thread: -1 for
	 * a JSON error, 0 for an empty reply or empty array, 16 to append older rows, 17 to mark the
	 * end of data, 18 to reload after a pull-down.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case -1:
				ViewUtils.showToast(SMSLogListActivity.this, "JSON解析异常,请联系管理员");
				loading_data_wait_ll.setVisibility(View.GONE);
				lv_temp.onRefreshComplete();
				break;
			case 0:
				ViewUtils.showToast(SMSLogListActivity.this, "没有获取到数据");
				loading_data_wait_ll.setVisibility(View.GONE);
				lv_temp.onRefreshComplete();
				break;
			case 16:
				@SuppressWarnings("unchecked")
				ArrayList<SmsSearchBean> calllist = (ArrayList<SmsSearchBean>) msg.obj;
				// Appends the page after the existing rows in server order, so the next pull-up
				// uses this page's last createdate as its cursor.
				findSmsLog.addAll(calllist);
				mSmsLogAdapter.notifyDataSetChanged();
				loading_data_wait_ll.setVisibility(View.GONE);
				lv_temp.onRefreshComplete();
				break;
			case CALLLOG_JSON_OVER:
				lv_temp.setend();
				isOver = true;
				break;
			case CALLLOG_JSON_OK_NEW:
				loading_data_wait_ll.setVisibility(View.GONE);
				// findSmsLog is the adapter's list: refilled, not replaced, so clicks and paging
				// index the rows shown
				mSmsLogAdapter.refreshAdapter(smsLogDbDao.findSmsLog());
				lv_temp.setAdapter(mSmsLogAdapter);
				lv_temp.onRefreshComplete();
				break;
			}
		};
	};
	private PrivateClientDao privateClientDao;
	/**
	 * Handler codes; the handler tests the literal 16 that CALLLOG_JSON_OK holds.
	 */
	private final int CALLLOG_JSON_OK_NEW = 18;
	private final int CALLLOG_JSON_OVER = 17;
	private final int CALLLOG_JSON_OK = 16;
	private SmsLogDbDao smsLogDbDao;
	/**
	 * Set to true only by handler code 17; nothing in this class resets it, so it lasts for the
	 * activity's lifetime.
	 */
	private boolean isOver = false;

	/**
	 * 访问短信记录
	 * 
	 * @param isDownNew
	 *            是否是下拉刷新
	 */
	private void getSmsLog(final boolean isDownNew) {
		// UserInfo.userId is read into the request below, and LoginDao is asked for it when
		// UserInfo holds none.
		if (TextUtils.isEmpty(UserInfo.userId)) {
			LoginDao loginDao = new LoginDao(this);
			loginDao.findUserId();
		}
		String startTime = "";
		String startDirection = "";
		// A pull-down pages forward from the first row's createdate, and a pull-up pages backward
		// from the last row's. With an empty list the time stays empty and only the direction is
		// sent.
		if (isDownNew) {
			if (findSmsLog != null && findSmsLog.size() != 0) {
				Logger.e(TAG,
						"请求通话记录最新"
								+ findSmsLog.get(0).getCreatedate());
				startTime = findSmsLog.get(0)
						.getCreatedate();
			}
			startDirection = "forward";// 向前
		} else {
			if (findSmsLog != null && findSmsLog.size() != 0) {
				startTime = findSmsLog.get(findSmsLog.size() - 1)
						.getCreatedate();
			}
			startDirection = "backward";// 向后
		}
		// Final copies let the anonymous thread read the chosen cursor and direction.
		final String fromTime = startTime;
		final String fromDirection = startDirection;
		new Thread() {
			@Override
			public void run() {
				String time = fromTime;
				String direction = fromDirection;
				// The query carries the user id, direction, cursor time and an MD5 of the stored
				// password. replaceAll then encodes each space as %20, so a cursor like "D T" is
				// sent as "D%20T".
				String params = "userId=" + UserInfo.userId + "&direction="
						+ direction + "&time=" + time + "&md5Pwd="
						+ MD5CriUtil.generatePassword(UserInfo.password);
				String paramsStr = params.replaceAll(" ", "%20");
				String result = NetUtils.get(Server.HTTP
						+ "/ptm-manage/ptmcall/ptmMsg/pullMsg?", paramsStr);
				Logger.i(TAG, "请求通话记录:: 路径 :" + Server.HTTP
						+ "/ptm-manage/ptmcall/ptmMsg/pullMsg?");
				if (TextUtils.isEmpty(result)) {
					Logger.e(TAG, "请求通话记录返回为空");
					handler.sendEmptyMessage(0);
				} else {
					Logger.e(TAG, "请求通话记录返回" + result);
					// A reply containing "no data" ends the refresh without posting a handler
					// message, so isOver keeps its value and later pull-ups still send requests.
					if (result.contains("no data")) {
						Logger.i(TAG, "00000000000000000000000000000000000000");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								lv_temp.onRefreshComplete();
								ViewUtils.showToast(SMSLogListActivity.this, "数据加载完毕~~");
								loading_data_wait_ll.setVisibility(View.GONE);
							}
						});
					} else {
						try {
							JSONArray jsonArray = new JSONArray(result);
							List<SmsSearchBean> smsLogList = new ArrayList<SmsSearchBean>();
							if (jsonArray.length() > 0) {
								for (int i = 0; i < jsonArray.length(); i++) {
									SmsSearchBean smsSearchBean = new SmsSearchBean();
									JSONObject jsonObjectItem = jsonArray
											.getJSONObject(i);

									String id = jsonObjectItem.getString("id");
									smsSearchBean.setId(id);

									String mobile = jsonObjectItem
											.getString("mobile");
									smsSearchBean.setMobile(mobile);

									String userid = jsonObjectItem
											.getString("userid");
									smsSearchBean.setUserid(userid);

									// A mobile with no match in StructureDao (empty id) uses the
									// mobile itself as the target id. Sex and avatar are then
									// looked up by that target id.
									String tagetid = structureDao
											.findIdByPhoneNew(smsSearchBean
													.getMobile());
									if (tagetid.equals("")) {
										smsSearchBean.setTagetid(smsSearchBean
												.getMobile());
									} else {
										smsSearchBean.setTagetid(tagetid);
									}

									int sex = structureDao
											.findSexById(smsSearchBean
													.getTagetid());
									String avatar = structureDao
											.findAvatarById(smsSearchBean
													.getTagetid());
									smsSearchBean.setSex(sex);
									smsSearchBean.setMd5(avatar);

									String timeBean = jsonObjectItem
											.getString("time");
									smsSearchBean.setTime(timeBean);

									int isread = jsonObjectItem
											.getInt("isread");
									smsSearchBean.setIsread(isread);

									String createdate = jsonObjectItem
											.getString("createdate");
									smsSearchBean.setCreatedate(createdate);

									int send = jsonObjectItem.getInt("send");
									smsSearchBean.setSend(send);

									int type = jsonObjectItem.getInt("type");
									smsSearchBean.setType(type);
									String msg = jsonObjectItem
											.getString("msg");
									Logger.i(TAG, "收到以前的短信:" + msg);
									String msg1;
									// The body is decoded as Base64 of GBK text. If decoding
									// throws, the raw msg string is kept, so text that cannot be
									// decoded is still shown.
									try {
										msg1 = new String(Base64.decode(msg,
												Base64.NO_WRAP), "gbk");
									} catch (Exception e) {
										msg1 = jsonObjectItem.getString("msg");
									}
									Logger.i(TAG, "收到以前的短信转码之后:" + msg1);
									smsSearchBean.setMsg(msg1);

									JSONArray jsonArrayList = jsonObjectItem
											.getJSONArray("list");
									// Only the first entry of "list" is read. Its realname and
									// m_type become the combined string the click handler splits,
									// e.g. realname "A" and m_type 2 give "realName:A;m_type:2".
									if (jsonArrayList.length() != 0) {
										JSONObject list = jsonArrayList
												.getJSONObject(0);
										String realName = list
												.getString("realname");
										int m_type = list.getInt("m_type");
										String comBineStrName = "realName:"
												+ realName + ";" + "m_type:"
												+ m_type;
										smsSearchBean
												.setComBineStrName(comBineStrName);
										Logger.i(
												TAG,
												"请求通话记录  获得的数据是list中：list [ "
														+ "comBineStrName="
														+ comBineStrName
														+ ", realName="
														+ realName + "]");
									}
									Logger.i(
											TAG,
											"请求通话记录  获得的数据是："
													+ "SmsSearchBean [createdate="
													+ createdate + ", id="
													+ id + ", isread="
													+ isread + ", mobile="
													+ mobile + ", msg=" + msg1
													+ ", send=" + send
													+ ", time=" + time
													+ ", type=" + type
													+ ", userid=" + userid);
									smsLogList.add(smsSearchBean);
								}
								// Rows are stored before the handler is told, because the
								// pull-down case rereads the table rather than using msg.obj.
								smsLogDbDao.inserSmsLog(smsLogList);
								for (SmsSearchBean smsSearchBean : smsLogList) {
									Logger.i(TAG, "请求通话记录  获得 遍历中 ："
											+ smsSearchBean);
								}
								// A pull-down posts code 18, which reloads from the database; a
								// pull-up posts code 16, which appends msg.obj.
								if (isDownNew) {
									Message msg = Message.obtain();
									msg.what = CALLLOG_JSON_OK_NEW;
									msg.obj = smsLogList;
									handler.sendMessage(msg);
								} else {
									Message msg = Message.obtain();
									msg.what = CALLLOG_JSON_OK;
									msg.obj = smsLogList;
									handler.sendMessage(msg);
								}
							} else {
								// A valid but empty array is reported the same way as an empty
								// reply, with code 0.
								handler.sendEmptyMessage(0);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Logger.i(TAG, "JSON 数据异常");
							handler.sendEmptyMessage(-1);
						} catch (Exception e) {
							Logger.i(TAG, "短信数据类型  数据异常");
							e.printStackTrace();
						}
					}
				}
			}
		}.start();
	}

	/**
	 * Registered on URIManager.MYSMS_CHANGE_URI in onCreate. Both callbacks only delegate to
	 * ContentObserver, so a change notification does not reload the list.
	 */
	public class MySMSObserver extends ContentObserver {
		public MySMSObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
		}

		@Override
		public void onChange(boolean selfChange, Uri uri) {
			super.onChange(selfChange);
		}
	}
}
