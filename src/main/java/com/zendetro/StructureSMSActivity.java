/*
 * Displays the message history with one contact, passed in as the "node" extra, and sends new
 * messages over one of two channels chosen by tabs. The push channel (isSMSCat true, the default)
 * wraps the text with the user id for PtmPushManager, and the other channel sends a carrier SMS
 * through SmsManager. Both channels then store the outgoing message through StructureSMSDao. A
 * ContentObserver on URIManager.SMS_URI re-queries the conversation and refreshes the list, and
 * SMSReceiptReceiver receives the sent-status broadcast. Static ContentValues fields hold this
 * contact from onStart until onDestroy, and a long-press popup offers cancel, copy and delete on
 * the pressed message.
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
import com.zendetro.db.dao.StructureSMSDao;
import com.zendetro.domain.SMSBean;
import com.zendetro.domain.TreeNode;
import com.zendetro.packet.controller.PtmPushManager;
import com.zendetro.packet.utils.PacketUtils;
import com.zendetro.receiver.SMSReceiptReceiver;
import com.zendetro.utils.CommonUtils;
import com.zendetro.utils.ContentValues;
import com.zendetro.utils.DensityUtil;
import com.zendetro.utils.URIManager;
import com.zendetro.utils.UserInfo;
import com.zendetro.utils.ViewUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * 生人短信页面
 */
public class StructureSMSActivity extends Activity implements View.OnClickListener {
	private final String TAG = "StructureSMSActivity";
	private TextView tv_name, tv_cancel, tv_copy, tv_delete;

	private ImageView iv_back;
	private Button bn_send;
	/**
	 * true selects the push channel (tv_smscat tab) and false selects carrier SMS (tv_normal tab).
	 */
	private boolean isSMSCat = true;
	private TelephonyManager telManager;
	private TreeNode node;

	private ListView lv_msg;
	private String mobile;
	private EditText et_chat;
	private StructureSMSListAdapter adapter;
	private StructureSMSDao smsDao;
	private TextView tv_smscat, tv_normal;
	private SMSReceiptReceiver mReceiver;
	private final String SMS_RECEIPT_ACTION = "com.wyn.smsreceipt";
	private MyObServer mObServer;
	private WindowManager wm;
	/**
	 * startX is the indicator line's current x offset, and itemWidth is the tab width, read again
	 * on every click.
	 */
	private int startX, itemWidth;
	private View line;
	private SmsManager smsManager;
	/**
	 * The message chosen by the last long press. Copy and delete act on it, and only cancel clears
	 * it.
	 */
	private SMSBean bean;
	private PopupWindow popup;
	private LinearLayout ll_popup_bg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.structure_sms_layout);
		wm = (WindowManager) getApplicationContext().getSystemService(
				Context.WINDOW_SERVICE);
		telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		mReceiver = new SMSReceiptReceiver();
		// Built with a main-thread Handler so onChange runs on the UI thread and may update the
		// adapter.
		mObServer = new MyObServer(new Handler());
		// 注册一个内容观察者
		StructureSMSActivity.this.getContentResolver().registerContentObserver(
				URIManager.SMS_URI, false, mObServer);

		node = (TreeNode) this.getIntent().getSerializableExtra("node");
		// An empty id means the contact is outside the structure, so a placeholder name is shown.
		if (TextUtils.isEmpty(node.getId())) {
			node.setName("陌生人号码");
		}

		smsDao = new StructureSMSDao(this);
		smsManager = SmsManager.getDefault();
		tv_name = (TextView) this.findViewById(R.id.tv_name);
		line = this.findViewById(R.id.line);
		line.setVisibility(View.GONE);

		iv_back = (ImageView) this.findViewById(R.id.iv_back);
		lv_msg = (ListView) this.findViewById(R.id.lv_msg);
		et_chat = (EditText) this.findViewById(R.id.sms_et_chat);
		bn_send = (Button) this.findViewById(R.id.sms_bn_send);
		tv_smscat = (TextView) this.findViewById(R.id.tv_smscat);
		tv_normal = (TextView) this.findViewById(R.id.tv_normal);

		// Captured once; an empty mobile blocks every send.
		mobile = node.getMobile();

		// The cast requires queryConversation to return an ArrayList instance.
		List<SMSBean> list = smsDao.queryConversation(mobile, node.getId());
		adapter = new StructureSMSListAdapter(this, (ArrayList<SMSBean>) list, lv_msg, node);
		lv_msg.setAdapter(adapter);
		
		// With a number the title reads like "Name(13800000000)"; without one it is just the name.
		if(TextUtils.isEmpty(mobile)){
			tv_name.setText(node.getName());
		}else{
			tv_name.setText(node.getName() + "(" + node.getMobile() + ")");
		}
		

		tv_normal.setOnClickListener(this);
		tv_smscat.setOnClickListener(this);
		bn_send.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		// the receipt comes from this app's own PendingIntent
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(mReceiver, new IntentFilter(SMS_RECEIPT_ACTION), Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, new IntentFilter(SMS_RECEIPT_ACTION));
		}

		// Scrolls to the newest message, which is the last item.
		lv_msg.setSelection(adapter.getCount() - 1);
		
		lv_msg.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only one popup exists at a time; any open one is closed before a new one is
				// built.
				if (popup != null && popup.isShowing()) {
					popup.dismiss();
				}
				View contentView = View.inflate(getApplicationContext(),
						R.layout.popup_item, null);

				// 180dp by 42dp and not focusable; a plain item click dismisses it through the
				// item-click listener below.
				popup = new PopupWindow(contentView,
						DensityUtil.dip2px(getApplicationContext(), 180f),
						DensityUtil.dip2px(getApplicationContext(), 42f), false);

				tv_cancel = (TextView) contentView.findViewById(R.id.tv_cancel);
				tv_copy = (TextView) contentView.findViewById(R.id.tv_copy);
				tv_delete = (TextView) contentView.findViewById(R.id.tv_delete);
				ll_popup_bg = (LinearLayout) contentView
						.findViewById(R.id.ll_popup_bg);

				tv_cancel.setOnClickListener(StructureSMSActivity.this);
				tv_copy.setOnClickListener(StructureSMSActivity.this);
				tv_delete.setOnClickListener(StructureSMSActivity.this);

				int[] location = new int[2];// 声明一个长度为2的数组
				view.getLocationInWindow(location);

				bean = (SMSBean) lv_msg.getItemAtPosition(position);
				// Type 1 messages get the left-hand background and a popup shifted 80dp left; all
				// other types shift 80dp right. For example, with an item at x=100px and density
				// 2, the popup shows at x=-60px.
				if (bean.getType() == 1) {

					ll_popup_bg.setBackgroundResource(R.drawable.popup_left_bg);
					popup.showAtLocation(view, Gravity.TOP, location[0]
							- DensityUtil.dip2px(StructureSMSActivity.this, 80f),
							location[1]);
				} else {

					ll_popup_bg
							.setBackgroundResource(R.drawable.popup_right_bg);
					popup.showAtLocation(view, Gravity.TOP, location[0]
							+ DensityUtil.dip2px(StructureSMSActivity.this, 80f),
							location[1]);
				}
				// Returning true consumes the long press so the item-click listener does not also
				// fire.
				return true;
			}
		});
		
		lv_msg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (popup != null && popup.isShowing()) {
					popup.dismiss();
				}
			}
		});
	
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Publishes the open conversation's number and id in static fields while the activity is
		// started.
		ContentValues.CURRENT_SMS_NUM = node.getMobile();
		ContentValues.CURRENT_SMS_ID = node.getId();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared only here, not in onStop, so the values stay set while the activity is in the
		// background.
		ContentValues.CURRENT_SMS_NUM = "";
		ContentValues.CURRENT_SMS_ID = "";
		StructureSMSActivity.this.getContentResolver().unregisterContentObserver(
				mObServer);
		unregisterReceiver(mReceiver);
	}

	/**
	 * 给View添加移动动画
	 * 
	 * @param view
	 *            要移动的View
	 * @param startX
	 *            起始X坐标
	 * @param toX
	 *            目的地X坐标
	 */
	public void startTranslate(View view, int startX, int toX) {
		// Moves only along x from startX to toX over 200ms; fillAfter keeps the view drawn at toX
		// after the animation ends.
		TranslateAnimation a = new TranslateAnimation(startX, toX, 0, 0);
		a.setDuration(200);
		a.setFillAfter(true);
		view.startAnimation(a);
	}

	@Override
	public void onClick(View v) {
		// Read on each click because a view's width is only known after layout.
		itemWidth = tv_smscat.getWidth();
		switch (v.getId()) {
		case R.id.iv_back:
			StructureSMSActivity.this.finish();
			break;
		case R.id.tv_cancel:
			if (popup != null && popup.isShowing()) {
				popup.dismiss();
			}
			bean = null;
			break;
		case R.id.tv_delete:
			if (bean != null) {
				smsDao.deleteSMSFromId(bean.getSmsId());
			}

			popup.dismiss();
			break;
		case R.id.tv_copy:
			if (bean != null) {
				CommonUtils.copy(bean.getContent(),this);
			}

			popup.dismiss();
			break;
		case R.id.tv_smscat:
			isSMSCat = true;
			tv_smscat.setTextColor(getResources().getColor(
					R.color.m_color_title));
			tv_normal.setTextColor(getResources().getColor(
					R.color.m_color_text));

			// Animates from the previous offset to 0, then records 0 so the next switch starts
			// from there. With 300px tabs, normal animates 0→300 and smscat then animates 300→0.
			startTranslate(line, startX, 0);

			startX = 0;
			break;
		case R.id.tv_normal:

			isSMSCat = false;
			tv_normal.setTextColor(getResources().getColor(
					R.color.m_color_title));
			tv_smscat.setTextColor(getResources().getColor(R.color.m_color_text));

			startTranslate(line, startX, itemWidth);
			startX = itemWidth;
			break;
		case R.id.sms_bn_send:
			// Checks run in order: a number first, then non-empty content, then the channel.
			if (!TextUtils.isEmpty(mobile)) {
				String content = et_chat.getText().toString();
				String stamp = CommonUtils.getCurrentTime();
				if (!TextUtils.isEmpty(content)) {
					if (!isSMSCat) {
						int simState = telManager.getSimState();
						// 判断是否有SIM卡
						if (simState == 1) {
							ViewUtils.showToast(this,
									"请先检查是否有SIM卡或SIM卡是否可用");
							return;

						} else {

							// 判断发送能否送达
							Intent intent = new Intent(SMS_RECEIPT_ACTION);
							intent.putExtra("address", mobile);
							intent.putExtra("date", stamp);
							intent.putExtra("isClient", false);
							// A per-send request code gives each send its own PendingIntent, so
							// its extras keep this send's address and date.
							PendingIntent pi = PendingIntent.getBroadcast(
									StructureSMSActivity.this, (int) System.currentTimeMillis(), intent,
									PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

							// 按一条短信的最大容量拆分
							ArrayList<String> divideMessage = smsManager
									.divideMessage(content);
							for (String div : divideMessage) {
								smsManager.sendTextMessage(node.getMobile(),
										null, div, pi, null);
							}

						}
					} else {
						try {
							// The push payload is "userId:content" in GBK bytes, Base64 encoded
							// without line breaks. For example, user 7 sending "hi" gives "7:hi",
							// which encodes to "NzpoaQ==".
							String say = UserInfo.userId+":"+content;
							PtmPushManager.sendRequest(this,
									PacketUtils.getSMSReq(
											node.getMobile(),
											Base64.encodeToString(say.getBytes("gbk"), Base64.NO_WRAP),
											stamp));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
					// Reached after either channel; the input is cleared and the outgoing message
					// is stored with the shared stamp.
					et_chat.setText("");
					// 保存短信记录
					smsDao.insert(node.getMobile(), content,
							2, stamp, 0, "", 1, 0, node.getId());
					// These returns end the method, so the send case never falls through to
					// default.
					return;
				} else {
					ViewUtils.showToast(this, "短信不能为空哦~");
					return;
				}
			} else {
				ViewUtils.showToast(this, "手机号码不能为空哦~");
				return;
			}

		default:
			break;
		}
	}

	/**
	 * 内容观察者
	 */
	private class MyObServer extends ContentObserver {

		public MyObServer(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);

			List<SMSBean> smsBean = smsDao.queryConversation(mobile, node.getId());
			adapter.refreshAdapter((ArrayList<SMSBean>) smsBean);
			lv_msg.setSelection(adapter.getCount() - 1);

		}

		@Override
		public void onChange(boolean selfChange, Uri uri) {
			super.onChange(selfChange);
			List<SMSBean> smsBean = smsDao.queryConversation(mobile, node.getId());
			adapter.refreshAdapter((ArrayList<SMSBean>) smsBean);
			lv_msg.setSelection(adapter.getCount() - 1);
		}

	}

	

}
