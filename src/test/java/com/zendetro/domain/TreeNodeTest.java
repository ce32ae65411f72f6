/*
 * Checks TreeNode as an organisation tree. addChild is expected to link parent and child and give
 * each node its depth, and the natural ordering of siblings is expected to put groups first, then
 * online people, then offline people.
 */
package com.zendetro.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TreeNodeTest {

	/**
	 * Builds a detached node. Throughout these tests type 0 marks a group and type 1 a person, and
	 * online is given the values 0, 1 and 5.
	 */
	private static TreeNode node(String id, int type, int online) {
		TreeNode n = new TreeNode();
		n.setId(id);
		n.setType(type);
		n.setOnline(online);
		return n;
	}

	/** 组织架构: 子节点的层级(缩进)和父节点 */
	@Test
	public void addChildSetsParentAndLevel() {
		TreeNode company = node("g_0", 0, 0);
		TreeNode dept = node("g_1", 0, 0);
		TreeNode person = node("1002", 1, 1);
		company.addChild(dept);
		dept.addChild(person);

		// The person sits two addChild calls below the company, so its level is 2.
		assertEquals(2, person.getLevel());
		assertSame(dept, person.getParentNode());
		assertSame(company, dept.getParentNode());
		assertSame(person, dept.getChildren().get(0));
	}

	/** 排序: 部门在前, 在线人员在离线人员之前, 其余保持原顺序 */
	@Test
	public void sortPutsGroupsThenOnlinePeopleFirst() {
		TreeNode root = node("g_0", 0, 0);
		root.addChild(node("1001", 1, 0));
		root.addChild(node("1002", 1, 5));
		root.addChild(node("g_2", 0, 0));
		root.addChild(node("1003", 1, 0));
		root.addChild(node("1004", 1, 1));

		List<TreeNode> list = root.getChildren();
		// Collections.sort is stable, so the two offline people, 1001 and 1003, keep their
		// insertion order. 1002 (online 5) and 1004 (online 1) both come before that offline pair.
		Collections.sort(list);

		String[] expected = { "g_2", "1002", "1004", "1001", "1003" };
		for (int i = 0; i < expected.length; i++) {
			assertEquals(expected[i], list.get(i).getId());
		}
	}
}
