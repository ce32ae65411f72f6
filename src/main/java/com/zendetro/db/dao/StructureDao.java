/*
 * Reads and writes a local SQLite copy of an organisation chart. The data sits in three tables:
 * department, employee, and an issuccess table that marks a finished download. Every row is scoped
 * by the static UserInfo.userId, and most methods first ask LoginDao.findUserId to fill that id
 * when it is empty, then run one query or statement on the helper's database. Lookups return the
 * first matching row or a fixed default. findRoot builds the department tree and addchild then
 * hangs employees into it, both through the recursive addChild. The batch insert(List) stores a
 * full download together with the issuccess marker that getFlag reads back.
 */
package com.zendetro.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zendetro.db.StructureDBOpenHelper;
import com.zendetro.domain.CallLogBean;
import com.zendetro.domain.TreeNode;
import com.zendetro.packet.Msg_Ptm_Buddy;
import com.zendetro.utils.Logger;
import com.zendetro.utils.URIManager;
import com.zendetro.utils.UserInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 组织架构表 用于存储数据库中的组织架构
 */
public class StructureDao {
	/**
	 * Opened once per DAO; each method asks it for a readable or writable database rather than
	 * keeping one in a field.
	 */
	private StructureDBOpenHelper helper;
	/**
	 * Used to build a LoginDao on demand and to reach the content resolver for change
	 * notifications.
	 */
	private Context context;
	private static final String TAG = "StructureDao";

	public StructureDao(Context context) {
		this.context = context;
		helper = new StructureDBOpenHelper(context);
	}

	
	/**
	 * 查询电话号码是否存在
	 * @param formatNumber
	 * @return
	 */
	public boolean findTel(String formatNumber) {
		boolean isExits = false;
		LoginDao loginDao = new LoginDao(context);
		// UserInfo.userId is shared static state; when it is empty, LoginDao.findUserId is asked
		// to fill it before the check below decides whether to query at all.
		if (TextUtils.isEmpty(UserInfo.userId)) {
			loginDao.findUserId();
		}
		if (!TextUtils.isEmpty(UserInfo.userId)) {
			SQLiteDatabase database = helper.getReadableDatabase();
			if (database.isOpen()) {
				Cursor cursor = database
						.rawQuery(
								"select name from employee where tel = ? and userid = ?",
								new String[] { formatNumber, UserInfo.userId });
				// Only existence matters, so reaching the first row is enough and the name column
				// is never read.
				if (cursor.moveToFirst()) {
					isExits = true;
				}
				cursor.close();
			}
		}
		return isExits;
	}

	
	
	/**
	 * 查询电话号码是否存在
	 * @param formatNumber
	 * @return
	 */
	public boolean findPhone(String formatNumber) {
		boolean isExits = false;
		LoginDao loginDao = new LoginDao(context);
		if (TextUtils.isEmpty(UserInfo.userId)) {
			loginDao.findUserId();
		}
		if (!TextUtils.isEmpty(UserInfo.userId)) {
			SQLiteDatabase database = helper.getReadableDatabase();
			if (database.isOpen()) {
				Cursor cursor = database
						.rawQuery(
								"select name from employee where mobile = ? and userid = ?",
								new String[] { formatNumber, UserInfo.userId });
				if (cursor.moveToFirst()) {
					isExits = true;
				}
				cursor.close();
			}
		}
		return isExits;
	}
	
    
	/**
	 * 查询电话号码是否存在
	 * @param formatNumber
	 * @return
	 */
	public boolean findPhoneNew(String formatNumber) {
		boolean isExits = false;
		LoginDao loginDao = new LoginDao(context);
		if (TextUtils.isEmpty(UserInfo.userId)) {
			loginDao.findUserId();
		}
		if (!TextUtils.isEmpty(UserInfo.userId)) {
			SQLiteDatabase database = helper.getReadableDatabase();
			if (database.isOpen()) {
				Cursor cursor = database
						.rawQuery(
								"select name from employee where (mobile = ? or orgmobile=? or tel=?) and userid = ?",
								new String[] { formatNumber, formatNumber, formatNumber,UserInfo.userId });
				if (cursor.moveToFirst()) {
					isExits = true;
				}
				cursor.close();
			}
		}
		return isExits;
	}
	
	/**
	 * 根据电话号码查找编号
	 * 
	 * @param num
	 * @return
	 */
	public String findIdByPhone(String num) {
		LoginDao loginDao = new LoginDao(context);
		if (TextUtils.isEmpty(UserInfo.userId)) {
			loginDao.findUserId();
		}
		String id = "";
		if (!TextUtils.isEmpty(UserInfo.userId)) {
			SQLiteDatabase database = helper.getReadableDatabase();
			if (database.isOpen()) {
				Cursor cursor = database
						.rawQuery(
								"select uid from employee where userid = ? and mobile = ?",
								new String[] { UserInfo.userId, num });
				if (cursor.moveToFirst()) {
					id = cursor.getString(0);
				}
				cursor.close();
			}
		}
		return id;
	}
	

	
	/**
	 * 根据电话号码查找编号
	 * 
	 * @param num
	 * @return
	 */
	public String findIdByPhoneNew(String num) {
		LoginDao loginDao = new LoginDao(context);
		if (TextUtils.isEmpty(UserInfo.userId)) {
			loginDao.findUserId();
		}
		String id = "";
		if (!TextUtils.isEmpty(UserInfo.userId)) {
			SQLiteDatabase database = helper.getReadableDatabase();
			if (database.isOpen()) {
				Cursor cursor = database
						.rawQuery(
								"select uid from employee where userid = ? and (mobile = ? or tel=? or orgmobile=?)",
								new String[] { UserInfo.userId, num,num,num });
				if (cursor.moveToFirst()) {
					id = cursor.getString(0);
				}
				cursor.close();
			}
		}
		return id;
	}
	

	/**
	 * 根据id查找对应的phone
	 * 
	 * @param id
	 * @return
	 */
	public String findPhoneById(String id) {
		LoginDao loginDao = new LoginDao(context);
		if (TextUtils.isEmpty(UserInfo.userId)) {
			loginDao.findUserId();
		}
		String phone = "";
		if (!TextUtils.isEmpty(UserInfo.userId)) {
			SQLiteDatabase database = helper.getReadableDatabase();
			if (database.isOpen()) {
				Cursor cursor = database
						.rawQuery(
								"select mobile from employee where userid = ? and uid = ?",
								new String[] { UserInfo.userId, id });
				if (cursor.moveToFirst()) {
					phone = cursor.getString(0);
				}
				cursor.close();
			}
		}
		return phone;
	}

	/**
	 * Returns the name of the first employee whose tel equals the argument, or an empty string
	 * when none does or no user id is available.
	 */
	public String findNameByTel(String id) {
		String name = "";
		LoginDao loginDao = new LoginDao(context);
		if (TextUtils.isEmpty(UserInfo.userId)) {
			loginDao.findUserId();
		}
		if (!TextUtils.isEmpty(UserInfo.userId)) {
			SQLiteDatabase database = helper.getReadableDatabase();
			if (database.isOpen()) {
				Cursor cursor = database.rawQuery(
						"select name from employee where tel = ? and userid = ?", new String[] {
								id, UserInfo.userId });
				if (cursor.moveToFirst()) {
					name = cursor.getString(0);
				}
				cursor.close();
			}
		}
		return name;
	}


	/**
	 * Variant that also matches mobile and orgmobile; the same value is bound three times, once
	 * per placeholder.
	 */
	public String findNameByTelNew(String id) {
		String name = "";
		LoginDao loginDao = new LoginDao(context);
		if (TextUtils.isEmpty(UserInfo.userId)) {
			loginDao.findUserId();
		}
		if (!TextUtils.isEmpty(UserInfo.userId)) {
			SQLiteDatabase database = helper.getReadableDatabase();
			if (database.isOpen()) {
				Cursor cursor = database.rawQuery(
						"select name from employee where (tel = ? or mobile=? or orgmobile=?) and userid = ?", new String[] {
								id, id, id,UserInfo.userId });
				if (cursor.moveToFirst()) {
					name = cursor.getString(0);
				}
				cursor.close();
			}
		}
		return name;
	}

	
	
	
	/**
	 * Name lookup by the mobile column only; empty string when nothing matches.
	 */
	public String findNameByPhone(String id) {
		String name = "";
		LoginDao loginDao = new LoginDao(context);
		if (TextUtils.isEmpty(UserInfo.userId)) {
			loginDao.findUserId();
		}
		if (!TextUtils.isEmpty(UserInfo.userId)) {
			SQLiteDatabase database = helper.getReadableDatabase();
			if (database.isOpen()) {
				Cursor cursor = database.rawQuery(
						"select name from employee where mobile = ? and userid = ?", new String[] {
								id, UserInfo.userId });
				if (cursor.moveToFirst()) {
					name = cursor.getString(0);
				}
				cursor.close();
			}
		}
		return name;
	}
	
	
	
	/**
	 * Name lookup by mobile or orgmobile, leaving tel out, unlike findNameByTelNew.
	 */
	public String findNameByPhoneNew(String id) {
		String name = "";
		LoginDao loginDao = new LoginDao(context);
		if (TextUtils.isEmpty(UserInfo.userId)) {
			loginDao.findUserId();
		}
		if (!TextUtils.isEmpty(UserInfo.userId)) {
			SQLiteDatabase database = helper.getReadableDatabase();
			if (database.isOpen()) {
				Cursor cursor = database.rawQuery(
						"select name from employee where (mobile = ? or orgmobile=?)and userid = ?", new String[] {
								id, id, UserInfo.userId });
				if (cursor.moveToFirst()) {
					name = cursor.getString(0);
				}
				cursor.close();
			}
		}
		return name;
	}
	
	
	/**
	 * Name lookup by uid; empty string when the employee is absent.
	 */
	public String findNameById(String id) {
		String name = "";
		LoginDao loginDao = new LoginDao(context);
		if (TextUtils.isEmpty(UserInfo.userId)) {
			loginDao.findUserId();
		}
		if (!TextUtils.isEmpty(UserInfo.userId)) {
			SQLiteDatabase database = helper.getReadableDatabase();
			if (database.isOpen()) {
				Cursor cursor = database.rawQuery(
						"select name from employee where uid = ? and userid = ?", new String[] {
								id, UserInfo.userId });
				if (cursor.moveToFirst()) {
					name = cursor.getString(0);
				}
				cursor.close();
			}
		}
		return name;
	}
	
	

	/**
	 * Marks every employee of the current user offline (isonline 0) in one statement; SQL failures
	 * are printed and swallowed. updateOfflineState runs the same update without the try block.
	 */
	public void setAllOffline() {
		LoginDao loginDao = new LoginDao(context);
		if (TextUtils.isEmpty(UserInfo.userId)) {
			loginDao.findUserId();
		}
		SQLiteDatabase database = helper.getWritableDatabase();
		if (database.isOpen()) {
			try {
				StringBuilder sb = new StringBuilder();
				sb.append("update employee set isonline = ? where userid = ? ");
				database.execSQL(sb.toString(), new Object[] { 0,
						UserInfo.userId });

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * #####################查询员工的部分信息##################
	 * 
	 */
	public List<TreeNode> findAllPerson() {
		LoginDao loginDao = new LoginDao(context);
		if (TextUtils.isEmpty(UserInfo.userId)) {
			loginDao.findUserId();
		}
		List<TreeNode> list = new ArrayList<TreeNode>();
		SQLiteDatabase database = helper.getReadableDatabase();
		if (database.isOpen()) {
			Cursor cursor = database
					.rawQuery(
							"select * from employee where userid = ?",
							new String[] { UserInfo.userId });
			while (cursor.moveToNext()) {
				TreeNode node = new TreeNode();
				node.setType(1);
				node.setName(cursor.getString(cursor.getColumnIndex("name")));
				node.setParentId(cursor.getString(cursor
						.getColumnIndex("pid")));
				node.setId(cursor.getString(cursor.getColumnIndex("uid")));
				list.add(node);
			}
			cursor.close();
		}
		return list;
	}

	/**
	 * 查询根节点下的员工（pid 为 "0"）
	 * 
	 * @return
	 */
	public List<TreeNode> findRootByEmployee() {
		LoginDao loginDao = new LoginDao(context);
		if (TextUtils.isEmpty(UserInfo.userId)) {
			loginDao.findUserId();
		}
		List<TreeNode> list = new ArrayList<TreeNode>();
		SQLiteDatabase database = helper.getReadableDatabase();
		if (database.isOpen()) {
			// The root marker for employees is the literal pid "0", whereas root departments use
			// "g_0" in findRootByDepartment.
			Cursor cursor = database.rawQuery(
					"select * from employee where userid = ? and pid = ?",
					new String[] { UserInfo.userId, "0" });
			while (cursor.moveToNext()) {
				TreeNode node = new TreeNode();
				node.setType(1);
				node.setName(cursor.getString(cursor.getColumnIndex("name")));
				node.setParentId(cursor.getString(cursor
						.getColumnIndex("pid")));
				node.setId(cursor.getString(cursor.getColumnIndex("uid")));
				list.add(node);
			}
			cursor.close();
		}
		return list;
	}

	/**
	 * 查询根部门（pid 为 "g_0"）
	 * 
	 * @return
	 */
	public List<TreeNode> findRootByDepartment() {
		LoginDao loginDao = new LoginDao(context);
		if (TextUtils.isEmpty(UserInfo.userId)) {
			loginDao.findUserId();
		}
		List<TreeNode> list = new ArrayList<TreeNode>();
		SQLiteDatabase database = helper.getReadableDatabase();
		if (database.isOpen()) {
			Cursor cursor = database.rawQuery(
					"select * from department where userid = ? and pid = ?",
					new String[] { UserInfo.userId, "g_0" });
			while (cursor.moveToNext()) {
				TreeNode node = new TreeNode();
				// Type 0 marks a department node; addChild only descends into nodes of this type.
				node.setType(0);
				node.setName(cursor.getString(cursor.getColumnIndex("name")));
				node.setParentId(cursor.getString(cursor
						.getColumnIndex("pid")));
				node.setId(cursor.getString(cursor.getColumnIndex("uid")));
				list.add(node);
			}
			cursor.close();
		}
		return list;
	}

	/**
	 * 构建部门树
	 */
	public List<TreeNode> findRoot() {
		List<TreeNode> root = findRootByDepartment();
		List<TreeNode> all = findAllChildByDepartment();
		addChild(all, root);
		return root;
	}
	
	/**
	 * Appends the root-level employees (pid "0") to list. It then attaches every other employee
	 * below the node whose id equals its pid, searching list and, recursively, the department
	 * nodes that already have children. Passing the tree from findRoot places employees into their
	 * departments at any depth.
	 */
	public void addchild(List<TreeNode> list){
		list.addAll(findRootByEmployee());
		// The cast holds because findAllChildByEmployee builds its result as an ArrayList.
		ArrayList<TreeNode> all = (ArrayList<TreeNode>) findAllChildByEmployee();
		addChild(all, list);
	}

	/**
	 * 把 all 中的节点挂到 root 中对应的父节点下，并递归处理子部门
	 * 
	 * @param all
	 * @param root
	 */
	private void addChild(List<TreeNode> all, List<TreeNode> root) {
		// An empty pool ends the recursion, since there is nothing left to place.
		if(all.size()==0){
			return;
		}
		// First pass: every node of the current level takes the nodes of all whose pid equals its
		// id. Matched nodes are removed from all, which every recursive call shares, so each node
		// is attached at most once and deeper levels search a smaller pool.
		Iterator<TreeNode> iteratorTemp = root.iterator();
		while (iteratorTemp.hasNext()) {
			TreeNode node = iteratorTemp.next();
			Iterator<TreeNode> iteratorAll = all.iterator();
			while (iteratorAll.hasNext()) {
				TreeNode other = iteratorAll.next();
				// node.getId() must not be null here or equals throws; a null parent id on the
				// other side simply never matches.
				if (node.getId().equals(other.getParentId())) {
					node.addChild(other);
					iteratorAll.remove();
				}
			}
		}
		// Second pass descends only into departments that now have children. Example: root [D1],
		// all [D2 with pid D1 and type 0, E with pid D2]. The first pass gives D1 the child D2 and
		// leaves all = [E]; the recursion on D1's children then gives D2 the child E. Nodes whose
		// parent is never reached stay in all and are dropped.
		Iterator<TreeNode> iteratorNew = root.iterator();
		while (iteratorNew.hasNext()) {
			TreeNode node = iteratorNew.next();
			if (node.getType() == 0) {
				if (node.getChildren().size() > 0) {
					addChild(all, node.getChildren());
				}
			}
		}
	}

	/**
	 * 查询所有非根部门
	 * 
	 * @return
	 */
	public List<TreeNode> findAllChildByDepartment() {
		LoginDao loginDao = new LoginDao(context);
		if (TextUtils.isEmpty(UserInfo.userId)) {
			loginDao.findUserId();
		}
		List<TreeNode> departments = new ArrayList<TreeNode>();
		SQLiteDatabase database = helper.getReadableDatabase();
		if (database.isOpen()) {
			Cursor departmentCursor = database
					.rawQuery(
							"select * from department where userid = ? and pid <> 'g_0' order by pid",
							new String[] { UserInfo.userId });
			while (departmentCursor.moveToNext()) {
				TreeNode node = new TreeNode();
				node.setType(0);
				node.setName(departmentCursor.getString(departmentCursor
						.getColumnIndex("name")));
				node.setParentId(departmentCursor.getString(departmentCursor
						.getColumnIndex("pid")));
				node.setId(departmentCursor.getString(departmentCursor
						.getColumnIndex("uid")));
				departments.add(node);
			}
			departmentCursor.close();
		}
		return departments;
	}

	/**
	 * 查询所有员工
	 * 
	 * @return
	 */
	public List<TreeNode> findAllByEmployee() {
		LoginDao loginDao = new LoginDao(context);
		if (TextUtils.isEmpty(UserInfo.userId)) {
			loginDao.findUserId();
		}
		List<TreeNode> employees = new ArrayList<TreeNode>();
		SQLiteDatabase database = helper.getReadableDatabase();
		if (database.isOpen()) {
			Cursor employeeCursor = database
					.rawQuery(
							"select * from employee where userid = ? order by pid",
							new String[] { UserInfo.userId });
			while (employeeCursor.moveToNext()) {
				TreeNode node = new TreeNode();
				node.setType(1);
				node.setName(employeeCursor.getString(employeeCursor
						.getColumnIndex("name")));
				node.setParentId(employeeCursor.getString(employeeCursor
						.getColumnIndex("pid")));
				node.setId(employeeCursor.getString(employeeCursor
						.getColumnIndex("uid")));
				node.setMobile(employeeCursor.getString(employeeCursor
						.getColumnIndex("mobile")));
				employees.add(node);
			}
			employeeCursor.close();
		}
		return employees;
	}

	/**
	 * 更新在线状态
	 * 
	 * @param list
	 */
	public void updateOnlineState(List<TreeNode> list) {
		LoginDao loginDao = new LoginDao(context);
		if (TextUtils.isEmpty(UserInfo.userId)) {
			loginDao.findUserId();
		}
		SQLiteDatabase database = helper.getWritableDatabase();
		database.beginTransaction();
		if (database.isOpen()) {
			try {
				for (TreeNode node : list) {
					database.execSQL(
							"update employee set isonline = ? where userid = ? and uid = ?",
							new Object[] { node.getOnline(), UserInfo.userId,
									node.getId() });
				}
				database.setTransactionSuccessful();

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				database.endTransaction();
			}
		}
	}

	/**
	 * Overload that looks the node up by its id.
	 */
	public int isOnlineQuery(TreeNode node) {
		int online = 0;

		online = isOnlineQuery(node.getId());

		return online;
	}

	/**
	 * Returns the stored isonline value for the given uid, or 0 when no such employee exists, so
	 * unknown ids read as offline.
	 */
	public int isOnlineQuery(String id) {
		LoginDao loginDao = new LoginDao(context);
		if (TextUtils.isEmpty(UserInfo.userId)) {
			loginDao.findUserId();
		}
		int isOnline=0;
		SQLiteDatabase database = helper.getReadableDatabase();
		if (database.isOpen()) {
			Cursor cursor = database
					.rawQuery(
							"select isonline from employee where userid = ? and uid = ?",
							new String[] { UserInfo.userId, id });
			if (cursor.moveToFirst()) {
				isOnline = cursor.getInt(cursor.getColumnIndex("isonline"));
			}
			cursor.close();
		}
		return isOnline;
	}

	/**
	 * Same batch update as updateOnlineState, but fed from Msg_Ptm_Buddy entries: getUserid
	 * supplies the uid and getInline the stored state.
	 */
	public void updateInlineState(List<Msg_Ptm_Buddy> list) {
		LoginDao loginDao = new LoginDao(context);
		if (TextUtils.isEmpty(UserInfo.userId)) {
			loginDao.findUserId();
		}
		SQLiteDatabase database = helper.getWritableDatabase();
		database.beginTransaction();
		if (database.isOpen()) {
			try {
				for (Msg_Ptm_Buddy node : list) {
					database.execSQL(
							"update employee set isonline = ? where userid = ? and uid = ?",
							new Object[] { node.getInline(), UserInfo.userId,
									node.getUserid() });
				}
				database.setTransactionSuccessful();

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				database.endTransaction();
			}
		}
	}

	/**
	 * Sets isonline to 0 for all of the user's employees; unlike setAllOffline, any SQL error
	 * propagates to the caller.
	 */
	public void updateOfflineState() {
		LoginDao loginDao = new LoginDao(context);
		if (TextUtils.isEmpty(UserInfo.userId)) {
			loginDao.findUserId();
		}
		SQLiteDatabase database = helper.getWritableDatabase();
		if (database.isOpen()) {
			database.execSQL(
					"update employee set isonline = ? where userid = ?",
					new Object[] { 0, UserInfo.userId });
		}
	}

	/**
	 * 查询所有不在根节点下的员工（pid 不为 "0"）
	 * 
	 * @return
	 */
	public List<TreeNode> findAllChildByEmployee() {
		LoginDao loginDao = new LoginDao(context);
		if (TextUtils.isEmpty(UserInfo.userId)) {
			loginDao.findUserId();
		}
		List<TreeNode> employees = new ArrayList<TreeNode>();
		SQLiteDatabase database = helper.getReadableDatabase();
		if (database.isOpen()) {
			Cursor employeeCursor = database
					.rawQuery(
							"select * from employee where userid = ? and pid <> '0' order by pid",
							new String[] { UserInfo.userId });
			while (employeeCursor.moveToNext()) {
				TreeNode node = new TreeNode();
				node.setType(1);
				node.setName(employeeCursor.getString(employeeCursor
						.getColumnIndex("name")));
				node.setParentId(employeeCursor.getString(employeeCursor
						.getColumnIndex("pid")));
				node.setId(employeeCursor.getString(employeeCursor
						.getColumnIndex("uid")));
				node.setOnline(employeeCursor.getInt(employeeCursor
						.getColumnIndex("isonline")));
				node.setMobile(employeeCursor.getString(employeeCursor
						.getColumnIndex("mobile")));
				node.setSex(employeeCursor.getInt(employeeCursor
						.getColumnIndex("sex")));
				employees.add(node);
			}
			employeeCursor.close();
		}
		return employees;
	}

	/**
	 * 添加子节点
	 * 
	 * @param node
	 */
	public void insert(TreeNode node) {
		LoginDao loginDao = new LoginDao(context);
		if (TextUtils.isEmpty(UserInfo.userId)) {
			loginDao.findUserId();
		}
		SQLiteDatabase database = helper.getWritableDatabase();
		database.beginTransaction();
		try {
			if (database.isOpen()) {
				switch (node.getType()) {
				case 0:
					database.execSQL(
							"insert into department(userid,pid,uid,name) values(?,?,?,?)",
							new Object[] { UserInfo.userId, node.getParentId(),
									node.getId(), node.getName() });
					break;
				case 1:
					database.execSQL(
							"insert into employee(userid,pid,uid,name,mobile) values(?,?,?,?,?)",
							new Object[] { UserInfo.userId, node.getParentId(),
									node.getId(), node.getName(),
									node.getMobile() });
					break;

				default:
					break;
				}
				database.setTransactionSuccessful();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			database.endTransaction();
		}
		// Observers of STRUCTURE_URI are told to reload even when the insert failed, because the
		// notification sits outside the try block.
		context.getContentResolver().notifyChange(URIManager.STRUCTURE_URI,
				null);
	}

	/**
	 * 推送消息添加TreeNode节点
	 * 
	 * @param node
	 */

	public void insertPush(TreeNode node) {
		LoginDao loginDao = new LoginDao(context);
		if (TextUtils.isEmpty(UserInfo.userId)) {
			loginDao.findUserId();
		}
		Logger.e(TAG, "============>>>组织准备添加到数据库");
		SQLiteDatabase database = helper.getWritableDatabase();
		database.beginTransaction();
		try {
			if (database.isOpen()) {
				switch (node.getType()) {
				case 0:

					database.execSQL(
							"insert into department(userid,pid,uid,name) values(?,?,?,?)",
							new Object[] { UserInfo.userId, node.getParentId(),
									node.getId(), node.getName() });
					break;
				case 1:

					database.execSQL(
							"insert into employee(userid,pid,uid,name,tel,mobile,orgmobile,isonline,birthday,age,sex,orgzhiwei,orgfax,email,sip) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",

							new Object[] { UserInfo.userId, node.getParentId(),
									node.getId(), node.getName(),
									node.getTel(),node.getMobile(),
									node.getMobile2(),
									0, node.getBirthday(), node.getAge(),
									node.getSex(), node.getJob(), node.getFax(),
									node.getEmail(), node.getSipnum()

							});
					break;

				default:
					break;
				}
				database.setTransactionSuccessful();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(TAG, "============>>>组织添加失败");
		} finally {

			database.endTransaction();

		}

	}

	/**
	 * 推送
	 * 
	 * @param node
	 */

	public void updatetPush(TreeNode node) {
		Logger.e(TAG, "组织架构更新信息");
		LoginDao loginDao = new LoginDao(context);
		if (TextUtils.isEmpty(UserInfo.userId)) {
			loginDao.findUserId();
		}

		SQLiteDatabase database = helper.getWritableDatabase();

		database.beginTransaction();
		try {
			if (database.isOpen()) {
				switch (node.getType()) {
				case 0:

					database.execSQL(
							"update department set pid=?,name=? where userid=? and uid=?",
							new Object[] { node.getParentId(), node.getName(),
									UserInfo.userId, node.getId() });
					break;
				case 1:

					database.execSQL(
							"update employee set pid=?,name=?,mobile=?,tel=?,orgmobile=?,birthday=?,age=?,sex=?,orgzhiwei=?,orgfax=?,email=?,sip=? where userid=? and uid=?",
							new Object[] { node.getParentId(), node.getName(),
									node.getMobile(), node.getTel(),
									node.getMobile2(), node.getBirthday(),
									node.getAge(), node.getSex(), node.getJob(),
									node.getFax(), node.getEmail(),
									node.getSipnum(), UserInfo.userId,
									node.getId() });
					break;

				default:
					break;
				}
				database.setTransactionSuccessful();
			}
		} catch (Exception e) {

			Logger.e(TAG, "组织架构更新信息失败"+ e.toString());
			e.printStackTrace();
		} finally {
			// 部门节点不在 employee 表中，查询结果可能为空
			TreeNode found = findNodeByid(node.getId());
			Logger.e(TAG,
					node.getFax() + "============>>>更新的找到节点"
							+ (found == null ? null : found.getFax()));
			
			database.endTransaction();

		}

	}

	/**
	 * 更改在线状态
	 * 
	 * @param id
	 * @param online
	 */
	public void updateOnLineState(String id, int online) {
		LoginDao loginDao = new LoginDao(context);
		if (TextUtils.isEmpty(UserInfo.userId)) {
			loginDao.findUserId();
		}
		SQLiteDatabase database = helper.getWritableDatabase();
		if (database.isOpen()) {
			database.execSQL(
					"update employee set isonline = ? where userid = ? and uid = ?",
					new Object[] { online, UserInfo.userId, id });
		}
		context.getContentResolver().notifyChange(URIManager.STRUCTURE_URI,
				null);
	}

	/**
	 * 清空数据库
	 */
	public void deleteAll() {
		SQLiteDatabase database = helper.getWritableDatabase();
		if (database.isOpen()) {
			Logger.e(TAG, "清空数据库1:" + UserInfo.userId);
			database.execSQL("delete from department where userid = ?",
					new String[] { UserInfo.userId });
			database.execSQL("delete from employee where userid = ?",
					new String[] { UserInfo.userId });
			database.execSQL("delete from issuccess where userid = ?",
					new String[] { UserInfo.userId });
		}
	}

	/**
	 * 存储组织架构数据
	 * 
	 * @param list
	 */
	public synchronized void insert(List<TreeNode> list) {
		SQLiteDatabase database = helper.getWritableDatabase();
		database.beginTransaction();
		try {
			if (database.isOpen()) {
				for (TreeNode node : list) {
					switch (node.getType()) {
					case 0:
						database.execSQL(
								"insert into department(userid,pid,uid,name) values(?,?,?,?)",
								new Object[] { UserInfo.userId,
										node.getParentId(), node.getId(),
										node.getName() });
						break;
					case 1:
						database.execSQL(
								"insert into employee(userid,pid,uid,name,tel,mobile,orgmobile,isonline,birthday,age,sex,orgzhiwei,orgfax,email,sip,avatar,fixphone) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",

								new Object[] { UserInfo.userId,
										node.getParentId(), node.getId(),
										node.getName(), node.getTel(),
										node.getMobile(),node.getMobile2(),
										node.getOnline(), node.getBirthday(),
										node.getAge(), node.getSex(),
										node.getJob(), node.getFax(),
										node.getEmail(), node.getSipnum(),
										node.getAvatar(),node.getFixphone()});
						break;

					default:
						break;
					}
				}
				// Each successful call adds another marker row; getFlag reads only the first one
				// found.
				database.execSQL(
						"insert into issuccess(downloaded,userid)  values(?,?)",
						new String[] { "true", UserInfo.userId });

				// ------- 添加组织架构完成！！！
				database.setTransactionSuccessful();
				Logger.e(TAG, "添加组织架构到数据库成功:");
			}
		} catch (Exception e) {
			Logger.e(TAG, "添加组织架构到数据库失败:" + e.toString());
			e.printStackTrace();
		} finally {

			database.endTransaction();

		}

	}

	/**
	 * 查询是否已下载组织架构数据，已下载返回 "true"，否则返回空串
	 * 
	 * @return
	 */
	public String getFlag() {
		SQLiteDatabase database = helper.getReadableDatabase();
		String ret = "";
		if (database.isOpen()) {

			Cursor cursor = database.rawQuery(
					"select downloaded from issuccess where userid = ?",
					new String[] { UserInfo.userId });
			// Whatever text the first marker row holds is passed back as is.
			if (cursor.moveToFirst()) {
				ret = cursor.getString(0);
			}
			cursor.close();
		}
		return ret;
	}

	/**
	 * 关闭数据库
	 */
	public void closeDatabase() {
		// getReadableDatabase hands back the helper's shared connection, so closing it affects
		// every method here; the next call reopens it through the helper.
		SQLiteDatabase database = helper.getReadableDatabase();
		database.close();

	}

	/**
	 * 删除组织结构人员
	 * 
	 * @param node
	 */
	public void deltelPush(TreeNode node) {
		LoginDao loginDao = new LoginDao(context);
		if (TextUtils.isEmpty(UserInfo.userId)) {
			loginDao.findUserId();
		}
		SQLiteDatabase database = helper.getWritableDatabase();
		database.beginTransaction();
		try {
			if (database.isOpen()) {

				switch (node.getType()) {
				case 0:
					Logger.e(TAG, "============>>>删除组");
					database.execSQL(
							"delete from department where userid=? and uid=?",
							new Object[] { UserInfo.userId, node.getId() });

					break;
				case 1:
					Logger.e(TAG, "============>>>删除用户");
					database.execSQL(
							"delete from employee where userid=? and uid=?",
							new Object[] { UserInfo.userId, node.getId() });

					break;
				default:
					break;

				}
				database.setTransactionSuccessful();
			}
		} catch (Exception e) {
			Logger.e(TAG, "============>>>删除失败");
			e.printStackTrace();
		} finally {

			database.endTransaction();

		}

	}

	/**
	 * 获得父节点的id
	 * 
	 * @param node
	 * @return
	 */
	public String getparenrid(TreeNode node) {
		LoginDao loginDao = new LoginDao(context);
		if (TextUtils.isEmpty(UserInfo.userId)) {
			loginDao.findUserId();
		}
		SQLiteDatabase database = helper.getWritableDatabase();


		Cursor cursor  = null;
		String id = "";
		try {

			if (database.isOpen()) {
				switch (node.getType()) {
				case 0:

					cursor = database.rawQuery(
							"select pid from department where userid=? and uid=?",
							new String[] { UserInfo.userId, node.getId() });

					break;
				case 1:

					cursor = database.rawQuery(
							"select pid from employee where userid=? and uid=?",
							new String[] { UserInfo.userId, node.getId() });

					break;

				default:
					break;
				}
				if (cursor.moveToFirst()) {
					id = cursor.getString(0);
				}
				cursor.close();
				
			}

		} catch (Exception e) {
			Logger.e(TAG, "============>>>失败");
			e.printStackTrace();
		} 
		return id;
	}

	/**
	 * 根据ID查找节点
	 * 
	 * @param id
	 * @return
	 */
	public TreeNode findNodeByid(String id) {

		LoginDao loginDao = new LoginDao(context);
		if (TextUtils.isEmpty(UserInfo.userId)) {
			loginDao.findUserId();
		}
		SQLiteDatabase database = helper.getReadableDatabase();
		TreeNode treeNode = null;
		Cursor cursor;
		try {

			if (database.isOpen()) {

				cursor = database.rawQuery(
						"select * from employee where userid=? and uid=?",
						new String[] { UserInfo.userId, id });
				if (cursor.moveToFirst()) {
					treeNode = new TreeNode();
					treeNode.setParentId(cursor.getString(cursor
							.getColumnIndex("pid")));
					treeNode.setId(id);
					treeNode.setName(cursor.getString(cursor
							.getColumnIndex("name")));
					treeNode.setOnline(cursor.getInt(cursor
							.getColumnIndex("isonline")));

					treeNode.setTel(
							cursor.getString(cursor.getColumnIndex("tel")));
					treeNode.setMobile(cursor.getString(cursor
							.getColumnIndex("mobile")));
					treeNode.setMobile2(cursor.getString(cursor
							.getColumnIndex("orgmobile")));
					treeNode.setBirthday(cursor.getString(cursor
							.getColumnIndex("birthday")));

					treeNode.setAge(
							cursor.getString(cursor.getColumnIndex("age")));
					treeNode.setSex(
							cursor.getInt(cursor.getColumnIndex("sex")));
					treeNode.setJob(cursor.getString(cursor
							.getColumnIndex("orgzhiwei")));

					treeNode.setFax(
							cursor.getString(cursor.getColumnIndex("orgfax")));
					treeNode.setEmail(
							cursor.getString(cursor.getColumnIndex("email")));
					treeNode.setSipnum(
							cursor.getString(cursor.getColumnIndex("sip")));
					treeNode.setOnline(cursor.getInt(cursor
							.getColumnIndex("isonline")));
					treeNode.setAvatar(cursor.getString(cursor
							.getColumnIndex("avatar")));
                    treeNode.setFixphone(cursor.getString(cursor
                            .getColumnIndex("fixphone")));
					Logger.e(TAG,
							"============>>>查询组织架构" + treeNode.getFax());

				}

				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return treeNode;
	}

	/**
	 * 根据电话、uid 或 sip 号码查找节点
	 * 
	 * @param id
	 * @return
	 */
	public TreeNode findNodeBysip(String id) {

		LoginDao loginDao = new LoginDao(context);
		if (TextUtils.isEmpty(UserInfo.userId)) {
			loginDao.findUserId();
		}
		SQLiteDatabase database = helper.getReadableDatabase();
		TreeNode treeNode = null;
		Cursor cursor;
		try {

			if (database.isOpen()) {

				cursor = database.rawQuery(
						"select * from employee where userid=? and (tel=? or uid=? or sip = ? or mobile = ? or orgmobile = ?)",
						new String[] { UserInfo.userId, id, id, id, id, id });
				if (cursor.moveToFirst()) {

					treeNode = new TreeNode();

					treeNode.setName(cursor.getString(cursor
							.getColumnIndex("name")));

					treeNode.setSipnum(cursor.getString(cursor
							.getColumnIndex("sip")));

					treeNode.setSex(cursor.getInt(cursor
							.getColumnIndex("sex")));
					treeNode.setAvatar(cursor.getString(cursor
							.getColumnIndex("avatar")));

					Logger.e(TAG,
							"============>>>查询组织架构" + treeNode.getFax());

				}

				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return treeNode;
	}

	/**
	 * 根据电话查找节点
	 * 
	 * @param phone
	 * @return
	 */
	public TreeNode findNodeByPhone(String phone) {

		LoginDao loginDao = new LoginDao(context);
		if (TextUtils.isEmpty(UserInfo.userId)) {
			loginDao.findUserId();
		}
		SQLiteDatabase database = helper.getReadableDatabase();
		TreeNode treeNode = null;
		Cursor cursor;
		try {

			if (database.isOpen()) {

				cursor = database.rawQuery(
						"select * from employee where userid=? and (mobile=? or orgmobile=?)",
						new String[] { UserInfo.userId, phone, phone });
				if (cursor.moveToFirst()) {
					treeNode = new TreeNode();
					treeNode.setParentId(cursor.getString(cursor
							.getColumnIndex("pid")));
					treeNode.setId(cursor.getString(cursor
							.getColumnIndex("uid")));
					treeNode.setName(cursor.getString(cursor
							.getColumnIndex("name")));
					treeNode.setOnline(cursor.getInt(cursor
							.getColumnIndex("isonline")));

					treeNode.setTel(
							cursor.getString(cursor.getColumnIndex("tel")));
					treeNode.setMobile(cursor.getString(cursor
							.getColumnIndex("mobile")));
					treeNode.setMobile2(cursor.getString(cursor
							.getColumnIndex("orgmobile")));
					treeNode.setBirthday(cursor.getString(cursor
							.getColumnIndex("birthday")));

					treeNode.setAge(
							cursor.getString(cursor.getColumnIndex("age")));
					treeNode.setSex(
							cursor.getInt(cursor.getColumnIndex("sex")));
					treeNode.setJob(cursor.getString(cursor
							.getColumnIndex("orgzhiwei")));

					treeNode.setFax(
							cursor.getString(cursor.getColumnIndex("orgfax")));
					treeNode.setEmail(
							cursor.getString(cursor.getColumnIndex("email")));
					treeNode.setSipnum(
							cursor.getString(cursor.getColumnIndex("sip")));
					treeNode.setOnline(cursor.getInt(cursor
							.getColumnIndex("isonline")));

					Logger.e(TAG,
							"============>>>查询组织架构" + treeNode.getFax());

				}

				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return treeNode;
	}

	/**
	 * 通过电话号码或者Sip号码查询是否存在
	 * 
	 * @param num
	 * @return
	 */
	public boolean findSipByNumber(String num) {
		boolean isExits = false;
		LoginDao loginDao = new LoginDao(context);
		if (TextUtils.isEmpty(UserInfo.userId)) {
			loginDao.findUserId();
		}
		if (!TextUtils.isEmpty(UserInfo.userId)) {
			SQLiteDatabase database = helper.getReadableDatabase();
			if (database.isOpen()) {
				Cursor cursor = database
						.rawQuery(
								"select name from employee where (uid = ? or sip=? or tel=?) and userid = ?",
								new String[] { num, num, num,UserInfo.userId });
				if (cursor.moveToFirst()) {
					Logger.e(TAG, "name:" + cursor.getString(0));
					isExits = true;
				}
				cursor.close();
			}
		}
		return isExits;
	}

	/**
	 * Returns the stored sex for the given uid, or 1 when the employee is missing.
	 */
	public int findSexById(String id) {
		int sex = 1;
		LoginDao loginDao = new LoginDao(context);
		if (TextUtils.isEmpty(UserInfo.userId)) {
			loginDao.findUserId();
		}
		SQLiteDatabase database = helper.getReadableDatabase();

		if (database.isOpen()) {

			Cursor cursor = database.rawQuery(
					"select sex from employee where userid=? and uid=?",
					new String[] { UserInfo.userId, id });
			if (cursor.moveToFirst()) {
				sex = cursor.getInt(0);
			}
			cursor.close();
		}

		return sex;
	}

	public void updateAvatar(String name) {
		LoginDao loginDao = new LoginDao(context);
		if (TextUtils.isEmpty(UserInfo.userId)) {
			loginDao.findUserId();
		}
		SQLiteDatabase database = helper.getWritableDatabase();
		if (database.isOpen()) {
			database.execSQL(
					"update employee set avatar = ? where uid = ?",
					new Object[] { name, UserInfo.userId });
		}
	}

	/**
	 * Returns "-1" when no employee has the given uid. An existing row whose avatar column is
	 * empty returns null instead, so callers can tell the two cases apart.
	 */
	public String findAvatarById(String id) {
		String name = "-1";
		LoginDao loginDao = new LoginDao(context);
		if (TextUtils.isEmpty(UserInfo.userId)) {
			loginDao.findUserId();
		}
		SQLiteDatabase database = helper.getReadableDatabase();

		if (database.isOpen()) {

			Cursor cursor = database.rawQuery(
					"select avatar from employee where userid=? and uid=?",
					new String[] { UserInfo.userId, id });
			if (cursor.moveToFirst()) {
				name = cursor.getString(0);
			}
			cursor.close();
		}

		return name;
	}

	/**
	 * Substring search over name, mobile and orgmobile, returning CallLogBean rows newest _id
	 * first. Example: s "li" becomes the pattern "%li%" and matches any row where one of the three
	 * columns contains it. s is not escaped, so a % or _ inside it acts as a LIKE wildcard.
	 */
	public List<CallLogBean> findCallogByName(String s) {
		LoginDao loginDao = new LoginDao(context);
		if (TextUtils.isEmpty(UserInfo.userId)) {
			loginDao.findUserId();
		}
		List<CallLogBean> list = new ArrayList<CallLogBean>();
		SQLiteDatabase database = helper.getReadableDatabase();
		if (database.isOpen()) {
			String pattern = "%" + s + "%";
			Cursor cursor = database
					.rawQuery(
							"select * from employee where userid = ?  and (name like ? or mobile like ? or orgmobile like ?) order by _id desc",
							new String[] { UserInfo.userId, pattern, pattern, pattern });
			while (cursor.moveToNext()) {
				CallLogBean callLogBean = new CallLogBean();
				// The bean's id carries the employee uid, not the table's _id.
				callLogBean.setId(cursor.getString(cursor
						.getColumnIndex("uid")));
				callLogBean.setName(cursor.getString(cursor
						.getColumnIndex("name")));
				callLogBean.setTel(
						cursor.getString(cursor.getColumnIndex("tel")));
				callLogBean.setMobile(cursor.getString(cursor
						.getColumnIndex("mobile")));
				callLogBean.setOrgmobile(cursor.getString(cursor
						.getColumnIndex("orgmobile")));
				list.add(callLogBean);
			}
			cursor.close();
		}
		return list;
	}

}
