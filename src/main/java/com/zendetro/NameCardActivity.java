/*
 * Shows one contact's card: the contact node passed in the starting intent fills a list header
 * with name, sex and age, an adapter with the detail rows, and a footer with an editable note. On
 * creation a background thread fetches the latest contact fields and then the note from the
 * server, writes both into the shared node, and posts status codes to handler, which updates the
 * views on the main thread. The settings screen is opened for a result, and its result code
 * decides whether this screen closes, swaps in an edited node or refetches the note. Deletion runs
 * its request on another thread and reports through delHandler.
 */
package com.zendetro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zendetro.adapter.PersonalInfomationAdapter;
import com.zendetro.app.MyApplication;
import com.zendetro.domain.TreeNode;
import com.zendetro.utils.CommonUtils;
import com.zendetro.utils.Logger;
import com.zendetro.utils.MD5CriUtil;
import com.zendetro.utils.NetUtils;
import com.zendetro.utils.Server;
import com.zendetro.utils.URIManager;
import com.zendetro.utils.UserInfo;
import com.zendetro.utils.ViewUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class NameCardActivity extends Activity implements OnClickListener {
	/** 请求码 */
	private final static int requestCodeDel = 100;
	private ImageView back, header;
	private Button bn_edit, bn_del;
	private RelativeLayout container;
	private TextView tv_company, tv_name, tv_sex_new, tv_age_new, tv_address;
	private ListView mListView;
	/** 客户联系电话 */
	private String mobile;
	/** 对话框 */
	private Dialog dialog;
	private PersonalInfomationAdapter infoAdapter;// 自定义适配器
	private RelativeLayout rl_setting;// 设置
	/**
	 * The fetch threads write into this node and the handlers read it, so it is shared across
	 * threads; it is replaced wholesale when the settings screen returns an edited copy.
	 */
	private TreeNode node;
	/** 客户备注 */
	private EditText tv_cheat;
	/** 是否是共有客户 */
	private boolean isPublic;
	private final String TAG = "NameCardActivity";
	/** 界面是否已销毁 */
	private boolean destroyed;

	/** 应用程序类 */
	private MyApplication mApplication;

	/** 客户备注信息获取成功 */
	private static final int GET_CHEAT_SUCCEED = 200;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The translucent status bar flag is only added from API 21; older versions keep the
		// default bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {// > API 21
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		setContentView(R.layout.client_info_view);
		mApplication = (MyApplication)getApplication();
		container = (RelativeLayout) findViewById(R.id.container);
		mListView = (ListView) findViewById(R.id.listview);
		// node.getId() is used right after this, so the "node" extra must be present.
		node = (TreeNode) getIntent().getSerializableExtra("node");
		// Defaults to true when the extra is absent, so the node is stored on the application
		// object only when the caller explicitly passes false.
		isPublic = getIntent().getBooleanExtra("isPublic", true);
		Logger.e(TAG, "==============>>>看下通话记录node的值"+node.getId()+"名字"+node.getName());
		// The dialog stays up until handler receives its first message, whether that message
		// reports success or failure.
		dialog = ViewUtils.createDialog(this, "正在获取用户最新资料，请稍候");

		// The adapter is not set on the list here; it is bound only after a fetch message arrives
		// or an edit comes back from settings.
		infoAdapter = new PersonalInfomationAdapter(NameCardActivity.this, node,container);
		//头布局
		View headerView = View.inflate(this, R.layout.client_left_header_main, null);
		RelativeLayout layout = (RelativeLayout) headerView.findViewById(R.id.bg);
		rl_setting = (RelativeLayout) headerView.findViewById(R.id.rl_setting);
		if (!isPublic) {//点击的私有客户，保存该客户详情
			mApplication.setPrivateUpdateClient(node);
		}
		header = (ImageView) headerView.findViewById(R.id.header);
		tv_name = (TextView) headerView.findViewById(R.id.tv_name);
		tv_sex_new = (TextView) headerView.findViewById(R.id.tv_sex_new);
		tv_age_new = (TextView) headerView.findViewById(R.id.tv_age_new);
		back = (ImageView) headerView.findViewById(R.id.back);
		mListView.addHeaderView(headerView);

		//尾布局
		View footerView = View.inflate(this, R.layout.client_left_bottom_main, null);
		tv_cheat = (EditText) footerView.findViewById(R.id.tv_cheat);
		rl_setting.setOnClickListener(this);
		// 设置里的分组是我的客户分组，从公共客户列表打开的客户没有设置
		rl_setting.setVisibility(getIntent().getBooleanExtra("isPublic", false) ? View.GONE : View.VISIBLE);
		mListView.addFooterView(footerView);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		tv_cheat.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch (View v, MotionEvent event){
				switch (event.getAction()) {
					case MotionEvent.ACTION_MOVE:
						v.getParent().requestDisallowInterceptTouchEvent(true);
						break;
				}

				return false;
			}
		});

		dialog.show();
		// Two requests run in sequence, each posting its own message: on full success handler gets
		// 1 and then GET_CHEAT_SUCCEED, and if both responses are empty it gets 0 twice.
		new Thread(){
			@Override
			public void run() {
				String result = NetUtils.get(Server.HTTP + "/ptm-manage/management/personalcontact/getContact?", "id="+node.getId());
				Logger.e(TAG, "GET_CLIENT_INFO"+Server.HTTP + "/ptm-manage/management/personalcontact/getContact?"+"id="+node.getId());
				if(!TextUtils.isEmpty(result)){
					try {
						JSONObject obj = new JSONObject(result);
						// Android's JSONObject returns a JSON null as the text "null", which is
						// why the checks below compare against that string; a missing key throws
						// and ends up as message -1.
						node.setName(obj.getString("realname"));
						// Numbers that fail CommonUtils.isMobileNO are stored as empty strings
						// rather than kept.
						if (!CommonUtils.isMobileNO(obj.getString("orgmobile"))) {
							node.setMobile("");
						}else{
							node.setMobile(obj.getString("orgmobile"));
						}
						if (!CommonUtils.isMobileNO(obj.getString("extension"))) {
							node.setMobile2("");
						}else{
							node.setMobile2(obj.getString("extension"));
						}
						// Phone and job values that are blank after trimming, or the literal
						// "null", are stored as empty.
						if (obj.getString("orgphone").trim().equals("") || obj.getString("orgphone").trim().equals("null")) {
							node.setTel("");
						}else{
							node.setTel(obj.getString("orgphone"));
						}
						if (obj.getString("orgzhiwu").trim().equals("") || obj.getString("orgzhiwu").trim().equals("null")) {
							node.setJob("");
						}else{
							node.setJob(obj.getString("orgzhiwu"));
						}
						// A null sex becomes 1, and so does text that is not an integer: "2" gives
						// 2 and "abc" gives 1. The header shows "男" only for 1.
						if("null".equals(String.valueOf(obj.get("sex")))){
							node.setSex(1);//性别为空时默认为1
						}else{
							try {
								node.setSex(Integer.parseInt(String.valueOf(obj.get("sex"))));
							} catch (NumberFormatException e) {
								node.setSex(1);
							}
						}
						node.setNetwork(obj.getString("orgwww"));
						// When the age is null it is stored as "1", so the header reads "1岁".
						if(String.valueOf(obj.get("age")).equals("null")){
							node.setAge("1");//如果算不出来年龄，则为一
						}else{
							node.setAge(String.valueOf(obj.get("age")));
						}
						node.setBirthday(String.valueOf(obj.get("birthday")));
						node.setFax(obj.getString("orgfax"));
						node.setEmail(obj.getString("orgemail"));
						node.setLocation(obj.getString("orgaddress"));
						node.setCompany(obj.getString("orgname"));
						JSONObject jsonObject = obj.getJSONObject("group");
						// Group id 7 gives parent id "g_7". If "group" is missing, the
						// JSONException sends -1, and the fields already set stay on the node.
						node.setParentId("g_"+jsonObject.getInt("id"));

						//客户地址
						if (obj.getString("address").equals("") || obj.getString("address").equals("null")) {
							node.setClientAddres("");
						}else{
							node.setClientAddres(obj.getString("address"));
						}
						// Sent only after every field has parsed, so message 1 means the node was
						// fully refreshed.
						handler.sendEmptyMessage(1);

					} catch (JSONException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(-1);
					}
				}else{
					// On an empty response handler still renders the node as it came in the
					// intent.
					handler.sendEmptyMessage(0);
				}

				//获取其备注信息
				String sign = "contactId=" + node.getId() + "&userId=" + UserInfo.userId
						+ "&signKey=" + "SIGN_KEY_PLACEHOLDER";
				// The sign is the uppercase MD5 of contact id, user id and sign key joined as a
				// query string, for example contactId=12&userId=5&signKey=...; the key travels
				// only inside this hash.
				String signMd5 = MD5CriUtil.md5(sign).toUpperCase();
				String req = "contactId=" + node.getId() + "&userId=" + UserInfo.userId
						+ "&md5Pwd=" +  MD5CriUtil.generatePassword(UserInfo.password) + "&sign=" + signMd5;
				String  cheatResult = NetUtils.get(Server.HTTP + "/ptm-manage/ptmcall/contact/appGetContactNote?", req);
				Logger.e(TAG, "GET_CLIENT_INFO"+Server.HTTP + "/ptm-manage/ptmcall/contact/appGetContactNote?");
				if(!TextUtils.isEmpty(cheatResult)){
					try {
						JSONObject obj = new JSONObject(cheatResult);
						// The note is stored on the node, and the GET_CHEAT_SUCCEED message then
						// shows it in the footer.
						node.setCheat(obj.getString("note"));
						Logger.e(TAG,"返回客户备注"+node.getCheat());
						handler.sendEmptyMessage(GET_CHEAT_SUCCEED);

					} catch (JSONException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(-1);
					}
				}else{
					// An empty note response also sends 0, which shows the network toast and
					// rebuilds the adapter again.
					handler.sendEmptyMessage(0);
				}
			}
		}.start();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 *删除对话框
	 */
	private void showDeleteDialog(){
		// Asks for confirmation; the negative button does nothing beyond the dialog closing
		// itself.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("您确定要删除此人？");
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				new Thread(){
					@Override
					public void run() {
						// The JSON is built by concatenation, for example {"cid":12,"uid":5}, then
						// URL-encoded into the param query value.
						String s = "{"+"\"cid\":"+node.getId()+","+"\"uid\":"+ UserInfo.userId+"}";
						try {
							String params = URLEncoder.encode(s,"UTF-8");
							String result = NetUtils.get(Server.HTTP + "/ptm-manage/ptmcall/contact/deleteContact?", "param="+params);
							Logger.e(TAG,"result:"+result);
							if(TextUtils.isEmpty(result)){
								delHandler.sendEmptyMessage(0);
							}else{

								try {
									JSONObject obj = new JSONObject(result);
									// The server's "operation" value travels in msg.obj to
									// delHandler case 1, which treats "0" as success.
									String operation = obj.getString("operation");
									Message msg = Message.obtain();
									msg.what = 1;
									msg.obj = operation;
									delHandler.sendMessage(msg);
								} catch (JSONException e) {
									e.printStackTrace();
									delHandler.sendEmptyMessage(-1);
								}
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
				}.start();
			}
		});
		builder.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back:
				finish();
				break;
			case R.id.rl_setting:
				Intent settingIntent = new Intent(this, ClientSettingActivity.class);
				settingIntent.putExtra("node", node);
				// The settings screen gets the current node, and its result is handled in
				// onActivityResult under requestCodeDel.
				startActivityForResult(settingIntent, requestCodeDel);
				break;
			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode){
			case requestCodeDel:
				switch(resultCode){
					// Result 100 closes this screen.
					case 100:
						finish();
						super.onActivityResult(requestCode, resultCode, data);
						return;
					case 104:
						/** 编辑返回后保留原有的客户备注 */
						String cheat = node.getCheat();
						node = (TreeNode) data.getSerializableExtra("node");
						node.setCheat(cheat);
						tv_name.setText(node.getName());
						tv_sex_new.setText(node.getSex()==1?"男":"女");
						tv_age_new.setText(node.getAge()+"岁");
						// A fresh adapter is bound so that the list rows reflect the replaced
						// node.
						infoAdapter = new PersonalInfomationAdapter(this, node, container);
						mListView.setAdapter(infoAdapter);
						super.onActivityResult(requestCode, resultCode, data);
						return;
					case 103:// 移动了分组
						// Result 103 only swaps the node; the views are left unchanged until the
						// next refresh.
						node = (TreeNode) data.getSerializableExtra("node");
						super.onActivityResult(requestCode, resultCode, data);
						return;
					case 105:
						// Result 105 refetches only the note, using the same signed request as
						// onCreate; the progress dialog is not shown for it.
						new Thread(new Runnable() {
							@Override
							public void run() {
								String sign = "contactId=" + node.getId() + "&userId=" + UserInfo.userId
										+ "&signKey=" + "SIGN_KEY_PLACEHOLDER";
								String signMd5 = MD5CriUtil.md5(sign).toUpperCase();
								String req = "contactId=" + node.getId() + "&userId=" + UserInfo.userId
										+ "&md5Pwd=" +  MD5CriUtil.generatePassword(UserInfo.password) + "&sign=" + signMd5;
								String  cheatResult = NetUtils.get(Server.HTTP + "/ptm-manage/ptmcall/contact/appGetContactNote?", req);
								Logger.e(TAG, "GET_CLIENT_INFO"+Server.HTTP + "/ptm-manage/ptmcall/contact/appGetContactNote?");
								if(!TextUtils.isEmpty(cheatResult)){
									try {
										JSONObject obj = new JSONObject(cheatResult);
										node.setCheat(obj.getString("note"));
										Logger.e(TAG,"返回客户备注"+node.getCheat());
										handler.sendEmptyMessage(GET_CHEAT_SUCCEED);
									} catch (JSONException e) {
										e.printStackTrace();
										handler.sendEmptyMessage(-1);
									}
								}else{
									handler.sendEmptyMessage(0);
								}
							}
						}).start();
						super.onActivityResult(requestCode, resultCode, data);
						return;

					default:
						super.onActivityResult(requestCode, resultCode, data);
						return;
				}
			default:
				break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// The flag stops messages that still-running threads post after this point, while
		// removeCallbacksAndMessages drops messages already queued.
		destroyed = true;
		handler.removeCallbacksAndMessages(null);
		if(dialog != null && dialog.isShowing()){
			dialog.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * Codes: 1 carries the server's operation string, -1 means the reply was not the expected
	 * JSON, and 0 means an empty reply.
	 */
	private Handler delHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					String result = (String) msg.obj;
					if ("0".equals(result)) {
						Toast.makeText(NameCardActivity.this,"删除客户成功", Toast.LENGTH_SHORT).show();
						finish();
						// The change notification on PRIVATE_CLIENT_DELETE lets observers of that
						// URI react to the deletion.
						NameCardActivity.this.getContentResolver().notifyChange(URIManager.PRIVATE_CLIENT_DELETE, null);
					}else{
						Toast.makeText(NameCardActivity.this, "删除客户失败，请联系管理员", Toast.LENGTH_SHORT).show();
					}
					break;
				case -1:
					Toast.makeText(NameCardActivity.this, "JSON数据异常，请联系管理员", Toast.LENGTH_SHORT).show();
					break;
				case 0:
					Toast.makeText(NameCardActivity.this, "没有获取到数据，请检查网络", Toast.LENGTH_SHORT).show();
					break;
			}
		}
	};
	/** 获取信息后刷新界面 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The fetch threads can outlive the activity, so messages that arrive after
			// destruction must not touch its views.
			if(destroyed){
				return;
			}
			// Every message dismisses the dialog, including failures, so it never stays up after
			// the first reply.
			if(dialog != null && dialog.isShowing()){
				dialog.dismiss();
			}
			switch(msg.what){
				case -1:
					Toast.makeText(NameCardActivity.this,"JSON数据异常，请联系管理员", Toast.LENGTH_SHORT).show();
					break;
				case 0:
					Toast.makeText(NameCardActivity.this, "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
					// 更新界面
					tv_name.setText(node.getName());
					tv_sex_new.setText(node.getSex() == 1?"男":"女");
					tv_age_new.setText(node.getAge()+"岁");
					infoAdapter = new PersonalInfomationAdapter(NameCardActivity.this, node,container);
					mListView.setAdapter(infoAdapter);
					break;
				case 1:
					// 更新界面
					tv_name.setText(node.getName());
					tv_sex_new.setText(node.getSex() == 1?"男":"女");
					tv_age_new.setText(node.getAge()+"岁");
					infoAdapter = new PersonalInfomationAdapter(NameCardActivity.this, node,container);
					mListView.setAdapter(infoAdapter);
					break;
				case GET_CHEAT_SUCCEED://客户备注信息获取成功
					// Two full-width spaces indent the note's first line.
					tv_cheat.setText("　　" + node.getCheat());
					break;
			}
		}
	};

}
