/*
 * Shows the SMS thread for one contact, passed in as a TreeNode, and lets the user send it a
 * message, call it, or open its name card. onCreate reads the node, an isMobile flag and optional
 * draft text from the intent. It loads the stored messages with SMSDao.querySMS, keyed by the
 * mobile number and isMobile. It then registers SMSObServer on URIManager.SMS_URI. Sending records
 * the text through SMSDao.insert. Whenever the observed URI changes, the observer queries again
 * and refreshes the adapter. onDestroy unregisters it.
 */
package com.zendetro;

import android.app.Activity;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zendetro.adapter.ClientSMSListAdapter;
import com.zendetro.db.dao.SMSDao;
import com.zendetro.domain.SMSBean;
import com.zendetro.domain.TreeNode;
import com.zendetro.utils.CommonUtils;
import com.zendetro.utils.URIManager;
import com.zendetro.utils.ViewUtils;

import java.util.ArrayList;

/**
 * 短信发送消息
 */
public class SendSMSActivity extends Activity implements View.OnClickListener {

	private ImageView iv_back;
	private TextView tv_new_sms_name;
	private TextView tv_new_sms_mobile;
	private LinearLayout ll_bottom;
	private LinearLayout ll_sms_top;
	private ImageView iv_info;
	private EditText et_chat;
	private Button bn_send;
	private SmsManager smsManager;
	private ListView lv_sms_info;
	private ClientSMSListAdapter smsAdapter;
	private SMSDao smsDao;
	private ArrayList<SMSBean> smss;
	private TreeNode node;
	private int isMobile;
	private String body;
	/**
	 * Registered in onCreate and unregistered in onDestroy, so it stops receiving changes once the
	 * activity is gone.
	 */
	private SMSObServer mObServer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_sms_view);

		smsDao = new SMSDao(this);
		smsManager = SmsManager.getDefault();
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_new_sms_name = (TextView) findViewById(R.id.tv_new_sms_name);
		tv_new_sms_mobile = (TextView) findViewById(R.id.tv_new_sms_mobile);
		lv_sms_info = (ListView) findViewById(R.id.lv_sms_info);
		et_chat = (EditText) findViewById(R.id.et_chat);
		bn_send = (Button) findViewById(R.id.bn_send);
		iv_info = (ImageView) findViewById(R.id.iv_info);
		ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
		ll_sms_top = (LinearLayout) findViewById(R.id.ll_sms_top);

		node = (TreeNode) getIntent().getSerializableExtra("node");
		// Defaults to 1 when the extra is absent. A value of 0 hides the bottom bar and the info
		// icon, and the value is also passed to every querySMS call.
		isMobile = getIntent().getIntExtra("isMobile", 1);
		body = getIntent().getStringExtra("body");
		if (isMobile == 0) {
			ll_bottom.setVisibility(View.GONE);
			iv_info.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(body)) {
			et_chat.setText(body);
		}
		// node is used with no null check, so the caller has to supply the "node" extra.
		smss = (ArrayList<SMSBean>) smsDao.querySMS(node.getMobile(),
				isMobile);

		smsAdapter = new ClientSMSListAdapter(this, smss, lv_sms_info);
		lv_sms_info.setAdapter(smsAdapter);

		tv_new_sms_name.setText(node.getName());
		tv_new_sms_mobile.setText(node.getMobile());

		// Scrolls to the last row so the thread opens at its end, e.g. position 9 when there are
		// 10 messages.
		lv_sms_info.setSelection(smsAdapter.getCount() - 1);
		iv_back.setOnClickListener(this);
		bn_send.setOnClickListener(this);
		iv_info.setOnClickListener(this);
		ll_sms_top.setOnClickListener(this);

		mObServer = new SMSObServer(new Handler());
		// Passing false means only changes notified on exactly this URI reach onChange, not
		// changes on its descendants. The Handler is created on the main thread, so onChange runs
		// there and can update the adapter directly.
		getContentResolver().registerContentObserver(URIManager.SMS_URI, false, mObServer);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_info:
			if (!TextUtils.isEmpty(node.getId())) {
				Intent intent = new Intent(this, NameCardActivity.class);
				intent.putExtra("node", node);
				startActivity(intent);
			} else {
				ViewUtils.showToast(this, "没有获取到ID信息");
			}
			break;
		case R.id.bn_send:
			String content = et_chat.getText().toString();
			if (!TextUtils.isEmpty(content)) {
				// divideMessage splits text longer than one SMS into parts, and each part is sent
				// as its own message. The database still gets a single row holding the full text.
				ArrayList<String> msgs = smsManager.divideMessage(content);
				for (String msg : msgs) {
					smsManager.sendTextMessage(node.getMobile(), null, msg,
							null, null);
				}
				smsDao.insert(node.getMobile(), content, 2,
						CommonUtils.getCurrentTime(), 0, "", 1, 0);
				// Clearing the field stops the same text from being sent again on the next tap.
				et_chat.setText("");
			} else {
				ViewUtils.showToast(this, "短信不能为空哦~");
			}

			break;
		case R.id.ll_sms_top:
			// 拨号
			String phoneNumber = node.getMobile();
			if (!TextUtils.isEmpty(phoneNumber)) {
				Intent intent = new Intent();
				// ACTION_CALL places the call directly instead of opening the dialer, and this
				// needs the CALL_PHONE permission.
				intent.setAction(Intent.ACTION_CALL);
				intent.setData(Uri.parse("tel:" + phoneNumber));
				startActivity(intent);
			} else {
				ViewUtils.showToast(this, "没有获取到手机号码");
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		getContentResolver().unregisterContentObserver(mObServer);
	}

	private class SMSObServer extends ContentObserver {
		public SMSObServer(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// The callback runs whenever the observed URI changes, apart from any user action, so
			// it skips the query when no number is available.
			if (node == null || TextUtils.isEmpty(node.getMobile())) {
				return;
			}
			ArrayList<SMSBean> list = (ArrayList<SMSBean>) smsDao.querySMS(
					node.getMobile(), isMobile);
			smsAdapter.refreshAdapter(list);
		}
	}
}
