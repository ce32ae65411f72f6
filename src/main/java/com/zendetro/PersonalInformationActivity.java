/*
 * Shows a TreeNode's profile (name, sex, birthday, department, job) and gathers every person in
 * the org tree for starting a discussion group. The tree comes from the intent extra "alls" or, if
 * that is absent, from a copy of the application's root list. addPerson walks it recursively and
 * tags each person with an initial letter; people is then sorted with PinyinComparator. The
 * name-card row opens NameCardActivity with the node, and the discussion row sends the sorted
 * people to SelectPersonActivity.
 */
package com.zendetro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendetro.app.MyApplication;
import com.zendetro.domain.TreeNode;
import com.zendetro.utils.CharacterParser;
import com.zendetro.utils.PinyinComparator;
import com.zendetro.utils.UserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 个人资料界面
 */
public class PersonalInformationActivity extends Activity implements
		View.OnClickListener {
	private TextView tv_information_name;// 姓名

	private LinearLayout ll_info_me;// 个人资料布局

	private RelativeLayout rl_info_namecard;// 名片布局

	private RelativeLayout rl_info_sex;// 性别布局
	private TextView tv_info_sex;// 性别

	private RelativeLayout rl_info_birthday;// 生日布局
	private TextView tv_info_birthday;// 生日

	private RelativeLayout rl_info_deparment;// 部门布局
	private TextView tv_info_department;// 部门

	private RelativeLayout rl_info_job;// 职位布局
	private TextView tv_info_job;// 职位
	private LinearLayout ll_create_discussion;// 创建讨论组布局
	private TreeNode node;// 普通用户
	/**
	 * Top-level nodes of the tree, which may hold groups.
	 */
	private ArrayList<TreeNode> alls;
	/**
	 * Flat list of every person node found in alls, filled by addPerson and then sorted.
	 */
	private ArrayList<TreeNode> people = new ArrayList<TreeNode>();
	private static final String TAG = "PersonalInformationActivity";
	private CharacterParser characterParser = CharacterParser.getInstance();
	private PinyinComparator pinyinComparator = new PinyinComparator();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_view);
		node = (TreeNode) getIntent().getSerializableExtra("node");

		alls = (ArrayList<TreeNode>) getIntent().getSerializableExtra("alls");
		if (alls == null) {// 未传入时用全部组织架构
			// A new ArrayList is made so that clearing alls in onDestroy leaves the application's
			// own root list intact.
			alls = new ArrayList<TreeNode>(((MyApplication) getApplication()).getRoot());
		}

		tv_information_name = (TextView) findViewById(R.id.tv_information_name);
		ll_info_me = (LinearLayout) findViewById(R.id.ll_info_me);
		rl_info_namecard = (RelativeLayout) findViewById(R.id.rl_info_namecard);
		rl_info_sex = (RelativeLayout) findViewById(R.id.rl_info_sex);
		tv_info_sex = (TextView) findViewById(R.id.tv_info_sex);
		rl_info_birthday = (RelativeLayout) findViewById(R.id.rl_info_birthday);
		tv_info_birthday = (TextView) findViewById(R.id.tv_info_birthday);
		rl_info_deparment = (RelativeLayout) findViewById(R.id.rl_info_deparment);
		tv_info_department = (TextView) findViewById(R.id.tv_info_department);
		rl_info_job = (RelativeLayout) findViewById(R.id.rl_info_job);
		tv_info_job = (TextView) findViewById(R.id.tv_info_job);
		ll_create_discussion = (LinearLayout) findViewById(R.id.ll_create_discussion);

		// 对数据进行处理
		addPerson(alls);
		// 根据a-z进行排序源数据
		Collections.sort(people, pinyinComparator);

		ll_create_discussion.setOnClickListener(this);
		rl_info_namecard.setOnClickListener(this);

		tv_information_name.setText(node.getName());
		// Only 1 shows as male; any other value, including 0, shows as female.
		tv_info_sex.setText(node.getSex() == 1 ? "男" : "女");
		tv_info_birthday.setText(node.getBirthday());
		// A top-level node has no parent, so the company name from UserInfo stands in as its
		// department.
		if (node.getParentNode() == null) {
			tv_info_department.setText(UserInfo.company);
		} else {
			tv_info_department.setText(node.getParentNode().getName());
		}

		tv_info_job.setText(node.getJob());
	}

	/**
	 * 
	 * 方法描述：从所有的数据中找到所有的人员信息（即普通用户）
	 * 
	 * @param treeNodes
	 */
	private void addPerson(List<TreeNode> treeNodes) {
		for (TreeNode treeNode : treeNodes) {
			if (treeNode.getType() == 1) {// 如果treeNode是人员
				String pinyin = characterParser.getSelling(treeNode.getName());
				String sortString = pinyin.substring(0, 1).toUpperCase();
				// 正则表达式，判断首字母是否是英文字母
				if (sortString.matches("[A-Z]")) {
					treeNode.setSortLetters(sortString);
				} else {
					treeNode.setSortLetters("#");
				}
				people.add(treeNode);
			} else {// 如果是组
				List<TreeNode> children = treeNode.getChildren();
				addPerson(children);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_create_discussion:
			Intent createIntent = new Intent(this, SelectPersonActivity.class);
			createIntent.putExtra("people", people);
			startActivity(createIntent);
			break;
		case R.id.rl_info_namecard:
			Intent intent = new Intent(this, NameCardActivity.class);
			intent.putExtra("node", node);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Both lists are cleared and dropped when the screen closes.
		alls.clear();
		alls = null;
		people.clear();
		people = null;
	}
}
