/*
 * Keeps a per-user list of call log rows in the calllog table of OfflineCalllogDBOpenHelper and
 * turns them into Msg_Ptm_Calllog_Commit_Req beans. insert adds one row, findCallog reads all rows
 * of the current user newest _id first, and deleteAll removes them. None of these close the
 * database; closing is left to closeDatabase once the caller is done.
 */
package com.zendetro.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zendetro.db.OfflineCalllogDBOpenHelper;
import com.zendetro.packet.Msg_Ptm_Calllog_Commit_Req;
import com.zendetro.utils.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class OfflineCalllogDao {
	private Context context;
	private OfflineCalllogDBOpenHelper helper;

	public OfflineCalllogDao(Context context) {
		this.context = context;
		helper = new OfflineCalllogDBOpenHelper(context);
	}

	/**
	 * Unlike insert and findCallog, this does not look up the user id first, so it deletes only
	 * the rows matching whatever UserInfo.userId holds at that moment.
	 */
	public void deleteAll() {
		SQLiteDatabase db = helper.getWritableDatabase();
		if (db.isOpen()) {
			db.execSQL(
					"delete from calllog where userid = ?",
					new String[] { UserInfo.userId });
		}
	}

	public void insert(String address, String name, int type, String status,
			int recordType, String date, int ismobile, String id,
			String mark, int owner_type, int calltime) {
		LoginDao loginDao = new LoginDao(context);
		if (TextUtils.isEmpty(UserInfo.userId)) {
			loginDao.findUserId();
		}
		SQLiteDatabase db = helper.getWritableDatabase();
		if (db.isOpen()) {
			db.execSQL(
					"insert into calllog(address,name,type,status,record_type,date,userid,ismobile,uid,mark,owner_type,calltime) values(?,?,?,?,?,?,?,?,?,?,?,?)",
					new Object[] { address, name, type, status, recordType,
							date, UserInfo.userId, ismobile, id, mark,
							owner_type, calltime });
		}
	}

	/**
	 * Each bean gets address, record type, date, call type, uid, status, mark and owner type;
	 * name, ismobile and calltime are stored by insert but not copied into the bean.
	 */
	public List<Msg_Ptm_Calllog_Commit_Req> findCallog() {

		LoginDao loginDao = new LoginDao(context);
		if (TextUtils.isEmpty(UserInfo.userId)) {
			loginDao.findUserId();
		}
		List<Msg_Ptm_Calllog_Commit_Req> list = new ArrayList<Msg_Ptm_Calllog_Commit_Req>();
		SQLiteDatabase db = helper.getReadableDatabase();
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery(
					"select * from calllog where  userid = ? order by _id desc",
					new String[] { UserInfo.userId });
			while (cursor.moveToNext()) {
				Msg_Ptm_Calllog_Commit_Req bean = new Msg_Ptm_Calllog_Commit_Req();
				bean.setCallPhone(cursor.getString(cursor.getColumnIndex("address")));
				bean.setRecordType(cursor.getInt(cursor.getColumnIndex("record_type")));
				bean.setCallDate(cursor.getString(cursor.getColumnIndex("date")));
				bean.setCallType(cursor.getInt(cursor.getColumnIndex("type")));
				bean.setCallUserId(cursor.getString(cursor.getColumnIndex("uid")));
				bean.setDisposition(cursor.getString(cursor.getColumnIndex("status")));
				bean.setMark(cursor.getString(cursor.getColumnIndex("mark")));
				bean.setCallOwnerType(cursor.getInt(cursor.getColumnIndex("owner_type")));
				list.add(bean);
			}
			cursor.close();
		}
		return list;
	}

	/**
	 * Getting the database from the helper may open it just so it can be closed here.
	 */
	public void closeDatabase() {
		SQLiteDatabase db = helper.getReadableDatabase();
		if (db.isOpen()) {
			db.close();
		}
	}
}
