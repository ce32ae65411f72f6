/*
 * Presents an organisation tree of TreeNode groups (type 0) and people (type 1) as an expandable
 * flat list. alls holds the rows currently visible in display order, while temp keeps the root
 * nodes from which the full tree is walked. Tapping a group through controllerItem splices its
 * children into alls or removes its expanded descendants. Status and location pushes update nodes
 * found via temp, then resortVisible re-sorts the tree and rebuilds alls from the expanded nodes.
 * employeeCount, onLineCount and person are scratch fields reset and filled by recursive walks
 * during getView, click handlers and refreshes.
 */
package com.zendetro.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zendetro.GroupChatMsgActivity;
import com.zendetro.R;
import com.zendetro.StructureInfoActivity1;
import com.zendetro.db.dao.StructureDao;
import com.zendetro.domain.TreeNode;
import com.zendetro.packet.Msg_Ptm_Buddy;
import com.zendetro.ui.StructureView;
import com.zendetro.utils.ImageUtils;
import com.zendetro.utils.Logger;
import com.zendetro.utils.Server;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StructureAdapter extends BaseAdapter {

	/**
	 * Visible rows in list order; getCount, getItem and getView all read from this list.
	 */
	private List<TreeNode> alls;
	/**
	 * Root nodes as passed in; refreshes and resortVisible walk the whole tree from here
	 * regardless of what is expanded.
	 */
	private List<TreeNode> temp;

	// 人数
	private int employeeCount;
	/**
	 * Both counts accumulate across recursive getEmployeeCount calls, so callers zero them first,
	 * as getView does.
	 */
	private int onLineCount;
	private Context context;
	private StructureDao structureDao;
	/**
	 * Shared buffer of person nodes; every user clears it before calling getPerson, because
	 * getPerson only appends.
	 */
	private List<TreeNode> person;
	private static final String TAG = "StructureAdapter";

	private boolean isSelectFlag;

	/**
	 * Both lists start with the same node references from rootList but then diverge: alls grows
	 * and shrinks with expansion while temp stays the roots.
	 */
	public StructureAdapter(Context context, List<TreeNode> rootList) {
		this.alls = new ArrayList<TreeNode>();
		this.temp = new ArrayList<TreeNode>();
		this.person = new ArrayList<TreeNode>();

		this.context = context;
		structureDao = new StructureDao(context);

		alls.addAll(rootList);
		temp.addAll(rootList);
	}

	/**
	 * Sorts alls in place, recursing into the children of group rows; unlike resortVisible it does
	 * not rebuild alls.
	 */
	public void sortNode() {

		sort(alls);
		notifyDataSetChanged();

	}

	/**
	 * Appends root and then its whole subtree depth-first to alls, whatever the expanded flags; a
	 * null root is still added but not descended into.
	 */
	public void addNode(TreeNode root) {
		alls.add(root);
		if (root != null) {
			for (int x = 0; x < root.getChildren().size(); x++) {
				addNode(root.getChildren().get(x));
			}
		}
	}

	public List<TreeNode> getAlls() {
		return alls;
	}

	// 获取员工总数和在线人数
	public void getEmployeeCount(List<TreeNode> nodeList) {
		// Type 1 counts as an employee, and as online when getOnline is non-zero; any other type
		// is recursed into through its children, so nested departments are included.
		for (TreeNode node : nodeList) {
			if (node.getType() == 1) {
				employeeCount++;
				if (node.getOnline() != 0) {
					onLineCount++;
				}
			} else {
				getEmployeeCount(node.getChildren());
			}
		}

	}

	// 获取所有员工
	public void getPerson(List<TreeNode> nodeList) {
		// Collects type 1 nodes depth-first into person, descending through every other node type.
		for (TreeNode node : nodeList) {
			if (node.getType() == 1) {
				person.add(node);
			} else {
				getPerson(node.getChildren());
			}
		}

	}

	// 关闭所有分组
	public void closeGroup(TreeNode node, boolean isRoot) {

		// Collapses node and every descendant and removes them from alls: leaf children are
		// removed directly, and children with children recurse with isRoot false, removing
		// themselves after their own children. The tapped group passes isRoot true and stays
		// visible, but a type 1 node is removed even as root.
		node.setExpanded(false);
		for (int x = 0; x < node.getChildren().size(); x++) {
			TreeNode childNode = node.getChildren().get(x);
			childNode.setExpanded(false);
			if (childNode.getChildren().size() > 0) {
				closeGroup(childNode, false);
			} else {
				alls.remove(childNode);
			}
		}
		if (node.getType() == 1) {
			alls.remove(node);
		}
		if (!isRoot) {
			alls.remove(node);
		}
	}

	public void controllerItem(TreeNode node) {
		// Only groups (type 0) react here; person rows use their own listeners set in getView.
		switch (node.getType()) {
		case 0:

			node.setExpanded(!node.isExpanded());
			if (node.isExpanded()) {
				// Only direct children are inserted, right after the group's row, so they appear
				// beneath it while their own subtrees stay hidden.
				alls.addAll(alls.indexOf(node) + 1, node.getChildren());
			} else {
				closeGroup(node, true);
			}

			notifyDataSetChanged();
			break;

		}
	}

	@Override
	public int getCount() {

		return alls.size();
	}

	@Override
	public Object getItem(int position) {

		return alls.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final TreeNode node = alls.get(position);
		final StructureView view;
		// Reusing convertView as a StructureView works because getView only ever creates
		// StructureView rows.
		if (convertView != null) {
			view = (StructureView) convertView;
		} else {
			view = new StructureView(context);
		}

		view.setType(node.getType());

		switch (node.getType()) {
		// 分组
		case 0:
			view.setGroupName(node.getName());
			// Indent grows by 35 per tree level, e.g. level 2 gives a left padding of 70.
			view.setGroupPadding(35 * node.getLevel(), 0, 0, 0);

			// 总的人数和在线人数

			employeeCount = 0;
			onLineCount = 0;
			getEmployeeCount(node.getChildren());
			view.setSumCount(String.valueOf(employeeCount));
			view.setOnlineCount(String.valueOf(onLineCount));

			if (node.isExpanded()) {
				view.setLogoBg(R.drawable.arrow01_xhdpi);
			} else {
				view.setLogoBg(R.drawable.arrow02_xhdpi);
			}

			view.setGroupChatListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// The buffer is refilled at click time with every person under this group,
					// then passed to the group chat as a Serializable extra.
					person.clear();
					getPerson(node.getChildren());

					Intent intent = new Intent(context,
							GroupChatMsgActivity.class);
					intent.putExtra("person", (Serializable) person);
					context.startActivity(intent);
				}
			});

			break;

		// 人
		case 1:

			view.setPersonName(node.getName());
			view.setPersonPadding(35 * node.getLevel(), 0, 0, 0);
			view.setPhoneNumber(node.getId());

			// 判断人是否有在线
			int onlineStatus = structureDao.isOnlineQuery(node);

			Logger.e(TAG, "onlineStatus:" + onlineStatus);

			// 在线
			if (onlineStatus > 0) {

				view.setAddressVisbile(View.VISIBLE);
				view.setAddress(node.getAddresscity());

				// 判断头像
				if (node.getIcon() == -1) {
					if (node.getSex() == 0) {
						view.setLogo(R.drawable.female);
					} else {
						view.setLogo(R.drawable.male);
					}

					switch (onlineStatus) {
					case 2:
						view.setStatusVisbile(View.VISIBLE);
						view.setStatus(R.drawable.leave_logo);
						break;
					case 3:
						view.setStatusVisbile(View.VISIBLE);
						view.setStatus(R.drawable.busy_logo);
						break;
					case 4:
						view.setStatusVisbile(View.VISIBLE);
						view.setStatus(R.drawable.busy_logo);
						break;
					case 5:
						view.setStatusVisbile(View.VISIBLE);
						view.setStatus(R.drawable.mobile_logo);
						break;

					default:
						view.setStatusVisbile(View.INVISIBLE);
						break;
					}

					if (node.getAvatar() != null
							&& !node.getAvatar().equals("-1")) {

						ImageLoader
								.getInstance()
								.displayImage(
										Server.HTTP + "/otm/avator/"
												+ node.getAvatar(),
										view.getLogo(),
										new ImageLoadingListener() {

											private StructureView logoView = view;

											@Override
											public void onLoadingStarted(
													String imageUri, View loadedView) {

											}

											@Override
											public void onLoadingFailed(
													String imageUri, View loadedView,
													FailReason failReason) {

												if (node.getSex() == 0) {
													logoView.setLogo(R.drawable.female);
												} else {
													logoView.setLogo(R.drawable.male);
												}

											}

											@Override
											public void onLoadingComplete(
													String imageUri, View loadedView,
													Bitmap loadedImage) {

											}

											@Override
											public void onLoadingCancelled(
													String imageUri, View loadedView) {

											}
										});

					}

				} else {
					// A built-in icon is shown as is, with the status badge hidden.
					view.setLogo(node.getIcon());
					view.setStatusVisbile(View.INVISIBLE);

				}

			}
			// 离线
			else {

				// Offline rows hide address and status; avatars load from the "grey_"-prefixed
				// file name, and built-in icons are greyed through ImageUtils.
				view.setAddressVisbile(View.INVISIBLE);
				view.setStatusVisbile(View.INVISIBLE);

				// 判断头像
				if (node.getIcon() == -1) {

					if (node.getAvatar() != null
							&& !node.getAvatar().equals("-1")) {

						// 显示灰色图像
						ImageLoader
								.getInstance()
								.displayImage(
										Server.HTTP + "/otm/avator/" + "grey_"
												+ node.getAvatar(),
										view.getLogo(),
										new ImageLoadingListener() {

											private StructureView logoView = view;

											@Override
											public void onLoadingStarted(
													String imageUri, View loadedView) {

											}

											@Override
											public void onLoadingFailed(
													String imageUri, View loadedView,
													FailReason failReason) {

												if (node.getSex() == 1) // 男
												{
													logoView.getLogo()
															.setImageResource(
																	R.drawable.male_gray);
												} else // 女
												{
													logoView.getLogo()
															.setImageResource(
																	R.drawable.female_gray);

												}

											}

											@Override
											public void onLoadingComplete(
													String imageUri, View loadedView,
													Bitmap loadedImage) {

											}

											@Override
											public void onLoadingCancelled(
													String imageUri, View loadedView) {

											}
										});

					} else {
						if (node.getSex() == 0) {

							view.setLogo(R.drawable.female_gray);
						} else {

							view.setLogo(R.drawable.male_gray);
						}

					}

				} else {

					view.getLogo().setImageDrawable(
							ImageUtils.getGrayDrawable(context, node.getIcon()));

				}

			}

			// Opens the person detail activity with the node as an extra.
			view.setPersonalInformationListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent = new Intent(context,
							StructureInfoActivity1.class);
					intent.putExtra("node", node);
					context.startActivity(intent);

				}
			});
			break;
		}

		return view;
	}

	// 刷新在线状态
	public void refreshStatus(List<Msg_Ptm_Buddy> list) {

		// person is rebuilt from the full tree, not only visible rows, so hidden people are
		// updated too; each buddy's userid is compared with the node id parsed as an int, so a
		// non-numeric id throws NumberFormatException.
		person.clear();
		getPerson(temp);

		for (Msg_Ptm_Buddy buddy : list) {
			for (int x = 0; x < person.size(); x++) {
				TreeNode node = person.get(x);
				if (buddy.getUserid() == Integer.parseInt(node.getId())) {
					node.setOnline(buddy.getInline());
				}
			}
		}

		resortVisible();

	}

	// 排序
	private void sort(List<TreeNode> list) {

		// Sorts by TreeNode's natural order, then recurses into each group's children so every
		// level is ordered.
		Collections.sort(list);
		for (TreeNode node : list) {
			if (node.getType() == 0) {
				sort(node.getChildren());
			}
		}
	}

	private void findAllChild(List<TreeNode> list) {
		// Sets isSelectFlag when a non-group node exists at any depth; it stops scanning the
		// current level at the first such node and never clears the flag.
		for (int i = 0; i < list.size(); i++) {
			TreeNode node = list.get(i);

			if (node.getType() != 0) {

				isSelectFlag = true;
				break;

			} else {
				findAllChild(node.getChildren());
			}
		}

	}

	// 刷新在线状态
	public void refreshStatus(String id, int onlineStatus) {
		// Matches by string id, unlike the list overload, which parses the id as an int.
		person.clear();
		getPerson(temp);
		for (TreeNode node : person) {
			if (node.getId().equals(id)) {
				node.setOnline(onlineStatus);
			}
		}
		resortVisible();
	}

	/**
	 * Sorts the tree and lists the visible rows again in tree order (sorting the flat visible list
	 * would move members under other departments).
	 */
	private void resortVisible() {
		sort(temp);
		// Expanded flags are left as they were, so the same groups stay open after the rebuild.
		alls.clear();
		addVisible(temp);
		notifyDataSetChanged();
	}

	/**
	 * Appends each node, then its children only when it is expanded; e.g. an expanded root with a
	 * collapsed child group lists the root and that child but none of the child's members.
	 */
	private void addVisible(List<TreeNode> list) {
		for (TreeNode node : list) {
			alls.add(node);
			if (node.isExpanded()) {
				addVisible(node.getChildren());
			}
		}
	}

	/**
	 * 同事所在城市推送 (0x800B0000): [{uid,province,city,district}]
	 */
	public void refreshCitys(String json) {
		// Each person whose id equals an entry's uid gets province, city and district joined with
		// no separator. A parse error or missing key logs the raw json, and updates already
		// applied are kept; the list is redrawn either way.
		person.clear();
		getPerson(temp);
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				JSONObject city = array.getJSONObject(i);
				for (TreeNode node : person) {
					if (node.getId().equals(city.getString("uid"))) {
						node.setAddresscity(city.getString("province") + city.getString("city")
								+ city.getString("district"));
					}
				}
			}
		} catch (JSONException e) {
			Logger.e(TAG, "地理位置推送解析异常:" + json);
		}
		notifyDataSetChanged();
	}

}
