/*
 * Builds an in-memory tree: addChild links a child to this node, sets the child's level from this
 * node's level, and appends it to the list. compareTo orders siblings, groups first and then
 * online persons. Nothing else decides the order. clone gives a shallow copy with its own children
 * list. Serializing one node writes the whole connected graph through the parentNode and children
 * links.
 */
package com.zendetro.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One node of the company directory or of a client tree: a group (type 0, id "g_<n>") or a person
 * (type 1, numeric id). Serializing a node also serializes its parent and children.
 */
public class TreeNode implements Serializable, Cloneable, Comparable<TreeNode> {
	/**
	 * Fixed at 1 so that serialized trees keep reading back while the field layout stays
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String parentId;
	private String name;
	/** 0 组, 1 人员 */
	private int type;
	/**
	 * Set only by addChild, with no setter, so a node given only a parentId still has a null
	 * parentNode.
	 */
	private TreeNode parentNode;
	/**
	 * Created eagerly so addChild and getChildren never meet null. clone replaces it with a copy.
	 */
	private List<TreeNode> children = new ArrayList<TreeNode>();
	/** 层级, 顶层为0 */
	private int level;
	private boolean expanded;
	private boolean checked;
	/** 是否显示复选框 */
	private boolean check = true;
	/**
	 * Starts at -1, and no setter is declared for it.
	 */
	private int icon = -1;
	/** 在线状态, 0 离线 */
	private int online;
	private int sex;
	private String age;
	private String birthday;
	private String mobile;
	private String mobile2;
	private String tel;
	private String officeTel;
	private String job;
	private String fax;
	private String email;
	private String sipnum;
	private String fixphone;
	private String avatar;
	private String address;
	private String clientAddres;
	private String company;
	private String location;
	private String network;
	private String cheat;
	private String sortLetters;
	private String addresscity;
	/** 排序号 */
	private String youxianji;

	/**
	 * Appends the child and makes this node its parent, one level deeper.
	 */
	public void addChild(TreeNode child) {
		// addChild does not set the child's parentId and does not remove the child from a former
		// parent's list. Re-adding a child leaves it listed twice, and the last parent to add it
		// wins.
		child.parentNode = this;
		// Computed from this node's level at call time, e.g. parent level 2 gives child level 3.
		// Children already attached below the child keep their old levels, so build the tree
		// top-down.
		child.level = level + 1;
		children.add(child);
	}

	/**
	 * Groups come before persons; among persons, online ones come before offline ones. Otherwise
	 * equal, so a stable sort keeps the stored order.
	 */
	@Override
	public int compareTo(TreeNode another) {
		// When types differ, the result depends only on whether this node's type is 0. A group
		// against a person gives -1, and a person against a group gives 1.
		if (type != another.type) {
			return type == 0 ? -1 : 1;
		}
		// Any positive online value counts as online, and 0 or below counts as offline, e.g. 3
		// against 0 returns -1.
		boolean on = online > 0;
		boolean otherOn = another.online > 0;
		if (on != otherOn) {
			return on ? -1 : 1;
		}
		// Names and ids play no part in the ordering.
		return 0;
	}

	/**
	 * Copy with its own children list (the children themselves are shared).
	 */
	@Override
	public Object clone() {
		try {
			// super.clone copies every field shallowly, including parentNode. The copy points to
			// the same parent, but that parent's list does not contain the copy.
			TreeNode node = (TreeNode) super.clone();
			// Calling addChild on the copy still rewrites the shared child's parentNode and level,
			// so the original's child then points to the copy.
			node.children = new ArrayList<TreeNode>(children);
			return node;
		} catch (CloneNotSupportedException e) {
			// Cannot occur because the class implements Cloneable. The AssertionError spares
			// callers a checked exception.
			throw new AssertionError(e);
		}
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public TreeNode getParentNode() {
		return parentNode;
	}

	/**
	 * Returns the live list. Adding through it bypasses addChild, so the child's parentNode stays
	 * null and its level stays 0.
	 */
	public List<TreeNode> getChildren() {
		return children;
	}

	/**
	 * level has no setter. Only addChild changes it, so a root keeps 0.
	 */
	public int getLevel() {
		return level;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	/**
	 * check controls whether a checkbox is shown and defaults to true. checked is the ticked state
	 * and defaults to false.
	 */
	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}

	public int getIcon() {
		return icon;
	}

	public int getOnline() {
		return online;
	}

	public void setOnline(int online) {
		this.online = online;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getMobile2() {
		return mobile2;
	}

	public void setMobile2(String mobile2) {
		this.mobile2 = mobile2;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public void setOfficeTel(String officeTel) {
		this.officeTel = officeTel;
	}

	public String getJob() {
		return job;
	}

	public void setJob(String job) {
		this.job = job;
	}

	public String getFax() {
		return fax;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getSipnum() {
		return sipnum;
	}

	public void setSipnum(String sipnum) {
		this.sipnum = sipnum;
	}

	public String getFixphone() {
		return fixphone;
	}

	public void setFixphone(String fixphone) {
		this.fixphone = fixphone;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getClientAddres() {
		return clientAddres;
	}

	public void setClientAddres(String clientAddres) {
		this.clientAddres = clientAddres;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getNetwork() {
		return network;
	}

	public void setNetwork(String network) {
		this.network = network;
	}

	public String getCheat() {
		return cheat;
	}

	public void setCheat(String cheat) {
		this.cheat = cheat;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	public String getAddresscity() {
		return addresscity;
	}

	public void setAddresscity(String addresscity) {
		this.addresscity = addresscity;
	}

	/**
	 * youxianji has a setter but no getter among these members.
	 */
	public void setYouxianji(String youxianji) {
		this.youxianji = youxianji;
	}
}
