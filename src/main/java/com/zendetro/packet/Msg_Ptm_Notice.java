package com.zendetro.packet;

import com.zendetro.domain.TreeNode;
import java.util.List;

public class Msg_Ptm_Notice extends PacketHeader {
	private String title;
	private String content;
	private String receiver;
	private List<TreeNode> group;
	private short groupCount;
	private short employeeCount;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getReceiver() {
		return receiver;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public List<TreeNode> getGroup() {
		return group;
	}

	public void setGroup(List<TreeNode> group) {
		this.group = group;
	}

	public short getGroupCount() {
		return groupCount;
	}

	public void setGroupCount(short groupCount) {
		this.groupCount = groupCount;
	}

	public short getEmployeeCount() {
		return employeeCount;
	}

	public void setEmployeeCount(short employeeCount) {
		this.employeeCount = employeeCount;
	}
}
