/*
 * Shows one of three lists, chosen by the "position" intent extra: 0 for grouped SMS, 1 for call
 * logs and 2 for system notices. For SMS and call logs it keeps two lists and two adapters, one
 * loaded with DAO argument 1 and one with argument 0, and the bn_mobile and bn_pc buttons swap
 * which adapter the ListView shows. The sync button fetches records on a worker thread, rewrites
 * the local DAO tables and posts a message to handler (-1 parse error, 0 empty response, 1 SMS
 * done, 10 and 11 call logs done), which reloads data on the UI thread. ContentObservers
 * registered in onCreate refresh adapters when their URIs are notified, and onDestroy unregisters
 * whichever ones were created.
 */
package com.zendetro;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.zendetro.packet.utils.NetWorkStatus;
import com.zendetro.utils.Logger;
import com.zendetro.utils.NetUtils;
import com.zendetro.utils.Server;
import com.zendetro.utils.URIManager;
import com.zendetro.utils.UserInfo;
import com.zendetro.utils.ViewUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查看消息
 * @className TempListActivity
 */
public class TempListActivity extends Activity implements View.OnClickListener {

	private final String TAG = "TempListActivity";
	private ArrayList<SMSBean> smsInfos;
	private ArrayList<CallLogBean> calllogInfos;
	/**
	 * Created here, unlike its sibling lists, and later replaced by findCallog(0); the call-log
	 * sync reads the date of its last entry as the paging stamp.
	 */
	private ArrayList<CallLogBean> calllogPCInfos = new ArrayList<CallLogBean>();
	private SMSShowAdapter smsAdapter;
	private SMSShowAdapter smsPCAdapter;
	private ArrayList<SMSBean> smsPCInfos;
	private CallLogAdapter callLogAdapter;
	private CallLogAdapter callLogPCAdapter;
	private CalllogDao calllogDao;
	private SMSDao smsDao;
	private ClientDao clientDao;
	private PrivateClientDao privateClientDao;
	private SystemNoticeDao noticeDao;
	private List<SystemNotice> notices;
	private SystemNoticeReceiveAdapter noticeAdapter;
	private StructureDao structureDao;
	private DialogObServer dialogObServer;
	private SystemNoticeObServer noticeObServer;
	private SMSObServer smsObserver;
	private CallogObServer mObserver;
	/**
	 * Read once from the intent in onCreate; onClick and the sync code branch on it, but inside
	 * the item-click listeners a parameter of the same name hides it.
	 */
	private int position;
	private ImageView iv_back;
	private ImageView iv_sync;
	private ImageView iv_add_notice;
	private ListView lv_temp;
	private Button bn_mobile;
	private Button bn_pc;
	/**
	 * Tracks which adapter is shown, true for the argument-1 side; item clicks choose their
	 * backing list by it, and the toggle buttons and handler messages set it whenever they swap
	 * adapters.
	 */
	private boolean isMobile = true;
	private TextView tv_temp_title;
	private RelativeLayout rl_bottom;
	/** 通话记录请求第一页flag*/
	private boolean isFirst;
	/** 等待数据同步加载页面*/
	private Dialog dialog;
	/**
	 * Posted by the call-log sync thread after the data_src 1 records are inserted;
	 * CALLLOG_JSON_OK2 follows the data_src 2 insert and is sent first, so the PC list is the one
	 * left showing.
	 */
	private final int CALLLOG_JSON_OK = 10;
	private final int CALLLOG_JSON_OK2 = 11;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.temp_list_view);
		
		isFirst = true;
		
		// Shown only by the sync button; handler messages, DialogObServer and a 5-second timer
		// dismiss it.
		dialog = ViewUtils.createDialog(this, "正在同步数据，请稍候");
		calllogDao = new CalllogDao(this);
		smsDao = new SMSDao(this);
		structureDao = new StructureDao(this);
		clientDao = new ClientDao(this);
		privateClientDao = new PrivateClientDao(this);
		noticeDao = new SystemNoticeDao(this);

		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_sync = (ImageView) findViewById(R.id.iv_sync);
		lv_temp = (ListView) findViewById(R.id.lv_temp);

		bn_mobile = (Button) findViewById(R.id.bn_mobile);
		bn_pc = (Button) findViewById(R.id.bn_pc);
		iv_add_notice = (ImageView) findViewById(R.id.iv_add_notice);
		tv_temp_title = (TextView) findViewById(R.id.tv_temp_title);
		rl_bottom = (RelativeLayout) findViewById(R.id.rl_bottom);
		
		// A missing extra defaults to 0, the SMS list; values other than 0, 1 and 2 leave the
		// ListView with no adapter.
		position = getIntent().getIntExtra("position", 0);

		iv_back.setOnClickListener(this);
		iv_sync.setOnClickListener(this);
		bn_mobile.setOnClickListener(this);
		bn_pc.setOnClickListener(this);
		iv_add_notice.setOnClickListener(this);
		
		switch (position) {
		case 0:
			// Argument 1 feeds the adapter shown first, which matches isMobile starting as true.
			smsInfos = (ArrayList<SMSBean>) smsDao
					.findGroupByDate(1);
			smsAdapter = new SMSShowAdapter(this, smsInfos);
			
			smsPCInfos = (ArrayList<SMSBean>) smsDao
					.findGroupByDate(0);
			smsPCAdapter = new SMSShowAdapter(this, smsPCInfos);
			
			lv_temp.setAdapter(smsAdapter);
			
			tv_temp_title.setText("消息列表");

			// The Handler is created on the main thread, so onChange runs there and may touch the
			// adapter.
			smsObserver = new SMSObServer(new Handler());
			getContentResolver().registerContentObserver(URIManager.SMS_URI,
					false, smsObserver);

			lv_temp.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The clicked index is looked up in the list that backs the shown adapter, and
					// SendSMSActivity gets the same side as an "isMobile" extra of 1 or 0.
					if (isMobile) {
						if (smsInfos != null) {
							SMSBean sms = smsInfos.get(position);
							Intent intent = new Intent(TempListActivity.this,
									SendSMSActivity.class);
							TreeNode node = new TreeNode();
							node.setMobile(sms.getAddress());
							node.setName(sms.getName());
							intent.putExtra("node", node);
							intent.putExtra("isMobile", 1);
							startActivity(intent);
						}
					} else {
						if (smsPCInfos != null) {
							SMSBean sms = smsPCInfos.get(position);
							Intent intent = new Intent(TempListActivity.this,
									SendSMSActivity.class);
							TreeNode node = new TreeNode();
							node.setMobile(sms.getAddress());
							node.setName(sms.getName());
							intent.putExtra("node", node);
							intent.putExtra("isMobile", 0);
							startActivity(intent);
						}
					}
				}
			});
			break;
		case 1:
			Logger.e(TAG, "测试流程2点击的通话记录" );
			// 监听数据库的变化
			mObserver = new CallogObServer(new Handler());
			dialogObServer = new DialogObServer(new Handler());
			getContentResolver().registerContentObserver(URIManager.CALLLOG_URI,
					false, mObserver);
			getContentResolver().registerContentObserver(URIManager.DIALOG_URI,
					false, dialogObServer);
			
			calllogInfos = (ArrayList<CallLogBean>) calllogDao
					.findCallog(1);
			calllogPCInfos = (ArrayList<CallLogBean>) calllogDao
					.findCallog(0);
			callLogAdapter = new CallLogAdapter(this, calllogInfos);
			callLogPCAdapter = new CallLogAdapter(this, calllogPCInfos);
			lv_temp.setAdapter(callLogAdapter);
			
			tv_temp_title.setText("通话记录");
			
			lv_temp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if(isMobile){
						// Mobile-side entries dial any non-empty number; PC-side entries also need
						// more than 7 characters, so a 7-character number such as "1234567" only
						// shows a toast.
						CallLogBean calllog = calllogInfos.get(position);
						String mobile = calllog.getPhoneNumber();
						if ( !TextUtils.isEmpty(mobile) ) {
							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_CALL);
							intent.setData(Uri.parse("tel:" + mobile));
							startActivity(intent);
						} else {
							ViewUtils.showToast(TempListActivity.this, "没有获取到号码");
						}
					}else{
						CallLogBean calllog = calllogPCInfos.get(position);
						String mobile = calllog.getPhoneNumber();
						if ( !TextUtils.isEmpty(mobile) && mobile.length()>7) {
							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_CALL);
							intent.setData(Uri.parse("tel:" + mobile));
							startActivity(intent);
						} else {
							ViewUtils.showToast(TempListActivity.this, "没有获取到号码");
						}
					}
				}
			});
			break;
		case 2:
			// Notice mode hides the mobile/PC toggle and the sync icon and shows the add-notice
			// button instead.
			rl_bottom.setVisibility(View.GONE);
			iv_sync.setVisibility(View.GONE);
			iv_add_notice.setVisibility(View.VISIBLE);
			noticeObServer = new SystemNoticeObServer(new Handler());
			getContentResolver().registerContentObserver(URIManager.SYSTEM_NOTICE,
					false, noticeObServer);
			
			tv_temp_title.setText("系统消息列表");
			notices = noticeDao.findAll();
			noticeAdapter = new SystemNoticeReceiveAdapter(TempListActivity.this, notices);
			lv_temp.setAdapter(noticeAdapter);
			
			lv_temp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The index is taken from the list loaded in onCreate; SystemNoticeObServer
					// hands the adapter a fresh list without replacing this field.
					SystemNotice notice = notices.get(position);
					Intent intent = new Intent(TempListActivity.this,SystemNoticeActivity.class);
					intent.putExtra("notice", notice);
					startActivity(intent);
				}
			});
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the observers created for the chosen position are non-null, so each one is checked
		// before unregistering.
		if (mObserver != null) {
			getContentResolver().unregisterContentObserver(mObserver);
		}
		if (smsObserver != null) {
			getContentResolver().unregisterContentObserver(smsObserver);
		}
		if(noticeObServer != null){
			getContentResolver().unregisterContentObserver(noticeObServer);	
		}
		if(dialogObServer!=null){
			getContentResolver().unregisterContentObserver(dialogObServer);	
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_sync:
			// LoginDao.findUserId is called before UserInfo.userId is read into a request,
			// whenever that field is empty.
			if(TextUtils.isEmpty(UserInfo.userId)){
				LoginDao loginDao = new LoginDao(this);
				loginDao.findUserId();
			}
			// Both connectivity flags must be true before the dialog is shown or any request
			// starts.
			if(!NetWorkStatus.isConnect || !NetWorkStatus.specialIsConnect){
				ViewUtils.showToast(this, "请检查网络");
			}else{
				dialog.show();
				// For any position other than 0 or 1 no request starts, so only the 5-second timer
				// below dismisses the dialog.
				if(position == 0){
					new Thread(){
						public void run() {
							String url = Server.HTTP+"/ptm-manage/management/emp_personal/sms_client?";
							String param = "userId="+UserInfo.userId;
							String result = NetUtils.get(url, param);
							
							// An empty response posts 0, and the handler reports a network error.
							if(TextUtils.isEmpty(result)){
								handler.sendEmptyMessage(0);
							}else{
								try {
									JSONArray array = new JSONArray(result);
									List<SMSBean> smsList = new ArrayList<SMSBean>();
									for(int x = 0;x<array.length();x++){
										JSONObject obj = array.getJSONObject(x);
										SMSBean sms = new SMSBean();
										// Server type 0 becomes local type 1 with the sender in
										// numfrom; any other value becomes type 2 with the
										// recipient in numto.
										int type = obj.getInt("type");
										if(type == 0){
											sms.setType(1);
											sms.setAddress(obj.getString("numfrom"));
										}else{
											sms.setType(2);
											sms.setAddress(obj.getString("numto"));
										}
										sms.setContent(obj.getString("msg"));
										sms.setDate(obj.getString("time"));
										
										// The display name comes from the first non-empty lookup:
										// client table, then private clients, then structure, and
										// finally the raw address.
										String name = clientDao.findNameByPhone(sms.getAddress());
										if(TextUtils.isEmpty(name)){
											name = privateClientDao.findNameByPhone(sms.getAddress());
											if(TextUtils.isEmpty(name)){
												name = structureDao.findNameByPhone(sms.getAddress());
											}
											if(TextUtils.isEmpty(name)){
												name = sms.getAddress();
											}
										}
										sms.setName(name);
										// Server messages are flagged 0, so they load through
										// findGroupByDate(0) into the PC list.
										sms.setIsMobile(0);
										smsList.add(sms);
									}
									// Delete and insert run only after the whole array has parsed,
									// so a JSONException leaves the earlier server messages in
									// place.
									smsDao.deleteSMSFromServer();
									smsDao.insert(smsList);
									
									handler.sendEmptyMessage(1);
								} catch (JSONException e) {
									e.printStackTrace();
									handler.sendEmptyMessage(-1);
								}
							}
						};
						
					}.start();
				}else if(position == 1){
					new Thread(){
						public void run() {
							String req = "";
							String datatime="";
							// The first sync, or any sync with an empty PC list, sends an empty
							// stamp; later syncs send the date of the last PC entry so the server
							// can continue after it.
							if(!isFirst && calllogPCInfos.size() > 0){
								datatime = calllogPCInfos.get(calllogPCInfos.size()-1).getDate();
								Logger.e("", "通话记录在尾部添加"+datatime);
							}
							// The request is JSON built by hand with single quotes, for userId 42
							// {'userId':'42','targetId':'','stamp':'','type':''}, then URL-encoded
							// into the "result" parameter.
							req = req + "{'userId':'"+UserInfo.userId+"',";
							req = req + "'targetId':'',";
							req = req + "'stamp':'"+datatime+"',";
							req = req + "'type':''}";
							
							String result2 = "";
							try {
								// UTF-8 is a charset every Java platform must support; if the
								// catch ever ran, result2 would stay empty.
								result2 = URLEncoder.encode(req, "UTF-8");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							String url = Server.HTTP+"/ptm-manage/management/emp_personal/download_for_client?";
							String param = "result="+result2;
							String result = NetUtils.get(url, param);
							if(TextUtils.isEmpty(result)){
								Logger.e("", "请求通话记录返回为空");
								handler.sendEmptyMessage(0);
							}else{
								Logger.e("", "请求通话记录返回"+result);
								try {
									JSONObject json = new JSONObject(result);
									JSONArray array = json.getJSONArray("records");
									int count = array.length();
									// With zero records no message is posted and isFirst stays
									// true; only the dialog is dismissed.
									if(count > 0){
										ArrayList<CallLogBean> callloglist1 = new ArrayList<CallLogBean>();
										ArrayList<CallLogBean> callloglist2 = new ArrayList<CallLogBean>();
										for (int i = 0; i < count; i++) {
											JSONObject arr = array.getJSONObject(i);
											
											CallLogBean call = new CallLogBean();
											call.setId(arr.getInt("call_user_id")+"");
											call.setName(arr.getString("name"));
											call.setBillsec(arr.getInt("billsec"));
											// kept whole ("...:ss.0"), as CallLogAdapter cuts the ".0"
											String data = arr.getString("calldate");
											call.setDate(data);
											call.setPhoneNumber(arr.getString("call_phone"));
											call.setMark(arr.getString("id"));
											// call_owner_type 0 maps to rank 1; every other value
											// maps to rank 0.
											if(arr.getInt("call_owner_type")==0){
												call.setRank(1);
											}else{
												call.setRank(0);
											}
											
											// Incoming ("I") calls get type 1 when disposition is
											// empty and 3 otherwise, outgoing ("O") calls get type
											// 2, and any other call_type leaves the type unset.
											if(arr.getString("call_type").equals("I")){
												if(arr.getString("disposition").equals("")){
													call.setType(1);
												}else{
													call.setType(3);
												}
											}else if(arr.getString("call_type").equals("O")){
												call.setType(2);
											}
											
											// data_src 1 records go to the PC list with isMobile
											// 0, data_src 2 records go to the mobile list with
											// isMobile 1, and records with any other value are
											// dropped.
											if(arr.getInt("data_src") == 1){
												call.setIsMobile(0);
												callloglist1.add(call);
											}else if(arr.getInt("data_src") == 2){
												call.setIsMobile(1);
												callloglist2.add(call);
											} 
										}
										
										// Only the first page that returns records clears both
										// tables; later pages are appended after the stamp.
										if(isFirst){
											isFirst = false;
											calllogDao.deleteCalllogFromServer();
											calllogDao.deleteCalllogFromClient();
										}
										// Each insert is followed at once by its own message, so
										// the handler reloads a side only after its rows are
										// stored.
										calllogDao.insert(callloglist2);
										Message msg2 = Message.obtain();
										msg2.what = CALLLOG_JSON_OK2;
										handler.sendMessage(msg2);
										calllogDao.insert(callloglist1);
										Message msg = Message.obtain();
										msg.what = CALLLOG_JSON_OK;
										handler.sendMessage(msg);
									}else{
										if(dialog.isShowing()){
											dialog.dismiss();
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
									handler.sendEmptyMessage(-1);
								}
							}
						};
					}.start();
				}
				//5秒钟以后解锁 用于防止url请求失败 解锁对话框
				new Thread(){ 
					public void run() {
						try {
							Thread.sleep(5000L);
							
							// The dialog is a UI object, so the dismissal is posted to the main
							// thread instead of running on the sleeping thread.
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									if(dialog.isShowing()){
										dialog.dismiss();
									}
								}
							});
						} catch (InterruptedException e) {
							e.printStackTrace();
						} 
					};
				}.start();
			}
			break;
		case R.id.iv_add_notice:
			Intent intent = new Intent(this,SendSystemNoticeActivity.class);
			startActivity(intent);
			break;
		case R.id.bn_mobile:
			// Marks the mobile button as selected and reattaches the adapter built in onCreate;
			// notice mode has neither adapter, so nothing is swapped there.
			bn_pc.setBackgroundResource(R.drawable.i_newcontact_rightround_btn_0);
			bn_mobile.setBackgroundResource(R.drawable.i_newcontact_leftround_btn_1);
			isMobile = true;
			if(position == 0){
				if(smsAdapter != null){
					lv_temp.setAdapter(smsAdapter);
				}
			}else if(position == 1){
				if(callLogAdapter != null){
					lv_temp.setAdapter(callLogAdapter);
				}
			}
			break;
		case R.id.bn_pc:
			// The mirror of bn_mobile, switching to the argument-0 adapter.
			bn_pc.setBackgroundResource(R.drawable.i_newcontact_rightround_btn_1);
			bn_mobile.setBackgroundResource(R.drawable.i_newcontact_leftround_btn_0);
			isMobile = false;
			
			if(position==0){
				if(smsPCAdapter != null){
					lv_temp.setAdapter(smsPCAdapter);
				}
			}else if(position == 1){
				if(callLogPCAdapter!=null){
					lv_temp.setAdapter(callLogPCAdapter);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 检测手机短信数据库的变化
	 */
	private class SMSObServer extends ContentObserver {

		public SMSObServer(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			// Reloads only the argument-1 SMS groups when SMS_URI is notified; the PC adapter is
			// refreshed only by handler message 1.
			super.onChange(selfChange);
			if (smsAdapter != null) {
				smsAdapter.refreshAdapter(smsDao
						.findGroupByDate(1));
			}
		}
	}

	/**
	 * 检测系统公告数据库的变化
	 */
	private class SystemNoticeObServer extends ContentObserver {

		public SystemNoticeObServer(Handler handler) {
			super(handler);
		}

		/**
		 * Reloads every notice when SYSTEM_NOTICE is notified, but only once the adapter exists,
		 * that is, in notice mode.
		 */
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			if (notices != null && noticeAdapter != null) {
				noticeAdapter.refreshAdapter(noticeDao.findAll()); 
			}
		}
	}
	
	/**
	 * 检测第三方数据库的变化
	 */
	private class DialogObServer extends ContentObserver {
		public DialogObServer(Handler handler) {
			super(handler);
		}
		
		/**
		 * A DIALOG_URI notification counts only while the sync dialog is showing: it dismisses the
		 * dialog and reloads both call-log lists, replacing the fields so item clicks index the
		 * same rows the adapters show.
		 */
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			if(dialog != null && dialog.isShowing()){
				dialog.dismiss();
				calllogPCInfos.clear();
				calllogPCInfos = null;
				calllogInfos.clear();
				calllogInfos = null;
				calllogPCInfos = (ArrayList<CallLogBean>) calllogDao.findCallog(0);
				callLogPCAdapter.refreshAdapter(calllogPCInfos);
				calllogInfos = (ArrayList<CallLogBean>) calllogDao.findCallog(1);
				callLogAdapter.refreshAdapter(calllogInfos);
			}
		}
	}

	/**
	 * 检测通话记录数据库的变化
	 */
	private class CallogObServer extends ContentObserver {

		public CallogObServer(Handler handler) {
			super(handler);
		}

		/**
		 * Refreshes only the argument-1 call-log adapter; the PC side is reloaded by sync messages
		 * or DialogObServer.
		 */
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			if (callLogAdapter != null) {
				callLogAdapter.refreshAdapter(calllogDao
						.findCallog(1));
			}
		}
	}
	
	/**
	 * Created as a field while the activity is built on the main thread, so handleMessage runs on
	 * the UI thread even when the sync threads post to it.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Every message, error or success, dismisses the dialog first, so the 5-second timer
			// is only a fallback.
			if(dialog != null && dialog.isShowing()){
				dialog.dismiss();
			}
			switch(msg.what){
			case -1:
				ViewUtils.showToast(TempListActivity.this, "JSON解析异常,请联系管理员");
				break;
			case 0:
				ViewUtils.showToast(TempListActivity.this, "网络异常，没有获取到数据");
				break;
			case 1:
				// After an SMS sync the server messages are reloaded and the view switches to the
				// PC side, where they are listed.
				smsPCInfos = (ArrayList<SMSBean>) smsDao
						.findGroupByDate(0);
				smsPCAdapter.refreshAdapter(smsPCInfos);
				
				bn_pc.setBackgroundResource(R.drawable.i_newcontact_rightround_btn_1);
				bn_mobile.setBackgroundResource(R.drawable.i_newcontact_leftround_btn_0);
				isMobile = false;
				lv_temp.setAdapter(smsPCAdapter);
				break;
			case CALLLOG_JSON_OK:
				// Reloads the argument-0 call logs and leaves the PC side selected; since this
				// message follows CALLLOG_JSON_OK2, the PC list is what stays on screen.
				ArrayList<CallLogBean> callloglist = (ArrayList<CallLogBean>) calllogDao.findCallog(0);
				callLogPCAdapter.refreshAdapter(callloglist);
				
				bn_pc.setBackgroundResource(R.drawable.i_newcontact_rightround_btn_1);
				bn_mobile.setBackgroundResource(R.drawable.i_newcontact_leftround_btn_0);
				isMobile = false;
				lv_temp.setAdapter(callLogPCAdapter);
				
				break;
			case CALLLOG_JSON_OK2:
				// Reloads the argument-1 call logs and shows them briefly; the CALLLOG_JSON_OK
				// message queued after it switches the view to the PC side.
				ArrayList<CallLogBean> callloglist2 = (ArrayList<CallLogBean>) calllogDao.findCallog(1);
				callLogAdapter.refreshAdapter(callloglist2);
				isMobile = true;
				lv_temp.setAdapter(callLogAdapter);
				break;
			}
		};
	};
}
