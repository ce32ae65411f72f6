/*
 * Stores and reads a per-user tree of groups (department table) and contacts (employee table) in
 * SQLite, with queries filtered by UserInfo.userId; many methods first ask LoginDao.findUserId to
 * fill that id when it is empty. Rows become TreeNode objects, type 0 for a group and type 1 for a
 * contact. A tree is built in steps: root() finds the top group, findRootByDepartment loads the
 * groups directly under it, the remaining groups and contacts are loaded as flat lists, and
 * addChild hangs them under their parents by matching pid to uid. Contacts with pid "0" stay at
 * the top level. A bulk insert writes all nodes plus a stamp row in issuccess in one transaction,
 * and getFlag and updateFlag read and change that stamp.
 */
package com.zendetro.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zendetro.db.PrivateClientDBOpenHelper;
import com.zendetro.domain.CallLogBean;
import com.zendetro.domain.TreeNode;
import com.zendetro.utils.CharacterParser;
import com.zendetro.utils.Logger;
import com.zendetro.utils.UserInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PrivateClientDao {
	
	/**
	 * Tag passed to Logger.e by update and getparenrid.
	 */
	private final static String TAG = "PrivateClientDao";
	
	private Context context;
	
	private PrivateClientDBOpenHelper helper;
	/**
	 * Only findNameById uses this instance; the other methods create a fresh LoginDao on each
	 * call.
	 */
	private LoginDao dao;
	
	/**
	 * No database is opened here; SQLiteOpenHelper opens it on the first getReadableDatabase or
	 * getWritableDatabase call.
	 */
	public PrivateClientDao(Context context) {
		this.context = context;
		this.helper = new PrivateClientDBOpenHelper(context);
		this.dao = new LoginDao(context);
	}
	/**
	 * Returns the uid of the first contact whose mobile equals phone, or "" when nothing matches;
	 * only the mobile column is compared, unlike findIdByPhoneNew.
	 */
	public String findIdByPhone(String phone){
		LoginDao dao = new LoginDao(context);
		// If findUserId leaves UserInfo.userId empty, the second check below skips the query and
		// "" is returned.
		if(TextUtils.isEmpty(UserInfo.userId)){
			dao.findUserId();
		}
		String name = "";
		if(!TextUtils.isEmpty(UserInfo.userId)){
			SQLiteDatabase db = helper.getReadableDatabase();
			if(db.isOpen()){
				Cursor cursor = db.rawQuery("select uid from employee where userid = ? and mobile = ?", new String[]{UserInfo.userId,phone});
				if(cursor.moveToFirst()){
					name = cursor.getString(0);
				}
				cursor.close();
			}
		}
		return name;
	}
	/**
	 * Same as findIdByPhone, but phone may match mobile, mobile2 or tel; with several matching
	 * rows, the first row SQLite returns wins.
	 */
	public String findIdByPhoneNew(String phone){
		LoginDao dao = new LoginDao(context);
		if(TextUtils.isEmpty(UserInfo.userId)){
			dao.findUserId();
		}
		String name = "";
		if(!TextUtils.isEmpty(UserInfo.userId)){
			SQLiteDatabase db = helper.getReadableDatabase();
			if(db.isOpen()){
				Cursor cursor = db.rawQuery("select uid from employee where userid = ? and (mobile = ? or mobile2=? or tel=?)", new String[]{UserInfo.userId,phone,phone,phone});
				if(cursor.moveToFirst()){
					name = cursor.getString(0);
				}
				cursor.close();
			}
		}
		return name;
	}
	
	/**
	 * Returns the contact's name instead of its uid; only mobile is compared, and "" means no
	 * match or no user id.
	 */
	public String findNameByPhone(String phone){
		LoginDao dao = new LoginDao(context);
		if(TextUtils.isEmpty(UserInfo.userId)){
			dao.findUserId();
		}
		String name = "";
		if(!TextUtils.isEmpty(UserInfo.userId)){
			SQLiteDatabase db = helper.getReadableDatabase();
			if(db.isOpen()){
				Cursor cursor = db.rawQuery("select name from employee where userid = ? and mobile = ?", new String[]{UserInfo.userId,phone});
				if(cursor.moveToFirst()){
					name = cursor.getString(0);
				}
				cursor.close();
			}
		}
		return name;
	}
	
	/**
	 * Name lookup across mobile, mobile2 and tel; "" when no row matches.
	 */
	public String findNameByPhoneNew(String phone){
		LoginDao dao = new LoginDao(context);
		if(TextUtils.isEmpty(UserInfo.userId)){
			dao.findUserId();
		}
		String name = "";
		if(!TextUtils.isEmpty(UserInfo.userId)){
			SQLiteDatabase db = helper.getReadableDatabase();
			if(db.isOpen()){
				Cursor cursor = db.rawQuery("select name from employee where userid = ? and (mobile = ? or mobile2=? or tel=?)", new String[]{UserInfo.userId,phone,phone,phone});
				if(cursor.moveToFirst()){
					name = cursor.getString(0);
				}
				cursor.close();
			}
		}
		return name;
	}
	
	/**
	 * Changes the stamp of the current user's issuccess row; if insert(List, String) never created
	 * that row, zero rows change and getFlag still returns "".
	 */
	public void updateFlag(String flag){
		SQLiteDatabase db = helper.getWritableDatabase();
		if(db.isOpen()){
			db.execSQL("update issuccess set stamp=? where userid = ?", new String[]{flag,UserInfo.userId});
		}
	}

	/**
	 * Changes only name and mobile of contact uid id for the current user; other columns keep
	 * their values.
	 */
	public void update(String name,String mobile,String id) {
		Logger.e(TAG, "name:"+name);
		SQLiteDatabase db = helper.getWritableDatabase();
		if(db.isOpen()){
			db.execSQL("update employee set name=?,mobile=? where userid = ? and uid = ?", new String[]{name,mobile,UserInfo.userId,id});
		}
	}
	
	//查看这个联系人是否存在
	public boolean findPhone(String phone){
		// True as soon as one contact row has mobile equal to phone; mobile2 and tel are not
		// compared here (findPhone1 compares them).
		boolean flag = false;
		LoginDao dao = new LoginDao(context);
		if(TextUtils.isEmpty(UserInfo.userId)){
			dao.findUserId();
		}
		if(!TextUtils.isEmpty(UserInfo.userId)){
			SQLiteDatabase db = helper.getReadableDatabase();
			if(db.isOpen()){
				Cursor cursor = db.rawQuery("select * from employee where userid = ? and mobile = ?", new String[]{UserInfo.userId,phone});
				if(cursor.moveToFirst()){
					flag = true;
				}
				cursor.close();
			}
		}
		return flag;
	}
	/**
	 * @return
	 */
	public List<TreeNode> findAllPerson(){
		// Flat list of every contact of the user as type-1 nodes without children, sex or sort
		// letters; unlike the phone lookups, the query runs even if userId is still empty.
		LoginDao dao = new LoginDao(context);
		if(TextUtils.isEmpty(UserInfo.userId)){
			dao.findUserId();
		}
		List<TreeNode> nodes = new ArrayList<TreeNode>();
		SQLiteDatabase db = helper.getReadableDatabase();
		if(db.isOpen()){
			Cursor employeeCursor = db.rawQuery("select * from employee where userid = ?", new String[]{UserInfo.userId});
			while(employeeCursor.moveToNext()){
				TreeNode employee = new TreeNode();
				employee.setType(1);
				employee.setName(employeeCursor.getString(employeeCursor.getColumnIndex("name")));
				employee.setParentId(employeeCursor.getString(employeeCursor.getColumnIndex("pid")));
				employee.setId(employeeCursor.getString(employeeCursor.getColumnIndex("uid")));
				employee.setTel(employeeCursor.getString(employeeCursor.getColumnIndex("tel")));
				employee.setMobile(employeeCursor.getString(employeeCursor.getColumnIndex("mobile")));
				employee.setMobile2(employeeCursor.getString(employeeCursor.getColumnIndex("mobile2")));
				nodes.add(employee);
			}
			employeeCursor.close();
		}else{
			return nodes;
		}
		return nodes;
	}
	public List<TreeNode> findRootByEmployee(){
		// Top-level contacts are those whose pid is "0"; sex is read here, so these nodes carry it
		// while findAllPerson's do not.
		LoginDao dao = new LoginDao(context);
		if(TextUtils.isEmpty(UserInfo.userId)){
			dao.findUserId();
		}
		List<TreeNode> nodes = new ArrayList<TreeNode>();
		SQLiteDatabase db = helper.getReadableDatabase();
		if(db.isOpen()){
			//pid为"0"的员工挂在根上
			Cursor employeeCursor = db.rawQuery("select * from employee where userid = ? and pid = ?", new String[]{UserInfo.userId,"0"});
			while(employeeCursor.moveToNext()){
				TreeNode employee = new TreeNode();
				employee.setType(1);
				employee.setName(employeeCursor.getString(employeeCursor.getColumnIndex("name")));
				employee.setParentId(employeeCursor.getString(employeeCursor.getColumnIndex("pid")));
				employee.setId(employeeCursor.getString(employeeCursor.getColumnIndex("uid")));
				employee.setTel(employeeCursor.getString(employeeCursor.getColumnIndex("tel")));
				employee.setMobile(employeeCursor.getString(employeeCursor.getColumnIndex("mobile")));
				employee.setMobile2(employeeCursor.getString(employeeCursor.getColumnIndex("mobile2")));
				employee.setSex(employeeCursor.getInt(employeeCursor.getColumnIndex("sex")));
				nodes.add(employee);
			}
			employeeCursor.close();
		}else{
			return nodes;
		}
		return nodes;
	}
	/**
	 * UserInfo.PRIVATECLIENTROOT is set only while a download is parsed (empty after a login from the
	 * stored lists, stale after a change of user): read it from the stored groups, the group under "g_0".
	 */
	private String root() {
		// If no group has pid "g_0", the static value is left as it was and returned unchanged, so
		// callers then query with whatever it held.
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select uid from department where userid = ? and pid = ?", new String[]{UserInfo.userId, "g_0"});
		if (cursor.moveToFirst()) {
			UserInfo.PRIVATECLIENTROOT = cursor.getString(0);
		}
		cursor.close();
		return UserInfo.PRIVATECLIENTROOT;
	}

	/**
	 * @return
	 */
	public List<TreeNode> findRootByDepartment(){
		// Returns the groups whose pid equals root(). The call to root() also refreshes
		// UserInfo.PRIVATECLIENTROOT, which findAllChildByDepartment reads, so findRoot and
		// findRootgroup call this method first. Example: a row with uid "g_5" and pid "g_0" makes
		// root() return "g_5", and the groups with pid "g_5" are returned.
		LoginDao dao = new LoginDao(context);
		if(TextUtils.isEmpty(UserInfo.userId)){
			dao.findUserId();
		}
		List<TreeNode> nodes = new ArrayList<TreeNode>();
		SQLiteDatabase db = helper.getReadableDatabase();
		if(db.isOpen()){
			Cursor cursor = db.rawQuery("select * from department where userid = ? and pid = ?", new String[]{UserInfo.userId,root()});
			while(cursor.moveToNext()){
				TreeNode node = new TreeNode();
				node.setType(0);
				node.setName(cursor.getString(cursor.getColumnIndex("name")));
				node.setParentId(cursor.getString(cursor.getColumnIndex("pid")));
				node.setId(cursor.getString(cursor.getColumnIndex("uid")));
				nodes.add(node);
			}
			cursor.close();
		}else{
			return nodes;
		}
		return nodes;
	}
	/**
	 * @return 查找树的根节点
	 */
	public List<TreeNode> findRoot(){
		//1.第一次查询所有根节点
		List<TreeNode> roots = findRootByDepartment();
		//2.查询所有儿子节点
        List<TreeNode> allChild = findAllChildByDepartment();
		// Child groups and non-top contacts share one pool, so a single addChild pass can attach
		// both kinds under the matching groups.
		allChild.addAll(findAllChildByEmployee());
        //3.添加节点
        addChild(allChild, roots);
        // Top-level contacts are appended after addChild, so they are never compared as parents,
        // and they follow the groups in the returned list.
        roots.addAll(findRootByEmployee());
        return roots;
	}
	
/**
 * Same steps as findRoot but with groups only; contacts can be attached afterwards with addchild.
 */
public List<TreeNode> findRootgroup(){
		
		//1.第一次查询所有根节点
		List<TreeNode> roots = findRootByDepartment();
		//2.查询所有儿子节点
        List<TreeNode> allChild = findAllChildByDepartment();
        //3.添加节点
        addChild(allChild, roots);
        return roots;
	}
    /**
     * Appends the top-level contacts to root, then hangs every contact with pid other than "0"
     * under the group in root (or one of its nested groups) whose uid matches.
     */
    public void addchild(List<TreeNode> root){
    	root.addAll(findRootByEmployee());
    	//再找一层员工
		List<TreeNode> allChildEm = findAllChildByEmployee();
		addChild(allChildEm, root);
    }
	/**
	 * Loads all non-top groups and hangs them under the matching nodes of roots, descending into
	 * nested groups.
	 */
	public void addchildgrop(List<TreeNode> roots){
		//再找一层子部门
		List<TreeNode> allChild = findAllChildByDepartment();
		addChild(allChild, roots);
	}
	
	
	/**
	 * Recursive attach: allEmployee is the pool of unplaced nodes and allNodes is the current
	 * level of the tree. The pool shrinks as nodes are placed, so the same pool object is shared
	 * across all levels of recursion.
	 */
	private void addChild(List<TreeNode> allEmployee,List<TreeNode> allNodes) {
		// An empty pool ends the recursion at once; this is also the normal stop once every node
		// has been placed.
		if(allEmployee.size() == 0){
			return;
		}
		// First pass: each node at this level takes every pool node whose parentId equals its id.
		// Matches are removed, so each pool node is attached at most once. Pool nodes whose parent
		// never appears stay in the pool and are not attached.
		Iterator<TreeNode> iteratorTemp = allNodes.iterator();
		while(iteratorTemp.hasNext()){
			TreeNode node = iteratorTemp.next();
			Iterator<TreeNode> iteratorAll = allEmployee.iterator();
			while(iteratorAll.hasNext()){
				 TreeNode iteratorNode = iteratorAll.next();
				 if(node.getId().equals(iteratorNode.getParentId())){
					 node.addChild(iteratorNode);
					 //搜索过的节点不再搜索，加快搜索速度
					 iteratorAll.remove();
				 }
			}
		}
		// Second pass: descends only into groups (type 0) that now have children. Example: level
		// [A(uid g1)], pool [B(type 0, pid g1), C(pid g2) where B's uid is g2]. The first pass
		// gives A child B and leaves pool [C]. Recursing on [B] then gives B child C.
		Iterator<TreeNode> iteratorNew = allNodes.iterator();
		while(iteratorNew.hasNext()){
			TreeNode node = iteratorNew.next();
			if((node.getType()==0)&&node.getChildren().size()>0){
				addChild(allEmployee, node.getChildren());
			}
		}
	}
	/**
	 * @return所有部门节点（不包含根节点）
	 */
	public List<TreeNode> findAllChildByDepartment(){
		// All groups except those whose pid is "g_0" (the top group itself) or the current root id
		// (already returned by findRootByDepartment), ordered by pid.
		LoginDao dao = new LoginDao(context);
		if(TextUtils.isEmpty(UserInfo.userId)){
			dao.findUserId();
		}
		List<TreeNode> children = new ArrayList<TreeNode>();
		SQLiteDatabase db = helper.getReadableDatabase();
		if(db.isOpen()){
			Cursor cursor = db.rawQuery("select * from department where userid = ? and pid <> 'g_0' and pid <> '"+UserInfo.PRIVATECLIENTROOT+"' order by pid", new String[]{UserInfo.userId});
			while(cursor.moveToNext()){
				TreeNode node = new TreeNode();
				node.setType(0);
				node.setName(cursor.getString(cursor.getColumnIndex("name")));
				node.setParentId(cursor.getString(cursor.getColumnIndex("pid")));
				node.setId(cursor.getString(cursor.getColumnIndex("uid")));
				children.add(node);
			}
			cursor.close();
		}else{
			return children;
		}
		return children;
	}
	
	public List<TreeNode> findAllByEmployee(){
		// Every contact of the user ordered by pid, without sex or sort letters; otherwise it is
		// the same as findAllPerson.
		LoginDao dao = new LoginDao(context);
		if(TextUtils.isEmpty(UserInfo.userId)){
			dao.findUserId();
		}
		List<TreeNode> employees = new ArrayList<TreeNode>();
		SQLiteDatabase db = helper.getReadableDatabase();
		if(db.isOpen()){
			Cursor cursor = db.rawQuery("select * from employee where userid = ? order by pid", new String[]{UserInfo.userId});
			while(cursor.moveToNext()){
				TreeNode node = new TreeNode();
				node.setType(1);
				node.setName(cursor.getString(cursor.getColumnIndex("name")));
				node.setParentId(cursor.getString(cursor.getColumnIndex("pid")));
				node.setId(cursor.getString(cursor.getColumnIndex("uid")));
				node.setTel(cursor.getString(cursor.getColumnIndex("tel")));
				node.setMobile(cursor.getString(cursor.getColumnIndex("mobile")));
				node.setMobile2(cursor.getString(cursor.getColumnIndex("mobile2")));
				employees.add(node);
			}
			cursor.close();
		}else{
			return employees;
		}
		return employees;
	}
	/**
	 * @return 所有员工节点（不包含根节点下的员工）
	 */
	public List<TreeNode> findAllChildByEmployee(){
		// Contacts not at the top level (pid other than "0"), each with sex and a sort letter,
		// ordered by pid.
		CharacterParser characterParser = CharacterParser.getInstance();
		LoginDao dao = new LoginDao(context);
		if(TextUtils.isEmpty(UserInfo.userId)){
			dao.findUserId();
		}
		List<TreeNode> employees = new ArrayList<TreeNode>();
		SQLiteDatabase db = helper.getReadableDatabase();
		if(db.isOpen()){
			Cursor cursor = db.rawQuery("select * from employee where userid = ? and pid <> '0' order by pid", new String[]{UserInfo.userId});
			while(cursor.moveToNext()){
				TreeNode node = new TreeNode();
				node.setType(1);
				String name = cursor.getString(cursor.getColumnIndex("name"));
				// The sort letter is the first character of getSelling(name), upper-cased. "A"
				// through "Z" are kept and anything else becomes "#". Example: a result starting
				// with "z" gives "Z"; one starting with "1" gives "#".
				String pinyin = characterParser.getSelling(name);
				String sortString = pinyin.substring(0, 1).toUpperCase();
				if(sortString.matches("[A-Z]")){
					node.setSortLetters(sortString);
				}else{
					node.setSortLetters("#");
				}
				node.setName(name);
				node.setParentId(cursor.getString(cursor.getColumnIndex("pid")));
				node.setId(cursor.getString(cursor.getColumnIndex("uid")));
				node.setTel(cursor.getString(cursor.getColumnIndex("tel")));
				node.setMobile(cursor.getString(cursor.getColumnIndex("mobile")));
				node.setMobile2(cursor.getString(cursor.getColumnIndex("mobile2")));
				node.setSex(cursor.getInt(cursor.getColumnIndex("sex")));
				employees.add(node);
			}
			cursor.close();
		}else{
			return employees;
		}
		return employees;
	}
	/**插入一个节点**/
	
	public void insert(TreeNode node){
		// Writes one node: type 0 goes to department, type 1 to employee with all phone fields and
		// sex. Any other type writes nothing, yet the empty transaction is still marked
		// successful.
		LoginDao dao = new LoginDao(context);
		if(TextUtils.isEmpty(UserInfo.userId)){
			dao.findUserId();
		}
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try{
			if(db.isOpen()){
				switch (node.getType()) {
				case 0:
					//1.department
					db.execSQL("insert into department(userid,pid,uid,name) values(?,?,?,?)", 
							new Object[]{UserInfo.userId,node.getParentId(),
									node.getId(),node.getName()});
					break;
				case 1:
					//2.employee
					db.execSQL("insert into employee(userid,pid,uid,name,tel,mobile,mobile2,sex) values(?,?,?,?,?,?,?,?)", 
							new Object[]{UserInfo.userId,node.getParentId(),
									node.getId(),node.getName(),node.getTel(),node.getMobile(),node.getMobile2(),node.getSex()});
					break;

				default:
					break;
				}
			}
			db.setTransactionSuccessful();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			db.endTransaction();
		}
	}
	
	
	
	/** 增加 **/
	
	public void insert(String pid,String id,String name,int type,String tel,String mobile){
		// Like insert(TreeNode), but employee rows get only tel and mobile. UserInfo.userId is not
		// filled first, so the caller must already have set it.
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try{
			if(db.isOpen()){
				switch (type) {
				case 0:
					//1.department
					db.execSQL("insert into department(userid,pid,uid,name) values(?,?,?,?)", 
							new Object[]{UserInfo.userId,pid,id,name});
					break;
				case 1:
					//2.employee
					db.execSQL("insert into employee(userid,pid,uid,name,tel,mobile) values(?,?,?,?,?,?)", 
							new Object[]{UserInfo.userId,pid,id,name,tel,mobile});
					break;

				default:
					break;
				}
				db.setTransactionSuccessful();
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			db.endTransaction();
		}
	}
	
	/**
	 * All nodes and the issuccess stamp commit together or not at all: an exception skips
	 * setTransactionSuccessful, and endTransaction undoes rows already written in the loop. The
	 * method is synchronized with deleteAll and delete(String, int) on the same instance, so these
	 * calls do not interleave through one dao.
	 */
	public synchronized void insert(List<TreeNode> nodes,String flag){
		LoginDao dao = new LoginDao(context);
		if(TextUtils.isEmpty(UserInfo.userId)){
			dao.findUserId();
		}
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try{
			if(db.isOpen()){
				for(TreeNode node:nodes){
					switch (node.getType()) {
					case 0:
						//1.department
						db.execSQL("insert into department(userid,pid,uid,name) values(?,?,?,?)", 
								new Object[]{UserInfo.userId,node.getParentId(),
										node.getId(),node.getName()});
						break;
					case 1:
						//2.employee
						db.execSQL("insert into employee(userid,pid,uid,name,tel,mobile,mobile2,sex) values(?,?,?,?,?,?,?,?)", 
								new Object[]{UserInfo.userId,node.getParentId(),
										node.getId(),node.getName(),node.getTel(),node.getMobile(),node.getMobile2(),node.getSex()});
						break;

					default:
						break;
					}
				}
				// The stamp is written after the nodes in the same transaction, so a stored stamp
				// means its rows committed with it.
				db.execSQL("insert into issuccess(stamp,userid)  values(?,?)",new String[]{flag,UserInfo.userId});
			}
			db.setTransactionSuccessful();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			db.endTransaction();
		}
	}
	
	
	/**
	 * Clears the current user's groups, contacts and stamp with three separate statements outside
	 * a transaction; UserInfo.userId is not filled first.
	 */
	public synchronized void deleteAll(){
		SQLiteDatabase db = helper.getWritableDatabase();
		if(db.isOpen()){
			db.execSQL("delete from department where userid = ?", new String[]{UserInfo.userId});
			db.execSQL("delete from employee where userid = ?", new String[]{UserInfo.userId});
			db.execSQL("delete from issuccess where userid = ?", new String[]{UserInfo.userId});
		}
	}
	
	/**
	 * @param id
	 * @param type
	 * 删除一个节点
	 */
	public synchronized void delete(String id,int type){
		// Removes one row by uid from the table chosen by type (0 group, 1 contact); rows whose
		// pid points at id are left in place. Other types delete nothing.
		LoginDao dao = new LoginDao(context);
		if(TextUtils.isEmpty(UserInfo.userId)){
			dao.findUserId();
		}
	    SQLiteDatabase db = helper.getWritableDatabase();
	    switch (type) {
		case 0:
			db.execSQL("delete from department where userid = ? and uid = ?", new String[]{UserInfo.userId,id});
			break;
		case 1:
			db.execSQL("delete from employee where userid = ? and uid = ?", new String[]{UserInfo.userId,id});
			break;

		default:
			break;
		}
	}
	
	
	
	
	/**
	 * Returns the stamp of the first issuccess row for the user, or "" when there is none.
	 */
	public String getFlag(){
		LoginDao dao = new LoginDao(context);
		if(TextUtils.isEmpty(UserInfo.userId)){
			dao.findUserId();
		}
		String name = "";
		SQLiteDatabase db = helper.getReadableDatabase();
		if(db.isOpen()){
			Cursor cursor = db.rawQuery("select stamp from issuccess where userid = ?", new String[]{UserInfo.userId});
			if(cursor.moveToFirst()){
				name = cursor.getString(0);
			}
			cursor.close();
		}
		return name;
	}
	
	public void closeDatabase(){
		// Closes the helper's shared database; a later getReadableDatabase or getWritableDatabase
		// call on the helper opens it again.
		SQLiteDatabase db = helper.getWritableDatabase();
		db.close();
	}
	/**
	 * Reads the node's pid from department or employee depending on its type. Returns "" when no
	 * row matches; exceptions are logged and also yield "".
	 */
	public String getparenrid(TreeNode node) {
		LoginDao dao = new LoginDao(context);
		if(TextUtils.isEmpty(UserInfo.userId)){
			dao.findUserId();
		}
		String pid = "";
		SQLiteDatabase db = helper.getWritableDatabase();
		try{
			if(db.isOpen()){
				Cursor cursor = null;
				switch(node.getType()){
				case 0://部门
					cursor = db.rawQuery("select pid from department where userid=? and uid=?", new String[]{UserInfo.userId,node.getId()});
					break;
				case 1://员工
					cursor = db.rawQuery("select pid from employee where userid=? and uid=?", new String[]{UserInfo.userId,node.getId()});
					break;
				default:
					break;
				}
				if(cursor.moveToFirst()){
					pid = cursor.getString(0);
				}
				cursor.close();
				
				}
			
		}catch (Exception e) {
			Logger.e(TAG, "============>>>"+"失败");
			e.printStackTrace();
		}
		return pid;
	}
	/**
	 * True when any group of the user has exactly this name; the comparison is plain equality,
	 * with no pattern matching.
	 */
	public boolean findByGroupName(String string) {
		LoginDao dao = new LoginDao(context);
		if(TextUtils.isEmpty(UserInfo.userId)){
			dao.findUserId();
		}
		boolean mark = false;
		SQLiteDatabase db = helper.getReadableDatabase();
		if(db.isOpen()){
			Cursor cursor = db.rawQuery("select * from department where userid = ? and name=?", new String[]{UserInfo.userId,string});
			if(cursor.moveToFirst()){
				mark = true;
			}
			cursor.close();
		}
		return mark;
	}
	
/**
 * Like findPhone, but phone may match mobile, mobile2 or tel.
 */
public boolean findPhone1(String phone){
		
		boolean flag = false;
		LoginDao dao = new LoginDao(context);
		if(TextUtils.isEmpty(UserInfo.userId)){
			dao.findUserId();
		}
		if(!TextUtils.isEmpty(UserInfo.userId)){
			SQLiteDatabase db = helper.getReadableDatabase();
			if(db.isOpen()){
				Cursor cursor = db.rawQuery("select * from employee where userid = ? and (mobile = ? or mobile2 = ? or tel=?)", new String[]{UserInfo.userId,phone,phone,phone});
				if(cursor.moveToFirst()){
					flag = true;
				}
				cursor.close();
			}
		}
		return flag;
	}
	/**
	 * Loads one contact by uid, or null when none exists; sex and sort letters are left unset.
	 */
	public TreeNode findNodeByid(String id) {
		TreeNode employee = null;
		LoginDao dao = new LoginDao(context);
		if(TextUtils.isEmpty(UserInfo.userId)){
			dao.findUserId();
		}
		SQLiteDatabase db = helper.getReadableDatabase();
		if(db.isOpen()){
			Cursor cursor = db.rawQuery("select * from employee where userid = ? and uid=?", new String[]{UserInfo.userId,id});
			if(cursor.moveToNext()){
				employee = new TreeNode();
				employee.setType(1);
				employee.setName(cursor.getString(cursor.getColumnIndex("name")));
				employee.setParentId(cursor.getString(cursor.getColumnIndex("pid")));
				employee.setId(cursor.getString(cursor.getColumnIndex("uid")));
				employee.setTel(cursor.getString(cursor.getColumnIndex("tel")));
				employee.setMobile(cursor.getString(cursor.getColumnIndex("mobile")));
				employee.setMobile2(cursor.getString(cursor.getColumnIndex("mobile2")));
			}
			cursor.close();
			
		}
		return employee;
	}
	/**
	 * Matches phone against mobile or mobile2 only, not tel. Returns the first matching contact,
	 * or null.
	 */
	public TreeNode findNodeByPhone(String phone) {
		TreeNode employee = null;
		LoginDao dao = new LoginDao(context);
		if(TextUtils.isEmpty(UserInfo.userId)){
			dao.findUserId();
		}
		SQLiteDatabase db = helper.getReadableDatabase();
		if(db.isOpen()){
			Cursor cursor = db.rawQuery("select * from employee where userid = ? and (mobile=? or mobile2=?)", new String[]{UserInfo.userId,phone,phone});
			if(cursor.moveToNext()){
				employee = new TreeNode();
				employee.setType(1);
				employee.setName(cursor.getString(cursor.getColumnIndex("name")));
				employee.setParentId(cursor.getString(cursor.getColumnIndex("pid")));
				employee.setId(cursor.getString(cursor.getColumnIndex("uid")));
				employee.setTel(cursor.getString(cursor.getColumnIndex("tel")));
				employee.setMobile(cursor.getString(cursor.getColumnIndex("mobile")));
				employee.setMobile2(cursor.getString(cursor.getColumnIndex("mobile2")));
			}
			cursor.close();
			
		}
		return employee;
	}
	
	/**
	 * Writes realname to name, orgPhone to tel, orgMobile to mobile and extension to mobile2 for
	 * contact cid of the current user.
	 */
	public void updateNew(String cid,String groupId,String realname,int age1,String company,String position,String orgAddress,String orgPhone,String orgMobile,String extension,String orgEmail,String orgFax,String orgwww){
		SQLiteDatabase db = helper.getWritableDatabase();
		if(db.isOpen()){
			db.execSQL("update employee set name=?,tel=?,mobile=?,mobile2=? where uid=? and userid = ?", new String[]{realname,orgPhone,orgMobile,extension,cid,UserInfo.userId});
		}
	}
	/**
	 * Case-insensitive for ASCII letters under SQLite LIKE, with key wrapped in "%". Example: key
	 * "138" matches mobile "13800001111". A "%" or "_" inside key also acts as a wildcard. Rows
	 * come highest _id first, and mobile2 is stored through setOrgmobile.
	 */
	public List<CallLogBean> findCallogByName(String key) {
		LoginDao dao = new LoginDao(context);
		if(TextUtils.isEmpty(UserInfo.userId)){
			dao.findUserId();
		}
		List<CallLogBean> all = new ArrayList<CallLogBean>();
		SQLiteDatabase db = helper.getReadableDatabase();
		if(db.isOpen()){
			String pattern = "%"+key+"%";
			Cursor craditCursor = db.rawQuery("select * from employee where userid = ?  and (name like ? or mobile like ? or mobile2 like ?) order by _id desc", new String[]{UserInfo.userId,pattern,pattern,pattern});
			while(craditCursor.moveToNext()){
				 CallLogBean logBean = new CallLogBean();
				logBean.setId(craditCursor.getString(craditCursor.getColumnIndex("uid")));
				logBean.setName(craditCursor.getString(craditCursor.getColumnIndex("name")));
				logBean.setTel(craditCursor.getString(craditCursor.getColumnIndex("tel")));
				logBean.setMobile(craditCursor.getString(craditCursor.getColumnIndex("mobile")));
				logBean.setOrgmobile(craditCursor.getString(craditCursor.getColumnIndex("mobile2")));
				all.add(logBean);
			}
			craditCursor.close();
		}else{
			return all;
		}
		return all;
	}
	/**
	 * Two updates run outside a transaction: the first sets name and phones, the second sets pid
	 * and sex. The second passes Object[] because sex is an int.
	 */
	public void updatePerson(TreeNode node){
		SQLiteDatabase db = helper.getWritableDatabase();
		if(db.isOpen()){
				db.execSQL("update employee set name=?,tel=?,mobile=?,mobile2=? where userid = ? and uid=?", new String[]{node.getName(),node.getTel(),node.getMobile(),node.getMobile2(),UserInfo.userId,node.getId()});
				// 编辑和移动分组还会改变分组(pid)和性别
				db.execSQL("update employee set pid=?,sex=? where userid = ? and uid=?", new Object[]{node.getParentId(),node.getSex(),UserInfo.userId,node.getId()});
		}
	
	}
	/**
	 * Moves or renames a group by setting both its pid and its name.
	 */
	public void update(TreeNode node) {
		SQLiteDatabase db = helper.getWritableDatabase();
		if(db.isOpen()){
				db.execSQL("update department set pid=?,name=? where userid = ? and uid = ?", new String[]{node.getParentId(),node.getName(),UserInfo.userId,node.getId()});
		}
	}
	/**
	 * Always deletes from department, whatever the node's type; contacts are removed with
	 * delete(id, 1).
	 */
	public void delete(TreeNode node) {
		SQLiteDatabase db = helper.getWritableDatabase();
		if(db.isOpen()){
		  	db.execSQL("delete from department where userid = ? and uid = ?", new String[]{UserInfo.userId,node.getId()});
		}
	}
	/**
	 * Returns the stored sex, or 1 when no contact has this uid.
	 */
	public int findSexById(String targetId) {
		int name = 1;
		LoginDao dao = new LoginDao(context);
		if(TextUtils.isEmpty(UserInfo.userId)){
			dao.findUserId();
		}
		SQLiteDatabase db = helper.getReadableDatabase();
		if(db.isOpen()){
			Cursor cursor = db.rawQuery("select sex from employee where userid=? and uid=?", new String[]{UserInfo.userId,targetId});
			if(cursor.moveToFirst()){
				name = cursor.getInt(0);
			}
			cursor.close();
		}
		return name;
	}
	/**
	 * The parameter holds a uid and is matched against that column; returns "" when nothing
	 * matches or no user id is available.
	 */
	public String findNameById(String name) {
		if(TextUtils.isEmpty(UserInfo.userId)){
			dao.findUserId();
		}
		String str = "";
		if(!TextUtils.isEmpty(UserInfo.userId)){
			SQLiteDatabase db = helper.getReadableDatabase();
			if(db.isOpen()){
				Cursor cursor = db.rawQuery("select name from employee where userid = ? and uid = ?", new String[]{UserInfo.userId,name});
				if(cursor.moveToFirst()){
					str = cursor.getString(0);
				}
				cursor.close();
			}
		}
		return str;
	}

}
