/*
 * Shows who has and has not read a notice. onCreate sends a read-state request for the uuid from
 * the intent, and the reply arrives in onMessageReceived, which stores its JSON in the shared
 * ContentValues.stateJson before getState parses it. getState splits users into read and unread
 * lists and shows the counts. addStateResult then lays each group out in rows of three name views,
 * unread first.
 */
package com.zendetro;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zendetro.db.dao.StructureDao;
import com.zendetro.packet.PacketHeader;
import com.zendetro.packet.controller.PtmPushManager;
import com.zendetro.packet.utils.PacketUtils;
import com.zendetro.ui.NoticeStateView;
import com.zendetro.utils.ContentValues;
import com.zendetro.utils.Logger;
import com.zendetro.utils.ViewUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SystemNoticeReadNoActivity extends BaseActivity implements View.OnClickListener{
	
	private static final String TAG = "SystemNoticeReadNoActivity";
	private TextView tv_state;
	private LinearLayout ll_container;
	private String uuid;
	private Button notice_resend_btn;
	private StructureDao structureDao;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.system_notice_read_no);
		uuid = getIntent().getExtras().getString("uuid");
		tv_state = (TextView) findViewById(R.id.tv_state);
		ll_container = (LinearLayout) findViewById(R.id.ll_container);
		notice_resend_btn = (Button) findViewById(R.id.notice_resend_btn);
		ImageView notice_detail_back_arrow = (ImageView) findViewById(R.id.notice_detail_back_arrow);
		notice_detail_back_arrow.setOnClickListener(this);
		notice_resend_btn.setOnClickListener(this);
		structureDao = new StructureDao(this);
		// The answer is not returned here; it arrives asynchronously through onMessageReceived.
		PtmPushManager.sendRequest(this, PacketUtils.getNoticeStateReq(uuid));
	}


	/**
	 * Does nothing when stateJson is null or empty. A malformed reply throws before the container
	 * is cleared, so it is only logged and the previous views stay in place.
	 */
	private void getState() {
		if (!TextUtils.isEmpty(ContentValues.stateJson)) {
			try {
				JSONObject obj = new JSONObject(ContentValues.stateJson);
				JSONArray array = obj.getJSONArray("users");
				ArrayList<String> read = new ArrayList<String>();
				ArrayList<String> unRead = new ArrayList<String>();
				for(int x=0;x<array.length();x++){
					JSONObject mObj = array.getJSONObject(x);
					int id = mObj.getInt("id");
					int read1= mObj.getInt("read");
					// Each user is packed as "id;read"; for example, id 12 with read 0 gives
					// "12;0", which addStateResult splits back apart.
					String str = id+";"+read1;
					// Only read == 1 counts as read; any other value goes to the unread list.
					if(read1==1){
						read.add(str);
					}else{
						unRead.add(str);
					}
				}
				tv_state.setText(read.size()+"人已读,"+unRead.size()+"人未读");
				ll_container.removeAllViews();
				LinearLayout ll_unread = new LinearLayout(this);
				LinearLayout.LayoutParams unReadParams =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				unReadParams.setMargins(0, ViewUtils.dp2px(5, this), 0, 0);
				ll_unread.setLayoutParams(unReadParams);
				// A weight sum of 3, with each child weighted 1, gives every name view a third of
				// the row.
				ll_unread.setWeightSum(3);
				ll_unread.setOrientation(LinearLayout.HORIZONTAL);
				ll_container.addView(ll_unread);
				addStateResult(ll_unread, unRead);
				LinearLayout ll_read = new LinearLayout(this);
				// Shares the unread row's layout params, including the top margin.
				ll_read.setLayoutParams(ll_unread.getLayoutParams());
				ll_container.addView(ll_read);
				addStateResult(ll_read, read);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Appends one name view per entry, filling ll until it holds three children and then starting
	 * new rows directly on ll_container; for example, 7 entries give rows of 3, 3 and 1. Because
	 * overflow rows are added as they are made, the read group's first row, added after this
	 * returns, lands below all unread rows.
	 */
	private void addStateResult(LinearLayout ll,ArrayList<String> states){
		for(int x=0;x<states.size();x++){
			NoticeStateView tv = new NoticeStateView(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			tv.setLayoutParams(params);
			String[] state = states.get(x).split(";");
			String name = structureDao.findNameById(state[0]);
			// An id with no stored name gets a placeholder label instead of an empty one.
			if(TextUtils.isEmpty(name)){
				name = "未知";
			}
			tv.setName(name);
			if(Integer.parseInt(state[1])==0){
				tv.setState(R.drawable.mine_mynotice_noread_xhdpi);
			}else{
				tv.setState(R.drawable.mine_mynotice_read_xhdpi);
			}
			if(ll.getChildCount()<3){
				ll.addView(tv);
			}else{
				// Reassigning the parameter moves later entries into the new row; the caller's row
				// reference is unchanged.
				ll = new LinearLayout(this);
				ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
				ll.setWeightSum(3);
				ll.setOrientation(LinearLayout.HORIZONTAL);
				ll_container.addView(ll);
				ll.addView(tv);
			}
		}
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.notice_detail_back_arrow:
			finish();
			break;
		case R.id.notice_resend_btn:
			Toast.makeText(this, "对未读通知的人员重新发送", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onMessageReceived(PacketHeader message) {
		super.onMessageReceived(message);
		// Null messages are ignored, and only the read-state command is handled.
		if (message != null) {
			switch (message.getCommand_Id()) {
			// notice read-state reply
			case -2147422159:
				Logger.e(TAG, "公告读取情况1:"+message.getmJson());
				// Stored in the shared static first because getState reads it from there, not from
				// the message.
				ContentValues.stateJson=message.getmJson();
				getState();
				break;

			default:
				break;
			}
		}
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
