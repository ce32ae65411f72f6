/*
 * Lets the user pick people to notify from an organisation tree and hands the picked groups back
 * to the calling screen. onCreate loads the root nodes from StructureDao, attaches their children,
 * and gives the list to NoticeSelectPersonAdapter. Tapping a type-0 row passes that node to the
 * adapter's controllerItem. The OK button walks the adapter's groups with findAllChild. If any
 * node of non-zero type lies beneath them, it returns the groups with result code 2.
 */
package com.zendetro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zendetro.adapter.NoticeSelectPersonAdapter;
import com.zendetro.db.dao.StructureDao;
import com.zendetro.domain.TreeNode;
import com.zendetro.utils.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 选择通知人
 */
public class SelectPersonNoticeActivity extends Activity implements View.OnClickListener{
	
	private ListView lv_person;
	private TextView bn_cancel;
	private TextView bn_ok;
	private ArrayList<TreeNode> rootList;
	private StructureDao dao;
	private NoticeSelectPersonAdapter adapter;
    /**
     * Set to true by findAllChild when it finds a node of non-zero type; onClick resets it to
     * false before each search.
     */
    private boolean isSelectFlag;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_person_notice_view);
		dao = new StructureDao(this);
		
		lv_person = (ListView) findViewById(R.id.lv_person);
		bn_cancel = (TextView) findViewById(R.id.bn_cancel);
		bn_ok = (TextView) findViewById(R.id.bn_ok);
		
		
		bn_ok.setOnClickListener(this);
		bn_cancel.setOnClickListener(this);
		
		rootList = (ArrayList<TreeNode>) dao.findRoot();
		// addchild is given the same list the adapter will display, so whatever it attaches to
		// these nodes is visible in the list.
		dao.addchild(rootList);
		
		if(rootList != null && rootList.size() > 0){
			adapter = new NoticeSelectPersonAdapter(this, rootList);
			lv_person.setAdapter(adapter);
			lv_person.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> view, View arg1, int position,
						long arg3) {
					// The tapped position is looked up in adapter.getAlls() rather than rootList,
					// because the adapter's row list is what the ListView shows.
					ArrayList<TreeNode> nodes = (ArrayList<TreeNode>) adapter.getAlls();
					TreeNode node = (TreeNode)nodes.get(position);
					// Only type-0 nodes react to taps; taps on other types do nothing.
					if(node.getType() == 0){
						adapter.controllerItem(node);
					}
				}
				
			});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		rootList.clear();
		rootList = null;
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bn_cancel:
			finish();
			break;
		case R.id.bn_ok:
			// The adapter stays null when onCreate found no root nodes.
			if(adapter == null || adapter.getGroups().size() <= 0){
				ViewUtils.showToast(this, "您未选中任何人");
			}else{
				//遍历
				isSelectFlag = false;
				findAllChild(adapter.getGroups());
				if(!isSelectFlag){
					ViewUtils.showToast(SelectPersonNoticeActivity.this, "您未选中的组下没有人");
					return;
				}
				HashMap<String, List<TreeNode>> map = new HashMap<String, List<TreeNode>>();
				map.put("group", adapter.getGroups());
				Intent intent = new Intent();
				// The map is stored as a Serializable extra, so the caller reads it back with
				// getSerializableExtra("data") and then the key "group".
				intent.putExtra("data", map);
				this.setResult(2, intent);
				finish();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Depth-first search for any node whose type is not 0; type-0 nodes are treated as containers
	 * and searched through their children. The break only ends the loop at the current level, so
	 * outer levels keep looping, but the flag stays true. Example: groups [A(type 0, children
	 * [B(type 1)])] sets the flag when B is reached.
	 */
	private void findAllChild(List<TreeNode> list){
		for(int i = 0;i < list.size();i ++){
			TreeNode node = list.get(i);
			if(node.getType() != 0){
				isSelectFlag = true;
				break;
			}else{
				findAllChild(node.getChildren());
			}
		}
	}
}
