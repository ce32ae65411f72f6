/*
 * Stores and reads one-to-one chat messages in the pvpchatmessage table, each row scoped to the
 * current UserInfo.userId and a target id. Each public method first calls LoginDao.findUserId when
 * that static id is empty, then gets the database from RecentDBOpenHelper, runs one statement and,
 * in most methods, closes the database again. insert writes a row with isdownloaded 0,
 * updateIsDownloaded later sets it to 1 by uuid, and queryUUID tells whether a uuid is already
 * stored. When getTotalPage and the paged queryMsg get the same itemCount, pages 1 to getTotalPage
 * cover every message.
 */
package com.zendetro.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zendetro.db.RecentDBOpenHelper;
import com.zendetro.domain.ChatMsg;
import com.zendetro.utils.Logger;
import com.zendetro.utils.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class MessageDao {
	private static final String TAG = "MessageDao";
	private Context context;
	private RecentDBOpenHelper helper;
	
	public MessageDao(Context context) {
		this.context = context;
		helper = new RecentDBOpenHelper(context);
	}
	/**
	 * Counts this user's messages with the target and rounds the page count up. For 25 messages at
	 * itemCount 10, 25 % 10 = 5, so the result is 2 + 1 = 3 pages; 20 messages give exactly 2 and
	 * 0 messages give 0. itemCount must be above zero, since zero makes the modulo throw
	 * ArithmeticException.
	 */
	public int getTotalPage(String targetId,int itemCount){
		LoginDao loginDao = new LoginDao(context);
		// The user id is resolved before it is bound, because every statement in this class
		// filters on userid.
		if (TextUtils.isEmpty(UserInfo.userId)) {
			loginDao.findUserId();
		}
		int result = 0;
		int itemNumbers = 0;
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select count(*) from pvpchatmessage where userid = ? and targetid = ?", new String[]{UserInfo.userId,targetId});
		if(cursor.moveToFirst()){
			itemNumbers = cursor.getInt(0);
		}
		cursor.close();
		db.close();
		result = (itemNumbers % itemCount) == 0 ? itemNumbers / itemCount : itemNumbers / itemCount + 1 ;
		return result;
	}
	/**
	 * Returns one page, numbered from 1, in ascending _id order. Page 3 with itemCount 10 binds
	 * limit 10 and offset (3 - 1) * 10 = 20, giving rows 21 to 30; a page past the end yields an
	 * empty list.
	 */
	public List<ChatMsg> queryMsg(String targetId,int page,int itemCount){
		LoginDao loginDao = new LoginDao(context);
		if (TextUtils.isEmpty(UserInfo.userId)) {
			loginDao.findUserId();
		}
		List<ChatMsg> list = new ArrayList<ChatMsg>();
		SQLiteDatabase db = helper.getReadableDatabase();
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery("select * from pvpchatmessage where userid = ? and targetid = ?  order by _id asc  limit ? offset ? ",
					new String[] { UserInfo.userId, targetId ,itemCount + "",((page-1) * itemCount) + ""});
			while (cursor.moveToNext()) {
				ChatMsg msg = new ChatMsg();
				msg.setCid(cursor.getInt(cursor.getColumnIndex("_id")));
				msg.setContent(cursor.getString(cursor.getColumnIndex("message")));
				Logger.e(TAG, "msg.getContent():"+msg.getContent());
				msg.setDate(cursor.getString(cursor.getColumnIndex("date")));
				msg.setType(cursor.getInt(cursor.getColumnIndex("type")));
				msg.setMsgType(cursor.getInt(cursor.getColumnIndex("msgtype")));
				msg.setPath(cursor.getString(cursor.getColumnIndex("path")));
				msg.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
				msg.setFilename(cursor.getString(cursor.getColumnIndex("filename")));
				msg.setIsDownloaded(cursor.getInt(cursor.getColumnIndex("isdownloaded")));
				list.add(msg);
			}
			cursor.close();
		}
		db.close();
		return list;
	}
	/**
	 * Unpaged variant that returns every message between this user and the target, oldest _id
	 * first, mapping the same columns as the paged query but without logging.
	 */
	public List<ChatMsg> queryMsg(String targetId) {
		LoginDao loginDao = new LoginDao(context);
		if (TextUtils.isEmpty(UserInfo.userId)) {
			loginDao.findUserId();
		}
		List<ChatMsg> list = new ArrayList<ChatMsg>();
		SQLiteDatabase db = helper.getReadableDatabase();
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery("select * from pvpchatmessage where userid=? and targetid = ? order by _id asc",
							new String[] { UserInfo.userId, targetId });
			while (cursor.moveToNext()) {
				ChatMsg msg = new ChatMsg();
				msg.setCid(cursor.getInt(cursor.getColumnIndex("_id")));
				msg.setContent(cursor.getString(cursor.getColumnIndex("message")));
				msg.setDate(cursor.getString(cursor.getColumnIndex("date")));
				msg.setType(cursor.getInt(cursor.getColumnIndex("type")));
				msg.setMsgType(cursor.getInt(cursor.getColumnIndex("msgtype")));
				msg.setPath(cursor.getString(cursor.getColumnIndex("path")));
				msg.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
				msg.setFilename(cursor.getString(cursor.getColumnIndex("filename")));
				msg.setIsDownloaded(cursor.getInt(cursor.getColumnIndex("isdownloaded")));
				list.add(msg);
			}
			cursor.close();
			db.close();
		}
		return list;
	}
	
	/**
	 * Sets isdownloaded to 1 on every row of this user that carries the uuid; a uuid with no row
	 * changes nothing.
	 */
	public void updateIsDownloaded(String uuid) {
		LoginDao loginDao = new LoginDao(context);
		if (TextUtils.isEmpty(UserInfo.userId)) {
			loginDao.findUserId();
		}
		SQLiteDatabase db = helper.getWritableDatabase();
		if (db.isOpen()) {
			db.execSQL("update pvpchatmessage set isdownloaded = ? where uuid = ? and userid = ? ",
					new Object[] { 1, uuid, UserInfo.userId });
		}
	}
	
	/**
	 * True when at least one row of this user has the uuid; only the first row is checked, so
	 * duplicate uuids do not change the answer.
	 */
	public boolean queryUUID(String uuid){
		LoginDao loginDao = new LoginDao(context);
		if (TextUtils.isEmpty(UserInfo.userId)) {
			loginDao.findUserId();
		}
		boolean flag = false;
		SQLiteDatabase db = helper.getReadableDatabase();
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery("select * from pvpchatmessage where userid = ? and uuid = ?", new String[]{UserInfo.userId,uuid});
			if(cursor.moveToFirst()){
				flag = true;
			}
			cursor.close();
			db.close();
		}
		return flag;
	}
	/**
	 * Adds a message row for the current user with isdownloaded 0; the content argument goes into
	 * the message column.
	 */
	public void insert(String targetid,int type,int msgtype,String date,String content,String path,String uuid,String msgid,String state){
		LoginDao loginDao = new LoginDao(context);
		if (TextUtils.isEmpty(UserInfo.userId)) {
			loginDao.findUserId();
		}
		SQLiteDatabase db = helper.getWritableDatabase();
		if (db.isOpen()) {
			db.execSQL("insert into pvpchatmessage(targetid,type,msgtype,date,message,path,uuid,msgid,state,userid,isdownloaded) values(?,?,?,?,?,?,?,?,?,?,?)",
					new Object[] { targetid,type,msgtype,date,content,path,uuid,msgid,state,UserInfo.userId,0 });
			db.close();
		}
	}
}
