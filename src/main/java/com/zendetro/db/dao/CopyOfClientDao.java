/*
 * Stores and reads a tree of departments and employees in a local SQLite database, with every row
 * scoped by UserInfo.userId. Most read methods first ask LoginDao.findUserId to fill that id when
 * it is empty. They then query the department or employee table and turn each row into a TreeNode,
 * with type 0 for a department and 1 for an employee. findRoot builds a tree: departments whose
 * pid is "g_0" get lower departments and department employees attached by the recursive addChild,
 * and employees whose pid is "0" are appended at root level. The list insert writes all nodes and
 * a downloaded marker in one transaction, and getFlag reads that marker back.
 */
package com.zendetro.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zendetro.db.ClientDBOpenHelper;
import com.zendetro.domain.TreeNode;
import com.zendetro.utils.CharacterParser;
import com.zendetro.utils.Logger;
import com.zendetro.utils.UserInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Every query and write binds UserInfo.userId, so one database can hold data for several users
 * side by side.
 */
public class CopyOfClientDao {

	private Context context;
	private ClientDBOpenHelper helper;
	/**
	 * Used only to fill UserInfo.userId when it is empty before a query.
	 */
	private LoginDao dao;
	/**
	 * Tag for the per-employee log line written during the bulk insert.
	 */
	private static final String TAG = "ClientDao";

	public CopyOfClientDao(Context context) {
		this.context = context;
		helper = new ClientDBOpenHelper(context);
		dao = new LoginDao(context);
	}

	/**
	 * 删除所有数据
	 */
	public synchronized void deleteAll() {

		SQLiteDatabase db = helper.getWritableDatabase();
		// Unlike the lookups, this does not resolve the user id first, so UserInfo.userId must
		// already be set for the right rows to be removed.
		if (db.isOpen()) {
			db.execSQL("delete from department where userid = ?", new String[] { UserInfo.userId });
			db.execSQL("delete from employee where userid = ?", new String[] { UserInfo.userId });
		}

	}

	/**
	 * 根据号码，查询员工坐席id
	 * 
	 * @param phone
	 * @return
	 */
	public String findIdByPhone(String phone) {
		// Lazily loads the user id; if it is still empty after the lookup, the query is skipped
		// and "" is returned.
		if (TextUtils.isEmpty(UserInfo.userId)) {
			dao.findUserId();
		}
		String uid = "";
		if (!TextUtils.isEmpty(UserInfo.userId)) {
			SQLiteDatabase db = helper.getReadableDatabase();
			if (db.isOpen()) {
				Cursor cursor = db.rawQuery("select uid from employee where userid = ? and mobile = ?",
						new String[] { UserInfo.userId, phone });
				// Only the first matching row is read, so if several employees share a mobile
				// number, whichever SQLite returns first wins; no match leaves "".
				if (cursor.moveToFirst()) {
					uid = cursor.getString(0);
				}
				cursor.close();
			}
		}

		return uid;
	}

	/**
	 * 根据号码，查询员工姓名
	 * 
	 * @param phone
	 * @return
	 */
	public String findNameByPhone(String phone) {
		if (TextUtils.isEmpty(UserInfo.userId)) {
			dao.findUserId();
		}
		String name = "";
		if (!TextUtils.isEmpty(UserInfo.userId)) {
			SQLiteDatabase db = helper.getReadableDatabase();
			if (db.isOpen()) {
				Cursor cursor = db.rawQuery("select name from employee where userid = ? and mobile = ?",
						new String[] { UserInfo.userId, phone });
				if (cursor.moveToFirst()) {
					name = cursor.getString(0);
				}
				cursor.close();
			}
		}
		return name;
	}

	/**
	 * 插入数据
	 * 
	 * @param pid
	 * @param uid
	 * @param name
	 * @param type
	 * @param tel
	 * @param mobile
	 */
	public synchronized void insert(String pid, String uid, String name, int type, String tel, String mobile) {

		SQLiteDatabase db = helper.getWritableDatabase();
		// The transaction is begun before the isOpen check, and endTransaction in the finally
		// block always ends it; changes are kept only if setTransactionSuccessful was reached.
		db.beginTransaction();

		try {
			if (db.isOpen()) {

				// Type 0 writes a department row and 1 an employee row; any other value inserts
				// nothing but still commits an empty transaction.
				switch (type) {
				case 0:// 部门
					db.execSQL("insert into department(userid,pid,uid,name) values(?,?,?,?)", new Object[] { UserInfo.userId, pid, uid, name });
					break;
				case 1:// 员工
					db.execSQL("insert into employee(userid,pid,uid,name,tel,mobile) values(?,?,?,?,?,?)",
							new Object[] { UserInfo.userId, pid, uid, name, tel, mobile });
					break;

				default:
					break;
				}
				db.setTransactionSuccessful();
			}

		} catch (Exception e) {
			// The exception is printed and swallowed, so the caller gets no signal, and the row is
			// rolled back because success was never marked.
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}

	}

	/**
	 * 删除数据
	 * 
	 * @param uid
	 * @param type
	 */
	public synchronized void delete(String uid, int type) {

		// Runs without a transaction or isOpen check; a uid with no matching row simply deletes
		// nothing.
		LoginDao loginDao = new LoginDao(context);
		if (TextUtils.isEmpty(UserInfo.userId)) {
			loginDao.findUserId();
		}

		SQLiteDatabase db = helper.getWritableDatabase();
		switch (type) {
		case 0:// 部门

			db.execSQL("delete from department where userid = ? and uid = ?", new String[] { UserInfo.userId, uid });
			break;
		case 1:// 员工
			db.execSQL("delete from employee where userid = ? and uid = ?", new String[] { UserInfo.userId, uid });
			break;

		default:
			break;
		}

	}

	/**
	 * 查询员工表中是否存在该分机号码
	 * 
	 * @param phone
	 * @return
	 */
	public boolean findPhone(String phone) {
		if (TextUtils.isEmpty(UserInfo.userId)) {
			dao.findUserId();
		}

		boolean isExits = false;

		if (!TextUtils.isEmpty(UserInfo.userId)) {
			SQLiteDatabase db = helper.getReadableDatabase();
			if (db.isOpen()) {
				// The selected columns are never read; only whether a first row exists decides the
				// result.
				Cursor cursor = db.rawQuery("select * from employee where userid = ? and mobile = ?",
						new String[] { UserInfo.userId, phone });
				if (cursor.moveToFirst()) {
					isExits = true;
				}
				cursor.close();
			}
		}
		return isExits;
	}

	/**
	 * 查询所有员工
	 */
	public List<TreeNode> findAllPerson() {
		if (TextUtils.isEmpty(UserInfo.userId)) {
			dao.findUserId();
		}
		List<TreeNode> list = new ArrayList<TreeNode>();
		SQLiteDatabase db = helper.getReadableDatabase();
		if (db.isOpen()) {

			// Returns every employee of the user regardless of pid, each with tel and mobile; sort
			// letters are not set.
			Cursor cursor = db.rawQuery("select * from employee where userid = ?", new String[] { UserInfo.userId });
			while (cursor.moveToNext()) {
				TreeNode node = new TreeNode();
				node.setType(1);
				node.setName(cursor.getString(cursor.getColumnIndex("name")));
				node.setParentId(cursor.getString(cursor.getColumnIndex("pid")));
				node.setId(cursor.getString(cursor.getColumnIndex("uid")));
				node.setTel(cursor.getString(cursor.getColumnIndex("tel")));
				node.setMobile(cursor.getString(cursor.getColumnIndex("mobile")));

				list.add(node);
			}
			cursor.close();
			return list;
		}
		return list;

	}

	/**
	 * 查询根部员工，即没有部门的员工
	 * 
	 * @return
	 */
	public List<TreeNode> findRootByEmployee() {
		if (TextUtils.isEmpty(UserInfo.userId)) {
			dao.findUserId();
		}
		List<TreeNode> list = new ArrayList<TreeNode>();
		SQLiteDatabase db = helper.getReadableDatabase();
		if (db.isOpen()) {

			// A pid of "0" marks employees that belong to no department; these become top-level
			// leaves in findRoot.
			Cursor cursor = db.rawQuery("select * from employee where userid = ? and pid = ?", new String[] { UserInfo.userId, "0" });
			while (cursor.moveToNext()) {
				TreeNode node = new TreeNode();
				node.setType(1);
				node.setName(cursor.getString(cursor.getColumnIndex("name")));
				node.setParentId(cursor.getString(cursor.getColumnIndex("pid")));
				node.setId(cursor.getString(cursor.getColumnIndex("uid")));
				node.setTel(cursor.getString(cursor.getColumnIndex("tel")));
				node.setMobile(cursor.getString(cursor.getColumnIndex("mobile")));

				list.add(node);
			}
			cursor.close();
			return list;
		}
		return list;

	}

	/**
	 * 查询最根部的部门，即pid为= g_0
	 * 
	 * @return
	 */
	public List<TreeNode> findRootByDepartment() {
		if (TextUtils.isEmpty(UserInfo.userId)) {
			dao.findUserId();
		}
		List<TreeNode> list = new ArrayList<TreeNode>();
		SQLiteDatabase db = helper.getReadableDatabase();
		if (db.isOpen()) {

			// Top-level departments carry pid "g_0"; department nodes never get tel or mobile.
			Cursor cursor = db.rawQuery("select * from department where userid = ? and pid = ?", new String[] { UserInfo.userId, "g_0" });
			while (cursor.moveToNext()) {
				TreeNode node = new TreeNode();
				node.setType(0);
				node.setName(cursor.getString(cursor.getColumnIndex("name")));
				node.setParentId(cursor.getString(cursor.getColumnIndex("pid")));
				node.setId(cursor.getString(cursor.getColumnIndex("uid")));

				list.add(node);
			}
			cursor.close();
			return list;
		}
		return list;

	}

	/**
	 * 查询所有根部节点，返回的树时，该方法适合使用
	 * 
	 * @return
	 */
	public List<TreeNode> findRoot() {
		if (TextUtils.isEmpty(UserInfo.userId)) {
			dao.findUserId();
		}
		// Example: D1 (uid "d1", pid "g_0"), D2 (pid "d1") and employee E (pid "d2"). The first
		// pass gives D1 the child D2 and leaves [E]; recursing into D1's children then puts E
		// under D2.
		List<TreeNode> nodes = findRootByDepartment();
		List<TreeNode> allChild = findAllChildByDepartment();
		allChild.addAll(findAllChildByEmployee());
		addChild(allChild, nodes);
		// Root employees are appended only after attachment, so at the top level only departments
		// are searched for children, and departments come first in the returned list.
		nodes.addAll(findRootByEmployee());

		return nodes;

	}

	/**
	 * 筛选过的列表，找到部门的根部，再把符合条件的employee添加进去
	 */
	public void addchild(List<TreeNode> nodes) {
		// Root employees are added before matching, so their ids are compared with children's pids
		// as well; only department nodes are recursed into.
		nodes.addAll(findRootByEmployee());
		List<TreeNode> temp = findAllChildByEmployee();
		// The cast holds because findAllChildByEmployee always builds its result as an ArrayList.
		ArrayList<TreeNode> allChild = (ArrayList<TreeNode>) temp;
		addChild(allChild, nodes);

	}

	/**
	 * 递归，把子节点挂到对应的父节点下
	 * 
	 * @param allChild
	 * @param nodes
	 */
	private void addChild(List<TreeNode> allChild, List<TreeNode> nodes) {
		// allChild is consumed: each matched entry is removed, so a child is attached at most
		// once. Entries whose parent never appears stay in allChild and are left out of the tree.
		// Recursion stops once allChild is empty.
		if (TextUtils.isEmpty(UserInfo.userId)) {
			dao.findUserId();
		}
		if (allChild.size() == 0) {
			return;
		} else {
			Iterator<TreeNode> it = nodes.iterator();
			while (it.hasNext()) {
				TreeNode node = it.next();

				Iterator<TreeNode> it2 = allChild.iterator();
				while (it2.hasNext()) {
					TreeNode n = it2.next();
					if (node.getId().equals(n.getParentId())) {
						node.addChild(n);
						it2.remove();
					}
				}

			}
			// This second pass runs only after every node at this level has taken its direct
			// children, so deeper levels see only the leftovers.
			Iterator<TreeNode> it3 = nodes.iterator();
			while (it3.hasNext()) {
				TreeNode node = it3.next();
				if (node.getType() == 0 && node.getChildren().size() > 0) {
					addChild(allChild, node.getChildren());
				}
			}

		}
	}

	/**
	 * 获得所有子部门
	 * 
	 * @return
	 */
	public List<TreeNode> findAllChildByDepartment() {
		if (TextUtils.isEmpty(UserInfo.userId)) {
			dao.findUserId();
		}
		List<TreeNode> list = new ArrayList<TreeNode>();
		SQLiteDatabase db = helper.getReadableDatabase();
		if (db.isOpen()) {
			// Ordering by pid groups siblings together, which fixes the order in which children
			// are attached under each parent.
			Cursor cursor = db.rawQuery("select * from department where userid = ? and pid <> 'g_0' order by pid", new String[] { UserInfo.userId });
			while (cursor.moveToNext()) {
				TreeNode node = new TreeNode();
				node.setType(0);
				node.setName(cursor.getString(cursor.getColumnIndex("name")));
				node.setParentId(cursor.getString(cursor.getColumnIndex("pid")));
				node.setId(cursor.getString(cursor.getColumnIndex("uid")));

				list.add(node);
			}

			cursor.close();
			return list;
		}

		return list;

	}

	/**
	 * 查询所有员工，按pid排序
	 * 
	 * @return
	 */
	public List<TreeNode> findAllByEmployee() {
		if (TextUtils.isEmpty(UserInfo.userId)) {
			dao.findUserId();
		}
		List<TreeNode> list = new ArrayList<TreeNode>();
		SQLiteDatabase db = helper.getReadableDatabase();
		if (db.isOpen()) {
			// Unlike findAllChildByEmployee, this includes root employees (pid "0") and sets no
			// sort letters.
			Cursor cursor = db.rawQuery("select * from employee where userid = ? order by pid", new String[] { UserInfo.userId });

			while (cursor.moveToNext()) {
				TreeNode node = new TreeNode();
				node.setType(1);
				node.setName(cursor.getString(cursor.getColumnIndex("name")));
				node.setParentId(cursor.getString(cursor.getColumnIndex("pid")));
				node.setId(cursor.getString(cursor.getColumnIndex("uid")));
				node.setTel(cursor.getString(cursor.getColumnIndex("tel")));
				node.setMobile(cursor.getString(cursor.getColumnIndex("mobile")));

				list.add(node);
			}
			cursor.close();
			return list;
		} else {
			return list;
		}
	}

	/**
	 * 获得所有属于部门的员工
	 * 
	 * @return
	 */
	public List<TreeNode> findAllChildByEmployee() {
		CharacterParser characterParser = CharacterParser.getInstance();
		if (TextUtils.isEmpty(UserInfo.userId)) {
			dao.findUserId();
		}
		List<TreeNode> list = new ArrayList<TreeNode>();
		SQLiteDatabase db = helper.getReadableDatabase();
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery("select * from employee where userid = ? and pid <> '0' order by pid", new String[] { UserInfo.userId });

			while (cursor.moveToNext()) {
				TreeNode node = new TreeNode();
				node.setType(1);
				String name = cursor.getString(cursor.getColumnIndex("name"));
				// getSelling must return a non-empty string here, since substring(0, 1) needs at
				// least one character.
				String pinyin = characterParser.getSelling(name);
				String sortString = pinyin.substring(0, 1).toUpperCase();

				// 正则表达式，判断首字母是否是英文字母
				if (sortString.matches("[A-Z]")) {
					// Example: a result starting with "z" gives "Z"; one starting with a digit or
					// other symbol fails the [A-Z] test and falls back to "#".
					node.setSortLetters(sortString);
				} else {
					node.setSortLetters("#");
				}

				node.setName(name);
				node.setParentId(cursor.getString(cursor.getColumnIndex("pid")));
				node.setId(cursor.getString(cursor.getColumnIndex("uid")));
				node.setTel(cursor.getString(cursor.getColumnIndex("tel")));
				node.setMobile(cursor.getString(cursor.getColumnIndex("mobile")));

				list.add(node);
			}
			cursor.close();
			return list;
		} else {
			return list;
		}
	}

	/**
	 * 插入所有数据
	 * 
	 * @param nodes
	 */
	public synchronized void insert(List<TreeNode> nodes) {
		// All nodes and the download marker are written in one transaction, so an exception rolls
		// back everything, including the marker that getFlag checks.
		if (TextUtils.isEmpty(UserInfo.userId)) {
			dao.findUserId();
		}
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();

		try {
			if (db.isOpen()) {
				Iterator<TreeNode> it = nodes.iterator();
				while (it.hasNext()) {
					TreeNode node = it.next();
					switch (node.getType()) {
					case 0:// 部门
						db.execSQL("insert into department(userid,pid,uid,name) values(?,?,?,?)",
								new Object[] { UserInfo.userId, node.getParentId(), node.getId(), node.getName() });
						break;
					case 1:// 员工
						// Logs each employee name at error level as it is written.
						Logger.e(TAG, "name:" + node.getName());
						db.execSQL("insert into employee(userid,pid,uid,name,tel,mobile) values(?,?,?,?,?,?)", new Object[] { UserInfo.userId,
								node.getParentId(), node.getId(), node.getName(), node.getTel(), node.getMobile() });
						break;

					default:
						break;
					}

				}

				// Each successful bulk insert adds another marker row, and getFlag reads only the
				// first one found.
				db.execSQL("insert into issuccess(downloaded,userid)  values(?,?)", new String[] { "true", UserInfo.userId });
			}
			// Here success is marked outside the isOpen check, unlike the single-row insert.
			db.setTransactionSuccessful();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}

	}

	/**
	 * 获取是否下载成功的标记
	 * 
	 * @return
	 */
	public String getFlag() {
		SQLiteDatabase db = helper.getReadableDatabase();
		String flag = "";
		if (db.isOpen()) {

			// Does not resolve the user id; with no marker row for the user, "" is returned.
			Cursor cursor = db.rawQuery("select downloaded from issuccess where userid = ?", new String[] { UserInfo.userId });
			if (cursor.moveToFirst()) {
				flag = cursor.getString(0);
			}

			cursor.close();

		}
		return flag;
	}

	/**
	 * 关闭数据库
	 */
	public void closeDatabase() {
		// SQLiteOpenHelper reopens the database on the next getReadableDatabase or
		// getWritableDatabase call, so later queries on this DAO still work.
		SQLiteDatabase db = helper.getWritableDatabase();
		db.close();
	}

}
