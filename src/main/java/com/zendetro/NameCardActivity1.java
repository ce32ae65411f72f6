/*
 * Shows a contact card for the TreeNode passed under "node": the name appears at once, while a
 * background thread fetches the contact's details over HTTP and writes them into that node. The
 * thread reports back through the handler with 1 (parsed), 0 (empty response) or -1 (JSON error).
 * The handler closes the progress dialog and, on success, binds the info list, loads the call log
 * for the mobile number from the DAO and registers an observer that reloads that log when the
 * call-log URI changes. The call and message buttons get listeners only on success, and onDestroy
 * raises a flag the handler checks and unregisters the observer.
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
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendetro.adapter.CallLogAdapter;
import com.zendetro.adapter.PersonalInfomationAdapter;
import com.zendetro.db.dao.CalllogDao;
import com.zendetro.domain.CallLogBean;
import com.zendetro.domain.TreeNode;
import com.zendetro.ui.DrawableCenterButton;
import com.zendetro.utils.CommonUtils;
import com.zendetro.utils.Logger;
import com.zendetro.utils.NetUtils;
import com.zendetro.utils.Server;
import com.zendetro.utils.URIManager;
import com.zendetro.utils.ViewUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class NameCardActivity1 extends Activity implements View.OnClickListener {
	private final String TAG = "NameCardActivity";
	private ViewGroup container;

	/**
	 * Shared by the fetch thread and the handler: the thread fills its fields, and the handler
	 * reads them only after the thread's message arrives.
	 */
	private TreeNode node;
	/**
	 * Stays null until handler case 1 copies the fetched mobile, so the call, message and observer
	 * paths all test it for emptiness first.
	 */
	private String mobile;
	/**
	 * Set to null once dismissed, so the handler and onDestroy never dismiss the same dialog
	 * twice.
	 */
	private Dialog dialog;

	private TextView tv_name;
	private TextView tv_number;
	private ImageView iv_back;
	private Button bn_calllog;
	private Button bn_intro;
	private ListView lv_callinfo;
	private ListView lv_calllog;
	private DrawableCenterButton bn_namecard_call;
	private DrawableCenterButton bn_namecard_msg;

	private CalllogDao dao;
	private CallLogAdapter adapter;
	private PersonalInfomationAdapter infoAdapter;

	private CallogObServer mObServer;
	/**
	 * Set in onDestroy; the handler drops any message that arrives later, so a slow response never
	 * touches a finished activity's views.
	 */
	private boolean destroyed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.name_card_view);

		container = (RelativeLayout) findViewById(R.id.container);
		// 获取传递过来的TreeNode
		node = (TreeNode) getIntent().getSerializableExtra("node");

		dao = new CalllogDao(this);
		// 对话框
		dialog = ViewUtils.createDialog(this, "正在获取用户最新资料，请稍等");

		// Built now with a node whose details are still empty; it is attached to lv_callinfo only
		// in handler case 1, after the thread has filled them.
		infoAdapter = new PersonalInfomationAdapter(this, node, container);

		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_number = (TextView) findViewById(R.id.tv_number);
		lv_callinfo = (ListView) findViewById(R.id.lv_callinfo);
		lv_calllog = (ListView) findViewById(R.id.lv_calllog);
		bn_intro = (Button) findViewById(R.id.bn_intro);
		bn_calllog = (Button) findViewById(R.id.bn_calllog);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		bn_namecard_call = (DrawableCenterButton) findViewById(R.id.bn_namecard_call);
		bn_namecard_msg = (DrawableCenterButton) findViewById(R.id.bn_namecard_msg);

		tv_name.setText(node.getName());

		// Shown before the thread starts and closed by whichever result message is handled first.
		dialog.show();

		// 开启子线程获取网络数据
		new Thread() {
			public void run() {
				Logger.e(TAG, node.getId());
				// The request carries only "id=<node id>"; an empty or null reply takes the else
				// branch and posts 0.
				String get = NetUtils.get(Server.HTTP
						+ "/ptm-manage/management/personalcontact/getContact?", "id=" + node.getId());
				if (!TextUtils.isEmpty(get)) {
					JSONObject object;
					try {
						// A missing key or a wrongly typed value throws and posts -1; fields
						// already set on the node before the throw stay set.
						object = new JSONObject(get);
						node.setMobile(object.getString("orgmobile"));
						node.setAddress(object.getString("address"));
						node.setTel(object.getString("orgphone"));
						node.setJob(object.getString("orgzhiwu"));
						node.setSex(object.getInt("sex"));
						// Age and birthday go through String.valueOf, so numbers become text and a
						// JSON null becomes the text "null".
						node.setAge(String.valueOf(object.get("age")));
						node.setBirthday(String.valueOf(object.get("birthday")));
						handler.sendEmptyMessage(1);
					} catch (JSONException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(-1);
					}
				} else {
					handler.sendEmptyMessage(0);
				}
			};
		}.start();

		// Only back and the two tabs are wired here; call and message are wired in handler case 1,
		// so tapping them earlier does nothing.
		iv_back.setOnClickListener(this);
		bn_calllog.setOnClickListener(this);
		bn_intro.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.bn_namecard_call:
			// ACTION_CALL places the call directly instead of opening the dialer.
			if (!TextUtils.isEmpty(mobile)) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_CALL);
				intent.setData(Uri.parse("tel:" + mobile));
				startActivity(intent);
			} else {
				ViewUtils.showToast(this, "没有获取到手机号码");
			}
			break;
		case R.id.bn_namecard_msg:
			// Messaging also needs CommonUtils.isMobileNO to accept the number; the node handed to
			// SendSMSActivity carries the fetched mobile.
			if (!TextUtils.isEmpty(mobile) && CommonUtils.isMobileNO(mobile)) {
				Intent intent = new Intent(this, SendSMSActivity.class);
				intent.putExtra("node", node);
				startActivity(intent);
			} else {
				ViewUtils.showToast(this, "没有获取到手机号码");
			}
			break;
		// The two tabs swap which list is visible; the background ending in _1 marks the selected
		// tab.
		case R.id.bn_intro:
			lv_calllog.setVisibility(View.GONE);
			lv_callinfo.setVisibility(View.VISIBLE);
			bn_intro.setBackgroundResource(R.drawable.i_newcontact_leftround_btn_1);
			bn_calllog.setBackgroundResource(R.drawable.i_newcontact_rightround_btn_0);
			break;
		case R.id.bn_calllog:
			lv_calllog.setVisibility(View.VISIBLE);
			lv_callinfo.setVisibility(View.GONE);
			bn_intro.setBackgroundResource(R.drawable.i_newcontact_leftround_btn_0);
			bn_calllog.setBackgroundResource(R.drawable.i_newcontact_rightround_btn_1);
			break;
		default:
			break;
		}
	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs on the
	 * UI thread and may touch views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (destroyed) {
				return;
			}
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
			switch (msg.what) {
			case -1:
				ViewUtils.showToast(NameCardActivity1.this, "JSON解析异常");
				break;
			case 0:
				ViewUtils.showToast(NameCardActivity1.this, "网络获取客户资料失败");
				break;
			case 1:
				mobile = node.getMobile();

				// With no mobile, no call log is loaded and no observer is registered, but the
				// info list is still bound below.
				if (!TextUtils.isEmpty(mobile)) {
					tv_number.setText(mobile);

					// 创建CallLogAdapter
					ArrayList<CallLogBean> infos = (ArrayList<CallLogBean>) dao.findCallogByAddress(mobile);
					adapter = new CallLogAdapter(NameCardActivity1.this, infos);
					lv_calllog.setAdapter(adapter);
					
					//注册内容观察者
					mObServer = new CallogObServer(new Handler());
					getContentResolver().registerContentObserver(URIManager.CALLLOG_URI, false, mObServer);
				}
				lv_callinfo.setAdapter(infoAdapter);

				bn_namecard_call.setOnClickListener(NameCardActivity1.this);
				bn_namecard_msg.setOnClickListener(NameCardActivity1.this);
				break;
			default:
				break;
			}
		};
	};

	/**
	 * 内容观察者, 监听通话记录数据库变化
	 *
	 */
	private class CallogObServer extends ContentObserver {
		public CallogObServer(Handler handler) {
			super(handler);
		}
		
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// Each change re-queries the whole log for this number and hands it to the existing
			// adapter.
			if (adapter != null && !TextUtils.isEmpty(mobile)) {
				adapter.refreshAdapter(dao.findCallogByAddress(mobile));
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		destroyed = true;
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
		// An observer exists only when a non-empty mobile was fetched, hence the null check.
		if (mObServer != null) {
			getContentResolver().unregisterContentObserver(mObServer);
		}
	}
}
