package com.zendetro;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zendetro.adapter.ClientAdapter;
import com.zendetro.adapter.RecentAdapter;
import com.zendetro.adapter.StructureAdapter;
import com.zendetro.app.MyApplication;
import com.zendetro.db.dao.RecentDao;
import com.zendetro.db.dao.StructureDao;
import com.zendetro.domain.Recent;
import com.zendetro.domain.TreeNode;
import com.zendetro.packet.Msg_Ptm_PresenceResp;
import com.zendetro.packet.PacketHeader;
import com.zendetro.packet.controller.PtmPushManager;
import com.zendetro.utils.ContentValues;
import com.zendetro.utils.Logger;
import com.zendetro.utils.URIManager;

import java.util.ArrayList;

/**
 * 主界面：最近会话、组织架构、公共客户、我的客户，以及各功能入口；
 * 作为监听者把服务器推送交给对应的 DAO、适配器和界面
 */
public class MainFragmentActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "MainFragmentActivity";
	private MyApplication mApplication;
	private StructureDao structureDao;
	private ListView[] lists;
	private RecentAdapter recentAdapter;
	private StructureAdapter structureAdapter;
	private ClientAdapter publicAdapter;
	private ClientAdapter privateAdapter;
	private Handler handler = new Handler();

	private ContentObserver exitObserver = new ContentObserver(handler) {
		@Override
		public void onChange(boolean selfChange) {
			logout();
		}
	};

	private ContentObserver listObserver = new ContentObserver(handler) {
		@Override
		public void onChange(boolean selfChange) {
			refreshLists();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_fragment_view);
		mApplication = (MyApplication) getApplication();
		structureDao = new StructureDao(this);
		((TextView) findViewById(R.id.tv_main_username)).setText(getSharedPreferences("config",
				Context.MODE_PRIVATE).getString("mUserName", ""));

		lists = new ListView[] { (ListView) findViewById(R.id.lv_main_recent),
				(ListView) findViewById(R.id.lv_main_structure),
				(ListView) findViewById(R.id.lv_main_public),
				(ListView) findViewById(R.id.lv_main_private) };
		recentAdapter = new RecentAdapter(this, new ArrayList<Recent>(new RecentDao(this).findAll()));
		structureAdapter = new StructureAdapter(this, listOf(mApplication.getRoot()));
		publicAdapter = new ClientAdapter(this, listOf(mApplication.getPublicClient()), true);
		privateAdapter = new ClientAdapter(this, listOf(mApplication.getPrivateClient()), false);
		lists[0].setAdapter(recentAdapter);
		lists[1].setAdapter(structureAdapter);
		lists[2].setAdapter(publicAdapter);
		lists[3].setAdapter(privateAdapter);

		lists[0].setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Recent recent = (Recent) recentAdapter.getItem(position);
				TreeNode node = structureDao.findNodeByid(recent.getTargetId());
				if (node != null) {
					startActivity(new Intent(MainFragmentActivity.this, ChatNewActivity1.class)
							.putExtra("node", node));
				}
			}
		});
		lists[1].setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TreeNode node = (TreeNode) structureAdapter.getItem(position);
				if (node.getType() == 0) {
					structureAdapter.controllerItem(node);
				} else {
					startActivity(new Intent(MainFragmentActivity.this, ChatNewActivity1.class)
							.putExtra("node", node));
				}
			}
		});
		AdapterView.OnItemClickListener clientClick = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ClientAdapter adapter = (ClientAdapter) parent.getAdapter();
				TreeNode node = (TreeNode) adapter.getItem(position);
				if (node.getType() == 0) {
					adapter.controllerItem(node);
				} else {
					startActivity(new Intent(MainFragmentActivity.this, NameCardActivity.class)
							.putExtra("node", node).putExtra("isPublic", adapter == publicAdapter));
				}
			}
		};
		lists[2].setOnItemClickListener(clientClick);
		lists[3].setOnItemClickListener(clientClick);

		int[] buttons = { R.id.tv_tab_recent, R.id.tv_tab_structure, R.id.tv_tab_public,
				R.id.tv_tab_private, R.id.bn_main_me, R.id.bn_main_dial, R.id.bn_main_calllog,
				R.id.bn_main_sms, R.id.bn_main_notice, R.id.bn_main_setting, R.id.bn_main_about };
		for (int id : buttons) {
			findViewById(id).setOnClickListener(this);
		}
		showList(0);

		getContentResolver().registerContentObserver(URIManager.EXIT_URI, false, exitObserver);
		getContentResolver().registerContentObserver(URIManager.RECENT_URI, false, listObserver);
		getContentResolver().registerContentObserver(URIManager.STRUCTURE_URI, false, listObserver);
		getContentResolver().registerContentObserver(URIManager.PRIVATE_CLIENT_ADD, false, listObserver);
		getContentResolver().registerContentObserver(URIManager.PRIVATE_CLIENT_UPDATE, false, listObserver);
		getContentResolver().registerContentObserver(URIManager.PRIVATE_CLIENT_DELETE, false, listObserver);
	}

	private static ArrayList<TreeNode> listOf(java.util.List<TreeNode> list) {
		return list == null ? new ArrayList<TreeNode>() : new ArrayList<TreeNode>(list);
	}

	private void showList(int index) {
		for (int i = 0; i < lists.length; i++) {
			lists[i].setVisibility(i == index ? View.VISIBLE : View.GONE);
		}
	}

	private void refreshLists() {
		recentAdapter.refreshAdapter();
		publicAdapter.refreshAdapter(listOf(mApplication.getPublicClient()));
		privateAdapter.refreshAdapter(listOf(mApplication.getPrivateClient()));
		structureAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_tab_recent:
			showList(0);
			break;
		case R.id.tv_tab_structure:
			showList(1);
			break;
		case R.id.tv_tab_public:
			showList(2);
			break;
		case R.id.tv_tab_private:
			showList(3);
			break;
		case R.id.bn_main_me:
			TreeNode me = structureDao.findNodeByid(com.zendetro.utils.UserInfo.userId);
			startActivity(new Intent(this, PersonalInformationActivity.class).putExtra("node", me));
			break;
		case R.id.bn_main_dial:
			startActivity(new Intent(this, MyTelphonyActivity.class));
			break;
		case R.id.bn_main_calllog:
			startActivity(new Intent(this, CallLogListActivity.class));
			break;
		case R.id.bn_main_sms:
			startActivity(new Intent(this, SMSLogListActivity.class));
			break;
		case R.id.bn_main_notice:
			startActivity(new Intent(this, ShowSystemNoticeActivity.class));
			break;
		case R.id.bn_main_setting:
			startActivity(new Intent(this, SettingActivity.class));
			break;
		case R.id.bn_main_about:
			startActivity(new Intent(this, AboutActivity.class));
			break;
		}
	}

	@Override
	public void onMessageReceived(PacketHeader message) {
		if (message instanceof Msg_Ptm_PresenceResp) {
			// 同事上下线
			Msg_Ptm_PresenceResp presence = (Msg_Ptm_PresenceResp) message;
			String id = String.valueOf(presence.getFromid());
			structureDao.updateOnLineState(id, presence.getStatus());
			structureAdapter.refreshStatus(id, presence.getStatus());
		}
	}

	/**
	 * 退出登录：断开连接，清除数据，回到登录界面
	 */
	private void logout() {
		Logger.e(TAG, "退出登录");
		ContentValues.IS_NOT_LOGIN = true;
		PtmPushManager.destory(this);
		mApplication.clearData();
		startActivity(new Intent(this, LoginActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
		finish();
	}

	@Override
	protected void onDestroy() {
		getContentResolver().unregisterContentObserver(exitObserver);
		getContentResolver().unregisterContentObserver(listObserver);
		super.onDestroy();
	}
}
