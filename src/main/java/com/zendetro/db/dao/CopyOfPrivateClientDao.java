/*
 * Stores and reads an organisation tree of departments and employees in SQLite, with every row
 * tagged by the current UserInfo.userId. Most methods first fill that id through
 * LoginDao.findUserId when it is empty. Read methods turn cursor rows into TreeNode objects:
 * department rows become type 0 and employee rows type 1. findRoot and addchild link those nodes
 * into a tree by matching each child's parent id to a node's id. Insert methods write nodes back
 * to the matching table inside a transaction, and the list insert also records a downloaded marker
 * that getFlag reads back.
 */
package com.zendetro.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zendetro.db.PrivateClientDBOpenHelper;
import com.zendetro.domain.TreeNode;
import com.zendetro.utils.CharacterParser;
import com.zendetro.utils.UserInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CopyOfPrivateClientDao {
	@SuppressWarnings("unused")
	private static final String TAG = "PrivateClientDao";
	/**
	 * Opens the shared database for every query and write, and closeDatabase closes it.
	 */
	private PrivateClientDBOpenHelper helper;
	/**
	 * Kept so each method can build a LoginDao, which restores the user id when it is empty.
	 */
	private Context context;

	public CopyOfPrivateClientDao(Context context) {
		this.context = context;
		helper = new PrivateClientDBOpenHelper(context);
	}
	//根据电话号查找id
	public String findIdByPhone(String phone) {
		// findUserId copies the saved login row into UserInfo; if the login table is empty, userId
		// stays empty and the lookup below is skipped, so "" is returned.
		LoginDao loginDao=new LoginDao(context);
		if (TextUtils.isEmpty(UserInfo.userId)) {
			loginDao.findUserId();
		}
		String uid = "";
		if (!TextUtils.isEmpty(UserInfo.userId)) {

			SQLiteDatabase db = helper.getReadableDatabase();
			if (db.isOpen()) {
				Cursor rawQuery = db.rawQuery(
						"select uid from employee where userid = ? and mobile = ?",
						new String[] { UserInfo.userId, phone });
				// Only the first matching row is read, so if several employees share a mobile, the
				// first one in query order wins.
				if (rawQuery.moveToFirst()) {
					uid = rawQuery.getString(0);
				}
				rawQuery.close();
			}
		}
		return uid;

	}
	//根据手机号查名字
		public String findNameByPhone(String phone) {
			LoginDao loginDao=new LoginDao(context);
			if (TextUtils.isEmpty(UserInfo.userId)) {
				loginDao.findUserId();
			}
			String name = "";
			if (!TextUtils.isEmpty(UserInfo.userId)) {

				SQLiteDatabase db = helper.getReadableDatabase();
				if (db.isOpen()) {
					Cursor rawQuery = db.rawQuery(
							"select name from employee where userid = ? and mobile = ?",
							new String[] { UserInfo.userId, phone });
					// Returns "" both when no employee matches and when no user id could be
					// loaded.
					if (rawQuery.moveToFirst()) {
						name = rawQuery.getString(0);
					}
					rawQuery.close();
				}
			}
			return name;


	}
	// 查询此手机号是否在表中
	public boolean findPhone(String phone) {
		LoginDao loginDao=new LoginDao(context);
		if (TextUtils.isEmpty(UserInfo.userId)) {
			loginDao.findUserId();
		}
		boolean bool = false;
		if (!TextUtils.isEmpty(UserInfo.userId)) {

			SQLiteDatabase db = helper.getReadableDatabase();
			if (db.isOpen()) {
				Cursor rawQuery = db
						.rawQuery(
								"select * from employee where userid = ? and mobile = ?",
								new String[] { UserInfo.userId, phone });
				// Any matching row makes the result true; the columns themselves are never read.
				if (rawQuery.moveToFirst()) {
					bool = true;
				}
				rawQuery.close();
			}
		}
		return bool;
	}

	// 查询所有的人
	public List<TreeNode> findAllPerson() {
		List<TreeNode> list;
		LoginDao loginDao=new LoginDao(context);
		if (TextUtils.isEmpty(UserInfo.userId)) {
			loginDao.findUserId();
		}
		list = new ArrayList<TreeNode>();
		SQLiteDatabase db = helper.getReadableDatabase();
		if (db.isOpen()) {
			Cursor rawQuery = db.rawQuery(
					"select * from employee where userid = ?",
					new String[] { UserInfo.userId });
			while (rawQuery.moveToNext()) {
				TreeNode mTreeNode = new TreeNode();
				// Type 1 marks an employee node; addChild never searches employee nodes for
				// children.
				mTreeNode.setType(1);
				String name = rawQuery.getString(rawQuery
						.getColumnIndex("name"));
				mTreeNode.setName(name);
				mTreeNode.setParentId(rawQuery.getString(rawQuery
						.getColumnIndex("pid")));
				mTreeNode.setId(rawQuery.getString(rawQuery
						.getColumnIndex("uid")));
				mTreeNode.setTel(rawQuery.getString(rawQuery
						.getColumnIndex("tel")));
				mTreeNode.setMobile(rawQuery.getString(rawQuery
						.getColumnIndex("mobile")));
				list.add(mTreeNode);
			}
			rawQuery.close();
		}
		return list;
	}

	public List<TreeNode> findRootByEmployee() {
		LoginDao loginDao=new LoginDao(context);
		if (TextUtils.isEmpty(UserInfo.userId)) {
			loginDao.findUserId();
		}
		List<TreeNode> list = new ArrayList<TreeNode>();
		SQLiteDatabase db = helper.getReadableDatabase();
		if (db.isOpen()) {
			// A pid of "0" marks employees that sit at the top level rather than under a
			// department.
			Cursor rawQuery = db.rawQuery(
					"select * from employee where userid = ? and pid = ?",
					new String[] { UserInfo.userId, "0" });
			while (rawQuery.moveToNext()) {
				TreeNode mTreeNode = new TreeNode();
				mTreeNode.setType(1);
				String name = rawQuery.getString(rawQuery
						.getColumnIndex("name"));
				mTreeNode.setName(name);
				mTreeNode.setParentId(rawQuery.getString(rawQuery
						.getColumnIndex("pid")));
				mTreeNode.setId(rawQuery.getString(rawQuery
						.getColumnIndex("uid")));
				mTreeNode.setTel(rawQuery.getString(rawQuery
						.getColumnIndex("tel")));
				mTreeNode.setMobile(rawQuery.getString(rawQuery
						.getColumnIndex("mobile")));
				list.add(mTreeNode);
			}
			rawQuery.close();
		}
		return list;
	}

	public List<TreeNode> findRootByDepartment() {
		LoginDao loginDao=new LoginDao(context);
		if (TextUtils.isEmpty(UserInfo.userId)) {
			loginDao.findUserId();
		}
		List<TreeNode> list = new ArrayList<TreeNode>();
		SQLiteDatabase db = helper.getReadableDatabase();
		if (db.isOpen()) {
			// Top-level departments carry the pid "g_0", unlike top-level employees, which use
			// "0".
			Cursor rawQuery = db.rawQuery(
					"select * from department where userid = ? and pid = ?",
					new String[] { UserInfo.userId, "g_0" });
			while (rawQuery.moveToNext()) {
				TreeNode mTreeNode = new TreeNode();
				mTreeNode.setType(0);
				String name = rawQuery.getString(rawQuery
						.getColumnIndex("name"));
				mTreeNode.setName(name);
				mTreeNode.setParentId(rawQuery.getString(rawQuery
						.getColumnIndex("pid")));
				// Department ids come from the uid column, the same column employees use, so a
				// child's pid can point at either kind of node.
				mTreeNode.setId(rawQuery.getString(rawQuery
						.getColumnIndex("uid")));
				list.add(mTreeNode);
			}
			rawQuery.close();
		}
		return list;
	}

	public List<TreeNode> findRoot() {
		// Top-level departments become the roots, and every deeper department and employee is
		// pooled as a candidate child. Top-level employees are appended after the department
		// subtrees are built, so they are never searched for children.
		List<TreeNode> allRoot = findRootByDepartment();
		// The cast holds because these finder methods build and return an ArrayList.
		ArrayList<TreeNode> allDepartment = (ArrayList<TreeNode>) findAllChildByDepartment();
		ArrayList<TreeNode> allChildByEmployee = (ArrayList<TreeNode>) findAllChildByEmployee();
		// Departments and employees are merged into one pool so a department can receive both
		// sub-departments and staff. For example, with D1 (pid g_0, uid d1), D2 (pid d1, uid d2)
		// and employee E (pid d2), D2 lands under D1 and E under D2.
		allDepartment.addAll(allChildByEmployee);
		addChild(allDepartment, allRoot);
		// 添加左边的根节点，（第一个是根节点）
		allRoot.addAll(findRootByEmployee());
		return allRoot;
	}

	/**
	 * Appends the top-level employees to the caller's list, then attaches only non-root employees
	 * whose pid matches a node in that list. Department rows are not loaded here.
	 */
	public void addchild(List<TreeNode> roots) {
		// 添加左边的根节点，（第一个是根节点）
		roots.addAll(findRootByEmployee());

		ArrayList<TreeNode> allChild = (ArrayList<TreeNode>) findAllChildByEmployee();
		// 添加
		addChild(allChild, roots);
	}

	// 添加孩子
	private void addChild(List<TreeNode> allChild, List<TreeNode> allRoot) {
		// The pool shrinks as children are attached, so recursion ends once it is empty or no
		// department at this level has children.
		if (allChild.size() == 0) {
			return;
		} else {
			// First pass: every node at this level takes the pool entries whose parent id equals
			// its id.
			for (Iterator<TreeNode> iteratorTemp = allRoot.iterator();iteratorTemp.hasNext();) {
				TreeNode obj = iteratorTemp.next();
				for (Iterator<TreeNode> iterator = allChild.iterator(); iterator.hasNext();) {
					TreeNode obj2 = iterator.next();
					if (obj.getId().equals(obj2.getParentId())) {
						obj.addChild(obj2);
						// Removing the match through the iterator attaches each child at most once
						// and changes the caller's list, leaving only unmatched entries in it.
						iterator.remove();
					}
				}
			}
			// Second pass: the remaining pool is handed down only into department nodes that
			// received children, so deeper levels resolve against what is left.
			for (TreeNode obj : allRoot) {
				if (obj.getType() == 0) {
					if (obj.getChildren().size() > 0) {
						addChild(allChild, obj.getChildren());
					}
				}
			}
		}
	}

	public List<TreeNode> findAllChildByDepartment() {
		List<TreeNode> list;
		LoginDao loginDao=new LoginDao(context);
		if (TextUtils.isEmpty(UserInfo.userId)) {
			loginDao.findUserId();
		}
		list = new ArrayList<TreeNode>();
		SQLiteDatabase db = helper.getReadableDatabase();
		if (db.isOpen()) {
			// Excludes top-level departments; the rows come back sorted by pid.
			Cursor rawQuery = db
					.rawQuery(
							"select * from department where userid = ? and pid <> 'g_0' order by pid",
							new String[] { UserInfo.userId });
			while (rawQuery.moveToNext()) {
				TreeNode mTreeNode = new TreeNode();
				mTreeNode.setType(0);
				String name = rawQuery.getString(rawQuery
						.getColumnIndex("name"));
				mTreeNode.setName(name);
				mTreeNode.setParentId(rawQuery.getString(rawQuery
						.getColumnIndex("pid")));
				mTreeNode.setId(rawQuery.getString(rawQuery
						.getColumnIndex("uid")));
				list.add(mTreeNode);
			}
			rawQuery.close();
		}
		return list;
	}

	public List<TreeNode> findAllByEmployee() {
		List<TreeNode> list;
		LoginDao loginDao=new LoginDao(context);
		if (TextUtils.isEmpty(UserInfo.userId)) {
			loginDao.findUserId();
		}
		list = new ArrayList<TreeNode>();
		SQLiteDatabase db = helper.getReadableDatabase();
		if (db.isOpen()) {
			// Unlike findAllChildByEmployee, this keeps top-level employees and sets no sort
			// letters.
			Cursor rawQuery = db.rawQuery(
					"select * from employee where userid = ? order by pid",
					new String[] { UserInfo.userId });
			while (rawQuery.moveToNext()) {
				TreeNode mTreeNode = new TreeNode();
				mTreeNode.setType(1);
				String name = rawQuery.getString(rawQuery
						.getColumnIndex("name"));
				mTreeNode.setName(name);
				mTreeNode.setParentId(rawQuery.getString(rawQuery
						.getColumnIndex("pid")));
				mTreeNode.setId(rawQuery.getString(rawQuery
						.getColumnIndex("uid")));
				mTreeNode.setTel(rawQuery.getString(rawQuery
						.getColumnIndex("tel")));
				mTreeNode.setMobile(rawQuery.getString(rawQuery
						.getColumnIndex("mobile")));
				list.add(mTreeNode);
			}
			rawQuery.close();
		}
		return list;
	}

	public List<TreeNode> findAllChildByEmployee() {
		CharacterParser characterParser = CharacterParser.getInstance();
		List<TreeNode> list;
		LoginDao loginDao=new LoginDao(context);
		if (TextUtils.isEmpty(UserInfo.userId)) {
			loginDao.findUserId();
		}
		list = new ArrayList<TreeNode>();
		SQLiteDatabase db = helper.getReadableDatabase();
		if (db.isOpen()) {
			Cursor rawQuery = db.rawQuery(
					"select * from employee where userid = ? and pid <> '0' order by pid",
					new String[] { UserInfo.userId });
			while (rawQuery.moveToNext()) {
				TreeNode mTreeNode = new TreeNode();
				mTreeNode.setType(1);
				String name = rawQuery.getString(rawQuery
						.getColumnIndex("name"));
				// 汉字转换成拼音
				String pinyin = characterParser.getSelling(name);
				// The uppercased first pinyin character becomes the index letter; a pinyin
				// starting with "z" gives "Z".
				String sortString = pinyin.substring(0, 1).toUpperCase();
				// 正则表达式，判断首字母是否是英文字母
				if (sortString.matches("[A-Z]")) {
					mTreeNode.setSortLetters(sortString);
				} else {
					mTreeNode.setSortLetters("#");
				}
				mTreeNode.setName(name);
				mTreeNode.setParentId(rawQuery.getString(rawQuery
						.getColumnIndex("pid")));
				mTreeNode.setId(rawQuery.getString(rawQuery
						.getColumnIndex("uid")));
				mTreeNode.setTel(rawQuery.getString(rawQuery
						.getColumnIndex("tel")));
				mTreeNode.setMobile(rawQuery.getString(rawQuery
						.getColumnIndex("mobile")));
				list.add(mTreeNode);
			}
			rawQuery.close();
		}
		return list;
	}

	public void insert(TreeNode obj) {
		LoginDao loginDao=new LoginDao(context);
		if (TextUtils.isEmpty(UserInfo.userId)) {
			loginDao.findUserId();
		}
		SQLiteDatabase db = helper.getWritableDatabase();
		// The type switch decides the table: 0 writes a department (no tel or mobile), and 1
		// writes an employee.
		db.beginTransaction();
		try {
			if (db.isOpen()) {

					switch (obj.getType()) {
					case 0:
						db.execSQL(
								"insert into department(userid,pid,uid,name) values(?,?,?,?)",
								new Object[] { UserInfo.userId,
										obj.getParentId(), obj.getId(),
										obj.getName() });
						break;
					case 1:
						db.execSQL(
								"insert into employee(userid,pid,uid,name,tel,mobile) values(?,?,?,?,?,?)",
								new Object[] { UserInfo.userId,
										obj.getParentId(), obj.getId(),
										obj.getName(), obj.getTel(),
										obj.getMobile() });
						break;
					default:
						// Unknown types write nothing, but the transaction is still marked
						// successful.
						break;
					}
			}
			// If execSQL throws, this line is skipped and the exception is only printed, so
			// endTransaction rolls the insert back.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			// 发生错误
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	public void insert(String pid, String id, String name, int type,
			String tel, String mobile) {
		// Unlike the other insert methods, this one never loads the user id, so it writes whatever
		// UserInfo.userId holds.
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try {
			if (db.isOpen()) {
				switch (type) {
				case 0:
					db.execSQL(
							"insert into department(userid,pid,uid,name) values(?,?,?,?)",
							new Object[] { UserInfo.userId, pid, id, name });
					break;
				case 1:
					db.execSQL(
							"insert into employee(userid,pid,uid,name,tel,mobile) values(?,?,?,?,?,?)",
							new Object[] { UserInfo.userId, pid, id, name,
									tel, mobile });
					break;
				default:
					break;
				}
				// Success is marked only inside the isOpen branch, so nothing commits when the
				// database is not open.
				db.setTransactionSuccessful();
			}

		} catch (Exception e) {
			// 发生错误
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Synchronized on this instance, so two bulk inserts through the same DAO cannot interleave
	 * their transactions.
	 */
	public synchronized void insert(List<TreeNode> list) {
		LoginDao loginDao=new LoginDao(context);
		if (TextUtils.isEmpty(UserInfo.userId)) {
			loginDao.findUserId();
		}
		SQLiteDatabase db = helper.getWritableDatabase();
		// One transaction covers every node and the issuccess marker, so a failing row rolls back
		// the whole batch, including the marker.
		db.beginTransaction();
		try {
			if (db.isOpen()) {
				for (Iterator<?> iterator = list.iterator(); iterator.hasNext();) {
					TreeNode arr = (TreeNode) iterator.next();
					switch (arr.getType()) {
					case 0:
						db.execSQL(
								"insert into department(userid,pid,uid,name) values(?,?,?,?)",
								new Object[] { UserInfo.userId,
										arr.getParentId(), arr.getId(),
										arr.getName() });
						break;
					case 1:
						db.execSQL(
								"insert into employee(userid,pid,uid,name,tel,mobile) values(?,?,?,?,?,?)",
								new Object[] { UserInfo.userId,
										arr.getParentId(), arr.getId(),
										arr.getName(), arr.getTel(),
										arr.getMobile() });
						break;
					default:
						break;
					}
				}
				// Records the finished download for getFlag; each call adds another row rather
				// than replacing one.
				db.execSQL(
						"insert into issuccess(downloaded,userid)  values(?,?)",
						new String[] { "true", UserInfo.userId });
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}

	}

	/**
	 * Clears both tree tables for the current user without loading the id first, and leaves the
	 * issuccess marker in place.
	 */
	public synchronized void deleteAll() {
		SQLiteDatabase db = helper.getWritableDatabase();
		if (db.isOpen()) {
			db.execSQL("delete from department where userid = ?", new String[] {UserInfo.userId});
			db.execSQL("delete from employee where userid = ?", new String[] {UserInfo.userId});
		}
	}

	/**
	 * Deletes a single row only, without a transaction; a department's children keep their rows.
	 */
	public synchronized void delete(String id, int type) {
		LoginDao loginDao=new LoginDao(context);
		if (TextUtils.isEmpty(UserInfo.userId)) {
			loginDao.findUserId();
		}
		SQLiteDatabase db = helper.getWritableDatabase();
		switch (type) {
		case 0:
			db.execSQL("delete from department where userid = ? and uid = ?",
					new String[] { UserInfo.userId, id });
			break;
		case 1:
			db.execSQL("delete from employee where userid = ? and uid = ?",
					new String[] { UserInfo.userId, id });
			break;
		default:
			break;
		}
	}

	public String getFlag() {
		LoginDao loginDao=new LoginDao(context);
		if (TextUtils.isEmpty(UserInfo.userId)) {
			loginDao.findUserId();
		}
		String flag = "";
		SQLiteDatabase db = helper.getReadableDatabase();
		if (db.isOpen()) {
			Cursor rawQuery = db.rawQuery(
					"select downloaded from issuccess where userid = ?",
					new String[] { UserInfo.userId });
			// Takes the first marker row, which is "true" after a bulk insert, and "" when none
			// exists.
			if (rawQuery.moveToFirst()) {
				flag = rawQuery.getString(0);
			}
			rawQuery.close();
		}
		return flag;
	}

	public void closeDatabase() {
		// Closing the helper's database ends any handle the other methods obtained from it; their
		// next get call opens a new one.
		SQLiteDatabase db = helper.getWritableDatabase();
		db.close();
	}
}
