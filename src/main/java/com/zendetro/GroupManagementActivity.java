/*
 * Lets the user add, rename and delete personal-contact groups shown in a list, and keeps the
 * server, a local DAO table and the in-memory list in step. Each action opens an AlertDialog whose
 * confirm button calls an http* method. That method fills one of three shared TreeNode fields,
 * runs a background thread that signs and sends a GET request, and posts the parsed reply to
 * groupHandler. On the main thread the handler dismisses the progress dialog. Only on code "0"
 * does it write the same TreeNode to the DAO, update privateClientList, refresh the adapter and
 * fire a ContentResolver change notification.
 */
package com.zendetro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zendetro.app.MyApplication;
import com.zendetro.db.dao.PrivateClientDao;
import com.zendetro.domain.TreeNode;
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
 * 分组管理的页面(特指个人联系人的分组管理,共有逻辑和页面在一起)
 *
 */
public class GroupManagementActivity extends Activity implements OnClickListener {


	protected static final String TAG = "GroupManagementActivity";
	private ListView lv_group_list;
	private TextView tv_group_management_cancel, tv_group_management_determine;
	private LinearLayout ll_group_management_add;
	private PrivateClientDao privateClientDao;// 种树的工具类
	/**
	 * Loaded once from findRoot and handed to the adapter as the same object, so adding or
	 * removing entries here and calling notifyDataSetChanged is enough to redraw the list.
	 */
	private ArrayList<TreeNode> privateClientList;// 普通用户的分组结构数据
	private MyApplication mApplication;
	private Dialog dialog;// 提交的寻在进度条
	/**
	 * Message codes for groupHandler: 1 is an add reply, Group_Update and Group_Delete are edit
	 * and delete replies, 0 means an empty response, and -1 means the JSON could not be parsed.
	 */
	public static final int Group_Update = 100;
	protected static final int Group_Delete = 101;


	/**
	 * Reused for every add; its id is set only when the server answers, and a clone of it goes
	 * into the list.
	 */
	private TreeNode currentNode=new TreeNode();
	private EditText tv_group_name;
	private TextView bn_cancel;
	GroupManagement adapter;
	private TextView bn_determine;
	private AlertDialog alertDialog;
	/**
	 * The update and delete nodes are mutated in place and never replaced, so the references
	 * registered with MyApplication in onCreate keep showing the latest request.
	 */
	private TreeNode currentNodeUpdate=new TreeNode();
	private TreeNode currentNodeDel=new TreeNode();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置沉浸式状态栏
		if (Build.VERSION.SDK_INT >= 21) {
			// From API 21 the status bar is made translucent so the layout draws beneath it.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		setContentView(R.layout.activity_group_management);

		dialog = ViewUtils.createDialog(this, "数据提交中");
		lv_group_list = (ListView) findViewById(R.id.lv_group_list);
		tv_group_management_cancel = (TextView) findViewById(R.id.tv_group_management_cancel);
		tv_group_management_determine = (TextView) findViewById(R.id.tv_group_management_determine);
		ll_group_management_add = (LinearLayout) findViewById(R.id.ll_group_management_add);

		privateClientDao=new PrivateClientDao(getApplicationContext());
		// The cast requires findRoot to return an ArrayList; any other List type fails here with
		// ClassCastException.
		privateClientList= (ArrayList<TreeNode>) privateClientDao.findRoot();
		adapter=new GroupManagement(privateClientList);
		lv_group_list.setAdapter(adapter);
		ll_group_management_add.setOnClickListener(this);
		tv_group_management_cancel.setOnClickListener(this);
		tv_group_management_determine.setOnClickListener(this);

		this.mApplication = (MyApplication) this.getApplication();
		mApplication.setPrivateAddClient(currentNode);
		mApplication.setPrivateUpdateClient(currentNodeUpdate);
		mApplication.setPrivateDeleteClient(currentNodeDel);
	}

	/**
	 * Built with the no-argument constructor during construction on the UI thread, so
	 * handleMessage runs there and may touch views and the adapter.
	 */
	private Handler groupHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// Runs before the switch, so the progress dialog closes for every message, including
			// unknown codes.
			dialog.dismiss();
			switch (msg.what) {
				case 1:

					// obj is "code:gid", for example "0:g_42", which splits into ["0", "g_42"];
					// results[1] becomes the id stored locally.
					String[] results=((String)msg.obj).split(":");

					if(results[0].equals("0"))
					{//添加成功
						currentNode.setId(results[1]);
						privateClientDao.insert(currentNode);

						// The clone keeps the listed entry apart from currentNode, which the next
						// add overwrites.
						TreeNode mNode=(TreeNode) currentNode.clone();

						privateClientList.add(mNode);
						mApplication.setPrivateAddClient(mNode);
						adapter.notifyDataSetChanged();
						Toast.makeText(GroupManagementActivity.this,"分组添加成功",Toast.LENGTH_SHORT).show();
						GroupManagementActivity.this.getContentResolver().notifyChange(URIManager.PRIVATE_CLIENT_ADD, null);
					}
					else if(results[0].equals("9"))//有分组名称相同
					{
						Toast.makeText(GroupManagementActivity.this,"分组名重复",Toast.LENGTH_SHORT).show();
					}
					else
					{//添加失败
						Toast.makeText(GroupManagementActivity.this,"添加失败",Toast.LENGTH_SHORT).show();
					}
					break;
				case -1://数据错误
					Toast.makeText(GroupManagementActivity.this,"JSON数据异常，请联系管理员",Toast.LENGTH_SHORT).show();
					break;
				case 0://无数据
					Toast.makeText(GroupManagementActivity.this,"没有获取到数据，请检查网络",Toast.LENGTH_SHORT).show();
					break;
				case Group_Update:
					// Only the code is used here; the node to rename locally is taken from
					// currentNodeUpdate, whose id was set before the request.
					String[] updateresults=((String)msg.obj).split(":");

					// The renamed node is persisted first, then the list entry with the matching
					// id takes the new name.
					if(updateresults[0].equals("0"))
					{//更新成功
						privateClientDao.update(currentNodeUpdate);
						for(TreeNode node:privateClientList)
						{
							if(node.getId().equals(currentNodeUpdate.getId()))
							{
								node.setName(currentNodeUpdate.getName());
							}
						}
						adapter.notifyDataSetChanged();
						Toast.makeText(GroupManagementActivity.this,"分组修改成功",Toast.LENGTH_SHORT).show();
						GroupManagementActivity.this.getContentResolver().notifyChange(URIManager.PRIVATE_CLIENT_UPDATE, null);
					}
					else if(updateresults[0].equals("9"))//有分组名称相同
					{
						Toast.makeText(GroupManagementActivity.this,"分组名重复",Toast.LENGTH_SHORT).show();
					}
					else
					{//修改失败
						Toast.makeText(GroupManagementActivity.this,"修改失败",Toast.LENGTH_SHORT).show();
					}
					break;
					case Group_Delete:
					String[] deleteresults=((String)msg.obj).split(":");
					if(deleteresults[0].equals("0"))
					{//删除成功
						// Deletes the row for currentNodeDel, then removes the list entry whose id
						// matches it.
						privateClientDao.delete(currentNodeDel);
						for(int i=0;i<privateClientList.size();i++)
						{
							TreeNode node=privateClientList.get(i);
							if(node.getId().equals(currentNodeDel.getId()))
							{
								privateClientList.remove(i);
							}
						}
						adapter.notifyDataSetChanged();
						Toast.makeText(GroupManagementActivity.this,"分组删除成功",Toast.LENGTH_SHORT).show();
						GroupManagementActivity.this.getContentResolver().notifyChange(URIManager.PRIVATE_CLIENT_DELETE, null);
					}
					else  if(deleteresults[0].equals("3")||deleteresults[0].equals("4"))
					{
						Toast.makeText(GroupManagementActivity.this,"分组下存在联系人或者组！",Toast.LENGTH_SHORT).show();

					}
					else
					{
						Toast.makeText(GroupManagementActivity.this,"删除失败！",Toast.LENGTH_SHORT).show();

					}

					break;
				default:
					break;
			}
		}
	};



	/**
	 * 添加分组
	 */
	protected void httpAddGroup() {

		// Strips spaces, '+', tabs, newlines, carriage returns and single quotes anywhere in the
		// name, so "My Group'" becomes "MyGroup". This keeps the name from breaking the
		// single-quoted parameter string built below.
		String mGroupName = tv_group_name.getText().toString().trim().replaceAll("[  +\\t\\n\\r\\']", "");

		if (TextUtils.isEmpty(mGroupName)) {
			ViewUtils.showToast(GroupManagementActivity.this, "分组名不可为空");

		} else {
			currentNode.setName(mGroupName);
			// New groups always sit directly under the fixed private-client root and use type 0.
			currentNode.setParentId(UserInfo.PRIVATECLIENTROOT);
			currentNode.setType(0);
			dialog.show();
			new Thread() {
				@Override
				public void run() {
					// The parameter is a hand-built JSON-like string in single quotes, URL-encoded
					// as a whole before it is sent.
					String params1 = "{'pgpid':'" + currentNode.getParentId() + "','gptype':'0','relid':'" + UserInfo.userId + "','gpname':'" + mGroupName + "'}";
					Logger.e(TAG, "添加分组参数:"+params1);
					try {
						String params2 = URLEncoder.encode(params1, "UTF-8");
						// The signature is the MD5 of "param" + a parameter string +
						// "requestTypeandroid" + a constant suffix, in upper-case hex. For add,
						// the signed parameter string leaves out gpname.
						String sign="param{'pgpid':'" + currentNode.getParentId() + "','gptype':'0','relid':'" + UserInfo.userId + "'}requestTypeandroid"+"SIGN_SECRET_PLACEHOLDER";
						sign= MD5CriUtil.md5(sign).toUpperCase();
						Logger.e(TAG,Server.HTTP+"/ptm-manage/ptmcall/group/saveGroupDetial?"+"requestType=android&sign="+sign+"&param="+params2);
						String result = NetUtils.get(Server.HTTP+"/ptm-manage/ptmcall/group/saveGroupDetial?", "requestType=android&sign="+sign+"&param="+params2);
						Logger.e(TAG,"json:"+result);
						if (!TextUtils.isEmpty(result)) {
							JSONObject obj = new JSONObject(result);
							// A missing "operation" key throws JSONException and is reported as
							// code -1. A missing gid leaves just "g_", which keeps the local "g_"
							// id form.
							String responseCode = obj.getString("operation");
							String gid = "g_";
							if(!obj.isNull("gid")){
								gid += obj.getString("gid");
							}
							Message msg = Message.obtain();
							msg.what = 1;
							msg.obj = responseCode+":"+gid;
							groupHandler.sendMessage(msg);
						}else{
							// A null or empty body is reported as code 0 ("no data").
							groupHandler.sendEmptyMessage(0);
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
						groupHandler.sendEmptyMessage(-1);
					}

				}


			}.start();

		}

	}

	/**
	 * 修改分组
	 */
	protected void httpUpdateGroup(final String id) {

		final String mGroupName = tv_group_name.getText().toString().trim().replaceAll("[  +\\t\\n\\r\\']", "");

		if (TextUtils.isEmpty(mGroupName)) {
			ViewUtils.showToast(GroupManagementActivity.this, "分组名不可为空");

		} else {
			currentNodeUpdate.setName(mGroupName);
			// The list node's full id, such as "g_42", is kept locally; only the part after the
			// underscore is sent.
			currentNodeUpdate.setId(id);
			currentNodeUpdate.setParentId(UserInfo.PRIVATECLIENTROOT);
			currentNodeUpdate.setType(0);
			dialog.show();
			new Thread() {
				@Override
				public void run() {

					// split("_")[1] takes the text after the first underscore, so "g_42" gives
					// "42". An id without an underscore throws ArrayIndexOutOfBoundsException on
					// this worker thread.
					String updateId=currentNodeUpdate.getId().split("_")[1];//发送自己要处理的
					String updatePid=currentNodeUpdate.getParentId().split("_")[1];
					String params1 = "{'id':'"+updateId+"','pgpid':'" + updatePid + "','gptype':'0','relid':'" + UserInfo.userId + "','gpname':'" + mGroupName + "'}";
					Logger.e(TAG, "添加分组参数:"+params1);
					try {
						String params2 = URLEncoder.encode(params1, "UTF-8");
						// Unlike add, the update signature covers the whole unencoded params1,
						// including id and gpname.
						String sign="param"+params1+"requestTypeandroid"+"SIGN_SECRET_PLACEHOLDER";
						sign= MD5CriUtil.md5(sign).toUpperCase();
						Logger.e(TAG,Server.HTTP+"/ptm-manage/ptmcall/group/editGroupDetial?"+"requestType=android&sign="+sign+"&param="+params2);
						String result = NetUtils.get(Server.HTTP+"/ptm-manage/ptmcall/group/editGroupDetial?", "requestType=android&sign="+sign+"&param="+params2);
						Logger.e(TAG,"json:"+result);
						if (!TextUtils.isEmpty(result)) {
							JSONObject obj = new JSONObject(result);
							String responseCode = obj.getString("operation");
							String gid = "g_";
							if(!obj.isNull("gid")){
								gid += obj.getString("gid");
							}
							Message msg = Message.obtain();
							msg.what = Group_Update;
							msg.obj = responseCode+":"+gid;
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

				}


			}.start();

		}

	}


	/**
	 * 删除分组
	 */
	protected void httpDelGroup(String id) {


		currentNodeDel.setId(id);
		currentNodeDel.setParentId(UserInfo.PRIVATECLIENTROOT);
		currentNodeDel.setType(0);
		dialog.show();
		new Thread() {
			@Override
			public void run() {


				// Delete sends a plain groupId query with no requestType; the signature is the MD5
				// of "groupId" + the numeric id + the same suffix.
				String deleteId=currentNodeDel.getId().split("_")[1];
				final String params1 = "groupId="+deleteId;
				Logger.e(TAG, "添加分组参数:"+params1);
				try {

					String sign="groupId"+deleteId+"SIGN_SECRET_PLACEHOLDER";
					sign= MD5CriUtil.md5(sign).toUpperCase();
					Logger.e(TAG,Server.HTTP+"/ptm-manage/ptmcall/group/deleteGroupDetial?"+"sign="+sign+"&"+params1);
					String result = NetUtils.get(Server.HTTP+"/ptm-manage/ptmcall/group/deleteGroupDetial?", "sign="+sign+"&"+params1);
					Logger.e(TAG,"json:"+result);
					if (!TextUtils.isEmpty(result)) {
						JSONObject obj = new JSONObject(result);
						String responseCode = obj.getString("operation");
						String gid = "g_";
						if(!obj.isNull("gid")){
							gid += obj.getString("gid");
						}
						Message msg = Message.obtain();
						msg.what = Group_Delete;
						msg.obj = responseCode+":"+gid;
						groupHandler.sendMessage(msg);
					}else{
						groupHandler.sendEmptyMessage(0);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					groupHandler.sendEmptyMessage(-1);
				}

			}


		}.start();

	}

	@Override
	public void onClick(View v) {
		// Cancel and confirm both just close the screen, because each add, rename or delete is
		// already applied when its own dialog is confirmed.
		switch (v.getId()) {
			case R.id.tv_group_management_cancel:
			finish();
			break;
			case R.id.tv_group_management_determine:
			finish();
			break;
			case R.id.ll_group_management_add:
			initAddGroup();
			break;
			default:
			break;
		}
	}

	/**
	 *弹出添加分层
	 */
	@SuppressLint("NewApi")
	private void initAddGroup() {
		// A fresh dialog is built on each call, and tv_group_name is re-bound to its EditText.
		// httpAddGroup and httpUpdateGroup read that field, so they work only after one of these
		// init methods has run.
		alertDialog = new AlertDialog.Builder(GroupManagementActivity.this).create();// 创建dialog
		alertDialog.show();
		Window window = alertDialog.getWindow();// 获得窗口
		window.setContentView(R.layout.client_add_group);
		// AlertDialog sets FLAG_ALT_FOCUSABLE_IM when its own content has no focusable view;
		// clearing it lets the EditText from the custom layout get the soft keyboard.
		alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		alertDialog.getWindow().setSoftInputMode(5);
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
				alertDialog.dismiss();
				// The input dialog closes before the request; the outcome is shown later by
				// groupHandler's toasts.
				httpAddGroup();
			}

		});
	}

	/**
	 *弹出更新分层
	 */
	private void initUpdateGroup(final ImageView iv_update,final String name, final String id) {
		alertDialog = new AlertDialog.Builder(GroupManagementActivity.this).create();// 创建dialog
		alertDialog.show();
		Window window = alertDialog.getWindow();// 获得窗口
		window.setContentView(R.layout.client_update_group);
		alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		alertDialog.getWindow().setSoftInputMode(5);
		tv_group_name = (EditText) window.findViewById(R.id.et_affirm_account);
		bn_cancel = (TextView) window.findViewById(R.id.bn_bind);
		bn_determine = (TextView) window.findViewById(R.id.bn_determine);

		tv_group_name.setText(name);
		bn_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Restores the normal rename icon that the adapter highlighted when the dialog was
				// opened.
				iv_update.setBackgroundResource(R.drawable.customer_group_namechange_xhdpi);
				alertDialog.dismiss();
			}
		});
		bn_determine.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				iv_update.setBackgroundResource(R.drawable.customer_group_namechange_xhdpi);
				alertDialog.dismiss();
				// Compares the raw text with the old name, so identical text sends nothing. Text
				// that differs only in characters stripped later still sends a request.
				if(!name.equals(tv_group_name.getText().toString()))
				{
				httpUpdateGroup(id);
				}
			}


		});
	}
	/**
	 *弹出删除分层
	 */
	private void initDelGroup(final String id,String name) {

		// The two reserved group names are refused locally before any dialog or request.
		if(name.equals("默认分组")||name.equals("我的客户"))
		{
			Toast.makeText(GroupManagementActivity.this,"默认分组不允许删除！",Toast.LENGTH_SHORT).show();
		}
		else {
			alertDialog = new AlertDialog.Builder(GroupManagementActivity.this).create();// 创建dialog
			alertDialog.show();
			Window window = alertDialog.getWindow();// 获得窗口
			window.setContentView(R.layout.client_del_group);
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
					alertDialog.dismiss();
					httpDelGroup(id);

				}

			});
		}
	}






	/**
	 *分组adapter
	 */
	class GroupManagement extends BaseAdapter
	{
		private List<TreeNode> listGroup;


		public GroupManagement(List<TreeNode> listGroup) {
			this.listGroup = listGroup;

		}
		@Override
		public int getCount() {
			return listGroup.size();
		}

		@Override
		public Object getItem(int position) {
			return listGroup.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id; group ids are strings and are not used
			// here.
			return position;
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			final TreeNode node=listGroup.get(position);
			// Inflates a new row on every call instead of reusing convertView, so no row state
			// carries over between positions.
			View view=View.inflate(GroupManagementActivity.this, R.layout.group_manage_item, null);
			TextView tv_name=(TextView) view.findViewById(R.id.tv_name);
			final ImageView iv_del=(ImageView) view.findViewById(R.id.group_manage_del);
			final ImageView iv_update=(ImageView) view.findViewById(R.id.group_manage_udp);

			// Concatenating with "" makes a null name display as "null" instead of throwing.
			tv_name.setText(""+node.getName());
			iv_del.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Passes the id and name captured when the row was bound; initDelGroup checks
					// the name against the reserved names.
					initDelGroup(node.getId(),node.getName());
				}
			});
			iv_update.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
                    // Highlights the rename icon while the dialog is open; both dialog buttons
                    // switch it back.
                    iv_update.setBackgroundResource(R.drawable.customer_group_namechange_active_xhdpi);

					initUpdateGroup(iv_update,node.getName(),node.getId());
				}
			});

			return view;
		}

	}

}
