/*
 * Reads and writes a user's call records and a per-user sync stamp in a SQLite database opened
 * through CalllogDBOpenHelper, using the tables calllog and myversion. Every SQL statement here
 * binds the static UserInfo.userId, so rows belonging to other users are never touched. Most
 * methods first call LoginDao.findUserId when that id is empty, so the id is set before it is
 * bound. Methods that change calllog then notify observers of URIManager.CALLLOG_URI. The query
 * methods turn cursor rows into CallLogBean objects, and findCallog() also adds sex and avatar
 * data that it looks up through StructureDao.
 */
package com.zendetro.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zendetro.db.CalllogDBOpenHelper;
import com.zendetro.domain.CallLogBean;
import com.zendetro.utils.Logger;
import com.zendetro.utils.URIManager;
import com.zendetro.utils.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class CalllogDao {
	private static final String TAG = "CalllogDao";
	/**
	 * Every method gets its handle from this helper at the start of each call and never stores it
	 * in a field, so closeDatabase and a later call can both work on the same helper.
	 */
	private CalllogDBOpenHelper helper;
	private Context context;
	/**
	 * Only findCallog() uses this. It calls it twice per row, with that row's uid, to fill in sex
	 * and avatar md5.
	 */
	private StructureDao structureDao;
	private static final String TABLE_NAME = "CalllogDao.db";

	public CalllogDao(Context context) {
		this.context = context;
		this.helper = new CalllogDBOpenHelper(context);
		structureDao = new StructureDao(context);
	}
	
	/**
	 * 根据uid和通话时间查询通话记录的类型，没有记录时返回-1
	 * @param date
	 * @param uid
	 * @return
	 */
	public int queryState(String date, String uid){
		// If the cursor is empty the method keeps this value. If several rows share the same user,
		// uid and date, it returns the type of whichever row the cursor gives first.
		int type = -1;
		LoginDao loginDao = new LoginDao(context);
		// The user id is bound as a query argument below, so it is resolved first whenever it is
		// empty. Nearly every method repeats this check.
		if (TextUtils.isEmpty(UserInfo.userId)) {
			loginDao.findUserId();
		}
		SQLiteDatabase db = helper.getReadableDatabase();
		
		Cursor cursor = db.rawQuery("select type from calllog where userid = ? and uid = ? and date = ? ", 
				new String[]{UserInfo.userId,uid, date});
		// Only the first row is read. moveToNext returns false on an empty result, which leaves
		// type at -1.
		if(cursor.moveToNext()){
			type = cursor.getInt(0);
		}
		// This method does not check isOpen before the query, unlike the other reads in this
		// class.
		cursor.close();
		return type;
		
	}
	
	/**
	 * 更新calllog表中的type字段
	 * @param date
	 */
	public void update(String date, int type, String address){
		Logger.e(TAG, "address1:" + address);
		LoginDao loginDao = new LoginDao(context);
		if (TextUtils.isEmpty(UserInfo.userId)) {
			loginDao.findUserId();
		}
		SQLiteDatabase db = helper.getWritableDatabase();
		// If the handle is not open the update is skipped, but the change notification below still
		// runs.
		if (db.isOpen()) {
			// A row changes only if its date string and its address both match exactly. When
			// nothing matches, no row changes and no error is raised.
			db.execSQL("update calllog set type = ? where date = ? and address = ? and userid = ? ", 
					new Object[]{type, date, address, UserInfo.userId});
		}
		// Observers are told of a change even when the update matched no row.
		context.getContentResolver().notifyChange(URIManager.CALLLOG_URI, null);
	}
	
	/**
	 * 删除calllog表中符合的电话号码的calllog记录
	 * @param address
	 */
	public void delete(String address){
		LoginDao loginDao = new LoginDao(context);
		if (TextUtils.isEmpty(UserInfo.userId)) {
			loginDao.findUserId();
		}
		SQLiteDatabase db = helper.getWritableDatabase();
		if (db.isOpen()) {
			// No ismobile condition is used here, so this removes the number's rows of both kinds,
			// ismobile 0 and 1, for the current user.
			db.execSQL("delete from calllog where address = ? and userid = ? ", 
					new Object[]{address, UserInfo.userId});
		}
		context.getContentResolver().notifyChange(URIManager.CALLLOG_URI, null);
	}
	
	/**
	 * 清空通话记录(从服务器拉下来的)
	 */
	public void deleteCalllogFromServer(){
		// This method has no findUserId step and binds UserInfo.userId as it stands. The id must
		// therefore already be set when this is called.
		SQLiteDatabase db = helper.getWritableDatabase();
		if (db.isOpen()) {
			// Only rows with ismobile 0 are removed. Rows with ismobile 1 stay, and
			// deleteCalllogFromClient handles those.
			db.execSQL("delete from calllog where ismobile = ? and userid = ?",new Object[]{0, UserInfo.userId});
		}
		context.getContentResolver().notifyChange(URIManager.CALLLOG_URI, null);
	}
	
	/**
	 * 清空通话记录（从本地Mobile拉下来的）
	 */
	public void deleteCalllogFromClient(){
		SQLiteDatabase db = helper.getWritableDatabase();
		if (db.isOpen()) {
			// This mirrors deleteCalllogFromServer with ismobile 1. It also depends on userId
			// already being set.
			db.execSQL("delete from calllog where ismobile = ? and userid = ?",new Object[]{1, UserInfo.userId});
		}
		context.getContentResolver().notifyChange(URIManager.CALLLOG_URI, null);
	}
	
	/**
	 * insert callLog
	 */
	public void insert(List<CallLogBean> callLogs){
		LoginDao loginDao = new LoginDao(context);
		if (TextUtils.isEmpty(UserInfo.userId)) {
			loginDao.findUserId();
		}
		SQLiteDatabase db = helper.getWritableDatabase();
		if (db.isOpen()) {
			// All rows of the list go into one transaction. If any execSQL throws, the catch
			// prints the error, setTransactionSuccessful is skipped, and endTransaction rolls back
			// the whole batch. The list is therefore stored whole or not at all, and the caller is
			// not told which happened.
			db.beginTransaction();
			try {
				// An empty list commits an empty transaction and still sends the notification.
				for (int i = 0; i < callLogs.size(); i++) {
					CallLogBean callLog = callLogs.get(i);
					// isupload is always written as 1. The bean's id goes into uid, its rank into
					// owner_type and its billsec into calltime. For example, a bean with id "42",
					// rank 1 and billsec 30 is stored as uid "42", owner_type 1 and calltime 30.
					db.execSQL("insert into calllog(address,name,type,date,userid,ismobile,isupload,uid,mark,owner_type,calltime,recsize) values(?,?,?,?,?,?,?,?,?,?,?,?)", 
							new Object[]{callLog.getPhoneNumber(),callLog.getName(),
							callLog.getType(),callLog.getDate(),UserInfo.userId, callLog.getIsMobile(), 1,
							callLog.getId(), callLog.getMark(), callLog.getRank(), callLog.getBillsec(), callLog.getRecsize()});
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				db.endTransaction();
			}
			// The notification is sent after endTransaction, whether the batch committed or rolled
			// back, but only when the handle was open.
			context.getContentResolver().notifyChange(URIManager.CALLLOG_URI, null);
		}
	}
	
	/**
	 * 查找所有备注
	 * @return
	 */
	public List<String> queryAllMark(){
		LoginDao loginDao = new LoginDao(context);
		if (TextUtils.isEmpty(UserInfo.userId)) {
			loginDao.findUserId();
		}
		// The result is never null. If the handle is closed, the method returns this empty list.
		List<String> marks = new ArrayList<String>();
		SQLiteDatabase db = helper.getReadableDatabase();
		if (db.isOpen()) {
			// ismobile is compared with the string '1', so marks from ismobile 0 rows are left
			// out. There is one entry per row: duplicates are kept, and a mark with no value
			// appears as null.
			Cursor cursor = db.rawQuery("select mark from calllog where  userid = ? and ismobile = '1'", new String[]{UserInfo.userId});
			while (cursor.moveToNext()) {
				marks.add(cursor.getString(0));
			}
			cursor.close();
			return marks;
		}
		return marks;
	}
	
	/**
	 * 把stamp插入数据库
	 * @param stamp
	 */
	public void insertStamp(int stamp) {
		LoginDao loginDao = new LoginDao(context);
		if (TextUtils.isEmpty(UserInfo.userId)) {
			loginDao.findUserId();
		}
		SQLiteDatabase db = helper.getWritableDatabase();
		if (db.isOpen()) {
			// Each call adds a new row without checking for an existing one. findStamp reads only
			// the first row it finds for the user, and updateStamp rewrites all of that user's
			// rows.
			db.execSQL("insert into myversion(stamp,userid) values(?,?)", new Object[]{stamp, UserInfo.userId});
		}
	}
	
	/**
	 * 更新stamp
	 * @param stamp
	 */
	public void updateStamp(int stamp) {
		LoginDao loginDao = new LoginDao(context);
		if (TextUtils.isEmpty(UserInfo.userId)) {
			loginDao.findUserId();
		}
		SQLiteDatabase db = helper.getWritableDatabase();
		if (db.isOpen()) {
			// This changes every myversion row of the user. If there is none yet, nothing is
			// written, so insertStamp must have run once for that user before this has any effect.
			db.execSQL("update myversion set stamp=? where userid = ?", new Object[]{stamp, UserInfo.userId});
		}
	}
	
	/**
	 * 找到时间戳
	 * @return
	 */
	public int findStamp(){
		// The method returns -1 if the user has no stamp row or the handle is not open.
		int stamp = -1;
		LoginDao loginDao = new LoginDao(context);
		if (TextUtils.isEmpty(UserInfo.userId)) {
			loginDao.findUserId();
		}
		SQLiteDatabase db = helper.getReadableDatabase();
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery("select stamp from myversion where userid = ?",
					new String[]{UserInfo.userId});
			// Only the first matching row counts, even if insertStamp left several rows for the
			// user.
			if (cursor.moveToNext()) {
				stamp = cursor.getInt(0);
			}
			cursor.close();
		}
		return stamp;
	}

	/**
	 * This differs from the list insert in three ways. It runs outside a transaction. It does not
	 * write isupload, calltime or recsize, so those columns take whatever value the schema gives
	 * them. It notifies only when the handle was open.
	 */
	public void insert(String phoneNumber, String name, int type, String date,
			int isMobile, int isUpload, String id, String mark, int rank) {
		LoginDao loginDao = new LoginDao(context);
		if (TextUtils.isEmpty(UserInfo.userId)) {
			loginDao.findUserId();
		}
		SQLiteDatabase db = helper.getWritableDatabase();
		if (db.isOpen()) {
			db.execSQL("insert into calllog(address,name,type,date,userid,ismobile,uid,mark,owner_type) values(?,?,?,?,?,?,?,?,?)", 
					new Object[]{phoneNumber, name, type, date, UserInfo.userId, isMobile, id, mark, rank});
			context.getContentResolver().notifyChange(URIManager.CALLLOG_URI, null);
		}
	}

	/**
	 * mobile selects rows by ismobile, 0 or 1, newest first. calltime gives billsec; recsize is
	 * not read here, so it stays at the bean default.
	 */
	public List<CallLogBean> findCallog(int mobile) {
		LoginDao loginDao = new LoginDao(context);
		if (TextUtils.isEmpty(UserInfo.userId)) {
			loginDao.findUserId();
		}
		List<CallLogBean> callLogs = new ArrayList<CallLogBean>();
		SQLiteDatabase db = helper.getReadableDatabase();
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery("select * from calllog where  userid = ? and ismobile = ? order by date desc", 
					new String[]{UserInfo.userId, String.valueOf(mobile)});
			while (cursor.moveToNext()) {
				// Each row looks up its column indexes by name. These names must match the calllog
				// schema, because getColumnIndex returns -1 for an unknown column and the
				// following getter then fails.
				CallLogBean callLog = new CallLogBean();
				callLog.setId(cursor.getString(cursor.getColumnIndex("uid")));
				callLog.setPhoneNumber(cursor.getString(cursor.getColumnIndex("address")));
				callLog.setDate(cursor.getString(cursor.getColumnIndex("date")));
				callLog.setType(cursor.getInt(cursor.getColumnIndex("type")));
				callLog.setName(cursor.getString(cursor.getColumnIndex("name")));
				callLog.setIsMobile(cursor.getInt(cursor.getColumnIndex("ismobile")));
				callLog.setMark(cursor.getString(cursor.getColumnIndex("mark")));
				callLog.setRank(cursor.getInt(cursor.getColumnIndex("owner_type")));
				callLog.setBillsec(cursor.getInt(cursor.getColumnIndex("calltime")));
				callLogs.add(callLog);
			}
			cursor.close();
			return callLogs;
		}
		return callLogs;
	}

	/**
	 * This returns every row of the user from both sources, newest first. It is the only query
	 * that also reads recsize and then adds per-row data from StructureDao.
	 */
	public List<CallLogBean> findCallog() {
		LoginDao loginDao = new LoginDao(context);
		if (TextUtils.isEmpty(UserInfo.userId)) {
			loginDao.findUserId();
		}
		List<CallLogBean> callLogs = new ArrayList<CallLogBean>();
		SQLiteDatabase db = helper.getReadableDatabase();
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery("select * from calllog where  userid = ? order by date desc", 
					new String[]{UserInfo.userId});
			while (cursor.moveToNext()) {
				CallLogBean callLog = new CallLogBean();
				callLog.setId(cursor.getString(cursor.getColumnIndex("uid")));
				callLog.setPhoneNumber(cursor.getString(cursor.getColumnIndex("address")));
				callLog.setDate(cursor.getString(cursor.getColumnIndex("date")));
				callLog.setType(cursor.getInt(cursor.getColumnIndex("type")));
				callLog.setName(cursor.getString(cursor.getColumnIndex("name")));
				callLog.setIsMobile(cursor.getInt(cursor.getColumnIndex("ismobile")));
				callLog.setMark(cursor.getString(cursor.getColumnIndex("mark")));
				callLog.setRank(cursor.getInt(cursor.getColumnIndex("owner_type")));
				callLog.setBillsec(cursor.getInt(cursor.getColumnIndex("calltime")));
				callLog.setRecsize(cursor.getString(cursor.getColumnIndex("recsize")));
				
				// These are two StructureDao lookups per row, made while this cursor is still
				// open. A log of n calls therefore costs 2n extra lookups.
				callLog.setSex(structureDao.findSexById(callLog.getId()));
				callLog.setMd5(structureDao.findAvatarById(callLog.getId()));
				
				callLogs.add(callLog);
			}
			cursor.close();
			return callLogs;
		}
		return callLogs;
	}

	public List<CallLogBean> findCallogBySearch(String name, String startTime, String endTime) {
		LoginDao loginDao = new LoginDao(context);
		if (TextUtils.isEmpty(UserInfo.userId)) {
			loginDao.findUserId();
		}
		List<CallLogBean> callLogs = new ArrayList<CallLogBean>();
		SQLiteDatabase db = helper.getReadableDatabase();
		if (db.isOpen()) {
			// The search text is wrapped in % on both sides and matched against both name and
			// address. For example, "13" finds any row whose name or number contains 13. A % or _
			// in the input acts as a wildcard, and a null name becomes the literal pattern %null%.
			String pattern = "%" + name + "%";
			// Both date bounds are exclusive, so a row whose date equals startTime or endTime is
			// left out. Both bounds are bound as strings, and the comparison follows SQLite's
			// rules for the stored type of the date column.
			Cursor cursor = db.rawQuery("select * from calllog where  userid = ? and date > ? and date < ? and (name like ? or address like ?) order by date desc", new String[]{UserInfo.userId, startTime, endTime, pattern, pattern});
			System.err.println("我执行了...");
			while (cursor.moveToNext()) {
				CallLogBean callLog = new CallLogBean();
				callLog.setId(cursor.getString(cursor.getColumnIndex("uid")));
				callLog.setPhoneNumber(cursor.getString(cursor.getColumnIndex("address")));
				callLog.setDate(cursor.getString(cursor.getColumnIndex("date")));
				callLog.setType(cursor.getInt(cursor.getColumnIndex("type")));
				callLog.setName(cursor.getString(cursor.getColumnIndex("name")));
				callLog.setIsMobile(cursor.getInt(cursor.getColumnIndex("ismobile")));
				callLog.setMark(cursor.getString(cursor.getColumnIndex("mark")));
				callLog.setRank(cursor.getInt(cursor.getColumnIndex("owner_type")));
				callLog.setBillsec(cursor.getInt(cursor.getColumnIndex("calltime")));
				callLog.setRecsize(cursor.getString(cursor.getColumnIndex("recsize")));
				callLogs.add(callLog);
			}
			cursor.close();
			return callLogs;
		}
		return callLogs;
	}

	public List<CallLogBean> findCallogByName(String name) {
		LoginDao loginDao = new LoginDao(context);
		if (TextUtils.isEmpty(UserInfo.userId)) {
			loginDao.findUserId();
		}
		List<CallLogBean> callLogs = new ArrayList<CallLogBean>();
		SQLiteDatabase db = helper.getReadableDatabase();
		if (db.isOpen()) {
			// This uses the same pattern as findCallogBySearch but has no date limits. Any row
			// whose name or address contains the text is returned, newest first.
			String pattern = "%" + name + "%";
			Cursor cursor = db.rawQuery("select * from calllog where userid = ?  and (name like ? or address like ?) order by date desc", 
					new String[]{UserInfo.userId, pattern, pattern});
			while (cursor.moveToNext()) {
				CallLogBean callLog = new CallLogBean();
				callLog.setId(cursor.getString(cursor.getColumnIndex("uid")));
				callLog.setPhoneNumber(cursor.getString(cursor.getColumnIndex("address")));
				callLog.setDate(cursor.getString(cursor.getColumnIndex("date")));
				callLog.setType(cursor.getInt(cursor.getColumnIndex("type")));
				callLog.setName(cursor.getString(cursor.getColumnIndex("name")));
				callLog.setIsMobile(cursor.getInt(cursor.getColumnIndex("ismobile")));
				callLog.setMark(cursor.getString(cursor.getColumnIndex("mark")));
				callLog.setRank(cursor.getInt(cursor.getColumnIndex("owner_type")));
				callLog.setBillsec(cursor.getInt(cursor.getColumnIndex("calltime")));
				callLog.setRecsize(cursor.getString(cursor.getColumnIndex("recsize")));
				callLogs.add(callLog);
			}
			cursor.close();
			return callLogs;
		}
		return callLogs;
	}

	public List<CallLogBean> findCallogByStartTime(String startTime) {
		LoginDao loginDao = new LoginDao(context);
		if (TextUtils.isEmpty(UserInfo.userId)) {
			loginDao.findUserId();
		}
		List<CallLogBean> callLogs = new ArrayList<CallLogBean>();
		SQLiteDatabase db = helper.getReadableDatabase();
		if (db.isOpen()) {
			// The lower bound is exclusive and there is no upper bound, so this returns every row
			// dated after startTime.
			Cursor cursor = db.rawQuery("select * from calllog where  userid = ? and date > ? order by date desc", 
					new String[]{UserInfo.userId, startTime});
			while (cursor.moveToNext()) {
				CallLogBean callLog = new CallLogBean();
				callLog.setId(cursor.getString(cursor.getColumnIndex("uid")));
				callLog.setPhoneNumber(cursor.getString(cursor.getColumnIndex("address")));
				callLog.setDate(cursor.getString(cursor.getColumnIndex("date")));
				callLog.setType(cursor.getInt(cursor.getColumnIndex("type")));
				callLog.setName(cursor.getString(cursor.getColumnIndex("name")));
				callLog.setIsMobile(cursor.getInt(cursor.getColumnIndex("ismobile")));
				callLog.setMark(cursor.getString(cursor.getColumnIndex("mark")));
				callLog.setRank(cursor.getInt(cursor.getColumnIndex("owner_type")));
				callLog.setBillsec(cursor.getInt(cursor.getColumnIndex("calltime")));
				callLog.setRecsize(cursor.getString(cursor.getColumnIndex("recsize")));
				callLogs.add(callLog);
			}
			cursor.close();
			return callLogs;
		}
		return callLogs;
	}

	public List<CallLogBean> findCallogByStartTimeAndName(String name,
			String startTime) {
		LoginDao loginDao = new LoginDao(context);
		if (TextUtils.isEmpty(UserInfo.userId)) {
			loginDao.findUserId();
		}
		List<CallLogBean> callLogs = new ArrayList<CallLogBean>();
		SQLiteDatabase db = helper.getReadableDatabase();
		if (db.isOpen()) {
			String pattern = "%" + name + "%";
			// This combines the name/address pattern with an exclusive lower date bound. The
			// parameter order here is name first, then startTime.
			Cursor cursor = db.rawQuery("select * from calllog where userid = ? and (name like ? or address like ?) and date > ? order by date desc", 
					new String[]{UserInfo.userId,pattern,pattern,startTime});
			while (cursor.moveToNext()) {
				CallLogBean callLog = new CallLogBean();
				callLog.setId(cursor.getString(cursor.getColumnIndex("uid")));
				callLog.setPhoneNumber(cursor.getString(cursor.getColumnIndex("address")));
				callLog.setDate(cursor.getString(cursor.getColumnIndex("date")));
				callLog.setType(cursor.getInt(cursor.getColumnIndex("type")));
				callLog.setName(cursor.getString(cursor.getColumnIndex("name")));
				callLog.setIsMobile(cursor.getInt(cursor.getColumnIndex("ismobile")));
				callLog.setMark(cursor.getString(cursor.getColumnIndex("mark")));
				callLog.setRank(cursor.getInt(cursor.getColumnIndex("owner_type")));
				callLog.setBillsec(cursor.getInt(cursor.getColumnIndex("calltime")));
				callLog.setRecsize(cursor.getString(cursor.getColumnIndex("recsize")));
				callLogs.add(callLog);
			}
			cursor.close();
			return callLogs;
		}
		return callLogs;
	}

	public List<CallLogBean> findCallogByEndTimeAndName(String name,
			String endTime) {
		LoginDao loginDao = new LoginDao(context);
		if (TextUtils.isEmpty(UserInfo.userId)) {
			loginDao.findUserId();
		}
		List<CallLogBean> callLogs = new ArrayList<CallLogBean>();
		SQLiteDatabase db = helper.getReadableDatabase();
		if (db.isOpen()) {
			String pattern = "%" + name + "%";
			// This combines the name/address pattern with an exclusive upper bound, so a row dated
			// exactly endTime is not returned.
			Cursor cursor = db.rawQuery("select * from calllog where userid = ? and (name like ? or address like ?) and date < ? order by date desc", 
					new String[]{UserInfo.userId,pattern,pattern,endTime});
			while (cursor.moveToNext()) {
				CallLogBean callLog = new CallLogBean();
				callLog.setId(cursor.getString(cursor.getColumnIndex("uid")));
				callLog.setPhoneNumber(cursor.getString(cursor.getColumnIndex("address")));
				callLog.setDate(cursor.getString(cursor.getColumnIndex("date")));
				callLog.setType(cursor.getInt(cursor.getColumnIndex("type")));
				callLog.setName(cursor.getString(cursor.getColumnIndex("name")));
				callLog.setIsMobile(cursor.getInt(cursor.getColumnIndex("ismobile")));
				callLog.setMark(cursor.getString(cursor.getColumnIndex("mark")));
				callLog.setRank(cursor.getInt(cursor.getColumnIndex("owner_type")));
				callLog.setBillsec(cursor.getInt(cursor.getColumnIndex("calltime")));
				callLog.setRecsize(cursor.getString(cursor.getColumnIndex("recsize")));
				callLogs.add(callLog);
			}
			cursor.close();
			return callLogs;
		}
		return callLogs;
	}

	public List<CallLogBean> findCallogByEndTime(String endTime) {
		LoginDao loginDao = new LoginDao(context);
		if (TextUtils.isEmpty(UserInfo.userId)) {
			loginDao.findUserId();
		}
		List<CallLogBean> callLogs = new ArrayList<CallLogBean>();
		SQLiteDatabase db = helper.getReadableDatabase();
		if (db.isOpen()) {
			// The upper bound is exclusive and there is no lower bound.
			Cursor cursor = db.rawQuery("select * from calllog where  userid = ? and date < ? order by date desc", 
					new String[]{UserInfo.userId, endTime});
			while (cursor.moveToNext()) {
				CallLogBean callLog = new CallLogBean();
				callLog.setId(cursor.getString(cursor.getColumnIndex("uid")));
				callLog.setPhoneNumber(cursor.getString(cursor.getColumnIndex("address")));
				callLog.setDate(cursor.getString(cursor.getColumnIndex("date")));
				callLog.setType(cursor.getInt(cursor.getColumnIndex("type")));
				callLog.setName(cursor.getString(cursor.getColumnIndex("name")));
				callLog.setIsMobile(cursor.getInt(cursor.getColumnIndex("ismobile")));
				callLog.setMark(cursor.getString(cursor.getColumnIndex("mark")));
				callLog.setRank(cursor.getInt(cursor.getColumnIndex("owner_type")));
				callLog.setBillsec(cursor.getInt(cursor.getColumnIndex("calltime")));
				callLog.setRecsize(cursor.getString(cursor.getColumnIndex("recsize")));
				callLogs.add(callLog);
			}
			cursor.close();
			return callLogs;
		}
		return callLogs;
	}

	public List<CallLogBean> findCallogByStartTimeAndEndTime(String startTime,
			String endTime) {
		LoginDao loginDao = new LoginDao(context);
		if (TextUtils.isEmpty(UserInfo.userId)) {
			loginDao.findUserId();
		}
		List<CallLogBean> callLogs = new ArrayList<CallLogBean>();
		SQLiteDatabase db = helper.getReadableDatabase();
		if (db.isOpen()) {
			// Both bounds are exclusive. If startTime is not below endTime, no row can pass and
			// the list comes back empty.
			Cursor cursor = db.rawQuery("select * from calllog where userid = ? and date > ? and date<? order by date desc", 
					new String[]{UserInfo.userId, startTime,endTime});
			while (cursor.moveToNext()) {
				CallLogBean callLog = new CallLogBean();
				callLog.setId(cursor.getString(cursor.getColumnIndex("uid")));
				callLog.setPhoneNumber(cursor.getString(cursor.getColumnIndex("address")));
				callLog.setDate(cursor.getString(cursor.getColumnIndex("date")));
				callLog.setType(cursor.getInt(cursor.getColumnIndex("type")));
				callLog.setName(cursor.getString(cursor.getColumnIndex("name")));
				callLog.setIsMobile(cursor.getInt(cursor.getColumnIndex("ismobile")));
				callLog.setMark(cursor.getString(cursor.getColumnIndex("mark")));
				callLog.setRank(cursor.getInt(cursor.getColumnIndex("owner_type")));
				callLog.setBillsec(cursor.getInt(cursor.getColumnIndex("calltime")));
				callLog.setRecsize(cursor.getString(cursor.getColumnIndex("recsize")));
				callLogs.add(callLog);
			}
			cursor.close();
			return callLogs;
		}
		return callLogs;
	}

	public List<CallLogBean> findCallogByAddress(String address) {
		LoginDao loginDao = new LoginDao(context);
		if (TextUtils.isEmpty(UserInfo.userId)) {
			loginDao.findUserId();
		}
		List<CallLogBean> callLogs = new ArrayList<CallLogBean>();
		SQLiteDatabase db = helper.getReadableDatabase();
		if (db.isOpen()) {
			// The address must match exactly, and there is no order by, so rows come back in
			// SQLite's own order rather than newest first.
			Cursor cursor = db.rawQuery("select * from calllog where address = ? and userid = ?", 
					new String[]{address, UserInfo.userId});
			while (cursor.moveToNext()) {
				CallLogBean callLog = new CallLogBean();
				// Only number, date, type, name and mark are filled in. id, ismobile, rank,
				// billsec and recsize keep the CallLogBean defaults.
				callLog.setPhoneNumber(cursor.getString(cursor.getColumnIndex("address")));
				callLog.setDate(cursor.getString(cursor.getColumnIndex("date")));
				callLog.setType(cursor.getInt(cursor.getColumnIndex("type")));
				callLog.setName(cursor.getString(cursor.getColumnIndex("name")));
				callLog.setMark(cursor.getString(cursor.getColumnIndex("mark")));
				callLogs.add(callLog);
			}
			cursor.close();
			return callLogs;
		}
		return callLogs;
	}

	public void closeDatabase() {
		// The readable handle is fetched only so it can be closed. The next call to any method
		// reopens the database through the helper, because SQLiteOpenHelper opens a new handle
		// once the old one is closed.
		SQLiteDatabase db = helper.getReadableDatabase();
		if (db.isOpen()) {
			db.close();
		}
	}

	public ArrayList<CallLogBean> findCallogByid(String id) {
		LoginDao loginDao = new LoginDao(context);
		if (TextUtils.isEmpty(UserInfo.userId)) {
			loginDao.findUserId();
		}
		ArrayList<CallLogBean> callLogs = new ArrayList<CallLogBean>();
		SQLiteDatabase db = helper.getReadableDatabase();
		if (db.isOpen()) {
			// A row must match the uid and also have owner_type equal to "1". Rows with the same
			// uid but another owner_type are left out.
			Cursor cursor = db.rawQuery("select * from calllog where  userid = ? and uid=? and owner_type=? order by date desc", new String[]{UserInfo.userId, id, "1"});
			while (cursor.moveToNext()) {
				CallLogBean callLog = new CallLogBean();
				callLog.setId(cursor.getString(cursor.getColumnIndex("uid")));
				callLog.setPhoneNumber(cursor.getString(cursor.getColumnIndex("address")));
				callLog.setDate(cursor.getString(cursor.getColumnIndex("date")));
				callLog.setType(cursor.getInt(cursor.getColumnIndex("type")));
				callLog.setName(cursor.getString(cursor.getColumnIndex("name")));
				callLog.setIsMobile(cursor.getInt(cursor.getColumnIndex("ismobile")));
				callLog.setMark(cursor.getString(cursor.getColumnIndex("mark")));
				callLog.setRank(cursor.getInt(cursor.getColumnIndex("owner_type")));
				// recsize is not read here, so it keeps the bean's default, as in findCallog(int).
				callLog.setBillsec(cursor.getInt(cursor.getColumnIndex("calltime")));
				callLogs.add(callLog);
			}
			cursor.close();
			return callLogs;
		}
		return callLogs;
	}
}
