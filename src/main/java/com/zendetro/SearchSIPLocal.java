/*
 * Searches three local stores by name for call-log entries, lists the matches, and on a tap opens
 * a centred popup that dials the person by SIP number or by phone number. The search button first
 * empties the shown list, then showSearchData fills calllogInfos from the private-client, client
 * and structure DAOs, in that order, and hands it to the adapter. Emptying the text box, by typing
 * or with the delete icon, clears calllogInfos and the adapter. Both dial paths build an
 * AddressText and pick LinphoneManager.newOutgoingCall or newOutgoingCallAddHead by the result of
 * SipUtil.isExists.
 */
package com.zendetro;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendetro.adapter.SearchSIPLocalAdapter;
import com.zendetro.db.dao.ClientDao;
import com.zendetro.db.dao.PrivateClientDao;
import com.zendetro.db.dao.StructureDao;
import com.zendetro.domain.CallLogBean;
import com.zendetro.domain.TreeNode;
import com.zendetro.ui.AddressText;
import com.zendetro.ui.MyCallButton;
import com.zendetro.utils.Logger;
import com.zendetro.utils.SipUtil;
import com.zendetro.utils.ViewUtils;

import java.util.ArrayList;

public class SearchSIPLocal extends Activity implements View.OnClickListener {
	private static final String TAG = "SearchSIPLocalCallog";
	private EditText sip_callog_etSearch;
	private Button sip_callog_btnSearch;
	private ListView sip_callog_to_show_lv;
	private LinearLayout sip_callog_loading_data_wait_ll;
	private TextView sip_callog_no_data_to_show_et;
	private ImageView iv_sip_callog_DeleteText;
	private StructureDao calllogStructureDao;
	private PrivateClientDao calllogPrivateClientDao;
	private ClientDao calllogClientDao;
	/**
	 * Shared list of shown results; showSearchData replaces it with the list the DAO returns, and
	 * showPopView reads it by row position, so it must stay the list last passed to
	 * refreshAdapter.
	 */
	private ArrayList<CallLogBean> calllogInfos;
	private SearchSIPLocalAdapter callSIPLogAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_local_callog);
		initView();
		initData();
	}
	private void initView() {
		findViewById(R.id.iv_sip_callog_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.activity_anim_in, R.anim.activity_anim_out);
			}
		});
		sip_callog_etSearch = (EditText) findViewById(R.id.sip_callog_etSearch);
		sip_callog_btnSearch  = (Button) findViewById(R.id.sip_callog_btnSearch);
		sip_callog_to_show_lv = (ListView) findViewById(R.id.sip_callog_to_show_lv);
		sip_callog_loading_data_wait_ll = (LinearLayout) findViewById(R.id.sip_callog_loading_data_wait_ll);
		sip_callog_no_data_to_show_et = (TextView) findViewById(R.id.sip_callog_no_data_to_show_et);
		iv_sip_callog_DeleteText=(ImageView)findViewById(R.id.iv_sip_callog_DeleteText);
		
		//监听编辑框的变化
		sip_callog_etSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				// Text becoming empty hides the delete icon and drops the current results;
				// non-empty text shows both the delete icon and the search button.
				if (s.length() == 0) {
					iv_sip_callog_DeleteText.setVisibility(View.GONE);
					if (calllogInfos!=null) {
						calllogInfos.clear();
						callSIPLogAdapter.refreshAdapter(calllogInfos);
					}
				}else {
					iv_sip_callog_DeleteText.setVisibility(View.VISIBLE);
					sip_callog_btnSearch.setVisibility(View.VISIBLE);
				}
			}
		});
		sip_callog_btnSearch.setOnClickListener(this);
		iv_sip_callog_DeleteText.setOnClickListener(this);
		//侦听listView 
		sip_callog_to_show_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// The tapped position indexes calllogInfos, so it relies on the adapter showing
				// that list in the same order.
				showPopView(position);
				System.err.println("===="+calllogInfos.toString());
			}
		});
	}
	private void initData() {
		//实例化数据格式类
		calllogPrivateClientDao = new PrivateClientDao(SearchSIPLocal.this);
		calllogClientDao  = new ClientDao(SearchSIPLocal.this);
		calllogStructureDao  = new StructureDao(SearchSIPLocal.this);
		calllogInfos = new ArrayList<CallLogBean>();
		// The adapter starts with the empty list created just above; results reach it later only
		// through refreshAdapter.
		callSIPLogAdapter = new SearchSIPLocalAdapter(SearchSIPLocal.this, calllogInfos);
		//填充listView
		sip_callog_to_show_lv.setAdapter(callSIPLogAdapter);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sip_callog_btnSearch:
			// Emptying the list before searching matters because showSearchData skips
			// refreshAdapter when nothing is found, so without this the previous results would
			// stay on screen.
			if (calllogInfos!=null) {
				calllogInfos.clear();
				callSIPLogAdapter.refreshAdapter(calllogInfos);
			}
			//数据库的搜索功能
			showSearchData();
			Logger.i(TAG, "%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%");
			break;
		case R.id.iv_sip_callog_DeleteText:
			//删除编辑框中内容,并刷新适配器即iv_sip_callog_DeleteText控制
			sip_callog_etSearch.setText("");
			if (calllogInfos!=null) {
				calllogInfos.clear();
				callSIPLogAdapter.refreshAdapter(calllogInfos);
			}
			break;
		default:
			break;
		}		
	}
	/**显示搜索到的结果
	 */
	private void showSearchData() {
		String searchString = sip_callog_etSearch.getText().toString().trim();
		Logger.i(TAG, "搜索方式==》 搜索内容"+searchString);
		// The text is trimmed first, so a query of only spaces, e.g. "   ", has length 0 and only
		// shows the prompt toast without touching the list.
		if (searchString.length()==0) {
			ViewUtils.showToast(this, "请输入关键词");
		}else {
			//查询数据库
			calllogInfos = (ArrayList<CallLogBean>) calllogPrivateClientDao.findCallogByName(searchString);
			calllogInfos.addAll(calllogClientDao.findCallogByName(searchString));
			calllogInfos.addAll(calllogStructureDao.findCallogByName(searchString));
			Logger.i(TAG, "你进来了么....calllogInfos......."+calllogInfos.toString());
			// The no-data label is shown exactly when all three lookups together found zero
			// entries, and hidden otherwise.
			sip_callog_no_data_to_show_et.setVisibility(calllogInfos.size() == 0 ? View.VISIBLE : View.GONE);
			if (calllogInfos.size()!=0) {
				Logger.i(TAG, "这里去填充数据........");
				callSIPLogAdapter.refreshAdapter(calllogInfos);
			}else {
				Logger.i(TAG, "这里去填充数据..搜索到的是空的......");
			}
			System.err.println("我执行了.showSearchData..");
		}		
	}
	private void showPopView(int position) {
		final CallLogBean calllog = calllogInfos.get(position);
    	String id = calllog.getId();
    	Logger.i(TAG, "此人的 ID是："+id);
    	// The SIP number comes from the structure store's node for this entry's id, not from the
    	// call-log entry; node is null when no such node exists, which the SIP button reports as
    	// having no SIP account.
    	final TreeNode node = calllogStructureDao.findNodeByid(id);
    	if (node!=null) {
    		Logger.i(TAG, "node是：" + node.toString()+"；SIP账号是"+node.getSipnum());
    	}
     	final android.view.View popView = android.view.View.inflate(getApplicationContext(), R.layout.calllog_sms_search_pop, null);
		final PopupWindow window = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		// A focusable popup takes key input, so the back key dismisses it instead of reaching the
		// activity.
		window.setFocusable(true);// popupwindow获得焦点
		//popupwindow动画
        window.setAnimationStyle(R.style.mypopwindow_anim_style);
		// 显示位置
		RelativeLayout container = ((RelativeLayout) findViewById(R.id.search_sip_container));
		window.showAtLocation(container, Gravity.CENTER, 0, 0);
		//设置背景灰色
		final WindowManager.LayoutParams params = getWindow().getAttributes();
		params.alpha = 0.5f;
		getWindow().setAttributes(params);
		window.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				params.alpha = 1.0f;
				getWindow().setAttributes(params);				
			}
		});
 		// The popup layout is shared with other screens; here only the two call buttons and cancel
 		// stay visible, the separator, SMS, detail and create buttons are hidden.
 		Button call = (Button) popView.findViewById(R.id.calog_pop_call);
		call.setText("SIP直接拨打");
 		MyCallButton sipcall = (MyCallButton) popView.findViewById(R.id.calog_pop_sipcall);
 		sipcall.setText("拨打SIP号");
 		android.view.View calllog_line = popView.findViewById(R.id.calllog_line);
 		calllog_line.setVisibility(android.view.View.GONE);
		Button cancel = (Button) popView.findViewById(R.id.calog_pop_cancel);
		Button sendSms=(Button) popView.findViewById(R.id.calog_pop_send_sms);
		sendSms.setVisibility(android.view.View.GONE);
		Button lookDetail = (Button) popView.findViewById(R.id.calog_pop_look_detail);
		lookDetail.setVisibility(android.view.View.GONE);
		Button createNew  = (Button) popView.findViewById(R.id.calog_pop_create);
		createNew.setVisibility(android.view.View.GONE);
		//注册事件处理
		sipcall.setOnClickListener(new 	View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup is closed before dialing so the dim is lifted by the dismiss listener
				// whatever the outcome.
				if (window.isShowing()) {
					window.dismiss();
				}
				// Three outcomes: no node or a null SIP number gives "no SIP account", an empty
				// SIP number gives "SIP account empty", and only a non-empty number is dialed.
				if (node!=null) {
					if (node.getSipnum() != null) {
						String sipNum = node.getSipnum();
						if(TextUtils.isEmpty(sipNum)){
							ViewUtils.showToast(SearchSIPLocal.this, "SIP账号为空");
						}else{
							AddressText mAddress = new AddressText(getApplicationContext());
							mAddress.setText(sipNum);
							Logger.i(TAG, "拨打的号码是：SIP账号是"+node.getSipnum());
							// 如果sip不为空再去，连接获取
							boolean flag = SipUtil.isExists(sipNum + "");
							Logger.i(TAG, "得到的 flag 是：" + flag);
							if (flag) {
								LinphoneManager.getInstance().newOutgoingCall(mAddress);
							}else {
								LinphoneManager.getInstance().newOutgoingCallAddHead(mAddress);
							}
						}
					}else {
						ViewUtils.showToast(SearchSIPLocal.this, "此人没有SIP账号");
					}
				}else {
					ViewUtils.showToast(SearchSIPLocal.this, "此人没有SIP账号");
				}
			}
		});
		call.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (window != null) {
					window.dismiss();
				}
				String phoneNum ="";
				// 获取号码（1、手机一；2、手机二；3、座机）优先非空
				if (!TextUtils.isEmpty(calllog.getMobile())) {
					phoneNum = calllog.getMobile();
					Logger.i(TAG, "calllog.getMobile():" + calllog.getMobile());
				} else if (!TextUtils.isEmpty(calllog.getMobile2())) {
					phoneNum = calllog.getMobile2();
					Logger.i(TAG, "calllog.getMobile2():" + calllog.getMobile2());
				} else if (!TextUtils.isEmpty(calllog.getTel())) {
					phoneNum = calllog.getTel();
					Logger.i(TAG, "calllog.getTel():" + calllog.getTel());
				}
				if (!TextUtils.isEmpty(phoneNum) && !phoneNum.equals("")) {
					AddressText mAddress = new AddressText(getApplicationContext());
					mAddress.setText(phoneNum);
					Logger.i(TAG, "拨打的号码是：" + ":" + phoneNum);
					// 如果sip不为空再去，连接获取
					boolean flag = SipUtil.isExists(phoneNum + "");
					Logger.i(TAG, "得到的 flag 是：" + flag);
					if (flag) {
						LinphoneManager.getInstance().newOutgoingCall(mAddress);
					} else {
						LinphoneManager.getInstance().newOutgoingCallAddHead(mAddress);
					}
				} else {
					ViewUtils.showToast(SearchSIPLocal.this, "获取此人的号码为空");
				}
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (window != null) {
					window.dismiss();
				}
			}
		});
	}

}
