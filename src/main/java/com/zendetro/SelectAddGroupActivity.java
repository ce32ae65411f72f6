/*
 * Lists the root groups from PrivateClientDao, lets the user open group rows and select a group,
 * and on OK passes that group plus the incoming "phone" extra to ClientAddActivity. The group is
 * sent as a new TreeNode holding only its id and name. Cancel just finishes, and onDestroy empties
 * and drops rootList.
 */
package com.zendetro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.zendetro.adapter.AddSelectGroupAdapter;
import com.zendetro.db.dao.PrivateClientDao;
import com.zendetro.domain.TreeNode;
import com.zendetro.utils.Logger;
import com.zendetro.utils.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class SelectAddGroupActivity extends Activity implements View.OnClickListener {
	private String TAG = "SelectAddGroupActivity";
	private ListView lv_person;
	private PrivateClientDao dao;
	private ArrayList<TreeNode> rootList;
	private AddSelectGroupAdapter adapter;
	private String phone;
	private Button bn_cancel;
	private Button bn_ok;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_person_notice_view); //新指定显示的View
		// phone is null if the extra is absent, and is forwarded as it is.
		phone = getIntent().getStringExtra("phone");
		dao = new PrivateClientDao(SelectAddGroupActivity.this);

		lv_person = (ListView) findViewById(R.id.lv_person);
		bn_cancel = (Button)  findViewById(R.id.bn_cancel);
		bn_ok     = (Button)  findViewById(R.id.bn_ok);
		bn_ok.setOnClickListener(this);
		bn_cancel.setOnClickListener(this);

		// 填充listview
		rootList = (ArrayList<TreeNode>) dao.findRootgroup();
		// With no root groups the adapter stays null and no row listener is set, so OK then falls
		// into the "no group selected" toast.
		if (rootList!=null && rootList.size() > 0) {
			adapter = new AddSelectGroupAdapter(SelectAddGroupActivity.this, rootList);
			lv_person.setAdapter(adapter);
			lv_person.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					// The clicked position is resolved against adapter.getAlls() rather than
					// rootList, and only nodes of type 0 are handed to controllerItem; taps on
					// other types do nothing here.
					ArrayList<TreeNode> treeNodes = (ArrayList<TreeNode>) adapter.getAlls();
					TreeNode node = treeNodes.get(position);
					if (node.getType()==0) {
						adapter.controllerItem(node);
					}
				}
			});
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		//释放列表数据
		if (rootList != null) {
			rootList.clear();
		}
		rootList=null;
	}
	@Override
	public void onClick(View v) {
		 switch (v.getId()) {
		 case R.id.bn_cancel:
		 	finish();
		 	break;
		 case R.id.bn_ok:
			 // getGroups() returning null means nothing is selected yet, which is treated the same
			 // as having no adapter.
			 if (adapter == null || adapter.getGroups() == null) {
				 ViewUtils.showToast(SelectAddGroupActivity.this, "您未选中任何组");
 			 } else {
				HashMap<String, TreeNode> map = new HashMap<>();
			 	map.put("group", adapter.getGroups());
				Intent intent = new Intent(getApplicationContext(),ClientAddActivity.class);
				intent.putExtra("phone", phone);
				TreeNode node = new TreeNode();
				// Both values are turned into strings by joining with "", so a null name arrives
				// as the text "null".
				node.setId("" + adapter.getGroups().getId());
				node.setName("" + adapter.getGroups().getName());
				Logger.e(TAG, "新建联系人" + node.getId() + "名字：" + node.getName() + "level" + adapter.getGroups().getLevel());
				intent.putExtra("node", node);
				startActivity(intent);
				// Finishing here removes this screen, so going back from ClientAddActivity does
				// not return to the group picker.
				finish();
			 }
		 	break;
		 default:
		 	break;
		 }
	}
}
