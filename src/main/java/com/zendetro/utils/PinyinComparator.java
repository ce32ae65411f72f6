/*
 * Orders TreeNode entries for a letter-grouped list; both nodes must have non-null sortLetters.
 */
package com.zendetro.utils;

import com.zendetro.domain.TreeNode;

import java.util.Comparator;

/**
 * 按首字母（sortLetters）A-Z排序，"#"排最后；首字母相同的再按姓名拼音排序
 */
public class PinyinComparator implements Comparator<TreeNode> {

	private CharacterParser characterParser = CharacterParser.getInstance();

	@Override
	public int compare(TreeNode o1, TreeNode o2) {
		String s1 = o1.getSortLetters();
		String s2 = o2.getSortLetters();
		if (!s1.equals(s2)) {
			if (s1.equals("#")) {
				// For example, "#" against "B" returns 1, so "#" always follows a letter.
				return 1;
			}
			if (s2.equals("#")) {
				return -1;
			}
			// compareTo is lexicographic, so "A" against "C" gives −2.
			return s1.compareTo(s2);
		}
		return characterParser.getSelling(o1.getName()).compareTo(characterParser.getSelling(o2.getName()));
	}
}
