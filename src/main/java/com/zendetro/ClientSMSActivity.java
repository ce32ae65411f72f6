/*
 * Runs a message screen for one stranger's number, with sending, copying and deleting messages.
 * onCreate reads the "node" extra and renames it. It sets its id to the mobile number and loads
 * the thread from ClientSMSDao into a StructureSMSListAdapter. It also registers an SMS
 * ContentObserver and a SMSReceiptReceiver, and onDestroy unregisters both. onStart and onStop
 * publish or clear the open conversation in ContentValues static fields and cancel the number's
 * notification. A send goes either through SmsManager with a receipt PendingIntent, or, in the
 * default SMS-cat mode, as a Base64 GBK packet through PtmPushManager; either way the message is
 * then saved locally, the recent entry is updated, and a change is notified.
 */
package com.zendetro;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zendetro.adapter.StructureSMSListAdapter;
import com.zendetro.app.MyApplication;
import com.zendetro.db.dao.ClientDao;
import com.zendetro.db.dao.ClientSMSDao;
import com.zendetro.db.dao.PrivateClientDao;
import com.zendetro.db.dao.RecentDao;
import com.zendetro.domain.Recent;
import com.zendetro.domain.SMSBean;
import com.zendetro.domain.TreeNode;
import com.zendetro.packet.controller.PtmPushManager;
import com.zendetro.packet.utils.PacketUtils;
import com.zendetro.packet.utils.TimeUtils;
import com.zendetro.receiver.SMSReceiptReceiver;
import com.zendetro.utils.CommonUtils;
import com.zendetro.utils.ContentValues;
import com.zendetro.utils.DensityUtil;
import com.zendetro.utils.Logger;
import com.zendetro.utils.URIManager;
import com.zendetro.utils.UserInfo;
import com.zendetro.utils.ViewUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * 
 * 陌生人短信界面
 */
public class ClientSMSActivity extends Activity implements View.OnClickListener {

	private final String TAG = "ClientSMSActivity";
	
	private ClientSMSDao smsDao;//陌生人短信数据库操作对象
	private ClientDao publicClientDao;
	private PrivateClientDao privateClientDao;
	private RecentDao recentDao;

	private ListView lv_msg;
	private StructureSMSListAdapter adapter;
	private EditText et_chat;
	private Button bn_send;
	private TextView tv_name;
	private TextView tv_smscat,tv_normal; //短信类型：短信猫、普通短信
	private ImageView iv_back;
	private ImageView iv_info;
	private ImageView call;

	private String mobile;
	private TreeNode node;
	private MyObServer mObServer;
	private TelephonyManager telManager;

	private PopupWindow popup;
	private LinearLayout ll_popup_bg;
	private TextView  tv_cancel ,tv_copy,tv_delete;
	/**
	 * Set from tv_smscat's width on every click; it is the x offset the underline slides to when
	 * normal SMS is chosen.
	 */
	private int itemWidth;//短信类型标签的宽度
	private View line;
	/**
	 * Current x of the underline: 0 under the SMS-cat label, itemWidth under the normal label;
	 * each switch animates from here.
	 */
	private int startX;
	/**
	 * Message picked by the last long-press; copy and delete read it and cancel clears it.
	 */
	private SMSBean bean;
	
	private boolean isSMSCat = true ;//判断短信是短信猫还是普通短信
	
	private WindowManager wm;
	
	private MyApplication mApplication;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.structure_sms_stranger_layout);
		mApplication = (MyApplication)getApplication();
		Logger.e(TAG,"陌生人界面");
		wm = (WindowManager)getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		telManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		// mReceiver and smsManager are fields declared at the bottom of the class; both are
		// assigned here in onCreate.
		mReceiver = new SMSReceiptReceiver();
		
		//注册内容观察者，监听短信数据库变化
		mObServer = new MyObServer(new Handler());
		// onChange uses adapter and node, which are set later in onCreate; callbacks are posted to
		// this main-thread Handler, so they can't run before onCreate returns.
		getContentResolver().registerContentObserver(URIManager.SMS_URI, false, mObServer);
		
		//1.获取intent传递过来的参数
		node = (TreeNode)getIntent().getSerializableExtra("node");
		// Overwrites the passed-in name, and the id becomes the mobile number, so every DAO call
		// keyed by node.getId() uses the number.
		node.setName("陌生人");
		node.setId(node.getMobile());
		publicClientDao = new ClientDao(this);
		recentDao = new RecentDao(this);
		privateClientDao = new PrivateClientDao(this);
		
		//2.初始化控件,初始化adapter
		smsDao = new ClientSMSDao(this);
		smsManager = SmsManager.getDefault();
		tv_name = (TextView)findViewById(R.id.tv_name);
		line = findViewById(R.id.line);
		line.setVisibility(View.GONE);
		iv_back = (ImageView)findViewById(R.id.iv_back);
		iv_info = (ImageView)findViewById(R.id.iv_info);
		call = (ImageView)findViewById(R.id.call);
		lv_msg = (ListView)findViewById(R.id.lv_msg);
		et_chat = (EditText)findViewById(R.id.sms_et_chat);
		bn_send = (Button)findViewById(R.id.sms_bn_send);
		tv_smscat = (TextView)findViewById(R.id.tv_smscat);
		tv_normal = (TextView)findViewById(R.id.tv_normal);
		
		mobile = node.getMobile();
		
		ArrayList<SMSBean> querySMS = (ArrayList<SMSBean>)smsDao.querySMS(mobile,1,node.getId());
		adapter = new StructureSMSListAdapter(this, querySMS, lv_msg, node);
		lv_msg.setAdapter(adapter);
		
		// The name was just set, so the title reads 陌生人 alone or 陌生人(number).
		if(TextUtils.isEmpty(mobile)){
			tv_name.setText(node.getName());
		}else{
			tv_name.setText(node.getName()+"("+node.getMobile()+")");
		}
		
		//3.设置监听
		tv_normal.setOnClickListener(this);
		tv_smscat.setOnClickListener(this);
		bn_send.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		call.setOnClickListener(this);
		iv_info.setOnClickListener(this);
		
		//注册一个发送短信的广播接收者
		// the receipt comes from this app's own PendingIntent
		if (Build.VERSION.SDK_INT >= 33) {
			// RECEIVER_NOT_EXPORTED keeps other apps from delivering this action; the flag exists
			// from API 33, so older versions use the two-argument form.
			registerReceiver(mReceiver, new IntentFilter(SMS_RECEIPT_ACTION), Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, new IntentFilter(SMS_RECEIPT_ACTION));
		}
		
		//设置listview从最后一条数据开始显示
		lv_msg.setSelection(adapter.getCount()-1);
		
		lv_msg.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only one popup lives at a time; an open one is closed before the field is
				// replaced by a new one.
				if(popup != null && popup.isShowing()){
					popup.dismiss();
				}
				View contentView = View.inflate(getApplicationContext(), R.layout.popup_item, null);
				popup = new PopupWindow(contentView,DensityUtil.dip2px(getApplicationContext(), 180), DensityUtil.dip2px(getApplicationContext(), 42), false);
				tv_cancel = (TextView)contentView.findViewById(R.id.tv_cancel);
				tv_copy = (TextView)contentView.findViewById(R.id.tv_copy);
				tv_delete = (TextView)contentView.findViewById(R.id.tv_delete);
				ll_popup_bg = (LinearLayout) contentView.findViewById(R.id.ll_popup_bg);
				
				tv_cancel.setOnClickListener(ClientSMSActivity.this);
				tv_copy.setOnClickListener(ClientSMSActivity.this);
				tv_delete.setOnClickListener(ClientSMSActivity.this);
				
				int[] location = new int[2];
				view.getLocationInWindow(location);
				bean = (SMSBean)lv_msg.getItemAtPosition(position);
				// Type 1 rows get the left-pointing background and are shifted 80dp left; all
				// other rows get the right one, shifted 80dp right.
				if(bean.getType() == 1){
					ll_popup_bg.setBackgroundResource(R.drawable.popup_left_bg);
					popup.showAtLocation(view, Gravity.TOP, location[0]-DensityUtil.dip2px(ClientSMSActivity.this, 80), location[1]);
				}else{
					ll_popup_bg.setBackgroundResource(R.drawable.popup_right_bg);
					popup.showAtLocation(view, Gravity.TOP, location[0]+DensityUtil.dip2px(ClientSMSActivity.this, 80), location[1]);
				}
				return true;
			}
		});
		

		lv_msg.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(popup != null && popup.isShowing()){
					popup.dismiss();
				}
				
			}
		});
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		String notId = node.getId();
		// An empty id skips cancelling the notification and marking this client as current.
		if(!notId.equals("")){
			String notID = notId;
			// Drops three leading characters at a time until at most 8 remain, so the id fits an
			// int: "12345678901" (11 chars) becomes "45678901" (8). An id with non-digits cancels
			// no notification.
			while (true) {
				if (notID.length() <= 8) {
					break;
				}
				notID = notID.substring(3);
			}
			try {
				mApplication.getNotificationManager().cancel(Integer.parseInt(notID));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			// These static fields mark the open conversation; onStop resets only the id to "-1",
			// and onDestroy clears both.
			ContentValues.CURRENT_SMS_CLIENT_NUM = node.getMobile();
			ContentValues.CURRENT_SMS_CLIENT_ID = node.getId();
			recentDao.setClientCurrentIsZeroBySMS(node.getId(), 0);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		ContentValues.CURRENT_SMS_CLIENT_ID = "-1";
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ContentValues.CURRENT_SMS_CLIENT_NUM = "";
		ContentValues.CURRENT_SMS_CLIENT_ID = "";
		//解除内容观察者的注册
		getContentResolver().unregisterContentObserver(mObServer);
		unregisterReceiver(mReceiver);
	}
	/** 开启平移动画 
	 * 参数1：局部布局对象，需要执行平移效果的view对象
	 * 参数2：起始位置的x轴坐标
	 * 参数3：移动到的位置x轴坐标
	 * */
	public void startTranslate(View view,int startX,int toX){
		TranslateAnimation anim = new TranslateAnimation(startX, toX, 0, 0);
		anim.setDuration(200);
		anim.setFillAfter(true);//设置平移后停留在结束位置
		view.startAnimation(anim);
	}
	
	@Override
	public void onClick(View v) {
		// Width is read on each click because it is only known after layout; before the first
		// layout pass it is 0.
		itemWidth = tv_smscat.getWidth();
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_cancel:
			if(popup != null && popup.isShowing()){
				popup.dismiss();
			}
			bean = null;
			break;
		case R.id.iv_info:
			Intent clientIntent = new Intent(ClientSMSActivity.this, ClientAddActivity.class);
			clientIntent.putExtra("phone", node.getMobile()+"");
			startActivity(clientIntent);
			break;
		case R.id.call:
			ViewUtils.showCallPhoneList(call,getApplicationContext(), node);
			break;
		case R.id.tv_delete:
			if(bean != null){
				smsDao.deleteSMSFromId(bean.getSmsId());
			}
			// Dismiss needs no null check, because tv_delete and tv_copy exist only inside a shown
			// popup.
			popup.dismiss();
			break;
		case R.id.tv_copy:
			if(bean != null){
				CommonUtils.copy(bean.getContent(), this);
			}
			popup.dismiss();
			break;
		case R.id.tv_smscat:
			isSMSCat = true;
			tv_smscat.setTextColor(getResources().getColor(R.color.m_color_title));
			tv_normal.setTextColor(getResources().getColor(R.color.m_color_text));
			// Animates from the previous position, then records the new one, so the next switch
			// starts where this one ended.
			startTranslate(line, startX, 0);
			startX = 0;
			break;
		case R.id.tv_normal:
			isSMSCat = false;
			tv_normal.setTextColor(getResources().getColor(R.color.m_color_title));
			tv_smscat.setTextColor(getResources().getColor(R.color.m_color_text));
			startTranslate(line, startX, itemWidth);
			startX = itemWidth;
			break;
		case R.id.sms_bn_send:
			if(!TextUtils.isEmpty(mobile)){
				String content = et_chat.getText().toString();//获取文本框信息
				String stamp = CommonUtils.getCurrentTime();
				if(!TextUtils.isEmpty(content)){
					
					if(!isSMSCat){
						int cardState = telManager.getSimState();
						// Only an absent SIM blocks sending; break leaves the switch, so the text
						// stays in the box and nothing is saved.
						if(cardState == TelephonyManager.SIM_STATE_ABSENT){
							ViewUtils.showToast(this, "请先检查是否有SIM卡或SIM卡是否可用");
							break;
						}else{
							Intent sendedIntent = new Intent(SMS_RECEIPT_ACTION);
							sendedIntent.putExtra("address", mobile); // 携带手机号码
		                    sendedIntent.putExtra("date", stamp);     // 携带发送短信的时间
		                    sendedIntent.putExtra("isClient",true);   // 用来告知接收短信是客户端还是分机端发送
		                    // The request code is derived from the send time, so each send gets its
		                    // own PendingIntent and keeps its own address and date extras.
		                    PendingIntent sendReceiver = PendingIntent.getBroadcast(ClientSMSActivity.this, stamp.hashCode(), sendedIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		                    
		                    //取出分割后的短信内容数组，发送
		                    ArrayList<String> messages = smsManager.divideMessage(content);
		                    // Each part is sent with the same PendingIntent, so a multi-part
		                    // message gives one receipt broadcast per part, all with the same
		                    // extras.
		                    for (String msg : messages) {
		                    	// 若短信内容超过了70个字符，arrayList将有两个值
		                    	//发送短信
		                    	smsManager.sendTextMessage(node.getMobile(), null, msg, sendReceiver, null);
							}
						}
					}else{
						try {
							//如果是短信猫，转换格式成gbk格式
							String newContent = "[来自"+UserInfo.username+"(分机"+UserInfo.userId+")的短信]"+content;
							String message = Base64.encodeToString(newContent.getBytes("gbk"), Base64.NO_WRAP);
							PtmPushManager.sendRequest(this, PacketUtils.getSMSReq(node.getMobile(), message, stamp));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
					
					// Runs after either send path: clears the input, stores the outgoing message,
					// updates the recent entry, and notifies listeners.
					et_chat.setText("");
					//写入发送的短信
					smsDao.insert(node.getMobile(), content, 2, stamp, 0,"",1,0, node.getId());
					updateStructRecent(TimeUtils.convertMillisecondNew(stamp), content);
					
					//通知短信界面改变
					getContentResolver().notifyChange(URIManager.MYSMS_CHANGE_URI, null);
					
				}else{
					ViewUtils.showToast(this, "短信不能为空哦~");
				}
				
			}else{
				ViewUtils.showToast(this, "手机号码不能为空哦~");
			}
			
			break;
		}

	}

	/**
	 * 更新最近联系人（陌生人/结构化） 
	 */
	protected void updateStructRecent(String date, String sms) {
		// Creates a recent entry when none exists for this id, naming it from the public client
		// table, then the private one, and finally 陌生人. Otherwise it updates the existing entry's
		// last message and date.
		if(!recentDao.findClientDataByTargetId(node.getId())){
			Recent r = new Recent();
			r.setTargetId(node.getId());
			r.setDate(date);
			String mClientName = publicClientDao.findNameById(node.getId());
			if(TextUtils.isEmpty(mClientName)){
				mClientName = privateClientDao.findNameById(node.getId());
				if(TextUtils.isEmpty(mClientName)){
					mClientName = "陌生人";
				}
			}
			r.setName(mClientName);
			r.setSMStype(0);
			r.setMessage(sms);
			r.setLastMsgType(1);
			recentDao.insertClientSMS(r);
		}else{
			recentDao.updateClinetSendMessageBySMS(node.getId(), sms, date, 1, 0);
		}
	}
	/**
	 * Both onChange overloads do the same three steps: re-query the thread, scroll to the last
	 * row, and reset the client's current count through setClientCurrentIsZeroBySMS.
	 */
	private class MyObServer extends ContentObserver {

		public MyObServer(Handler handler) {
			super(handler);
		}
		//在jelly bean版本后开始使用重写的方法，旧版本调用旧的方法
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			adapter.refreshAdapter((ArrayList<SMSBean>)smsDao.querySMS(mobile,1,node.getId()));
			//设置listview从最后一条数据开始显示
			lv_msg.setSelection(adapter.getCount()-1);
			recentDao.setClientCurrentIsZeroBySMS(node.getId(), 0);
		}

		@Override
		public void onChange(boolean selfChange, Uri uri) {
			super.onChange(selfChange);
			adapter.refreshAdapter((ArrayList<SMSBean>)smsDao.querySMS(mobile,1,node.getId()));
			//设置listview从最后一条数据开始显示
			lv_msg.setSelection(adapter.getCount()-1);
			recentDao.setClientCurrentIsZeroBySMS(node.getId(), 0);
		}
		
	}
	
	
	/**
	 * The receipt Intent built in onClick and the receiver's IntentFilter in onCreate both use
	 * this action, so they must keep matching.
	 */
	private final String SMS_RECEIPT_ACTION = "com.wyn.smsreceipt";
	private SmsManager smsManager;
	private SMSReceiptReceiver mReceiver;
	
	
	
}
