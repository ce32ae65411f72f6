/*
 * Shows one contact's name, number and call log, and offers call, IP-call, SMS and clear-log
 * actions on that number. onCreate reads a TreeNode from the "node" intent extra and fills the
 * header. It loads that number's call records through CalllogDao into a CallLogAdapter. It also
 * registers a ContentObserver on the call-log URI, and onDestroy unregisters it. Every tap goes
 * through onClick, which checks the number and then starts an Intent or shows a confirmation
 * dialog. The back image and the back key both leave through exit(), so the same slide-right
 * animation plays.
 */
package com.zendetro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zendetro.adapter.CallLogAdapter;
import com.zendetro.db.dao.CalllogDao;
import com.zendetro.domain.CallLogBean;
import com.zendetro.domain.TreeNode;
import com.zendetro.ui.DrawableCenterButton;
import com.zendetro.utils.CommonUtils;
import com.zendetro.utils.URIManager;
import com.zendetro.utils.ViewUtils;

import java.util.ArrayList;

/**
 * 陌生人智能名片 -- 通话记录界面
 */
public class ClientDataActivity extends Activity implements View.OnClickListener{

	private static final String TAG = "ClientDataActivity";

	private ListView lv_calllog;
	private CalllogDao dao;
	private TextView tv_name ,tv_number;
	private ImageView iv_face;
	private ImageView iv_back;
	private LinearLayout ll_blacknumber,ll_ipcall,ll_sendname,ll_clearlog;
	private DrawableCenterButton bn_msg,bn_call;//拨号、发信息
	
	private String mobile;
	private CallLogAdapter adapter;
	private TreeNode node;
 	
	private CallogObServer  mObServer;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.client_data_view);
		dao = new CalllogDao(this);
		//1.从上游传递过来的参数中获取手机号码[手机号码，姓名]
		node = (TreeNode)getIntent().getSerializableExtra("node");
		//2.初始化控件
		lv_calllog = (ListView)findViewById(R.id.lv_calllog);
		tv_name = (TextView)findViewById(R.id.tv_name);
		tv_number = (TextView)findViewById(R.id.tv_number);
		iv_face = (ImageView)findViewById(R.id.iv_face);
		iv_back = (ImageView)findViewById(R.id.iv_back);
		ll_ipcall = (LinearLayout)findViewById(R.id.ll_ipcall);
		ll_sendname = (LinearLayout)findViewById(R.id.ll_sendname);
		ll_blacknumber = (LinearLayout)findViewById(R.id.ll_blacknumber);
		ll_clearlog = (LinearLayout)findViewById(R.id.ll_clearlog);
		bn_call = (DrawableCenterButton)findViewById(R.id.bn_call);
		bn_msg = (DrawableCenterButton)findViewById(R.id.bn_msg);
		
		//3.设置信息
		tv_name.setText(node.getName());
		tv_number.setText(node.getMobile());
		
		//4.初始化通话记录信息
		mobile = node.getMobile();
		// With an empty number no adapter or observer is created, so the list stays empty and the
		// later null checks on adapter and mObServer skip their work.
		if(!TextUtils.isEmpty(mobile)){
			ArrayList<CallLogBean> infos = (ArrayList<CallLogBean>)dao.findCallogByAddress(mobile);
			adapter = new CallLogAdapter(this, infos);
			lv_calllog.setAdapter(adapter);
			
			//监听通话记录数据库变化
			mObServer = new CallogObServer(new Handler());
			// Passing false means only notifications for this exact URI trigger onChange, not
			// those for descendant URIs.
			getContentResolver().registerContentObserver(URIManager.CALLLOG_URI, false, mObServer);
			
		}
		
		//5.添加监听
		iv_back.setOnClickListener(this);
		bn_call.setOnClickListener(this);
		bn_msg.setOnClickListener(this);
		ll_ipcall.setOnClickListener(this);
		ll_sendname.setOnClickListener(this);
		ll_clearlog.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mObServer stays null when onCreate saw an empty number, so unregistering happens only
		// when a registration was made.
		if(mObServer != null){
			getContentResolver().unregisterContentObserver(mObServer);
		}
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			exit();
			break;
		case R.id.ll_ipcall:
			//IP电话：在号码前加上12520前缀
			if(!TextUtils.isEmpty(mobile) && CommonUtils.isMobileNO(mobile)){
				String ipMobile = "12520"+mobile;
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_CALL);
				intent.setData(Uri.parse("tel:"+ipMobile));
				startActivity(intent);
			}else{
				ViewUtils.showToast(this, "没有获取到手机号码");
			}
			break;
		case R.id.ll_sendname:
			if(!TextUtils.isEmpty(mobile) && CommonUtils.isMobileNO(mobile)){
				Intent intent = new Intent(this,SendSMSActivity.class);
				intent.putExtra("node", node);
				intent.putExtra("body", "我是xxx，我的手机号是1xxxxxxxxx");
				startActivity(intent);
			}else{
				ViewUtils.showToast(this, "没有获取到手机号码");
			}
			break;
		case R.id.ll_clearlog:
			if(!TextUtils.isEmpty(mobile)){
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("您确定要清空该人的通话记录?");
				builder.setTitle("提示");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						// mobile is read from the field when the user confirms, and the list is
						// not refreshed here; any refresh comes from the observer's onChange.
						dao.delete(mobile);
						dialog.dismiss();
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			}else{
				ViewUtils.showToast(this, "没有获取到手机号码");
			}
			break;
		case R.id.bn_call:
			// Plain dialing checks only that the number is non-empty, so numbers rejected by
			// isMobileNO can still be called here.
			if(!TextUtils.isEmpty(mobile)){
				Intent intent1 = new Intent();
				intent1.setAction(Intent.ACTION_CALL);
				intent1.setData(Uri.parse("tel:"+mobile));
				startActivity(intent1);
			}else{
				ViewUtils.showToast(this, "没有获取到手机号码");
			}
			break;
		case R.id.bn_msg:
			if(!TextUtils.isEmpty(mobile) && CommonUtils.isMobileNO(mobile)){
				Intent intent = new Intent(this,SendSMSActivity.class);
				intent.putExtra("node", node);
				startActivity(intent);
			}else{
				ViewUtils.showToast(this, "没有获取到手机号码");
			}
			break;
		}

	}
	private void exit() {
		this.finish();
		// Called right after finish so the activity closes with the slide-right animation instead
		// of the default transition.
		this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Returning true consumes the back key, so the default back handling doesn't run and
		// exit() supplies the closing animation.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
	
	private class CallogObServer extends ContentObserver{

		public CallogObServer(Handler handler) {
			super(handler);
			
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// Re-queries this number's full call log and hands the new list to the adapter, so any
			// change at the observed URI rebuilds the list.
			if(adapter != null && !TextUtils.isEmpty(mobile)){
				adapter.refreshAdapter(dao.findCallogByAddress(mobile));
			}
		}
		
	}
	

}
