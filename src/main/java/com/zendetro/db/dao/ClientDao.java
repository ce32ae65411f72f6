/*
 * Keeps a per-user copy of an organization directory in local SQLite tables (department, employee
 * and an issuccess stamp table) and answers phone, id and name lookups against it. Every SQL
 * statement filters or writes the userid column from the static UserInfo.userId, and most readers
 * first ask LoginDao.findUserId to fill that value when it is empty. Tree views are built in
 * memory: root departments are read, a pool of non-root departments and employees is loaded, and
 * addChild moves pool nodes under their parents recursively. root() caches the root department id
 * in the static UserInfo.PUBLICCLIENTROOT, so it must be refreshed before findAllChildByDepartment
 * filters on it; findRoot ensures this by its call order. Writing methods are synchronized on this
 * instance; readers are not.
 */
package com.zendetro.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zendetro.db.ClientDBOpenHelper;
import com.zendetro.domain.CallLogBean;
import com.zendetro.domain.TreeNode;
import com.zendetro.utils.CharacterParser;
import com.zendetro.utils.Logger;
import com.zendetro.utils.UserInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ClientDao {
    private static final String TAG = "ClientDao";
    /**
     * Every method asks this helper for a readable or writable handle on each call instead of
     * keeping one open in a field.
     */
    private ClientDBOpenHelper helper;
    /**
     * Shared LoginDao used to fill UserInfo.userId when it is empty; delete, getparenrid and the
     * node, call-log and sex lookups build their own instead.
     */
    private LoginDao dao;
    /**
     * Kept so that those methods can create a LoginDao of their own.
     */
    private Context context;

    public ClientDao(Context context) {
        this.context = context;
        // Each ClientDao builds its own helper and LoginDao over the context it is given.
        helper = new ClientDBOpenHelper(context);
        dao = new LoginDao(context);
    }

    public synchronized void deleteAll() {
        SQLiteDatabase db = helper.getWritableDatabase();
        if (db.isOpen()) {
            // Wipes the three tables only for the current UserInfo.userId, which is not resolved
            // first, so the id must already be set; rows stored under other users stay.
            db.execSQL("delete from department where userid = ?", new String[]{UserInfo.userId});
            db.execSQL("delete from employee where userid = ?", new String[]{UserInfo.userId});
            db.execSQL("delete from issuccess where userid = ?", new String[]{UserInfo.userId});
        }
    }

    /**
     * 根据电话号码查找id
     *
     */
    public String findIdByPhone(String tel) {
        // If no user id is cached, LoginDao.findUserId is asked to supply one; the query below
        // runs only if the id is non-empty afterwards, otherwise the empty default is returned.
        if (TextUtils.isEmpty(UserInfo.userId)) {
            dao.findUserId();
        }
        String id = "";
        if (!TextUtils.isEmpty(UserInfo.userId)) {
            SQLiteDatabase db = helper.getReadableDatabase();
            if (db.isOpen()) {
                // Compares only the mobile column and takes the first row; with no match the
                // result stays the empty string, the same value as when no user id could be found.
                Cursor cursor = db.rawQuery("select uid from employee where userid = ? and mobile = ?", new String[]{UserInfo.userId, tel});
                if (cursor.moveToFirst()) {
                    id = cursor.getString(0);
                }
                cursor.close();
            }
        }
        return id;
    }

    /**
     * 根据电话号码查找id
     *
     */
    public String findIdByPhoneNew(String phone) {
        if (TextUtils.isEmpty(UserInfo.userId)) {
            dao.findUserId();
        }
        String id = "";
        if (!TextUtils.isEmpty(UserInfo.userId)) {
            SQLiteDatabase db = helper.getReadableDatabase();
            if (db.isOpen()) {
                // Unlike findIdByPhone, a hit in any of mobile, tel or mobile2 counts, so a number
                // stored only as tel still yields that employee's uid; the first matching row
                // wins.
                Cursor cursor = db.rawQuery("select uid from employee where userid = ? and (mobile = ? or tel=? or mobile2=?)", new String[]{UserInfo.userId, phone, phone, phone});
                if (cursor.moveToFirst()) {
                    id = cursor.getString(0);
                }
                cursor.close();
            }
        }
        return id;
    }

    /**
     * 根据手机号码查找姓名
     *
     */
    public String findNameByPhone(String tel) {
        if (TextUtils.isEmpty(UserInfo.userId)) {
            dao.findUserId();
        }
        String name = "";
        if (!TextUtils.isEmpty(UserInfo.userId)) {
            SQLiteDatabase db = helper.getReadableDatabase();
            if (db.isOpen()) {
                // Same lookup as findIdByPhone but returns the name column; only mobile is
                // compared.
                Cursor cursor = db.rawQuery("select name from employee where userid = ? and mobile = ?", new String[]{UserInfo.userId, tel});
                if (cursor.moveToFirst()) {
                    name = cursor.getString(0);
                }
                cursor.close();
            }
        }
        return name;
    }

    /**
     * 根据id查找姓名
     *
     */
    public String findNameById(String id) {
        if (TextUtils.isEmpty(UserInfo.userId)) {
            dao.findUserId();
        }
        String name = "";
        if (!TextUtils.isEmpty(UserInfo.userId)) {
            SQLiteDatabase db = helper.getReadableDatabase();
            if (db.isOpen()) {
                // The uid is matched only among the current user's rows, so the same uid stored
                // under another user is not seen.
                Cursor cursor = db.rawQuery("select name from employee where userid = ? and uid = ?", new String[]{UserInfo.userId, id});
                if (cursor.moveToFirst()) {
                    name = cursor.getString(0);
                }
                cursor.close();
            }
        }
        return name;
    }

    /**
     * 根据电话号码查找姓名
     *
     */
    public String findNameByPhoneNew(String tel) {
        if (TextUtils.isEmpty(UserInfo.userId)) {
            dao.findUserId();
        }
        String name = "";
        if (!TextUtils.isEmpty(UserInfo.userId)) {
            SQLiteDatabase db = helper.getReadableDatabase();
            if (db.isOpen()) {
                // Compares mobile, mobile2 and tel; when several employees match, only the first
                // row's name is returned.
                Cursor cursor = db.rawQuery("select name from employee where userid = ? and (mobile = ? or mobile2=? or tel=?)", new String[]{UserInfo.userId, tel, tel, tel});
                if (cursor.moveToFirst()) {
                    name = cursor.getString(0);
                }
                cursor.close();
            }
        }
        return name;
    }

    /**
     * 插入数据库
     *
     * @param parentId 父id
     * @param id       id
     * @param name     姓名
     * @param type     类型
     */
    public synchronized void insert(String parentId, String id, String name, int type, String tel, String mobile) {
        // UserInfo.userId is written as it stands; this overload does not call findUserId first.
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            if (db.isOpen()) {
                // type selects the table: 0 writes a department row, 1 an employee row with tel
                // and mobile (mobile2 and sex are not written here); any other value writes
                // nothing, yet the empty transaction is still marked successful.
                switch (type) {
                    case 0:
                        db.execSQL("insert into department(userid,pid,uid,name) values(?,?,?,?)", new Object[]{UserInfo.userId, parentId, id, name});
                        break;
                    case 1:
                        db.execSQL("insert into employee(userid,pid,uid,name,tel,mobile) values(?,?,?,?,?,?)",
                                new Object[]{UserInfo.userId, parentId, id, name, tel, mobile});
                        break;
                    default:
                        break;
                }
                db.setTransactionSuccessful();
            }
        } catch (Exception e) {
            // An exception skips setTransactionSuccessful, so endTransaction in the finally block
            // rolls the insert back; the error is only printed and never reaches the caller.
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 根据类型删除树节点
     *
     */
    public synchronized void delete(String id, int type) {
        // This LoginDao is local to the call and shadows the field.
        LoginDao dao = new LoginDao(context);
        if (TextUtils.isEmpty(UserInfo.userId)) {
            dao.findUserId();
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        // 0 deletes a department row and 1 an employee row by uid; other types do nothing. These
        // statements do not remove the child departments or employees of a deleted department.
        switch (type) {
            case 0:
                db.execSQL("delete from department where userid = ? and uid = ?", new String[]{UserInfo.userId, id});
                break;
            case 1:
                db.execSQL("delete from employee where userid = ? and uid = ?", new String[]{UserInfo.userId, id});
                break;
        }
    }

    /**
     * 根据手机号码查找是否已存在
     *
     */
    public boolean findPhone(String mobile) {
        if (TextUtils.isEmpty(UserInfo.userId)) {
            dao.findUserId();
        }
        boolean isExits = false;
        if (!TextUtils.isEmpty(UserInfo.userId)) {
            SQLiteDatabase db = helper.getReadableDatabase();
            if (db.isOpen()) {
                // Only the mobile column is checked; findPhone1 also checks mobile2 and tel.
                Cursor cursor = db.rawQuery("select * from employee where userid = ? and mobile = ?", new String[]{UserInfo.userId, mobile});
                if (cursor.moveToFirst()) {
                    isExits = true;
                }
                cursor.close();
            }
        }
        return isExits;
    }

    /**
     * 查找所有人员
     *
     */
    public List<TreeNode> findAllPerson() {
        if (TextUtils.isEmpty(UserInfo.userId)) {
            dao.findUserId();
        }
        List<TreeNode> list = new ArrayList<TreeNode>();
        SQLiteDatabase db = helper.getReadableDatabase();
        if (db.isOpen()) {
            // Every employee of the current user becomes a type 1 node with its contact fields;
            // sex and sort letters are not filled in here.
            Cursor cursor = db.rawQuery("select * from employee where userid = ?", new String[]{UserInfo.userId});
            while (cursor.moveToNext()) {
                TreeNode node = new TreeNode();
                node.setType(1);
                node.setName(cursor.getString(cursor.getColumnIndex("name")));
                node.setParentId(cursor.getString(cursor.getColumnIndex("pid")));
                node.setId(cursor.getString(cursor.getColumnIndex("uid")));
                node.setTel(cursor.getString(cursor.getColumnIndex("tel")));
                node.setMobile(cursor.getString(cursor.getColumnIndex("mobile")));
                node.setMobile2(cursor.getString(cursor.getColumnIndex("mobile2")));
                list.add(node);
            }
            cursor.close();
            return list;
        } else {
            return list;
        }
    }

    /**
     * 查找根级员工节点
     *
     */
    public List<TreeNode> findRootByEmployee() {
        if (TextUtils.isEmpty(UserInfo.userId)) {
            dao.findUserId();
        }
        List<TreeNode> list = new ArrayList<TreeNode>();
        SQLiteDatabase db = helper.getReadableDatabase();
        if (db.isOpen()) {
            // Root-level employees are those whose pid is the string "0"; unlike findAllPerson,
            // these nodes carry sex.
            Cursor cursor = db.rawQuery("select * from employee where userid = ? and pid = ?", new String[]{UserInfo.userId, "0"});
            while (cursor.moveToNext()) {
                TreeNode node = new TreeNode();
                node.setType(1);
                node.setName(cursor.getString(cursor.getColumnIndex("name")));
                node.setParentId(cursor.getString(cursor.getColumnIndex("pid")));
                node.setId(cursor.getString(cursor.getColumnIndex("uid")));
                node.setTel(cursor.getString(cursor.getColumnIndex("tel")));
                node.setMobile(cursor.getString(cursor.getColumnIndex("mobile")));
                node.setMobile2(cursor.getString(cursor.getColumnIndex("mobile2")));
                node.setSex(cursor.getInt(cursor.getColumnIndex("sex")));
                list.add(node);
            }
            cursor.close();
            return list;
        } else {
            return list;
        }
    }

    /**
     * UserInfo.PUBLICCLIENTROOT is set only while a download is parsed (empty after a login from the
     * stored lists, stale after a change of user): read it from the stored groups, the group under "g_0".
     */
    private String root() {
        SQLiteDatabase db = helper.getReadableDatabase();
        // If no department has pid g_0, the cached value is left as it was and returned unchanged.
        Cursor cursor = db.rawQuery("select uid from department where userid = ? and pid = ?", new String[]{UserInfo.userId, "g_0"});
        if (cursor.moveToFirst()) {
            UserInfo.PUBLICCLIENTROOT = cursor.getString(0);
        }
        cursor.close();
        return UserInfo.PUBLICCLIENTROOT;
    }

    /**
     * 查找根部门节点
     *
     */
    public List<TreeNode> findRootByDepartment() {
        if (TextUtils.isEmpty(UserInfo.userId)) {
            dao.findUserId();
        }
        List<TreeNode> list = new ArrayList<TreeNode>();
        SQLiteDatabase db = helper.getReadableDatabase();
        if (db.isOpen()) {
            // root() runs here and refreshes UserInfo.PUBLICCLIENTROOT, so the top-level
            // departments are those whose pid equals the uid of the department stored under g_0.
            Cursor cursor = db.rawQuery("select * from department where userid = ? and pid = ?", new String[]{UserInfo.userId, root()});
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
        } else {
            return list;
        }
    }

    /**
     * 查找所有的树的根
     *
     */
    public List<TreeNode> findRoot() {
        if (TextUtils.isEmpty(UserInfo.userId)) {
            dao.findUserId();
        }
        // Must come first: findRootByDepartment refreshes UserInfo.PUBLICCLIENTROOT through
        // root(), and findAllChildByDepartment then uses that value to keep root departments out
        // of the pool.
        List<TreeNode> listTemp = findRootByDepartment();
        // The pool holds non-root departments and non-root employees; addChild consumes it and
        // removes each node once it has been attached.
        List<TreeNode> listAll = findAllChildByDepartment();
        listAll.addAll(findAllChildByEmployee());
        addChild(listAll, listTemp);
        // Root-level employees are appended after the tree is built, so they follow the
        // departments in the result and addChild never considers them as parents.
        List<TreeNode> listRoot = findRootByEmployee();
        listTemp.addAll(listRoot);
        return listTemp;
    }

    /**
     * Appends root-level employees to the caller's list, then attaches non-root employees from a
     * fresh pool to matching ids in that list and, recursively, inside department children;
     * departments are not in this pool, so no departments are added.
     */
    public void addchild(List<TreeNode> listTemp) {
        List<TreeNode> listRoot = findRootByEmployee();
        listTemp.addAll(listRoot);
        List<TreeNode> listAll = findAllChildByEmployee();
        addChild(listAll, listTemp);
    }

    private void addChild(List<TreeNode> listAll, List<TreeNode> listTemp) {
        if (TextUtils.isEmpty(UserInfo.userId)) {
            dao.findUserId();
        }
        // An empty pool ends the recursion at once.
        if (listAll.size() != 0) {
            // First pass: each node in listTemp takes every pool node whose parentId equals its
            // id, and that node is removed from the pool, so it is attached only once even if a
            // later node has the same id.
            for (Iterator<TreeNode> iterator = listTemp.iterator(); iterator.hasNext(); ) {
                TreeNode node = iterator.next();
                for (Iterator<TreeNode> childIterator = listAll.iterator(); childIterator.hasNext(); ) {
                    TreeNode child = childIterator.next();
                    if (node.getId().equals(child.getParentId())) {
                        node.addChild(child);
                        childIterator.remove();
                    }
                }
            }
            // Second pass recurses into departments (type 0) that have children, using the
            // shrunken pool. Example: listTemp [dept a] and pool [dept b with pid a, employee e
            // with pid b]; pass one moves b under a, and pass two recurses on a's children [b] and
            // moves e under b. Employee nodes are never recursed into, and pool nodes whose parent
            // never appears remain in listAll.
            for (Iterator<TreeNode> iterator = listTemp.iterator(); iterator.hasNext(); ) {
                TreeNode node = iterator.next();
                if (node.getType() == 0) {
                    if (node.getChildren().size() > 0) {
                        addChild(listAll, node.getChildren());
                    }
                }
            }
        }
    }

    /**
     * 查找所有非根部门节点
     *
     */

    public List<TreeNode> findAllChildByDepartment() {
        if (TextUtils.isEmpty(UserInfo.userId)) {
            dao.findUserId();
        }
        List<TreeNode> list = new ArrayList<TreeNode>();
        SQLiteDatabase db = helper.getReadableDatabase();
        if (db.isOpen()) {
            // Leaves out the g_0 group and the departments directly under the cached root, which
            // are the ones findRootByDepartment returns, so the cached root must be current (call
            // findRootByDepartment first). Ordering by pid only affects the order of siblings
            // after addChild.
            Cursor cursor = db.rawQuery("select * from department where userid = ? and pid <> 'g_0' and pid <> '" + UserInfo.PUBLICCLIENTROOT + "' order by pid", new String[]{UserInfo.userId});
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
        } else {
            return list;
        }
    }

    /**
     * 查找所有树的员工节点
     *
     */
    public List<TreeNode> findAllByEmployee() {
        if (TextUtils.isEmpty(UserInfo.userId)) {
            dao.findUserId();
        }
        List<TreeNode> list = new ArrayList<TreeNode>();
        SQLiteDatabase db = helper.getReadableDatabase();
        if (db.isOpen()) {
            // Same rows as findAllPerson but sorted by pid, so employees of one parent come out
            // together.
            Cursor cursor = db.rawQuery("select * from employee where userid = ? order by pid", new String[]{UserInfo.userId});
            while (cursor.moveToNext()) {
                TreeNode node = new TreeNode();
                node.setType(1);
                node.setName(cursor.getString(cursor.getColumnIndex("name")));
                node.setParentId(cursor.getString(cursor.getColumnIndex("pid")));
                node.setId(cursor.getString(cursor.getColumnIndex("uid")));
                node.setTel(cursor.getString(cursor.getColumnIndex("tel")));
                node.setMobile(cursor.getString(cursor.getColumnIndex("mobile")));
                node.setMobile2(cursor.getString(cursor.getColumnIndex("mobile2")));
                list.add(node);
            }
            cursor.close();
            return list;
        } else {
            return list;
        }
    }

    /**
     * 查找所有非根员工节点
     *
     */
    public List<TreeNode> findAllChildByEmployee() {
        // One parser instance serves every row of the loop.
        CharacterParser characterParser = CharacterParser.getInstance();
        if (TextUtils.isEmpty(UserInfo.userId)) {
            dao.findUserId();
        }
        List<TreeNode> list = new ArrayList<TreeNode>();
        SQLiteDatabase db = helper.getReadableDatabase();
        if (db.isOpen()) {
            // Non-root employees are those whose pid is not "0"; they form the employee part of
            // the pool for findRoot and addchild.
            Cursor cursor = db.rawQuery("select * from employee where userid = ? and pid <> '0' order by pid", new String[]{UserInfo.userId});
            while (cursor.moveToNext()) {
                TreeNode node = new TreeNode();
                node.setType(1);
                String employeeName = cursor.getString(cursor.getColumnIndex("name"));
                // The sort letter is the upper-cased first character of the string
                // CharacterParser.getSelling returns for the name: a result starting with "w"
                // gives "W", while one starting with anything outside A to Z, such as a digit,
                // gives "#".
                String pinyin = characterParser.getSelling(employeeName);
                String sortName = pinyin.substring(0, 1).toUpperCase();
                if (sortName.matches("[A-Z]")) {
                    node.setSortLetters(sortName);
                } else {
                    node.setSortLetters("#");
                }
                node.setName(employeeName);
                node.setParentId(cursor.getString(cursor.getColumnIndex("pid")));
                node.setId(cursor.getString(cursor.getColumnIndex("uid")));
                node.setTel(cursor.getString(cursor.getColumnIndex("tel")));
                node.setMobile(cursor.getString(cursor.getColumnIndex("mobile")));
                node.setMobile2(cursor.getString(cursor.getColumnIndex("mobile2")));
                node.setSex(cursor.getInt(cursor.getColumnIndex("sex")));
                list.add(node);
            }
            cursor.close();
            return list;
        } else {
            return list;
        }
    }


    /**
     * 插入数据库
     *
     * @param params :标识
     */
    public synchronized void insert(List<TreeNode> list, String params) {
        if (TextUtils.isEmpty(UserInfo.userId)) {
            dao.findUserId();
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        // All nodes and the stamp row share one transaction, so either the whole list and its
        // stamp are stored or, after any exception, none of them is; the exception is printed and
        // swallowed.
        db.beginTransaction();
        try {
            if (db.isOpen()) {
                for (TreeNode node : list) {
                    // Type 0 goes to department and type 1 to employee with all contact fields and
                    // sex; nodes of any other type are skipped without notice.
                    switch (node.getType()) {
                        case 0:
                            db.execSQL("insert into department(userid,pid,uid,name) values(?,?,?,?)", new Object[]{UserInfo.userId, node.getParentId(), node.getId(), node.getName()});
                            break;
                        case 1:
                            Logger.e("ClientDao", "name:" + node.getName());
                            db.execSQL("insert into employee(userid,pid,uid,name,tel,mobile,mobile2,sex) values(?,?,?,?,?,?,?,?)",
                                    new Object[]{UserInfo.userId, node.getParentId(), node.getId(), node.getName(), node.getTel(), node.getMobile(), node.getMobile2(), node.getSex()});

                            break;
                        default:
                            break;
                    }
                }
                // Written after the nodes, so a stamp row exists only for a list that was stored
                // completely; each call adds a new row and does not replace an earlier one.
                db.execSQL("insert into issuccess(stamp,userid)  values(?,?)", new String[]{params, UserInfo.userId});
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 更新标识
     *
     */
    public void updateFlag(String flag) {
        SQLiteDatabase db = helper.getWritableDatabase();
        if (db.isOpen()) {
            // Rewrites the stamp on every issuccess row of the user; if insert(list, ...) never
            // stored one, the update touches no row and nothing changes.
            db.execSQL("update issuccess set stamp=? where userid = ?", new String[]{flag, UserInfo.userId});
        }
    }

    public String getFlag() {
        SQLiteDatabase db = helper.getReadableDatabase();
        String flag = "";
        if (db.isOpen()) {
            // Returns the stamp of the first row found, or "" when the user has none; the user id
            // is not resolved here.
            Cursor cursor = db.rawQuery("select stamp from issuccess where userid = ?", new String[]{UserInfo.userId});
            if (cursor.moveToFirst()) {
                flag = cursor.getString(0);
            }
            cursor.close();
        }
        return flag;
    }

    public void closeDatabase() {
        // Obtains the helper's writable handle only in order to close it.
        SQLiteDatabase db = helper.getWritableDatabase();
        db.close();
    }

    /**
     * 根据类型查找父节点的id
     *
     */
    public String getparenrid(TreeNode node) {
        // This LoginDao is local to the call and shadows the field.
        LoginDao dao = new LoginDao(context);
        if (TextUtils.isEmpty(UserInfo.userId)) {
            dao.findUserId();
        }
        String pid = "";
        // Reads through the writable handle: type 0 looks the uid up in department and 1 in
        // employee, and the pid of the first row is returned.
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            if (db.isOpen()) {
                Cursor cursor = null;
                switch (node.getType()) {
                    case 0:
                        cursor = db.rawQuery("select pid from department where userid=? and uid=?", new String[]{UserInfo.userId, node.getId()});
                        break;
                    case 1:
                        cursor = db.rawQuery("select pid from employee where userid=? and uid=?", new String[]{UserInfo.userId, node.getId()});
                        break;
                    default:
                        break;
                }
                if (cursor.moveToFirst()) {
                    pid = cursor.getString(0);
                }
                cursor.close();
            }
        } catch (Exception e) {
            // Any exception is logged and the empty default is returned, the same value as when
            // the node has no row.
            Logger.e("ClientDao", "============>>>失败");
            e.printStackTrace();
        }
        return pid;
    }

    public boolean findPhone1(String phone) {
        if (TextUtils.isEmpty(UserInfo.userId)) {
            dao.findUserId();
        }
        boolean isExits = false;
        if (!TextUtils.isEmpty(UserInfo.userId)) {
            SQLiteDatabase db = helper.getReadableDatabase();
            if (db.isOpen()) {
                // Existence check across mobile, mobile2 and tel for the current user; it is false
                // when no user id could be resolved.
                Cursor cursor = db.rawQuery("select * from employee where userid = ? and (mobile = ? or mobile2=? or tel=?)", new String[]{UserInfo.userId, phone, phone, phone});
                if (cursor.moveToFirst()) {
                    isExits = true;
                }
                cursor.close();
            }
        }
        return isExits;
    }

    public TreeNode findNodeByid(String id) {
        TreeNode node = null;
        LoginDao dao = new LoginDao(context);
        if (TextUtils.isEmpty(UserInfo.userId)) {
            dao.findUserId();
        }
        SQLiteDatabase db = helper.getReadableDatabase();
        if (db.isOpen()) {
            Cursor cursor = db.rawQuery("select * from employee where userid = ? and uid=?", new String[]{UserInfo.userId, id});
            // Every matching row replaces node, so with duplicates the last one is returned, and
            // null means no employee has that uid. Departments are not searched and sex is left
            // unset.
            while (cursor.moveToNext()) {
                node = new TreeNode();
                node.setType(1);
                node.setName(cursor.getString(cursor.getColumnIndex("name")));
                node.setParentId(cursor.getString(cursor.getColumnIndex("pid")));
                node.setId(cursor.getString(cursor.getColumnIndex("uid")));
                node.setTel(cursor.getString(cursor.getColumnIndex("tel")));
                node.setMobile(cursor.getString(cursor.getColumnIndex("mobile")));
                node.setMobile2(cursor.getString(cursor.getColumnIndex("mobile2")));
            }
            cursor.close();
            return node;
        } else {
            return node;
        }
    }

    public TreeNode findNodeByPhone(String tel) {
        TreeNode node = null;
        LoginDao dao = new LoginDao(context);
        if (TextUtils.isEmpty(UserInfo.userId)) {
            dao.findUserId();
        }
        SQLiteDatabase db = helper.getReadableDatabase();
        if (db.isOpen()) {
            // Matches mobile or mobile2 but not tel; the result is null when nothing matches and
            // otherwise the last matching row.
            Cursor cursor = db.rawQuery("select * from employee where userid = ? and (mobile=? or mobile2=?)", new String[]{UserInfo.userId, tel, tel});
            while (cursor.moveToNext()) {
                node = new TreeNode();
                node.setType(1);
                node.setName(cursor.getString(cursor.getColumnIndex("name")));
                node.setParentId(cursor.getString(cursor.getColumnIndex("pid")));
                node.setId(cursor.getString(cursor.getColumnIndex("uid")));
                node.setTel(cursor.getString(cursor.getColumnIndex("tel")));
                node.setMobile(cursor.getString(cursor.getColumnIndex("mobile")));
                node.setMobile2(cursor.getString(cursor.getColumnIndex("mobile2")));
            }
            cursor.close();
            return node;
        } else {
            return node;
        }
    }


    public List<CallLogBean> findCallogByName(String name) {
        CallLogBean bean;
        LoginDao dao = new LoginDao(context);
        if (TextUtils.isEmpty(UserInfo.userId)) {
            dao.findUserId();
        }
        List<CallLogBean> list = new ArrayList<CallLogBean>();
        SQLiteDatabase db = helper.getReadableDatabase();
        if (db.isOpen()) {
            // Substring search: an input of "13" becomes "%13%" and matches any employee whose
            // name, mobile, mobile2 or tel contains 13; a % or _ in the input acts as a LIKE
            // wildcard.
            String pattern = "%" + name + "%";
            // Results come newest first by _id.
            Cursor cursor = db.rawQuery("select * from employee where userid = ?  and (name like ? or mobile like ? or mobile2 like ? or tel like ?) order by _id desc", new String[]{UserInfo.userId, pattern, pattern, pattern, pattern});
            while (cursor.moveToNext()) {
                bean = new CallLogBean();
                bean.setId(cursor.getString(cursor.getColumnIndex("uid")));
                bean.setName(cursor.getString(cursor.getColumnIndex("name")));
                bean.setTel(cursor.getString(cursor.getColumnIndex("tel")));
                bean.setMobile(cursor.getString(cursor.getColumnIndex("mobile")));
                // mobile2 is carried in the bean's orgmobile field.
                bean.setOrgmobile(cursor.getString(cursor.getColumnIndex("mobile2")));
                list.add(bean);
            }
            cursor.close();
            return list;
        } else {
            return list;
        }

    }
  public int findSexById(String id) {
       // 1 is returned when no employee row with that uid exists for the current user.
       int sex = 1;
        LoginDao dao = new LoginDao(context);
        if (TextUtils.isEmpty(UserInfo.userId)) {
            dao.findUserId();
        }
        SQLiteDatabase db = helper.getReadableDatabase();
        if (db.isOpen()) {
            // Only the first matching row's sex is read.
            Cursor cursor = db.rawQuery("select sex from employee where userid=? and uid=?",new String[]{UserInfo.userId,id});
            if (cursor.moveToFirst()) {
                sex = cursor.getInt(0);
            }
            cursor.close();
        }
        return sex;
    }
}
