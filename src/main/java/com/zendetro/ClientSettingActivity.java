/*
 * Shows the settings for one private client, received in the "node" extra. A spinner of root
 * groups loaded from PrivateClientDao moves the client to another group through a Retrofit call.
 * Two rows open the edit and remark screens for a result, and a dialog deletes the client through
 * a blocking HTTP GET on a worker thread. Only a server-confirmed success updates the DAO, the
 * application object, a content URI notification and the activity result, and then finishes the
 * activity. Both node and dataList are set in onCreate and read by the spinner listener,
 * restoreGroupSelection and the delete handler.
 */
package com.zendetro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zendetro.app.MyApplication;
import com.zendetro.db.dao.PrivateClientDao;
import com.zendetro.domain.TreeNode;
import com.zendetro.retrofit.ClientService;
import com.zendetro.retrofit.LinkCTService;
import com.zendetro.utils.Logger;
import com.zendetro.utils.MD5CriUtil;
import com.zendetro.utils.NetUtils;
import com.zendetro.utils.Server;
import com.zendetro.utils.URIManager;
import com.zendetro.utils.UserInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class ClientSettingActivity extends Activity implements View.OnClickListener {
	
	protected String TAG = "ClientSettingActivity";

	private ImageView iv_back;
	
	private RelativeLayout rl_item1;
	private RelativeLayout rl_item3;
	private RelativeLayout rl_item6;
	
	private TextView bn_cancel;
	private TextView bn_determine;
	private EditText tv_group_name;
	private AlertDialog alertDialog;
	private TextView tv_title;
	//单个联系人信息
	private TreeNode node;
	private MyAddGroupAdapter addGroupAdapter;
	private ArrayList<TreeNode> dataList;
	private PrivateClientDao privateClientDao;
	private MyApplication mApplication;
	
	private Spinner sp_group_name;
	/**
	 * Id of the group chosen in the spinner; the part after "_" is parsed as the target group
	 * number, so "g_7" sends 7.
	 */
	private String groupId;
	private boolean isFirstSelect;
	/**
	 * CheatUpdate is both the request code for the remark screen and the result code returned
	 * after a successful group move; ClientUpdate is both request and result code for the edit
	 * screen; ClientCheatUpdate is returned once the remark screen reports CheatUpdate.
	 */
	public static final int CheatUpdate = 103;
	public static final int ClientUpdate = 104;
	public static final int ClientCheatUpdate = 105;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= 21) {
			// 透明状态栏
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		setContentView(R.layout.activity_client_setting);
		
		// The node must be present, because the preselection loop and the spinner listener both
		// call node.getParentId() without a check.
		node = (TreeNode) getIntent().getSerializableExtra("node");
		sp_group_name = (Spinner) findViewById(R.id.sp_group_name);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		rl_item1 = (RelativeLayout) findViewById(R.id.rl_item1);
		rl_item3 = (RelativeLayout) findViewById(R.id.rl_item3);
		rl_item6 = (RelativeLayout) findViewById(R.id.rl_item6);
		rl_item1.setOnClickListener(this);
		rl_item3.setOnClickListener(this);
		rl_item6.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		
		privateClientDao = new PrivateClientDao(getApplicationContext());
		// The adapter and the position lookups in the listener share this list, so spinner
		// position i always maps to dataList.get(i).
		dataList = (ArrayList<TreeNode>) privateClientDao.findRoot();
		mApplication = (MyApplication) getApplication();
		isFirstSelect = true;
		addGroupAdapter = new MyAddGroupAdapter(dataList);
		sp_group_name.setAdapter(addGroupAdapter);
		// Preselects the client's current group; when the spinner later reports this selection,
		// the parent-id check in the listener finds no change, so no move request is sent.
		for (int i = 0; i < dataList.size(); i++) {
			if (node.getParentId().equals(dataList.get(i).getId())) {
				sp_group_name.setSelection(i,true);
				
				break;
			}
		}
		
		sp_group_name.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				groupId = dataList.get(position).getId();
				
				// 所选分组与当前分组不同时才移动联系人
				if (!node.getParentId().equals(groupId)) {
					// Arguments are the user id as a long, the uppercased MD5 of the password, the
					// group number taken from groupId and the client id as an int; non-numeric
					// parts throw NumberFormatException here.
					ClientService mservice = LinkCTService.createRetrofitService(ClientService.class);
					Call<String> call = mservice.moveContact(Long.parseLong(UserInfo.userId),
							MD5CriUtil.generatePassword(UserInfo.password).toUpperCase(),
							Integer.parseInt(groupId.split("_")[1]), 
							Integer.parseInt(node.getId()));
					Logger.e(TAG, "groupId.split------<>>>>>"+groupId.split("_")[1]+"::::::"+Integer.parseInt(node.getId()));
					// Retrofit on Android delivers these callbacks on the main thread, so the
					// Toasts and spinner changes below run on the UI thread.
					call.enqueue(new retrofit2.Callback<String>() {

						@Override
						public void onResponse(Call<String> responseCall, Response<String> response) {
							// A missing body counts as failure; the node's parent id is unchanged,
							// so restoring puts the spinner back on the old group.
							if (response.body() == null) {
								Toast.makeText(getApplicationContext(), "修改失败，请联系管理员", Toast.LENGTH_SHORT).show();
								restoreGroupSelection();
								return;
							}
							Logger.e(TAG, "arg0arg0arg0111:" + response.body().toString());
							try {
								// The reply's "result" field is "1" for success and "0" for
								// failure; any other value matches no case, shows no message and
								// leaves the new spinner choice in place.
								String type = new JSONObject(response.body().toString()).getString("result");
									switch (type) {
									case "0":
										Toast.makeText(getApplicationContext(), "修改失败，请联系管理员", Toast.LENGTH_SHORT).show();
										restoreGroupSelection();
										break;
									case "1":
										Toast.makeText(getApplicationContext(), "修改分组成功", Toast.LENGTH_SHORT).show();		
										// The parent id is set before the DAO write and before the
										// node goes into the result intent, so the database and
										// the caller both see the new group.
										node.setParentId(groupId);
										privateClientDao.updatePerson(node);// 客户在 employee 表
										mApplication.setPrivateUpdateClient(node);
										getContentResolver().notifyChange(URIManager.PRIVATE_CLIENT_UPDATE, null);
										Intent intent = new Intent();
										intent.putExtra("node",node);
										setResult(CheatUpdate,intent);
										ClientSettingActivity.this.finish();
										break;
									}
							} catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(getApplicationContext(), "JSON数据异常，请联系管理员", Toast.LENGTH_SHORT).show();
								restoreGroupSelection();
							}
						}
						@Override
						public void onFailure(Call<String> failedCall, Throwable t) {
							Toast.makeText(getApplicationContext(), "没有获取到数据，请检查网络", Toast.LENGTH_SHORT).show();
							restoreGroupSelection();
						}
					});
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
	
	/**
	 * Selects the row whose id equals the node's parent id; the listener then fires with an
	 * unchanged group, so no new request follows.
	 */
	private void restoreGroupSelection() {
		for (int i = 0; i < dataList.size(); i++) {
			if (node.getParentId().equals(dataList.get(i).getId())) {
				sp_group_name.setSelection(i);
				break;
			}
		}
	}
	
	//删除客户对话框
	private void initDelPerson() {
		// show() runs first so the dialog window exists before setContentView replaces its content
		// with the custom layout.
		alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.show();
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.client_del_group);
		tv_group_name = (EditText) window.findViewById(R.id.et_affirm_account);
		bn_cancel = (TextView) window.findViewById(R.id.bn_bind);
		bn_determine = (TextView) window.findViewById(R.id.bn_determine);
		tv_title = (TextView) window.findViewById(R.id.tv_title);
		tv_title.setText("删除客户");
		bn_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				
			}
		});
		bn_determine.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				// The node is handed to the application before the server has confirmed the
				// delete.
				mApplication.setPrivateDeleteClient(node);
				httpDelPerson();
			}
		});
	}
	
	/**
	 * Runs on a new thread because NetUtils.get blocks; delHandler receives 0 for an empty reply,
	 * 1 with the "operation" string, or -1 when the reply is not valid JSON.
	 */
	protected void httpDelPerson() {

		new Thread() {

			@Override
			public void run() {

				// For client id "12" and user "5" this builds {"cid":12,"uid":5}; the ids go in
				// unquoted, so they must be numeric for the JSON to parse, and the text is then
				// URL-encoded as the "param" value.
				String param = "{\"cid\":" + node.getId() + ",\"uid\":"
						+ UserInfo.userId + "}";
				String param1 = "";

				try {
					param1 = URLEncoder.encode(param, "UTF-8");
					String uri = Server.HTTP
							+ "/ptm-manage" + "/ptmcall/contact/deleteContact?";
					String result = NetUtils.get(uri, "param=" + param1);
		
					Logger.e(TAG, "result:" + result);
					if (TextUtils.isEmpty(result)) {
						delHandler.sendEmptyMessage(0);
					} else {
						try {
							JSONObject object = new JSONObject(result);
							String operation = object.getString("operation");
							Message message = Message.obtain();
							message.what = 1;
							message.obj = operation;
							delHandler.sendMessage(message);
						} catch (JSONException e) {
							e.printStackTrace();
							delHandler.sendEmptyMessage(-1);
						}
					}
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}

			}

		}.start();

	}
	
	/**
	 * Created during activity construction on the main thread, so handleMessage runs there and may
	 * touch views and show Toasts.
	 */
	private Handler delHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
				case 0:
					Toast.makeText(ClientSettingActivity.this, "没有获取到数据，请检查网络",
							Toast.LENGTH_SHORT).show();
					break;
				case 1:
					String operation = (String) msg.obj;
					// For delete, the server's "operation" value "0" means success, unlike the
					// move reply, where "1" means success.
					if ("0".equals(operation)) {
						// 删除成功
						Toast.makeText(ClientSettingActivity.this, "删除客户成功",
								Toast.LENGTH_SHORT).show();
						privateClientDao.delete(node.getId(), 1);
						// The caller receives result code 100 for a delete; finish() only
						// schedules closing, so the notification below still runs.
						setResult(100);
						finish();
						getContentResolver().notifyChange(URIManager.PRIVATE_CLIENT_DELETE, null);
					} else {
						Toast.makeText(ClientSettingActivity.this, "删除客户失败，请联系管理员",
								Toast.LENGTH_SHORT).show();
					}
					break;
	
				case -1:
					Toast.makeText(ClientSettingActivity.this, "JSON数据异常，请联系管理员",
							Toast.LENGTH_SHORT).show();
					break;
			}

		}
	};

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.iv_back:
			ClientSettingActivity.this.finish();
			break;
		case R.id.rl_item1:
			Intent settingIntent = new Intent(ClientSettingActivity.this,ClientUpdateActivity.class);
			settingIntent.putExtra("node", node);
			startActivityForResult(settingIntent, ClientUpdate);
			break;
		case R.id.rl_item3:
			Intent cheatIntent = new Intent(ClientSettingActivity.this,CheatAddActivity.class);
			cheatIntent.putExtra("node", node);
			startActivityForResult(cheatIntent, CheatUpdate);
			break;
		case R.id.rl_item6:
			initDelPerson();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case CheatUpdate:
			// The activity forwards and finishes only when the child returned the matching code;
			// any other result keeps this screen open.
			if (resultCode == CheatUpdate) {// 备注已保存；取消时留在设置页
				setResult(ClientCheatUpdate);
				finish();
			}
			break;
		case ClientUpdate:
			if (resultCode == ClientUpdate) {
				// The edit screen's data intent is passed through unchanged, while the remark path
				// returns ClientCheatUpdate with no data.
				setResult(ClientUpdate,data);
				finish();
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	public class MyAddGroupAdapter extends BaseAdapter{
		public MyAddGroupAdapter(ArrayList<TreeNode> data_list) {
			list = data_list;
		}
		private List<TreeNode> list;
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position serves as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a fresh row with the application context instead of reusing
			// convertView, and shows the group name.
			View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.group_select_clientadd_item,null);
			TextView tv = (TextView) view.findViewById(R.id.textView1);
			tv.setText(list.get(position).getName());
			return view;
		}
		
	}

}
