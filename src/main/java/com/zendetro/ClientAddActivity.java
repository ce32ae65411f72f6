/*
 * A form screen for adding a private client under a chosen group, with an inline dialog for
 * creating a new group first. onCreate loads the root groups from PrivateClientDao into the
 * spinner and records the picked group's id in groupId. Commit builds a TreeNode, sends it to the
 * server on a background thread, and posts the result to handler, which inserts the node locally,
 * announces the change and closes the screen on success. Group creation follows the same path
 * through httpAddGroup and groupHandler. Both handlers run on the main thread and share dataList,
 * currentNode, currentGroupNode and the progress dialog with the button code.
 */
package com.zendetro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zendetro.app.MyApplication;
import com.zendetro.db.dao.PrivateClientDao;
import com.zendetro.domain.TreeNode;
import com.zendetro.ui.NiceSpinner;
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
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both network paths hand their result to a Handler as what=1 with obj "operation:id", what=0 for
 * an empty reply, or what=-1 when the JSON cannot be read.
 */
public class ClientAddActivity extends Activity implements OnClickListener {
	private static final String TAG = "ClientAddActivity";
	private EditText et_name,et_age,et_company,
	et_position,et_mobile1,et_mobile2,et_phone,et_email,et_fax,et_internet,
	et_address,et_home_address,et_add_group;
	private NiceSpinner et_group;
	private TextView bn_commit,bn_cancel,bn_determine;
	private EditText tv_group_name;
	private RadioGroup rg_sex;
	private RadioButton rb_male,rb_lady;
	private AlertDialog alertDialog;
	private ImageView iv_add_Group;
	/**
	 * Never set to false in this class, so every commit tap starts a new save request.
	 */
	private boolean addClient = true;
	private Dialog dialog;
	private MyApplication mApplication;
	/**
	 * Filled from the form on commit; after a successful save it gets the server id and is stored
	 * locally.
	 */
	private TreeNode currentNode = new TreeNode();
	/**
	 * Reused for every group created in this screen; each success is stored and then cloned before
	 * it goes into dataList.
	 */
	private TreeNode currentGroupNode = new TreeNode();
	/**
	 * Root groups from the DAO; the adapter holds this same list, so adding to it and calling
	 * notifyDataSetChanged updates the spinner.
	 */
	private ArrayList<TreeNode> dataList;
	private LinearLayout ll;
	/**
	 * Stays null while there is no group, and commit is refused in that case.
	 */
	private String groupId;
	private boolean isFenzu;
	private ArrayList<String> groupNameListString = new ArrayList<String>();
	private ScrollView sv;
	private PrivateClientDao privateClientDao;
	/**
	 * Created only once at least one group exists, in onCreate or when the first group is added.
	 */
	private MyAddGroupAdapter addGroupAdapter;
	/**
	 * The spinner is set up only when the DAO returns at least one root group. Otherwise groupId
	 * stays null until a group is added through the dialog.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.client_add_view);
		dialog = ViewUtils.createDialog(this, "数据提交中");
		mApplication = (MyApplication) getApplication();
		mApplication.setPrivateAddClient(currentNode);
		ll = (LinearLayout) findViewById(R.id.ll);
		sv = (ScrollView) findViewById(R.id.sv);
		iv_add_Group = (ImageView) findViewById(R.id.iv_add_Group);
		et_name = (EditText) findViewById(R.id.et_name);
		rg_sex = (RadioGroup) findViewById(R.id.rg_sex);
		rb_male = (RadioButton) findViewById(R.id.rb_male);
		rb_lady = (RadioButton) findViewById(R.id.rb_lady);
		et_age = (EditText) findViewById(R.id.et_age);
		et_add_group = (EditText) findViewById(R.id.et_add_group);
		et_group = (NiceSpinner) findViewById(R.id.et_group);
		et_company = (EditText) findViewById(R.id.et_company);
		et_position = (EditText) findViewById(R.id.et_position);
		et_mobile1 = (EditText) findViewById(R.id.et_mobile1);
		et_mobile2 = (EditText) findViewById(R.id.et_mobile2);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_email = (EditText) findViewById(R.id.et_email);
		et_fax = (EditText) findViewById(R.id.et_fax);
		et_internet = (EditText) findViewById(R.id.et_internet);
		et_address = (EditText) findViewById(R.id.et_address);
		et_home_address = (EditText) findViewById(R.id.et_home_address);
		bn_commit = (TextView) findViewById(R.id.bn_commit);
		bn_cancel = (TextView) findViewById(R.id.bn_cancel);
		privateClientDao = new PrivateClientDao(getApplicationContext());

		bn_commit.setOnClickListener(this);
		bn_cancel.setOnClickListener(this);

		// A non-empty "phone" extra prefills the first mobile field.
		Intent intent = getIntent();
		String phone = intent.getStringExtra("phone");
		if(phone!=null && !phone.equals("")){
			et_mobile1.setText(phone);
		}

		iv_add_Group.setOnClickListener(this);
		dataList = (ArrayList<TreeNode>) privateClientDao.findRoot();
		if(dataList.size()>0){
			addGroupAdapter = new MyAddGroupAdapter(dataList);
			et_group.setAdapter(addGroupAdapter);
			et_group.setOnItemSelectedListener(new OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					// Spinner positions match dataList indexes because the adapter reads the same
					// list.
					groupId = dataList.get(position).getId();
				}
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
			// Defaults to the first group, so a commit with no spinner change still has a parent.
			groupId = dataList.get(0).getId();
			// SelectAddGroupActivity 传来选中的分组
			TreeNode group = (TreeNode) intent.getSerializableExtra("node");
			// A "node" extra, if present, is matched by id against the loaded groups. The matching
			// index is selected and its id used; if several ids match, the last one wins.
			for (int i = 0; group != null && i < dataList.size(); i++) {
				if (dataList.get(i).getId().equals(group.getId())) {
					et_group.setSelectedIndex(i);
					groupId = group.getId();
				}
			}
		}
	}
	/**
	 * Also handles the add-group icon, which opens the name dialog.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.bn_cancel:
			finish();
			break;
		case R.id.bn_commit:
			if(addClient){
				// Each text field except mobile 1 has spaces, plus signs, tabs, line breaks and
				// single quotes stripped. For example, "Li Lei" becomes "LiLei".
				final String realname = et_name.getText().toString().trim().replaceAll("[  +\\t\\n\\r\\']", "");
				// Any checked id other than rb_male, including none checked (-1), counts as 0.
				int sexId = rg_sex.getCheckedRadioButtonId();
				int sex;
				if(sexId == R.id.rb_male){
					sex = 1;
				}else{
					sex = 0;
				}
				// A blank age field is sent and stored as 0.
				int age = 0;
				if(!TextUtils.isEmpty(et_age.getText().toString().trim())){
					age = Integer.parseInt(et_age.getText().toString().trim());
				}
				final int age1 = age;
				final String orgName = et_company.getText().toString().trim().replaceAll("[  +\\t\\n\\r\\']", "");
				final String position = et_position.getText().toString().trim().replaceAll("[  +\\t\\n\\r\\']", "");
				final String orgAddress = et_address.getText().toString().trim().replaceAll("[  +\\t\\n\\r\\']", "");
				final String address = et_home_address.getText().toString().trim().replaceAll("[  +\\t\\n\\r\\']", "");
				final String orgPhone = et_phone.getText().toString().trim().replaceAll("[  +\\t\\n\\r\\']", "");
				final String orgMobile = et_mobile1.getText().toString().trim();
				final String extension = et_mobile2.getText().toString().trim().replaceAll("[  +\\t\\n\\r\\']", "");
				final String orgEmail = et_email.getText().toString().trim().replaceAll("[  +\\t\\n\\r\\']", "");
				final String orgFax = et_fax.getText().toString().trim().replaceAll("[  +\\t\\n\\r\\']", "");
				final String orgwww = et_internet.getText().toString().trim().replaceAll("[  +\\t\\n\\r\\']", "");
				// Checks run in order and the first failure shows its toast and returns before any
				// node or network work. The mobile fields are checked only when non-empty.
				if(TextUtils.isEmpty(realname)){
					ViewUtils.showToast(this, "姓名不能为空");
					return;
				}
				if(!TextUtils.isEmpty(orgMobile) && !CommonUtils.isMobileNO(orgMobile)){
					ViewUtils.showToast(this, "请输入正确的手机1号码,若没有可以置空");
					return;
				}
				if(!TextUtils.isEmpty(extension) && !CommonUtils.isMobileNO(extension)){
					ViewUtils.showToast(this, "请输入正确的手机2号码,若没有可以置空");
					return;
				}
				if(groupId == null){
					ViewUtils.showToast(this, "请先添加分组");
					return;
				}
				// The node type is set to 1 here, while groups use 0, and its parent is the
				// selected groupId.
				currentNode.setName(realname);
				currentNode.setSex(sex);
				currentNode.setAge(String.valueOf(age1));
				currentNode.setCompany(orgName);
				currentNode.setJob(position);
				currentNode.setLocation(orgAddress);
				currentNode.setTel(orgPhone);
				currentNode.setMobile(orgMobile);
				currentNode.setMobile2(extension);
				currentNode.setEmail(orgEmail);
				currentNode.setFax(orgFax);
				currentNode.setNetwork(orgwww);
				currentNode.setParentId(groupId);
				currentNode.setType(1);
				currentNode.setClientAddres(address);
				dialog.show();
				// A copy goes to the application before the request, so later edits to currentNode
				// do not change what it holds.
				mApplication.setPrivateAddClient((TreeNode) currentNode.clone());
				// A final copy so the anonymous thread can read the sex value.
				final int i = sex;
				new Thread(){
					public void run() {
						// user-entered values are escaped as JSON strings
						String json = "{\"groupId\":\"" + groupId + "\","
								+ "\"uid\":" + UserInfo.userId + ","
								+ "\"contact\":{"
								+ "\"realname\":" + JSONObject.quote(realname) + ","
								+ "\"sex\":" + i + ","
								+ "\"age\":" + age1 + ","
								+ "\"orgname\":" + JSONObject.quote(orgName) + ","
								+ "\"orgzhiwu\":" + JSONObject.quote(position) + ","
								+ "\"orgaddress\":" + JSONObject.quote(orgAddress) + ","
								+ "\"address\":" + JSONObject.quote(address) + ","
								+ "\"orgphone\":" + JSONObject.quote(orgPhone) + ","
								+ "\"orgmobile\":" + JSONObject.quote(orgMobile) + ","
								+ "\"extension\":" + JSONObject.quote(extension) + ","
								+ "\"orgemail\":" + JSONObject.quote(orgEmail) + ","
								+ "\"orgfax\":" + JSONObject.quote(orgFax) + ","
								+ "\"orgwww\":" + JSONObject.quote(orgwww) + "}}";
						// The JSON is URL-encoded as UTF-8 and sent as the param query value
						// alongside requestType=android.
						try {
							String params2 = URLEncoder.encode(json, "UTF-8");
							String url = Server.HTTP + "/ptm-manage/ptmcall/contact/saveContact?";
							String client = NetUtils.get(url, "requestType=android&param=" + params2);
							Logger.e(TAG, Server.HTTP + "/ptm-manage/ptmcall/contact/saveContact?" + "param=" + params2);
							Logger.e(TAG,"json:"+client);
							// An empty reply becomes what=0. A reply that lacks "operation" or
							// "cid", or is not JSON, becomes what=-1.
							if(TextUtils.isEmpty(client)){
								handler.sendEmptyMessage(0);
							}else{
								try {
									JSONObject obj = new JSONObject(client);
									String responseCode = obj.getString("operation");
									String cid = obj.getString("cid");
									Message msg = Message.obtain();
									msg.what = 1;
									// For example, operation "0" and cid "123" give "0:123", which
									// the handler splits back into code and id.
									msg.obj = responseCode + ":"+ cid ;
									handler.sendMessage(msg);
								} catch (JSONException e) {
									e.printStackTrace();
									handler.sendEmptyMessage(-1);
								}
							}
						} catch (UnsupportedEncodingException e1) {
							e1.printStackTrace();
						}
					};
				}.start();
			}
			break;
		case R.id.iv_add_Group:
			initAddGroup();
			break;
		}
	}
	/**
	 * Created with the activity, so its messages are handled on the main thread, where touching
	 * views and the DAO is allowed.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			// Every message closes the progress dialog first, whatever the outcome.
			dialog.dismiss();
			switch (msg.what) {
			case 1:
				String s = (String) msg.obj;
				String[] result = s.split(":");
				// Only operation "0" is success; any other code shows the failure toast and keeps
				// the form open for another try.
				if("0".equals(result[0])){
					Toast.makeText(ClientAddActivity.this, "新增客户成功", 0).show();
					// The server cid becomes the local id before insertion, so the local row and
					// the server record share an id.
					currentNode.setId(result[1]);
					privateClientDao.insert(currentNode);
					mApplication.setPrivateAddClient((TreeNode) currentNode.clone());
					// Notifies observers of PRIVATE_CLIENT_ADD so other screens can reload their
					// client lists.
					getContentResolver().notifyChange(URIManager.PRIVATE_CLIENT_ADD, null);
					finish();
				}else {
					Toast.makeText(ClientAddActivity.this, "新增客户失败，请联系管理员", 0).show();
				}
				break;
			case 0:
				Toast.makeText(ClientAddActivity.this, "没有获取到数据，请检查网络", 0).show();
				break;
			case -1:
				Toast.makeText(ClientAddActivity.this, "JSON数据异常，请联系管理员", 0).show();
				break;
			default:
				break;
			}
		};
	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * The dialog must be shown before setContentView and findViewById are called on its window.
	 * bn_cancel is pointed at the dialog's button, while the page's own cancel view keeps the
	 * listener set in onCreate.
	 */
	private void initAddGroup() {
		alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.show();
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.client_add_group);
		// Clearing FLAG_ALT_FOCUSABLE_IM lets the soft keyboard appear for the name field inside
		// the AlertDialog.
		alertDialog.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		alertDialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		tv_group_name = (EditText) window.findViewById(R.id.et_affirm_account);
		bn_cancel = (TextView) window.findViewById(R.id.bn_bind);
		bn_determine = (TextView) window.findViewById(R.id.bn_determine);
		bn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		bn_determine.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog closes before the request starts, so an empty name only shows a toast
				// and the dialog must be reopened.
				alertDialog.dismiss();
				httpAddGroup();
			}
		});
	}
	/**
	 * Reads the name from the dialog field, so it must run after initAddGroup has inflated it. The
	 * new group always goes under UserInfo.PRIVATECLIENTROOT with type 0.
	 */
	protected void httpAddGroup() {
		final String  mGroupName = tv_group_name.getText().toString().trim().replaceAll("[  +\\t\\n\\r\\']", "");
		if(TextUtils.isEmpty(mGroupName)){
			ViewUtils.showToast(this, "分组名不可为空");
			return;
		}
		currentGroupNode.setName(mGroupName);
		currentGroupNode.setParentId(UserInfo.PRIVATECLIENTROOT);
		currentGroupNode.setType(0);
		// The application's current node is the pending group from here on, replaced by its clone
		// once the server confirms.
		mApplication.setPrivateAddClient(currentGroupNode);
		dialog.show();
		new Thread(){
			public void run() {
				// Built with single quotes by hand. Single quotes were already stripped from
				// mGroupName, so the name cannot end the quoted value early.
				String params1 = "{'pgpid':'" + currentGroupNode.getParentId()
						+ "','gptype':'0','relid':'"
						+ UserInfo.userId + "','gpname':'" + mGroupName + "'}";
				Logger.e(TAG, "添加分组参数:" + params1);
				try {
					String params2 = URLEncoder.encode(params1,"UTF-8");
					// The signed text leaves out gpname, so only the parent, type and user id take
					// part in the signature.
					String params3 = "{'pgpid':'" + currentGroupNode.getParentId()
							+ "','gptype':'0','relid':'"
							+ UserInfo.userId + "'}";
					// The signature is the concatenation "param" + params3 + "requestTypeandroid"
					// + a fixed suffix, MD5-hashed and uppercased.
					String sign = "param" + params3 + "requestTypeandroid" + "SIGN_SECRET_PLACEHOLDER";
					sign = MD5CriUtil.md5(sign);
					sign = sign.toUpperCase();
					Logger.e(TAG, Server.HTTP + "/ptm-manage/ptmcall/group/saveGroupDetial?" + "requestType=android"
					+"&sign="+sign +"&param="+params2);
					String group = NetUtils.get(Server.HTTP + "/ptm-manage/ptmcall/group/saveGroupDetial?", 
							"requestType=android&sign="+sign +"&param="+params2);
					Logger.e(TAG,"json:"+group);
					if(!TextUtils.isEmpty(group)){
						JSONObject obj = new JSONObject(group);
						String responseCode = obj.getString("operation");
						// Group ids get a "g_" prefix, so gid 45 gives "g_45". A null gid leaves
						// just "g_".
						String groupId = "g_";
						if(!obj.isNull("gid")){
							groupId += obj.getString("gid");
						}
						Message msg = Message.obtain();
						msg.what = 1;
						msg.obj = responseCode + ":"+ groupId ;
						groupHandler.sendMessage(msg);
					}else{
						groupHandler.sendEmptyMessage(0);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
					groupHandler.sendEmptyMessage(-1);
				}
			};
		}.start();
	}
	/**
	 * On the first group it builds the adapter and listener that onCreate skipped; for later
	 * groups it appends to the shared list.
	 */
	private Handler groupHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			dialog.dismiss();
			switch (msg.what) {
			case 1:
				String s = (String) msg.obj;
				String[] results = s.split(":");
				// Operation "0" means created, "9" means a duplicate name, and any other code is a
				// generic failure.
				if(results[0].equals("0")){
					String id = results[1];
					currentGroupNode.setId(id);
					privateClientDao.insert(currentGroupNode);
					TreeNode mNode = (TreeNode) currentGroupNode.clone();
					Logger.e(TAG, "分组添加成功111"+mNode.getName());
					// An empty dataList means onCreate never made an adapter, so one is made here
					// and groupId defaults to the new group.
					if(dataList.size()==0){
						dataList.add(mNode);
						addGroupAdapter = new MyAddGroupAdapter(dataList);
						et_group.setAdapter(addGroupAdapter);
						// Same selection rule as in onCreate: the selected position indexes
						// dataList.
						et_group.setOnItemSelectedListener(new OnItemSelectedListener() {
							@Override
							public void onItemSelected(AdapterView<?> parent,
									View view, int position, long id) {
								groupId = dataList.get(position).getId();
							}
							@Override
							public void onNothingSelected(AdapterView<?> parent) {
							}
						});
						groupId = dataList.get(0).getId();
					}else{
						dataList.add(mNode);
						groupNameListString.add(mNode.getName());
						addGroupAdapter.notifyDataSetChanged();
					}
					// The clone goes to the application, so later reuse of currentGroupNode does
					// not change it.
					mApplication.setPrivateAddClient(mNode);
					Toast.makeText(ClientAddActivity.this, "分组添加成功", 0).show();
					getContentResolver().notifyChange(URIManager.PRIVATE_CLIENT_ADD, null);
				}else if(results[0].equals("9")){
					Toast.makeText(ClientAddActivity.this, "分组名重复", 0).show();
				}else{
					Toast.makeText(ClientAddActivity.this, "添加失败", 0).show();
				}
				break;
			case 0:
				Toast.makeText(ClientAddActivity.this, "没有获取到数据，请检查网络", 0).show();
				break;
			case -1:
				Toast.makeText(ClientAddActivity.this, "JSON数据异常，请联系管理员", 0).show();
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Reads the list passed in without copying it, so the spinner always shows dataList's current
	 * contents.
	 */
	@SuppressLint("ViewHolder")
	public class MyAddGroupAdapter extends BaseAdapter {
		private List<TreeNode> list;
		public MyAddGroupAdapter(ArrayList<TreeNode> data_list) {
			super();
			this.list = data_list;
		}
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
			// The position doubles as the id; selection code uses dataList ids instead.
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is ignored, which is why the
			// ViewHolder lint warning is suppressed.
			View view = LayoutInflater.from(getApplicationContext()).inflate
					(R.layout.group_select_clientadd_item, null);
			TextView textView1 = (TextView) view.findViewById(R.id.textView1);
			textView1.setText(list.get(position).getName());
			return view;
		}
	}
}
