/*
 * Reads and writes a per-user call history in the calllog table of PerCalllogDBOpenHelper, plus a
 * per-user stamp in the myversion table. Rows carry an ismobile flag that separates two sets: the
 * two bulk deletions remove the rows with ismobile 0 or 1, and findCallog(int) reads one set. Most
 * writers then notify observers of URIManager.CALLLOG_URI so readers of the log can reload; the
 * batch insert and the stamp methods do not. Databases are left open, with closeDatabase as the
 * explicit close, and findCallogByid enriches rows through StructureDao.
 */
package com.zendetro.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zendetro.db.PerCalllogDBOpenHelper;
import com.zendetro.domain.CallLogBean;
import com.zendetro.utils.Logger;
import com.zendetro.utils.URIManager;
import com.zendetro.utils.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class PerCalllogDao {
	private static final String TAG = "PerCalllogDao";
	private Context context;
	private PerCalllogDBOpenHelper helper;
	/**
	 * Used only by findCallogByid to fill the sex and avatar fields of each row.
	 */
	private StructureDao structureDao;

	public PerCalllogDao(Context context) {
		super();
		this.context = context;
		helper = new PerCalllogDBOpenHelper(context);
		structureDao = new StructureDao(context);
	}
	
	/**
	 * Returns the type of the first row matching user, uid and date, or -1 when none matches.
	 */
	public int queryState(String time,String uid){
		LoginDao loginDao = new LoginDao(context);
		if (TextUtils.isEmpty(UserInfo.userId)) {
			loginDao.findUserId();
		}
		int result = -1;
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select type from calllog where userid = ? and uid = ? and date = ? ",
				new String[] { UserInfo.userId, uid, time});
		if(cursor.moveToNext()){
			result = cursor.getInt(0);
		}
		cursor.close();
		return result;
	}

	/**
	 * Changes the type of rows matching date, address and user; observers of CALLLOG_URI are
	 * notified even when the database was not open and nothing was updated.
	 */
	public void update(String time, int type,String address) {
		Logger.e(TAG, "address1:"+address);
		LoginDao loginDao = new LoginDao(context);
		if (TextUtils.isEmpty(UserInfo.userId)) {
			loginDao.findUserId();
		}
		SQLiteDatabase db = helper.getWritableDatabase();
		if (db.isOpen()) {
			db.execSQL("update calllog set type = ? where date = ? and address = ? and userid = ? ", new Object[]{type, time,address,UserInfo.userId});
		}
		context.getContentResolver().notifyChange(URIManager.CALLLOG_URI, null);
	}
	
	/**
	 * Removes every row of this user for the address, then notifies CALLLOG_URI observers.
	 */
	public void delete(String address) {
		LoginDao loginDao = new LoginDao(context);
		if (TextUtils.isEmpty(UserInfo.userId)) {
			loginDao.findUserId();
		}
		SQLiteDatabase db = helper.getWritableDatabase();
		if (db.isOpen()) {
			db.execSQL("delete from calllog where address = ? and userid = ? ", new Object[]{address, UserInfo.userId});
		}
		context.getContentResolver().notifyChange(URIManager.CALLLOG_URI, null);
	}
	
	/**
	 * Removes this user's rows with ismobile 0 and keeps the ismobile 1 rows; it does not resolve
	 * the user id first.
	 */
	public void deleteCalllogFromServer() {
		SQLiteDatabase db = helper.getWritableDatabase();
		if (db.isOpen()) {
			db.execSQL("delete from calllog where ismobile = ? and userid = ?", new Object[]{0,UserInfo.userId});
		}
		
		context.getContentResolver().notifyChange(URIManager.CALLLOG_URI, null);
	}
	

	/**
	 * Inserts the whole list in one transaction with isupload fixed at 1, mapping rank to
	 * owner_type and billsec to calltime. If any insert throws, the exception is only printed,
	 * setTransactionSuccessful is skipped and endTransaction rolls back every row of the batch, so
	 * the table gets all rows or none; a null list fails the same way at list.size(). No change
	 * notification is sent.
	 */
	public void insert(List<CallLogBean> list) {
		LoginDao loginDao = new LoginDao(context);
		if (TextUtils.isEmpty(UserInfo.userId)) {
			loginDao.findUserId();
		}
		SQLiteDatabase db = helper.getWritableDatabase();
		if (db.isOpen()) {
			db.beginTransaction();
			try {
				for (int i = 0; i < list.size(); i++) {
					CallLogBean bean = list.get(i);
					db.execSQL(
							"insert into calllog(address,name,type,date,userid,ismobile,isupload,uid,mark,owner_type,calltime,recsize) values(?,?,?,?,?,?,?,?,?,?,?,?)",
							new Object[] { bean.getPhoneNumber(),
									bean.getName(), bean.getType(),
									bean.getDate(), UserInfo.userId,
									bean.getIsMobile(), 1, bean.getId(),
									bean.getMark(), bean.getRank(),
									bean.getBillsec(), bean.getRecsize() });
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
		}
	}

	/**
	 * Collects the mark of each ismobile 1 row of the user, with duplicates and nulls kept, in no
	 * stated order.
	 */
	public List<String> queryAllMark() {
		LoginDao loginDao = new LoginDao(context);
		if (TextUtils.isEmpty(UserInfo.userId)) {
			loginDao.findUserId();
		}
		List<String> list = new ArrayList<String>();
		SQLiteDatabase db = helper.getReadableDatabase();
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery(
					"select mark from calllog where  userid = ? and ismobile = '1'",
					new String[] { UserInfo.userId });
			while (cursor.moveToNext()) {
				list.add(cursor.getString(0));
			}
			cursor.close();
		}
		return list;
	}

	/**
	 * Always adds a new myversion row, so calling it twice for one user leaves two rows, and
	 * findStamp reads whichever comes first.
	 */
	public void insertStamp(int stamp) {
		LoginDao loginDao = new LoginDao(context);
		if (TextUtils.isEmpty(UserInfo.userId)) {
			loginDao.findUserId();
		}
		SQLiteDatabase db = helper.getWritableDatabase();
		if (db.isOpen()) {
			db.execSQL(
					"insert into myversion(stamp,userid) values(?,?)",
					new Object[] { stamp, UserInfo.userId });
		}
	}

	/**
	 * Changes the stamp on every myversion row of the user and does nothing when none exists, so
	 * the first stamp has to come from insertStamp.
	 */
	public void updateStamp(int stamp) {
		LoginDao loginDao = new LoginDao(context);
		if (TextUtils.isEmpty(UserInfo.userId)) {
			loginDao.findUserId();
		}
		SQLiteDatabase db = helper.getWritableDatabase();
		if (db.isOpen()) {
			db.execSQL("update myversion set stamp=? where userid = ?",
					new Object[] { stamp, UserInfo.userId });
		}
	}

	/**
	 * A result of -1 means the user has no myversion row yet.
	 */
	public int findStamp() {
		LoginDao loginDao = new LoginDao(context);
		if (TextUtils.isEmpty(UserInfo.userId)) {
			loginDao.findUserId();
		}
		int stamp = -1;
		SQLiteDatabase db = helper.getReadableDatabase();
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery(
					"select stamp from myversion where userid = ?",
					new String[] { UserInfo.userId });

			if (cursor.moveToNext()) {
				stamp = cursor.getInt(0);
			}
			cursor.close();
		}
		return stamp;
	}

	/**
	 * Single-row insert without calltime, recsize or isupload; it notifies CALLLOG_URI observers
	 * only when the database was open and the insert ran.
	 */
	public void insert(String address, String name, int type, String date,
			int ismobile, int isupload, String id, String mark, int owner_type) {
		LoginDao loginDao = new LoginDao(context);
		if (TextUtils.isEmpty(UserInfo.userId)) {
			loginDao.findUserId();
		}
		SQLiteDatabase db = helper.getWritableDatabase();
		if (db.isOpen()) {
			db.execSQL(
					"insert into calllog(address,name,type,date,userid,ismobile,uid,mark,owner_type) values(?,?,?,?,?,?,?,?,?)",
					new Object[] {
							address, name, type, date, UserInfo.userId,
							ismobile, id, mark, owner_type });
			context.getContentResolver().notifyChange(URIManager.CALLLOG_URI, null);
		}
	}

	/**
	 * Rows with one ismobile value, newest date first; the flag is bound as text, so 1 becomes
	 * "1". Unlike findCallog(), calltime and recsize are not read here.
	 */
	public List<CallLogBean> findCallog(int ismobile) {
		LoginDao loginDao = new LoginDao(context);
		if (TextUtils.isEmpty(UserInfo.userId)) {
			loginDao.findUserId();
		}
		List<CallLogBean> list = new ArrayList<CallLogBean>();
		SQLiteDatabase db = helper.getReadableDatabase();
		if (db.isOpen()) {
			Cursor cursor = db
					.rawQuery(
							"select * from calllog where  userid = ? and ismobile = ? order by date desc",
							new String[] { UserInfo.userId, ismobile + "" });
			while (cursor.moveToNext()) {
				CallLogBean bean = new CallLogBean();
				bean.setId(cursor.getString(cursor.getColumnIndex("uid")));
				bean.setPhoneNumber(cursor.getString(cursor.getColumnIndex("address")));
				bean.setDate(cursor.getString(cursor.getColumnIndex("date")));
				bean.setType(cursor.getInt(cursor.getColumnIndex("type")));
				bean.setName(cursor.getString(cursor.getColumnIndex("name")));
				bean.setIsMobile(cursor.getInt(cursor.getColumnIndex("ismobile")));
				bean.setMark(cursor.getString(cursor.getColumnIndex("mark")));
				bean.setRank(cursor.getInt(cursor.getColumnIndex("owner_type")));
				list.add(bean);
			}
			cursor.close();
		}
		return list;
	}

	/**
	 * All rows of the user, newest date first, including calltime as billsec and recsize.
	 */
	public List<CallLogBean> findCallog() {
		LoginDao loginDao = new LoginDao(context);
		if (TextUtils.isEmpty(UserInfo.userId)) {
			loginDao.findUserId();
		}
		List<CallLogBean> list = new ArrayList<CallLogBean>();
		SQLiteDatabase db = helper.getReadableDatabase();
		if (db.isOpen()) {
			Cursor cursor = db
					.rawQuery(
							"select * from calllog where  userid = ? order by date desc",
							new String[] { UserInfo.userId });
			while (cursor.moveToNext()) {
				CallLogBean bean = new CallLogBean();
				bean.setId(cursor.getString(cursor.getColumnIndex("uid")));
				bean.setPhoneNumber(cursor.getString(cursor.getColumnIndex("address")));
				bean.setDate(cursor.getString(cursor.getColumnIndex("date")));
				bean.setType(cursor.getInt(cursor.getColumnIndex("type")));
				bean.setName(cursor.getString(cursor.getColumnIndex("name")));
				bean.setIsMobile(cursor.getInt(cursor.getColumnIndex("ismobile")));
				bean.setMark(cursor.getString(cursor.getColumnIndex("mark")));
				bean.setRank(cursor.getInt(cursor.getColumnIndex("owner_type")));
				bean.setBillsec(cursor.getInt(cursor.getColumnIndex("calltime")));
				bean.setRecsize(cursor.getString(cursor.getColumnIndex("recsize")));
				list.add(bean);
			}
			cursor.close();
		}
		return list;
	}
	
	/**
	 * Every row of this user for the address, in no stated order; only address, date, type, name
	 * and mark are filled, so id, rank and the other fields are left unset.
	 */
	public List<CallLogBean> findCallogByAddress(String address) {
		LoginDao loginDao = new LoginDao(context);
		if (TextUtils.isEmpty(UserInfo.userId)) {
			loginDao.findUserId();
		}
		List<CallLogBean> list = new ArrayList<CallLogBean>();
		SQLiteDatabase db = helper.getReadableDatabase();
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery(
					"select * from calllog where address = ? and userid = ?",
					new String[] { address, UserInfo.userId });
			while (cursor.moveToNext()) {
				CallLogBean bean = new CallLogBean();
				bean.setPhoneNumber(cursor.getString(cursor
						.getColumnIndex("address")));
				bean.setDate(cursor.getString(cursor.getColumnIndex("date")));
				bean.setType(cursor.getInt(cursor.getColumnIndex("type")));
				bean.setName(cursor.getString(cursor.getColumnIndex("name")));
				bean.setMark(cursor.getString(cursor.getColumnIndex("mark")));
				list.add(bean);
			}
			cursor.close();
		}
		return list;
	}

	/**
	 * Getting the database from the helper may open it only to close it; the other methods leave
	 * it open and rely on this call.
	 */
	public void closeDatabase() {
		SQLiteDatabase db = helper.getReadableDatabase();
		if (db.isOpen()) {
			db.close();
		}
	}

	/**
	 * Counterpart of deleteCalllogFromServer that removes this user's ismobile 1 rows and notifies
	 * observers.
	 */
	public void deleteCalllogFromClient() {
		SQLiteDatabase db = helper.getWritableDatabase();
		if (db.isOpen()) {
			db.execSQL("delete from calllog where ismobile = ? and userid = ?",new Object[]{1,UserInfo.userId});
		}

		context.getContentResolver().notifyChange(URIManager.CALLLOG_URI, null);
	}
	
	/**
	 * Rows for one uid and owner_type, newest first, with sex and avatar md5 looked up in
	 * StructureDao by uid. That means two extra lookups per row, so n rows cost 2 * n calls.
	 */
	public ArrayList<CallLogBean> findCallogByid(String id,String type) {
		LoginDao loginDao = new LoginDao(context);
		if (TextUtils.isEmpty(UserInfo.userId)) {
			loginDao.findUserId();
		}
		ArrayList<CallLogBean> list = new ArrayList<CallLogBean>();
		SQLiteDatabase db = helper.getReadableDatabase();
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery(
					"select * from calllog where  userid = ? and uid=? and owner_type=? order by date desc",
					new String[] { UserInfo.userId, id,type});
			while (cursor.moveToNext()) {
				CallLogBean bean = new CallLogBean();
				bean.setId(cursor.getString(cursor.getColumnIndex("uid")));
				bean.setPhoneNumber(cursor.getString(cursor.getColumnIndex("address")));
				bean.setDate(cursor.getString(cursor.getColumnIndex("date")));
				bean.setType(cursor.getInt(cursor.getColumnIndex("type")));
				bean.setName(cursor.getString(cursor.getColumnIndex("name")));
				bean.setIsMobile(cursor.getInt(cursor.getColumnIndex("ismobile")));
				bean.setMark(cursor.getString(cursor.getColumnIndex("mark")));
				bean.setRank(cursor.getInt(cursor.getColumnIndex("owner_type")));
				bean.setBillsec(cursor.getInt(cursor.getColumnIndex("calltime")));
				bean.setRecsize(cursor.getString(cursor.getColumnIndex("recsize")));
				bean.setSex(structureDao.findSexById(bean.getId()));
				bean.setMd5(structureDao.findAvatarById(bean.getId()));
				list.add(bean);
			}
			cursor.close();
		}
		return list;
	}

}
