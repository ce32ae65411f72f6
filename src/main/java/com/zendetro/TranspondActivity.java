/*
 * Lets the user forward a message to someone picked from their recent contacts. onCreate takes the
 * message from the intent extra "mChatMsg", loads recent entries newest first and lists them, and
 * the search box narrows that list through filterData. Tapping an entry looks up its tree node and
 * opens a confirmation dialog. Confirming fills in the message's sender, target, ids and length,
 * stores it, starts a repeating timer task for it, and finishes with result 96 and the node. The
 * fields mNode and node carry the tapped entry from the item click to the send handler, so sending
 * depends on an earlier tap.
 */
package com.zendetro;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zendetro.adapter.RecentAdapterNew;
import com.zendetro.app.MyApplication;
import com.zendetro.db.dao.MustSentMessageDao;
import com.zendetro.db.dao.RecentDao;
import com.zendetro.db.dao.StructureDao;
import com.zendetro.domain.Recent;
import com.zendetro.domain.TimerManager;
import com.zendetro.domain.TreeNode;
import com.zendetro.packet.MustSentMessage;
import com.zendetro.packet.utils.MyTimerTask;
import com.zendetro.ui.ClearEditText;
import com.zendetro.utils.AtomicIntegerUtil;
import com.zendetro.utils.CharacterParser;
import com.zendetro.utils.Logger;
import com.zendetro.utils.UserInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Timer;

public class TranspondActivity extends Activity implements View.OnClickListener{
	private ImageView iv_back;
	private LinearLayout ll_select_all_struct;
	private ClearEditText et_select_key_new;
	private Button bn_close_new;
	private TextView tv_no_data_new;
	private ListView lv_select_person_new;
	private Dialog popupDialog;
	private View popupDialogView;
	private TextView tv_send;
	private TextView tv_cancel;
	private TextView tv_name;
	private TextView tv_content;
	private ArrayList<Recent> peopleRecent=new ArrayList<Recent>();
	protected TreeNode node;
	private CharacterParser characterParser;
	private RecentDao recentDao;
	private StructureDao structureDao;
	private Recent mNode;
	private MustSentMessage mChatMsg;
	private MustSentMessageDao msDao;
	private RecentAdapterNew personAdapter;
	private MyApplication myApplication;
	private TimerManager manager;
	private String TAG="TranspondActivity";
	
	/**
	 * Looks up the views and builds the confirmation dialog once, so later taps only change its
	 * name text and show it. Because the dialog is not cancelable, back and outside touches leave
	 * it open, and only tv_no or tv_send dismiss it.
	 */
	private void initview() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		ll_select_all_struct = (LinearLayout) findViewById(R.id.ll_select_all_struct);
		et_select_key_new = (ClearEditText) findViewById(R.id.et_select_key_new);
		bn_close_new = (Button) findViewById(R.id.bn_close_new);
		tv_no_data_new = (TextView) findViewById(R.id.tv_no_data_new);
		lv_select_person_new = (ListView) findViewById(R.id.lv_select_person_new);
		popupDialogView = View.inflate(TranspondActivity.this, R.layout.dialog_view, null);
		popupDialogView.setFocusableInTouchMode(true);
		popupDialogView.setFocusable(true);
		popupDialog = new Dialog(this,R.style.send_dialog);
		popupDialog.setCancelable(false);
		popupDialog.setContentView(popupDialogView,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		tv_send = (TextView) popupDialogView.findViewById(R.id.tv_send);
		tv_cancel = (TextView) popupDialogView.findViewById(R.id.tv_no);
		tv_name = (TextView) popupDialogView.findViewById(R.id.tv_name);
		tv_content = (TextView) popupDialogView.findViewById(R.id.tv_content);
		tv_cancel.setOnClickListener(this);
		tv_send.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		bn_close_new.setOnClickListener(this);
		ll_select_all_struct.setOnClickListener(this);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transpond);
		myApplication = (MyApplication) getApplication();
		recentDao=new RecentDao(getApplicationContext());
		msDao = new MustSentMessageDao(getApplicationContext());
		structureDao = new StructureDao(getApplicationContext());
		characterParser = CharacterParser.getInstance();
		manager = myApplication.getTimerManager();
		// The tv_send handler fills in this same object, so the caller's message is the one that
		// gets addressed and sent.
		mChatMsg = (MustSentMessage) getIntent().getSerializableExtra("mChatMsg");
		initview();
		// queryRecent assigns a new list to peopleRecent, so it must run before the adapter is
		// built; the adapter is then built from the loaded list.
		queryRecent();
		personAdapter = new RecentAdapterNew(this, peopleRecent);
		lv_select_person_new.setAdapter(personAdapter);

		et_select_key_new.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Runs on every keystroke. Clearing the box passes an empty string, which brings
				// back the full list.
				filterData(s.toString());
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		lv_select_person_new.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row is read from the adapter's list rather than peopleRecent, because
				// filterData gives the adapter a different, filtered list.
				mNode = (Recent) personAdapter.getRecentAlls().get(position);
				// The recent entry supplies only a target id. The node found here gives the dialog
				// its name, the message its target, and the result intent its extra.
				node = structureDao.findNodeByid(mNode.getTargetId());
				tv_name.setText(node.getName());
				popupDialog.show();
			}
		});
	}
	private void queryRecent() {
		// The cast requires findAll to return an ArrayList. If it returns null, sorting is
		// skipped.
		peopleRecent=(ArrayList<Recent>) recentDao.findAll();
		if (peopleRecent != null) {
			// newest first
			Collections.sort(peopleRecent, new Comparator<Recent>() {
				@Override
				public int compare(Recent o1, Recent o2) {
					return o2.getDate().compareTo(o1.getDate());
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		// Sends back result 95 with whichever node was last tapped, then closes without sending
		// anything.
		case R.id.ll_select_all_struct:
			Intent intent2=new Intent(TranspondActivity.this,ChatNewActivity1.class);
			intent2.putExtra("node", node);
			setResult(95, intent2);
			finish();
			break;
		case R.id.bn_close_new:
			et_select_key_new.setText("");
			break;
		// 到popwin 弹框
		case R.id.tv_no:
			popupDialog.dismiss();
			break;
		// The fields are set before the length because Total_Length is measured from toString() of
		// the filled message. The unique id is set before the timer because createTimer is keyed
		// by it.
		case R.id.tv_send:
			mChatMsg.setType(0);
			mChatMsg.setFrom(UserInfo.userId);
			mChatMsg.setTargetId(node.getId());
			mChatMsg.setUniqueId(System.currentTimeMillis() + "_" + UserInfo.userId);
			mChatMsg.setCommand_Id(16777225);
			mChatMsg.setSequence_Id(AtomicIntegerUtil.getIncrementID());
			mChatMsg.setState(1);
			mChatMsg.setDate(System.currentTimeMillis() + "");
			mChatMsg.setProgress(100);
			try {
				// The length is the GBK byte count of toString() plus 12. If the encoding is
				// unsupported, the previous length stays.
				mChatMsg.setTotal_Length(mChatMsg.toString().getBytes("GBK").length + 12);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			Timer mTimer = manager.createTimer(mChatMsg.getUniqueId());
			MyTimerTask mTask = new MyTimerTask(getApplicationContext(), 4, mTimer, mChatMsg, manager);
			Logger.e(TAG, "mChatMsg.toString():" + mChatMsg.toString());
			// The first run happens at once (delay 0), then repeats every 8000 ms.
			mTimer.schedule(mTask, 0, 8000);
			msDao.insert(mChatMsg,"");// 入库
			et_select_key_new.setText("");
			popupDialog.dismiss();
			Intent intent=new Intent(TranspondActivity.this,ChatNewActivity1.class);
			intent.putExtra("node", node);
			// Result 96 marks a completed send, while 95 marks the select-all path.
			setResult(96, intent);
			finish();
			break;
		}
		
	}
	/**
	 * An entry matches if its name contains the text, or the name's getSelling form starts with
	 * it, or its target id starts with it. For example, typing "10" keeps an entry with target id
	 * "1024". All checks are case-sensitive.
	 */
	protected void filterData(String string) {
		if(!TextUtils.isEmpty(string)){
			ArrayList<Recent> list=new ArrayList<Recent>();
			for(Recent node:peopleRecent){
				if (node.getName().indexOf(string) != -1
						|| characterParser.getSelling(node.getName())
								.startsWith(string)
						|| node.getName().startsWith(string)
						|| node.getTargetId().startsWith(string)) {
					list.add(node);
				}
			}
			personAdapter.refreshData(list);
			// An empty result shows the no-data label, so the user sees why the list is blank.
			if(list.size()==0){
				tv_no_data_new.setVisibility(View.VISIBLE);
			}else{
				tv_no_data_new.setVisibility(View.GONE);
			}
		}else{
			// Empty text puts back the full sorted list and hides the no-data label.
			personAdapter.refreshData(peopleRecent);
			tv_no_data_new.setVisibility(View.GONE);
		}
		
	}
}
