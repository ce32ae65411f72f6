/*
 * Shows system notices in two tabs, received ("in") and sent ("out"), and loads them page by page
 * from the server through StructService.getNotice. Each request passes the date of an item already
 * shown as a cursor, plus a direction. Initial and pull-up loads use the last item's date and
 * append. Pull-down refresh, a new intent and push command 0x4001 use the first item's date with
 * "forward" and prepend. The field form picks which list, adapter and fetch method are active. A
 * shared Handler turns failures into toasts, and every path dismisses the progress dialog and ends
 * the list's refresh state.
 */
package com.zendetro;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zendetro.adapter.SystemNoticeReceiveAdapter;
import com.zendetro.adapter.SystemNoticeSendAdapter;
import com.zendetro.domain.FileInfo;
import com.zendetro.domain.SystemNotice;
import com.zendetro.packet.PacketHeader;
import com.zendetro.packet.controller.PtmPushManager;
import com.zendetro.packet.utils.PacketUtils;
import com.zendetro.retrofit.LinkCTService;
import com.zendetro.retrofit.StructService;
import com.zendetro.ui.MyCallLogListView;
import com.zendetro.utils.ContentValues;
import com.zendetro.utils.Logger;
import com.zendetro.utils.MD5CriUtil;
import com.zendetro.utils.URIManager;
import com.zendetro.utils.UserInfo;
import com.zendetro.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ShowSystemNoticeActivity extends BaseActivity implements View.OnClickListener{

	private static final String TAG = "ShowSystemNoticeActivity";
	private final int RECEIVE = 1;
	private final int SEND = 2;
	private final int RECEIVE_NEW = 3;
	private final int SEND_NEW = 4;
	private Context context = this;
	private int page = 1;
	private int pageIn = 1;
	private int pageOut = 1;

	/**
	 * Holds the selected tab as "in" or "out"; onClick sets it together with form.
	 */
	private String type = "in";
	// 每页的条数
	private int num = 10;

	/**
	 * Custom list with a header at position 0, a pull-down refresh listener and a pull-up callback
	 * that fires at the bottom.
	 */
	private MyCallLogListView lv;
	/**
	 * Forward results are inserted at index 0 and backward results are appended. So the first
	 * item's date is the cursor for forward fetches and the last item's date the cursor for
	 * backward ones; sendList follows the same rule.
	 */
	private List<SystemNotice> receiveList = new ArrayList<SystemNotice>();
	private List<SystemNotice> sendList = new ArrayList<SystemNotice>();
	/**
	 * Both adapters are created on the first response that parses, so null means that tab has
	 * never loaded, and onClick uses this to choose between a first fetch and reattaching.
	 */
	private SystemNoticeReceiveAdapter receiveAdapter;
	private SystemNoticeSendAdapter sendAdapter;

	private TextView next;
	private TextView pre;
	private TextView first;
	private TextView end;
	private TextView tv_totalPage;
	/**
	 * Set true when a backward fetch gets result 0; while true, pull-up only calls lv.setend()
	 * instead of fetching. Switching tabs clears it.
	 */
	protected boolean isOver;
	private ImageView iv_sender;
	private ImageView iv_receive;
	private ImageView iv_sender_top;
	/**
	 * Progress dialog shown at the start of every fetch and dismissed in its callbacks or in
	 * handler.
	 */
	private Dialog dialog;
	/**
	 * Ceiling division of totalSize by num, never below 1: with num = 10, 0 gives 1, 20 gives 2
	 * and 21 gives 3.
	 */
	public int getTotalPage(int totalSize){

		return totalSize == 0 ? 1 : totalSize % num == 0 ? totalSize/num : totalSize/num + 1;
	}
	/**
	 * 1 for the received tab, 2 for the sent tab; refresh, pull-up, onNewIntent and push messages
	 * read it to pick the out or in fetch.
	 */
	private int form = 1;
	public static final int NOTICSEND = 100;
	/**
	 * Static, so code outside this activity can read it; true only between onStart and onStop.
	 */
	public static boolean isOpen = false;
	@Override
	protected void onNewIntent(Intent intent) {
		setIntent(intent);
		if (form == 2) {
			getNoticesByOutNew("forward");
		}else {
			getNoticesByInNew("forward");
		}
		getContentResolver().notifyChange(URIManager.MY_NOTIC_RECEIVE, null);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Translucent status bar only on API 21 and above.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){

			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		setContentView(R.layout.show_notice_view);
		getContentResolver().notifyChange(URIManager.MY_NOTIC_RECEIVE, null);
		dialog = ViewUtils.createDialog(this, "正在获取最新信息");

		lv = (MyCallLogListView) findViewById(R.id.lv);
		iv_receive = (ImageView) findViewById(R.id.iv_receive_top);
		iv_sender_top = (ImageView) findViewById(R.id.iv_sender_top);
		iv_sender = (ImageView) findViewById(R.id.iv_sender);
		ImageView notice_back_arrow = (ImageView) findViewById(R.id.notice_back_arrow);
		// The compose button stays INVISIBLE, so it still takes layout space, unless
		// CLIENT_FUNCTION_NOTICE is set.
		if(UserInfo.CLIENT_FUNCTION_NOTICE){
			iv_sender.setVisibility(View.VISIBLE);
		}else {
			iv_sender.setVisibility(View.INVISIBLE);
		}
		first = (TextView) findViewById(R.id.first);
		end = (TextView) findViewById(R.id.end);
		pre = (TextView) findViewById(R.id.pre);
		next = (TextView) findViewById(R.id.next);
		tv_totalPage = (TextView) findViewById(R.id.totalPage);

		notice_back_arrow.setOnClickListener(this);
		iv_receive.setOnClickListener(this);
		iv_sender_top.setOnClickListener(this);
		iv_sender.setOnClickListener(this);

		first.setOnClickListener(this);
		end.setOnClickListener(this);
		pre.setOnClickListener(this);
		next.setOnClickListener(this);

		// Prepares the list's bottom view before the pull-up callback below is registered.
		lv.initBottomView();
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Logger.e(TAG, "lv.getAdapter().getCount():"+lv.getAdapter().getCount()+"点击了第"+position+"项");
				// position 0 is the list header, hence the offset of one
				if(position == 0 || lv.getAdapter().getCount() == position-1){
					return;
				}
				SystemNotice notice = (SystemNotice) lv.getItemAtPosition(position);
				if(notice != null){

					Intent intent = new Intent(ShowSystemNoticeActivity.this, SystemNoticeActivity.class);
					intent.putExtra("notice", notice);
					// Type 2 marks a sent notice, which just opens. A received one first gets
					// read_flag 1 locally at position-1 in receiveList and has its mjson stored in
					// ContentValues.stateJson. A read receipt built from its uuid is then sent
					// through PtmPushManager before the detail screen starts.
					if(notice.getType() != 2){
						receiveList.get(position-1).setRead_flag(1);
						receiveAdapter.notifyDataSetChanged();
						ContentValues.stateJson = notice.getMjson();
						// 发送公告签收状态

						Logger.e(TAG, "公告已读取，向服务器发送回执:");
						PtmPushManager.sendRequest(ShowSystemNoticeActivity.this, PacketUtils.getReadReq(notice.getUuid()));
					}

					startActivity(intent);
				}

			}
		});

		// Pull-down always asks for newer items for whichever tab form selects.
		lv.setOnRefreshListener(new MyCallLogListView.OnRefreshListener() {
			
			
			@Override
			public void onRefresh() {
					if (form == 2) {
						getNoticesByOutNew("forward");
					}else {
						getNoticesByInNew("forward");
					}
			}
		});
		// Pull-up loads older items for the current tab until isOver says the server has none
		// left.
		lv.setMyPullUpListViewCallBack(new MyCallLogListView.MyPullUpListViewCallBack() {
            @Override
            public void scrollBottomState() {
                if (!isOver) {
        			if (form == 2) {
        				getNoticesByOut("backward");
        			}else {
        				getNoticesByIn("backward");
        			}
                } else {
                    lv.setend();
                }
            }
        });
		// First load of the received tab; receiveList is empty here, so lasttime goes out as an
		// empty string.
		getNoticesByIn("");
	}
	@Override
	protected void onStart() {
		super.onStart();
		isOpen = true;
	}
	@Override
	protected void onStop() {
		super.onStop();
		isOpen = false;
	}
	@SuppressWarnings("unchecked")
	private void getNoticesByIn(String direction){
		dialog.show();
		String lasttime = "";
		if (receiveList.size() > 0) {
			// The cursor is the date of the last item currently held.
			lasttime = receiveList.get(receiveList.size()-1).getDate();
		}
		final StructService mService = LinkCTService.createRetrofitService(StructService.class);

		Call<String> call = mService.getNotice(UserInfo.userId, MD5CriUtil.generatePassword(UserInfo.password), 
				lasttime, direction, "in");


		Logger.e(TAG, "密码lasttime："+lasttime);
		call.enqueue(new Callback<String>() {

			@Override
			public void onResponse(Call<String> call,
					Response<String> response) {
				if(dialog.isShowing()){
					dialog.dismiss();
				}
				// An empty body goes to handler case 0, which also ends the list's refresh state.
				if (response.body() == null) {
					handler.sendEmptyMessage(0);
					return;
				}
				String receiveJson = response.body().toString();
				Logger.e(TAG, "接收方公告返回"+receiveJson);
				JSONObject receiveObj;
				try {
					receiveObj = new JSONObject(receiveJson);
					// Result 0 means nothing more to return in this direction.
					if(receiveObj.getInt("result") == 0){
						isOver = true;
						lv.setend();
						if (receiveAdapter == null) {
							receiveAdapter = new SystemNoticeReceiveAdapter(context, receiveList);
							lv.setAdapter(receiveAdapter);
						}else {
							receiveAdapter.notifyDataSetChanged();
						}
						return;
					}
					JSONArray receiveArray = receiveObj.getJSONArray("data");

					// getString, getInt and getJSONArray throw when a key is missing. Then the
					// loop stops, notices added before it stay in receiveList, and the catch
					// refreshes the adapter so they show.
					for (int i = 0; i < receiveArray.length(); i++) {
						List<FileInfo> imageList = new ArrayList<FileInfo>();
						List<FileInfo> fileList = new ArrayList<FileInfo>();
						JSONObject jsonObj = receiveArray.getJSONObject(i);
						SystemNotice notice = new SystemNotice();
						notice.setTitle(jsonObj.getString("title"));
						notice.setContent(jsonObj.getString("msg"));
						notice.setUuid(jsonObj.getString("uuid"));
						String ofromName = jsonObj.getString("ofrom_name");
						// Keeps only the text before the first colon, so "abc:42" becomes "abc",
						// and a value with no colon is kept whole.
						notice.setSenderName(ofromName.split(":")[0]);
						notice.setDate(jsonObj.getString("datetime"));
						notice.setRead_flag(jsonObj.getInt("read_flag"));
						// Type 1 tags a received notice; the item click handler relies on this to
						// send a read receipt.
						notice.setType(1);
						// Both arrays must be present even when empty. Each entry fills a FileInfo
						// from md5, file, ext and size, with pictures going to the image list and
						// attachments to the file list.
						JSONArray picturesArr = jsonObj.getJSONArray("pictures");
						for (int j = 0; j < picturesArr.length(); j++) {
							JSONObject picObj = picturesArr.getJSONObject(j);
							FileInfo file = new FileInfo();
							file.setMd5(picObj.getString("md5"));
							file.setName(picObj.getString("file"));
							file.setLastName(picObj.getString("ext"));
							file.setLength(picObj.getLong("size"));
							imageList.add(file);
						}
						JSONArray attachmentsArr = jsonObj.getJSONArray("attachments");
						for (int j = 0; j < attachmentsArr.length(); j++) {
							JSONObject picObj = attachmentsArr.getJSONObject(j);
							FileInfo file = new FileInfo();
							file.setMd5(picObj.getString("md5"));
							file.setName(picObj.getString("file"));
							file.setLastName(picObj.getString("ext"));
							file.setLength(picObj.getLong("size"));
							fileList.add(file);
						}
						notice.setImageList(imageList);
						notice.setFileList(fileList);
						receiveList.add(notice);
					}
					if (receiveAdapter == null) {
						receiveAdapter = new SystemNoticeReceiveAdapter(context, receiveList);
						lv.setAdapter(receiveAdapter);
					}else {
						receiveAdapter.notifyDataSetChanged();
					}

				} catch (JSONException e) {
					if (receiveAdapter != null) {
						receiveAdapter.notifyDataSetChanged();
					}
					// Besides the toast, handler dismisses the dialog and stops the list's refresh
					// animation.
					handler.sendEmptyMessage(-1);
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(Call<String> call, Throwable t) {
				
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				Toast.makeText(getApplicationContext(), "网络异常!", Toast.LENGTH_SHORT).show();
			}

		});
	}
	@SuppressWarnings("unchecked")
	private void getNoticesByInNew(String direction){
		dialog.show();
		String lasttime = "";
		if (receiveList.size() > 0) {
			lasttime = receiveList.get(0).getDate();
		}
		final StructService mService = LinkCTService.createRetrofitService(StructService.class);
		Call<String> call = mService.getNotice(UserInfo.userId, MD5CriUtil.generatePassword(UserInfo.password), 
				lasttime, direction, "in");
		Logger.e(TAG, "密码lasttime："+lasttime);
		call.enqueue(new Callback<String>() {

			@Override
			public void onResponse(Call<String> call,
					Response<String> response) {
				if(dialog.isShowing()){
					dialog.dismiss();
				}
				// Done first because this method is driven by pull-down refresh, whose header must
				// close on every outcome.
				lv.onRefreshComplete();
				if (response.body() == null) {
					handler.sendEmptyMessage(0);
					return;
				}
				String receiveJson = response.body().toString();
				Logger.e(TAG, "接收方公告返回"+receiveJson);
				JSONObject receiveObj;
				try {
					receiveObj = new JSONObject(receiveJson);
					if(receiveObj.getInt("result") == 0){
						Toast.makeText(getApplicationContext(), "已经是最新的了！", Toast.LENGTH_SHORT).show();
						return;
					}
					JSONArray receiveArray = receiveObj.getJSONArray("data");

					for (int i = 0; i < receiveArray.length(); i++) {
						List<FileInfo> imageList = new ArrayList<FileInfo>();
						List<FileInfo> fileList = new ArrayList<FileInfo>();
						JSONObject jsonObj = receiveArray.getJSONObject(i);
						SystemNotice notice = new SystemNotice();
						notice.setTitle(jsonObj.getString("title"));
						notice.setContent(jsonObj.getString("msg"));
						notice.setUuid(jsonObj.getString("uuid"));
						String ofromName = jsonObj.getString("ofrom_name");
						notice.setSenderName(ofromName.split(":")[0]);
						notice.setDate(jsonObj.getString("datetime"));
						notice.setRead_flag(jsonObj.getInt("read_flag"));
						notice.setType(1);
						JSONArray picturesArr = jsonObj.getJSONArray("pictures");
						for (int j = 0; j < picturesArr.length(); j++) {
							JSONObject picObj = picturesArr.getJSONObject(j);
							FileInfo file = new FileInfo();
							file.setMd5(picObj.getString("md5"));
							file.setName(picObj.getString("file"));
							file.setLastName(picObj.getString("ext"));
							file.setLength(picObj.getLong("size"));
							imageList.add(file);
						}
						JSONArray attachmentsArr = jsonObj.getJSONArray("attachments");
						for (int j = 0; j < attachmentsArr.length(); j++) {
							JSONObject picObj = attachmentsArr.getJSONObject(j);
							FileInfo file = new FileInfo();
							file.setMd5(picObj.getString("md5"));
							file.setName(picObj.getString("file"));
							file.setLastName(picObj.getString("ext"));
							file.setLength(picObj.getLong("size"));
							fileList.add(file);
						}
						notice.setImageList(imageList);
						notice.setFileList(fileList);
						// Inserting at the head keeps index 0 as the newest cursor for the next
						// forward fetch.
						receiveList.add(0, notice);
					}
					if (receiveAdapter == null) {
						receiveAdapter = new SystemNoticeReceiveAdapter(context, receiveList);
						lv.setAdapter(receiveAdapter);
					}else {
						receiveAdapter.notifyDataSetChanged();
					}

				} catch (JSONException e) {
					if (receiveAdapter != null) {
						receiveAdapter.notifyDataSetChanged();
					}
					handler.sendEmptyMessage(-1);
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(Call<String> call, Throwable t) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				lv.onRefreshComplete();
				Toast.makeText(getApplicationContext(), "网络异常!", Toast.LENGTH_SHORT).show();
			}
		});
	}


	@SuppressWarnings("unchecked")
	private void getNoticesByOut(String detail){
		dialog.show();
		String lasttime = "";
		if (sendList.size() > 0) {
			lasttime = sendList.get(sendList.size()-1).getDate();
		}
		final StructService mService = LinkCTService.createRetrofitService(StructService.class);

		Call<String> call = mService.getNotice(UserInfo.userId, MD5CriUtil.generatePassword(UserInfo.password), 
				lasttime, detail, "out");
		Logger.e(TAG, "密码outlasttime："+lasttime);
		call.enqueue(new Callback<String>() {

			@Override
			public void onResponse(Call<String> call,
					Response<String> response) {
					// The dialog is not dismissed on this path; handler does it when it handles
					// message 0.
					if (response.body() == null) {
						handler.sendEmptyMessage(0);
						return;
					}
					String sendJson = response.body().toString();
					Logger.e(TAG, "密码outjson："+sendJson);
					JSONObject receiveObj;
					try {
						receiveObj = new JSONObject(sendJson);
						if(receiveObj.getInt("result") == 0){
							isOver = true;
							if (sendAdapter == null) {
								sendAdapter = new SystemNoticeSendAdapter(context, sendList);
								lv.setAdapter(sendAdapter);
							}else {
								sendAdapter.notifyDataSetChanged();
								lv.setend();
							}
							if(dialog.isShowing()){
								dialog.dismiss();
							}
							return;
						}
						JSONArray receiveArray = receiveObj.getJSONArray("data");
						for (int i = 0; i < receiveArray.length(); i++) {
							List<FileInfo> imageList = new ArrayList<FileInfo>();
							List<FileInfo> fileList = new ArrayList<FileInfo>();
							JSONObject jsonObj = receiveArray.getJSONObject(i);
							SystemNotice notice = new SystemNotice();
							notice.setTitle(jsonObj.getString("title"));
							notice.setContent(jsonObj.getString("msg"));
							notice.setUuid(jsonObj.getString("uuid"));
							String ofromName = jsonObj.getString("ofrom_name");
							notice.setSenderName(ofromName.split(":")[0]);
							notice.setDate(jsonObj.getString("datetime"));
							// Sent notices carry counts of readers and non-readers instead of a
							// single read flag.
							notice.setRead(jsonObj.getInt("read"));
							notice.setUnread(jsonObj.getInt("unread"));
							notice.setType(2);
							JSONArray picturesArr = jsonObj.getJSONArray("pictures");
							for (int j = 0; j < picturesArr.length(); j++) {
								JSONObject picObj = picturesArr.getJSONObject(j);
								FileInfo file = new FileInfo();
								file.setMd5(picObj.getString("md5"));
								file.setName(picObj.getString("file"));
								file.setLastName(picObj.getString("ext"));
								file.setLength(picObj.getLong("size"));
								imageList.add(file);
							}
							JSONArray attachmentsArr = jsonObj.getJSONArray("attachments");
							for (int j = 0; j < attachmentsArr.length(); j++) {
								JSONObject picObj = attachmentsArr.getJSONObject(j);
								FileInfo file = new FileInfo();
								file.setMd5(picObj.getString("md5"));
								file.setName(picObj.getString("file"));
								file.setLastName(picObj.getString("ext"));
								file.setLength(picObj.getLong("size"));
								fileList.add(file);
							}
							notice.setImageList(imageList);
							notice.setFileList(fileList);
							sendList.add(notice);
						}
						if (sendAdapter == null) {
							Logger.e(TAG, "数据源添加数据1:::"+sendList.size());
							sendAdapter = new SystemNoticeSendAdapter(context, sendList);
							lv.setAdapter(sendAdapter);
						}else {
							Logger.e(TAG, "数据源添加数据3:::"+sendList.size());
							sendAdapter.notifyDataSetChanged();
						}

					} catch (JSONException e) {
						if (sendAdapter != null) {
							sendAdapter.notifyDataSetChanged();
						}
						handler.sendEmptyMessage(-1);
						e.printStackTrace();
					}
				// Runs after both the parsed and the JSON-error paths; the early returns dismiss
				// it themselves or leave it to handler.
				if(dialog.isShowing()){
					dialog.dismiss();
				}
			}

			@Override
			public void onFailure(Call<String> call, Throwable t) {
				
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				Toast.makeText(getApplicationContext(), "网络异常!", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	@SuppressWarnings("unchecked")
	private void getNoticesByOutNew(String detail){
		dialog.show();
		String lasttime = "";
		if (sendList.size() > 0) {
			lasttime = sendList.get(0).getDate();
		}
		final StructService mService = LinkCTService.createRetrofitService(StructService.class);

		Call<String> call = mService.getNotice(UserInfo.userId, MD5CriUtil.generatePassword(UserInfo.password), 
				lasttime, detail, "out");
		Logger.e(TAG, "密码outlasttime："+lasttime);
		call.enqueue(new Callback<String>() {

			@Override
			public void onResponse(Call<String> call,
					Response<String> response) {
				
				// Closes the pull-down header before anything else, so it ends even on the early
				// returns below.
				lv.onRefreshComplete();
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				if (response.body() == null) {
					handler.sendEmptyMessage(0);
					return;
				}
				String sendJson = response.body().toString();
				Logger.e(TAG, "密码outlasttime："+sendJson);
				JSONObject receiveObj;
				try {
					receiveObj = new JSONObject(sendJson);
					if(receiveObj.getInt("result") == 0){
						Toast.makeText(getApplicationContext(), "已经是最新的了！", Toast.LENGTH_SHORT).show();
						return;
					}
					JSONArray receiveArray = receiveObj.getJSONArray("data");
					for (int i = 0; i < receiveArray.length(); i++) {
						List<FileInfo> imageList = new ArrayList<FileInfo>();
						List<FileInfo> fileList = new ArrayList<FileInfo>();
						JSONObject jsonObj = receiveArray.getJSONObject(i);
						SystemNotice notice = new SystemNotice();
						notice.setTitle(jsonObj.getString("title"));
						notice.setContent(jsonObj.getString("msg"));
						notice.setUuid(jsonObj.getString("uuid"));
						String ofromName = jsonObj.getString("ofrom_name");
						notice.setSenderName(ofromName.split(":")[0]);
						notice.setDate(jsonObj.getString("datetime"));
						notice.setRead(jsonObj.getInt("read"));
						notice.setUnread(jsonObj.getInt("unread"));
						notice.setType(2);
						JSONArray picturesArr = jsonObj.getJSONArray("pictures");
						for (int j = 0; j < picturesArr.length(); j++) {
							JSONObject picObj = picturesArr.getJSONObject(j);
							FileInfo file = new FileInfo();
							file.setMd5(picObj.getString("md5"));
							file.setName(picObj.getString("file"));
							file.setLastName(picObj.getString("ext"));
							file.setLength(picObj.getLong("size"));
							imageList.add(file);
						}
						JSONArray attachmentsArr = jsonObj.getJSONArray("attachments");
						for (int j = 0; j < attachmentsArr.length(); j++) {
							JSONObject picObj = attachmentsArr.getJSONObject(j);
							FileInfo file = new FileInfo();
							file.setMd5(picObj.getString("md5"));
							file.setName(picObj.getString("file"));
							file.setLastName(picObj.getString("ext"));
							file.setLength(picObj.getLong("size"));
							fileList.add(file);
						}
						notice.setImageList(imageList);
						notice.setFileList(fileList);
						// Prepended, matching the in-list rule that index 0 holds the forward
						// cursor.
						sendList.add(0, notice);
					}
					if (sendAdapter == null) {
						sendAdapter = new SystemNoticeSendAdapter(context, sendList);
						lv.setAdapter(sendAdapter);
					}else {
						sendAdapter.notifyDataSetChanged();
					}

				} catch (JSONException e) {
					if (sendAdapter != null) {
						sendAdapter.notifyDataSetChanged();
					}
					handler.sendEmptyMessage(-1);
					e.printStackTrace();
				}
			
			}

			@Override
			public void onFailure(Call<String> call, Throwable t) {
				
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				lv.onRefreshComplete();
				Toast.makeText(getApplicationContext(), "网络异常!", Toast.LENGTH_SHORT).show();
			}
		});
	}
	/**
	 * Created on the main thread as an activity field, so callbacks that post to it get their UI
	 * work done there. Each message notifies HIDEN_TIPS observers, dismisses the dialog and ends
	 * refresh; what -1 picks the JSON toast and 0 the network toast.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			getContentResolver().notifyChange(URIManager.HIDEN_TIPS, null);
			if(dialog.isShowing()){
				dialog.dismiss();
			}
			lv.onRefreshComplete();
			switch (msg.what) {
			case -1:
				Toast.makeText(context, "JSON异常", Toast.LENGTH_SHORT).show();
				break;
			case 0:
				Toast.makeText(context, "获取数据失败，请检查网络", Toast.LENGTH_SHORT).show();
			default:
				break;
			}
		};
	};

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.notice_back_arrow:
			finish();
			break;
		case R.id.iv_sender:
			Intent intent = new Intent(this, SendSystemNoticeActivity.class);
			// Opens the compose screen with request code NOTICSEND.
			startActivityForResult(intent, NOTICSEND);
			break;
		case R.id.iv_receive_top:
			isOver = false;
			form = 1;
			type = "in";
			iv_receive.setBackgroundResource(R.drawable.mine_notice_gotselected_xhdpi);
			iv_sender_top.setBackgroundResource(R.drawable.mine_notice_sent_xhdpi);
			if (receiveAdapter == null) {
				getNoticesByIn("");
			}else {
				receiveAdapter.refreshAdapterNew(receiveList);
				lv.setAdapter(receiveAdapter);
			}
			break;
		case R.id.iv_sender_top:
			isOver = false;
			form = 2;
			type = "out";
			iv_sender_top.setBackgroundResource(R.drawable.mine_notice_sentselected_xhdpi);
			iv_receive.setBackgroundResource(R.drawable.mine_notice_got_xhdpi);
			if (sendAdapter == null) {
				getNoticesByOut("");
			}else {
				sendAdapter.refreshAdapterNew(sendList);
				lv.setAdapter(sendAdapter);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Slides the view horizontally from startX to toX over 200 ms; setFillAfter keeps it at the
	 * end position once the animation finishes.
	 */
	public void startTranslate(View view,int startX,int toX){
		TranslateAnimation anim = new TranslateAnimation(startX, toX, 0, 0); 
		anim.setDuration(200); 
		anim.setFillAfter(true);
		view.startAnimation(anim);
	}
	@Override
	protected void onDestroy() {
		// The dialog is dismissed before super.onDestroy so it does not outlive the activity's
		// window.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		super.onDestroy();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Every request code, NOTICSEND included, is only passed on to the superclass.
		switch (requestCode) {
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
			
		}
	}
	@Override
	public void onMessageReceived(PacketHeader message) {
		super.onMessageReceived(message);
		if(message != null){

			switch (message.getCommand_Id()) {
			case 0x4001:
				
				if (form == 2) {
					getNoticesByOutNew("forward");
				}else {
					getNoticesByInNew("forward");
				}
				break;

			default:
				break;
			}
		}
	}
}
