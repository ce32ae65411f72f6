/*
 * Lets the user edit an existing private client passed in the launching intent as "node". The form
 * is filled from that node, the edited values are sent to the server, and only when the server
 * reports success is the local database updated and the edited node returned to the caller. The
 * group spinner lists the root groups from PrivateClientDao, and a small dialog can create a new
 * group on the server, which is then stored locally and appended to the spinner's list. Each
 * network call runs on a plain background thread and reports back through one of two Handlers,
 * which close the progress dialog and act on the reply on the main thread.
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
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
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

//修改客户
public class ClientUpdateActivity extends Activity implements View.OnClickListener{
	private static final String TAG="ClientUpdateActivity";
	/**
	 * Message code for a parsed edit reply; the edit handler also receives 0 for an empty reply
	 * and -1 for a reply that could not be parsed as JSON.
	 */
	protected static final int Person_Sussces=102;
	private EditText et_name,et_position,et_mobile1,et_mobile2,et_phone,et_email,et_fax,et_internet,et_address,et_add_group,et_company,et_age,et_home_address;
	private ImageView iv_add_Group;
	private MyApplication mApplication;
	/**
	 * node is the client as received and is never modified here; currentNode collects the edited
	 * values that are sent, stored and returned.
	 */
	private TreeNode node,currentNode;
	private RadioButton rb_male,rb_lady;
	private TextView bn_cancel,bn_commit,tv_client_title;
	private RadioGroup rg_sex;
	/**
	 * Set to true in the constructor and only read by the commit branch of onClick, which runs
	 * only while it is true.
	 */
	private boolean addClient;
	private EditText tv_group_name;
	private AlertDialog alertDialog;
	private TextView bn_determine;
	private MyAddGroupAdapter addGroupAdapter;
	/**
	 * The same list object is given to MyAddGroupAdapter, so spinner positions index straight into
	 * it and groups appended by groupHandler appear in the spinner.
	 */
	private ArrayList<TreeNode> dataList;
	private NiceSpinner et_group;
	private Dialog dialog;
	/**
	 * Id of the selected group, set by initDate or the spinner listener; it is sent as "groupId"
	 * and becomes the edited client's parentId.
	 */
	private String groupId;
	private PrivateClientDao privateClientDao;
	/**
	 * Reused for every group creation, which is why groupHandler adds a clone of it to dataList
	 * rather than the node itself.
	 */
	private TreeNode currentGroupNode;
	private ArrayList<String> groupNameListString;
	private LinearLayout ll;
	private ScrollView sv;
	private boolean isFenzu;
	public ClientUpdateActivity() {
		this.addClient=true;
		this.currentNode=new TreeNode();
		this.currentGroupNode=new TreeNode();
		this.groupNameListString=new ArrayList<String>();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.client_add_view);
		// Created once; it is shown before each request and dismissed at the start of both
		// handlers.
		dialog = ViewUtils.createDialog(ClientUpdateActivity.this, "数据提交中");
		node=(TreeNode) getIntent().getSerializableExtra("node");
		mApplication=(MyApplication) getApplication();
		// Hands the still empty currentNode to the application object; the commit path later fills
		// this same instance.
		mApplication.setPrivateAddClient(currentNode);
		ll = (LinearLayout) findViewById(R.id.ll);
		sv = (ScrollView) findViewById(R.id.sv);
		tv_client_title = (TextView) findViewById(R.id.tv_client_title);
		tv_client_title.setText("编辑客户");
		iv_add_Group=(ImageView) findViewById(R.id.iv_add_Group);
		et_name=(EditText) findViewById(R.id.et_name);
		rg_sex=(RadioGroup) findViewById(R.id.rg_sex);
		rb_male=(RadioButton) findViewById(R.id.rb_male);
		rb_lady=(RadioButton) findViewById(R.id.rb_lady);
		et_age=(EditText) findViewById(R.id.et_age);
		et_add_group=(EditText) findViewById(R.id.et_add_group);
		et_group=(NiceSpinner) findViewById(R.id.et_group);
		et_company=(EditText) findViewById(R.id.et_company);
		et_position=(EditText) findViewById(R.id.et_position);
		et_mobile1=(EditText) findViewById(R.id.et_mobile1);
		et_mobile2=(EditText) findViewById(R.id.et_mobile2);
		et_phone=(EditText) findViewById(R.id.et_phone);
		et_email=(EditText) findViewById(R.id.et_email);
		et_fax=(EditText) findViewById(R.id.et_fax);
		et_internet=(EditText) findViewById(R.id.et_internet);
		et_address=(EditText) findViewById(R.id.et_address);
		et_home_address=(EditText) findViewById(R.id.et_home_address);
		bn_commit=(TextView) findViewById(R.id.bn_commit);
		bn_cancel=(TextView) findViewById(R.id.bn_cancel);
		privateClientDao=new PrivateClientDao(getApplicationContext());
		bn_commit.setOnClickListener(this);
		bn_cancel.setOnClickListener(this);
		// initDate, called at the end of onCreate, sets et_mobile1 again from node, so this
		// prefill is replaced by the stored mobile number.
		String phone=getIntent().getStringExtra("phone");//获得电话号码
		//将电话号码填写到手机1中
		if(phone!=null&&!phone.equals("")){
			et_mobile1.setText(phone);
		}
		iv_add_Group.setOnClickListener(this);
		// The cast relies on findRoot returning an ArrayList; this list is the one the adapter and
		// groupHandler share.
		dataList=(ArrayList<TreeNode>) privateClientDao.findRoot();
		addGroupAdapter=new MyAddGroupAdapter(dataList);
		et_group.setAdapter(addGroupAdapter);
		et_group.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				// Adapter rows map one to one onto dataList, so the row position is also the list
				// index.
				groupId=dataList.get(position).getId();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
				
			}
		});
		// Must run after dataList and the spinner adapter exist, because the group lookup searches
		// dataList and selects a spinner index.
		initDate();
	}
	//将选中需要被修改的客户信息填入界面
	private void initDate() {
		et_name.setText(node.getName());
		et_age.setText(node.getAge());
		// Only sex 1 checks the male button; any other value, such as 0, checks the female button.
		if(node.getSex()==1){
			rb_male.setChecked(true);
		}else{
			rb_lady.setChecked(true);
		}
		
		// Selects the spinner row whose id equals the client's parentId. Example: parentId "g_7"
		// matching dataList[2] selects index 2 and sets groupId to "g_7". When no root group
		// matches, groupId is left to whatever the spinner listener sets.
		for(int i=0;i<dataList.size();i++){
			if(node.getParentId().equals(dataList.get(i).getId())){
				et_group.setSelectedIndex(i);
				groupId=node.getParentId();
				break;
			}
		}
		et_mobile1.setText(node.getMobile());
		et_mobile2.setText(node.getMobile2());
		et_phone.setText(node.getTel());
		et_email.setText(node.getEmail());
		et_fax.setText(node.getFax());
		et_company.setText(node.getCompany());
		et_position.setText(node.getJob());
		et_address.setText(node.getLocation());
		et_internet.setText(node.getNetwork());
		et_home_address.setText(node.getClientAddres());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bn_cancel:
			this.finish();
			break;
			
		case R.id.bn_commit:
			if(addClient){
				// After trimming, every space, plus sign, tab, line break and apostrophe anywhere
				// in the text is removed. For example, " Wang +Li's " becomes "WangLis". The same
				// cleaning is applied to each field below.
				final String realname=et_name.getText().toString().trim().replaceAll("[  +\\t\\n\\r\\']", "");;
				// The checked radio id is mapped to 1 for male and 0 otherwise, which also covers
				// the case where no button is checked.
				int sex=rg_sex.getCheckedRadioButtonId();
				if(sex==R.id.rb_male){
					sex=1;
				}else{
					sex=0;
				}
				// An empty age field is sent as 0; "35" is parsed to 35.
				int age=0;
				if(!TextUtils.isEmpty(et_age.getText().toString().trim())){
					age=Integer.parseInt(et_age.getText().toString().trim());
				}
				final int age1=age;

				final String orgName = et_company.getText().toString().trim().replaceAll("[  +\\t\\n\\r\\']", "");;
				final String position = et_position.getText().toString().trim().replaceAll("[  +\\t\\n\\r\\']", "");;
				final String orgAddress = et_address.getText().toString().trim().replaceAll("[  +\\t\\n\\r\\']", "");;;
				final String address = et_home_address.getText().toString().trim().replaceAll("[  +\\t\\n\\r\\']", "");;;
				final String orgPhone = et_phone.getText().toString().trim().replaceAll("[  +\\t\\n\\r\\']", "");;;
				final String orgMobile = et_mobile1.getText().toString().trim().replaceAll("[  +\\t\\n\\r\\']", "");;;
				final String extension = et_mobile2.getText().toString().trim().replaceAll("[  +\\t\\n\\r\\']", "");;;
				final String orgEmail = et_email.getText().toString().trim().replaceAll("[  +\\t\\n\\r\\']", "");;;
				final String orgFax = et_fax.getText().toString().trim().replaceAll("[  +\\t\\n\\r\\']", "");;;
				final String orgwww = et_internet.getText().toString().trim().replaceAll("[  +\\t\\n\\r\\']", "");;;
				
				// Checks run in order and only the first failure is shown. The name is required,
				// while each mobile number may be empty but must pass isMobileNO when filled.
				if(TextUtils.isEmpty(realname)){
					 
					ViewUtils.showToast(ClientUpdateActivity.this, "姓名不能为空");
				} else if(!TextUtils.isEmpty(orgMobile) && !CommonUtils.isMobileNO(orgMobile)){
					 
					ViewUtils.showToast(ClientUpdateActivity.this, "请输入正确的手机1号码,若没有可以置空");
				} else if(!TextUtils.isEmpty(extension) && !CommonUtils.isMobileNO(extension)){
					 
					ViewUtils.showToast(ClientUpdateActivity.this, "请输入正确的手机2号码,若没有可以置空");
				}else{
					
					//先发送到服务器进行修改，成功后再更新本地数据库
					currentNode.setId(node.getId());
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
					// The application object gets the edited node before the server answers; the
					// handler sets it again after a success reply.
					mApplication.setPrivateUpdateClient(currentNode);
					final int sex1=sex;
					new Thread(){
			           public void run() {
				    // The JSON is built by concatenation. JSONObject.quote wraps each typed value
				    // in quotes and escapes it, groupId is placed between literal quotes, and cid
				    // and uid are inserted as they are.
				    String params1="{\"groupId\":\""+groupId+"\",\"cid\":"+node.getId()+",\"uid\":"+UserInfo.userId+",\"contact\":{\"realname\":"+JSONObject.quote(realname)+",\"sex\":"+sex1+",\"age\":"+age1+",\"orgzhiwu\":"+JSONObject.quote(position)+",\"orgaddress\":"+JSONObject.quote(orgAddress)+",\"address\":"+JSONObject.quote(address)+",\"orgphone\":"+JSONObject.quote(orgPhone)+",\"orgmobile\":"+JSONObject.quote(orgMobile)+",\"extension\":"+JSONObject.quote(extension)+",\"orgemail\":"+JSONObject.quote(orgEmail)+",\"orgfax\":"+JSONObject.quote(orgFax)+",\"orgwww\":"+JSONObject.quote(orgwww)+",\"orgname\":"+JSONObject.quote(orgName)+"}}";
					try {
						Logger.e(TAG, params1);
						// The whole JSON text is URL-encoded in UTF-8 and sent as the single
						// "param" query value alongside requestType=android.
						String params=URLEncoder.encode(params1,"UTF-8");
						
						String param="requestType=android&param="+params;
												
						String json=NetUtils.get(Server.HTTP+"/ptm-manage/ptmcall/contact/editContact?", param);
						Logger.e(TAG, Server.HTTP+"/ptm-manage/ptmcall/contact/editContact?"+"param="+params);
						Logger.e(TAG, "json:"+json);
						// An empty or null reply becomes message 0. A reply without an "operation"
						// key throws JSONException and becomes message -1.
						if(TextUtils.isEmpty(json))
						{
							handler.sendEmptyMessage(0);
						}
						else{
							try {
								JSONObject object=new JSONObject(json);
								String jsonString=object.getString("operation");
								Message msg=Message.obtain();
								msg.what=Person_Sussces;
								msg.obj=jsonString;
								handler.sendMessage(msg);
								
							} catch (JSONException e) {
								e.printStackTrace();
								handler.sendEmptyMessage(-1);
							}
						}
						
					} catch (UnsupportedEncodingException e2) {
						e2.printStackTrace();
					}
					
				   };
			      }.start();
				      
				}
			}
			break;
			
		// Opens the dialog for creating a new group, whose result lands in groupHandler.
		case R.id.iv_add_Group:// 增加分组
			
			this.initAddGroup();
			break;
		}
	
	}

	@Override
	protected void onDestroy() {
		
		super.onDestroy();
	}
	//处理添加分组的服务器返回结果
	private Handler groupHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			dialog.dismiss();
			switch (msg.what) {
			case -1:
				Toast.makeText(ClientUpdateActivity.this, "JSON数据异常，请联系管理员", Toast.LENGTH_SHORT).show();
				break;
			case 0:
				Toast.makeText(ClientUpdateActivity.this, "没有获取到数据，请检查网络", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				// msg.obj has the form "operation:gid". For example, "0:g_15" splits into "0" and
				// "g_15", giving the new group the id "g_15". A reply without a gid yields "0:g_"
				// and the id "g_".
				String[] jsonInfo = ((String) msg.obj).split(":");
				String jsonString = jsonInfo[0];
				if(jsonString.equals("0")){
					currentGroupNode.setId(jsonInfo[1]);
					privateClientDao.insert(currentGroupNode);
					// The clone keeps list entries distinct, because currentGroupNode is
					// overwritten on the next creation.
					dataList.add((TreeNode) currentGroupNode.clone());// 每次新建一个分组节点
					groupNameListString.add(currentGroupNode.getName());
					addGroupAdapter.notifyDataSetChanged();
					Toast.makeText(ClientUpdateActivity.this, "分组添加成功", Toast.LENGTH_SHORT).show();
					// Informs content observers of PRIVATE_CLIENT_ADD that a group was added.
					getContentResolver().notifyChange(URIManager.PRIVATE_CLIENT_ADD, null);
				}else if(jsonString.equals("9")){
					Toast.makeText(ClientUpdateActivity.this, "分组名重复", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(ClientUpdateActivity.this, "添加失败", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};

	//处理修改客户的服务器返回结果
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			dialog.dismiss();
			switch (msg.what) {
			case -1:
				Toast.makeText(ClientUpdateActivity.this, "JSON数据异常，请联系管理员", Toast.LENGTH_SHORT).show();
				break;
			case 0:
				Toast.makeText(ClientUpdateActivity.this, "没有获取到数据，请检查网络", Toast.LENGTH_SHORT).show();
				break;
			case Person_Sussces:
				// Success is an operation whose text before the first colon is "0"; a plain "0"
				// also matches, since split then returns ["0"].
				if("0".equals(((String) msg.obj).split(":")[0])){
					Toast.makeText(ClientUpdateActivity.this, "修改客户成功", Toast.LENGTH_SHORT).show();
					privateClientDao.updatePerson(currentNode);
					mApplication.setPrivateUpdateClient(currentNode);
					getContentResolver().notifyChange(URIManager.PRIVATE_CLIENT_UPDATE, null);
					Intent intent=new Intent();
					intent.putExtra("node", currentNode);
					// Returns the edited node with result code 104 so the calling screen can
					// refresh its copy.
					setResult(104, intent);
					finish();
				}else{
					Toast.makeText(ClientUpdateActivity.this, "修改资料失败，请联系管理员", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};

	/**
	 * Builds the new-group dialog and wires its two buttons; the name is read later by
	 * httpAddGroup.
	 */
	private void initAddGroup() {

		alertDialog = new AlertDialog.Builder(this).create();
		// The dialog is shown before its window content is replaced with the custom layout.
		alertDialog.show();
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.client_add_group);
		// Clearing FLAG_ALT_FOCUSABLE_IM lets the EditText inside the AlertDialog bring up the
		// soft keyboard, which is then forced visible.
		alertDialog.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		alertDialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		tv_group_name = (EditText) window.findViewById(R.id.et_affirm_account);
		// The bn_cancel field now points to the dialog's button. The form's own cancel button
		// keeps the listener set in onCreate, and onClick matches on the view id.
		bn_cancel = (TextView) window.findViewById(R.id.bn_bind);
		bn_determine = (TextView) window.findViewById(R.id.bn_determine);
		bn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();

			}
		});
		bn_determine.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// httpAddGroup still reads tv_group_name after dismissal, because the field keeps
				// the view.
				alertDialog.dismiss();
				httpAddGroup();
			}

		});
	}

	
	/**
	 * 增加分组
	 */
	protected void httpAddGroup() {
		// Uses the same cleaning as the client fields, so a name made only of spaces, plus signs
		// or apostrophes counts as empty.
		final String mGroupName=tv_group_name.getText().toString().trim().replaceAll("[  +\\t\\n\\r\\']", "");;
		if(TextUtils.isEmpty(mGroupName)){
			 
			ViewUtils.showToast(ClientUpdateActivity.this, "分组名不可为空");
		}else{
			currentGroupNode.setName(mGroupName);
			// New groups are always created under the private-client root with type 0, matching
			// the root-level list findRoot returns.
			currentGroupNode.setParentId(UserInfo.PRIVATECLIENTROOT);
			currentGroupNode.setType(0);
			mApplication.setPrivateAddClient(currentGroupNode);
			dialog.show();
			new Thread(){
	           public void run() {
			    // The name is placed between single quotes without escaping; the apostrophe
			    // removal above keeps it from closing those quotes.
			    String params1="{'pgpid':'"+currentGroupNode.getParentId()+"','gptype':'0','relid':'"+UserInfo.userId+"','gpname':'"+mGroupName+"'}";
			    Logger.e(TAG, "添加分组参数:"+params1);
				try {
					String params=URLEncoder.encode(params1,"UTF-8");
					
				    // The signature is the uppercased MD5 of "param" + params2 + "requestType" +
				    // "android" + a fixed suffix; params2 holds the first three fields of params1.
				    String params2="{'pgpid':'"+currentGroupNode.getParentId()+"','gptype':'0','relid':'"+UserInfo.userId+"'}";
				    String sign="param" + params2 +"requestType" + "android" + "SIGN_SECRET_PLACEHOLDER";
				    sign=MD5CriUtil.md5(sign).toUpperCase();
					Logger.e(TAG,Server.HTTP+"/ptm-manage/ptmcall/group/saveGroupDetial?"+"requestType="+"android"+"&sign="+sign+"&param="+params);
					
					String json=NetUtils.get(Server.HTTP+"/ptm-manage/ptmcall/group/saveGroupDetial?", "requestType="+"android"+"&sign="+sign+"&param="+params);
					Logger.e(TAG, "json:"+json);
					if(TextUtils.isEmpty(json))
					{
						groupHandler.sendEmptyMessage(0);
					}
					else{
						try {
							JSONObject object=new JSONObject(json);
							String jsonString=object.getString("operation");
							// The "g_" prefix is kept even when the reply has no gid, so the id is
							// at least "g_".
							String gid="g_";
							if(!object.isNull("gid"))
								gid+=object.getString("gid");
							Message msg=Message.obtain();
							msg.what=1;
							// Packs the operation and id into one string; groupHandler splits it
							// on ":".
							msg.obj=jsonString+":"+gid;
							groupHandler.sendMessage(msg);
							
						} catch (JSONException e) {
							e.printStackTrace();
							groupHandler.sendEmptyMessage(-1);
						}
					}
					
				} catch (UnsupportedEncodingException e2) {
					e2.printStackTrace();
				}
			   };
		      }.start();
		}
	}
	//已经存放好的组
	@SuppressLint("ViewHolder")
	public class MyAddGroupAdapter extends BaseAdapter{
		/**
		 * This is the activity's dataList object itself, so groups appended by groupHandler appear
		 * after notifyDataSetChanged.
		 */
		private List<TreeNode> list;
				
		public MyAddGroupAdapter(ArrayList<TreeNode> data_list) {
			list=data_list;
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
			// The row position serves as the id; group ids are strings and are read from dataList
			// in the selection listener.
			return position;
		}

		@SuppressWarnings("unused")
		@SuppressLint({ "ViewHolder", "InflateParams" })
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// A fresh row is inflated on every call without reusing convertView and without a
			// parent, which the lint suppressions above allow.
			final View view = LayoutInflater.from(ClientUpdateActivity.this.getApplicationContext()).inflate(R.layout.group_select_clientadd_item, null);
			final TextView view1=(TextView) view.findViewById(R.id.textView1);
			view1.setText(list.get(position).getName());

			return view;
					
		}
				
	}

}
