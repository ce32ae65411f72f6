/*
 * Stores and reads text messages in a local sms table, where every row is tagged with the current
 * UserInfo.userId and an ismobile flag, and returns them either as one entry per address or as the
 * messages of one thread. Every write except the batch insert calls notifyChange on
 * URIManager.SMS_URI, so observers of that URI reload. Each query binds UserInfo.userId, and only
 * findGroupByDate loads it through LoginDao when it is empty. The other methods need it set
 * beforehand.
 */
package com.zendetro.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zendetro.db.SMSDBOpenHelper;
import com.zendetro.domain.SMSBean;
import com.zendetro.utils.URIManager;
import com.zendetro.utils.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class SMSDao {
	private SMSDBOpenHelper helper;
	private Context context;

	public SMSDao(Context context) {
		this.context = context;
		helper = new SMSDBOpenHelper(context);
	}

	/**
	 * Builds the conversation list: one row per address, sorted so the address with the latest
	 * date comes first, each given a display name.
	 */
	public List<SMSBean> findGroupByDate(int isMobile) {
		// The query below binds UserInfo.userId, so when it is empty LoginDao.findUserId is called
		// first to load it.
		if (TextUtils.isEmpty(UserInfo.userId)) {
			LoginDao dao = new LoginDao(context);
			dao.findUserId();
		}
		ClientDao clientDao = new ClientDao(context);
		PrivateClientDao privateCildDao = new PrivateClientDao(context);
		StructureDao structureDao = new StructureDao(context);
		List<SMSBean> list = new ArrayList<SMSBean>();
		SQLiteDatabase db = helper.getReadableDatabase();
		// If the database is not open, the empty list is returned.
		if (db.isOpen()) {
			Cursor cursor = db
					.rawQuery(
							"select * from sms where ismobile = ? and userid = ? group by address order by max(date) desc",
							new String[] { "" + isMobile, UserInfo.userId });
			SMSBean bean = null;
			while (cursor.moveToNext()) {
				bean = new SMSBean();
				bean.setIsMobile(isMobile);
				bean.setAddress(cursor.getString(cursor
						.getColumnIndex("address")));
				bean.setContent(cursor.getString(cursor
						.getColumnIndex("message")));
				bean.setDate(cursor.getString(cursor
						.getColumnIndex("date")));
				// Name lookup runs client, then private client, then structure. If all three give
				// an empty result, the address itself becomes the name; for example, an unknown
				// number is shown as the number.
				String name = clientDao.findNameByPhone(bean.getAddress());
				if (TextUtils.isEmpty(name)) {
					name = privateCildDao.findNameByPhone(bean.getAddress());
					if (TextUtils.isEmpty(name)) {
						name = structureDao.findNameByPhone(bean.getAddress());
					}
					if (TextUtils.isEmpty(name)) {
						name = bean.getAddress();
					}
				}
				bean.setName(name);
				list.add(bean);
			}
			cursor.close();
			return list;
		}
		return list;
	}

	public void deleteSMSFromServer() {
		SQLiteDatabase db = helper.getWritableDatabase();
		if (db.isOpen()) {
			// Removes every row with ismobile 0 that belongs to the current user. notifyChange
			// below runs even when the database was not open.
			db.execSQL(
					"delete from sms where ismobile = ? and userid = ?",
					new Object[] { 0, UserInfo.userId });
		}
		context.getContentResolver().notifyChange(URIManager.SMS_URI, null);
	}

	public void insert(List<SMSBean> smss) {
		SQLiteDatabase db = helper.getWritableDatabase();
		if (db.isOpen()) {
			// All rows go in one transaction. Any exception skips setTransactionSuccessful, so
			// endTransaction rolls back every row of the batch. This method sends no change
			// notification.
			db.beginTransaction();
			try {
				for (int i = 0; i < smss.size(); i++) {
					SMSBean info = smss.get(i);
					db.execSQL(
							"insert into sms(address,message,type,date,read,state,userid,ismobile) values(?,?,?,?,?,?,?,?)",
							new Object[] { info.getAddress(),
									info.getContent(), info.getType(),
									info.getDate(), info.getRead(), "",
								UserInfo.userId , info.getIsMobile()});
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
	 * Inserts one message for the current user, including its isupload flag, then notifies
	 * observers of URIManager.SMS_URI.
	 */
	public void insert(String address,String message,int type,String date,int read,String state,int ismobile,int isupload) {
		SQLiteDatabase db = helper.getWritableDatabase();
		if (db.isOpen()) {
					db.execSQL(
							"insert into sms(address,message,type,date,read,state,userid,ismobile,isupload) values(?,?,?,?,?,?,?,?,?)",
							new Object[] { address,
									message,type,
									date,read,state,
								UserInfo.userId, ismobile,isupload });
		}
		context.getContentResolver().notifyChange(URIManager.SMS_URI, null);
	}
	
	public List<SMSBean> querySMS(String address,int isMobile) {
		List<SMSBean> list = new ArrayList<SMSBean>();
		SQLiteDatabase db = helper.getReadableDatabase();
		if (db.isOpen()) {
			// The query has no order by clause, so row order is not fixed by it.
			Cursor cursor = db
					.rawQuery("select * from sms where address = ? and ismobile = ? and userid = ?",
							new String[] { address , "" + isMobile,UserInfo.userId});
			SMSBean bean = null;
			while (cursor.moveToNext()) {
				bean = new SMSBean();
				bean.setAddress(cursor.getString(cursor
						.getColumnIndex("address")));
				bean.setContent(cursor.getString(cursor
						.getColumnIndex("message")));
				bean.setDate(cursor.getString(cursor
						.getColumnIndex("date")));
				bean.setRead(cursor.getInt(cursor
						.getColumnIndex("read")));
				bean.setType(cursor.getInt(cursor
						.getColumnIndex("type")));
				bean.setIsMobile(cursor.getInt(cursor
						.getColumnIndex("ismobile")));
				list.add(bean);
			}
			cursor.close();
			return list;
		}
		return list;
	}
	
	/**
	 * Unlike the two-argument overload, this one filters on ismobile, userid and from_userid. It
	 * also reads _id and state, so a returned smsId can be passed to deleteSMSFromId.
	 */
	public List<SMSBean> querySMS(String address,int isMobile, String from_userid) {
		List<SMSBean> list = new ArrayList<SMSBean>();
		SQLiteDatabase db = helper.getReadableDatabase();
		if (db.isOpen()) {
			Cursor cursor = db
					.rawQuery("select * from sms where ismobile = ? and userid = ? and from_userid = ?",
							new String[] { "" + isMobile, UserInfo.userId,from_userid});
			SMSBean bean = null;
			while (cursor.moveToNext()) {
				bean = new SMSBean();
				bean.setSmsId(cursor.getString(cursor
						.getColumnIndex("_id")));
				bean.setAddress(cursor.getString(cursor
						.getColumnIndex("address")));
				bean.setContent(cursor.getString(cursor
						.getColumnIndex("message")));
				bean.setState(cursor.getString(cursor
						.getColumnIndex("state")));
				bean.setDate(cursor.getString(cursor
						.getColumnIndex("date")));
				bean.setRead(cursor.getInt(cursor
						.getColumnIndex("read")));
				bean.setType(cursor.getInt(cursor
						.getColumnIndex("type")));
				bean.setIsMobile(cursor.getInt(cursor
						.getColumnIndex("ismobile")));
				list.add(bean);
			}
			cursor.close();
			return list;
		}
		return list;
	}

	/**
	 * Same insert as the eight-argument overload, but it also stores from_userid, the column that
	 * the three-argument querySMS filters on.
	 */
	public void insert(String address,String message,int type,String date,int read,String state,int ismobile,int isupload,String from_userid) {
		SQLiteDatabase db = helper.getWritableDatabase();
		if (db.isOpen()) {
					db.execSQL(
							"insert into sms(address,message,type,date,read,state,userid,ismobile,isupload,from_userid) values(?,?,?,?,?,?,?,?,?,?)",
							new Object[] { address,
									message,type,
									date,read,state,
									UserInfo.userId, ismobile,isupload,from_userid });
		}
		context.getContentResolver().notifyChange(URIManager.SMS_URI, null);
	}
	
	public void deleteSMSFromId(String smsId) {
		SQLiteDatabase db = helper.getWritableDatabase();
		if (db.isOpen()) {
			// The userid condition limits the delete to the current user's rows, even when an _id
			// matches.
			db.execSQL(
					"delete from sms where _id = ? and userid = ?",
					new Object[] { smsId , UserInfo.userId });
		}
		context.getContentResolver().notifyChange(URIManager.SMS_URI, null);
	}
	
	public void closeDatabase(){
		// getReadableDatabase may open the database only for it to be closed on the next line.
		SQLiteDatabase db=helper.getReadableDatabase();
		if (db.isOpen()) {
			db.close();
		}
	}

}
