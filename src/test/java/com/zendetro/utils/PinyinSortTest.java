/*
 * Builds TreeNodes the way the contact picker does, using the upper-cased first pinyin letter as
 * the sort letter. It then checks that PinyinComparator orders them by letter, with "#" last.
 */
package com.zendetro.utils;

import static org.junit.Assert.assertEquals;

import com.zendetro.domain.TreeNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PinyinSortTest {

	@Test
	public void chineseNamesSortByPinyinWithHashLast() {
		List<TreeNode> people = new ArrayList<TreeNode>();
		for (String name : new String[] { "张三", "007", "李四", "安娜", "李兵" }) {
			TreeNode node = new TreeNode();
			node.setName(name);
			// 与选人界面相同：拼音首字母，非字母归"#"
			String letter = CharacterParser.getInstance().getSelling(name).substring(0, 1).toUpperCase();
			// "007" begins with a digit, so its initial fails [A-Z] and it is filed under "#".
			node.setSortLetters(letter.matches("[A-Z]") ? letter : "#");
			people.add(node);
		}

		Collections.sort(people, new PinyinComparator());

		List<String> names = new ArrayList<String>();
		for (TreeNode node : people) {
			names.add(node.getSortLetters() + node.getName());
		}
		// Each entry is the sort letter followed by the name, and the "#" entry must come after Z.
		assertEquals("[A安娜, L李兵, L李四, Z张三, #007]", names.toString());
		assertEquals("zhangsan", CharacterParser.getInstance().getSelling("张三"));
	}
}
