package com.zendetro.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zendetro.db.RecentDBOpenHelper;
import com.zendetro.domain.Recent;
import com.zendetro.utils.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Recent conversations of the logged-in user: table recent (colleagues) and clientrecent (clients)
 * of msg.db. unreadtype holds the unread flags 4 chat, 2 SMS, 1 missed call.
 */
public class RecentDao {
	private Context context;
	private RecentDBOpenHelper helper;

	public RecentDao(Context context) {
		this.context = context;
		helper = new RecentDBOpenHelper(context);
	}

	private void loadUserId() {
		if (TextUtils.isEmpty(UserInfo.userId)) {
			new LoginDao(context).findUserId();
		}
	}

	/**
	 * 同事的最近会话, 最新的在前. Presence, sex and avatar come from the directory, the state of
	 * the last message from the message table.
	 */
	public List<Recent> findAll() {
		loadUserId();
		List<Recent> list = new ArrayList<Recent>();
		StructureDao structureDao = new StructureDao(context);
		MustSentMessageDao messageDao = new MustSentMessageDao(context);
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select * from recent where userid = ? order by cast(time as integer) desc",
				new String[] { UserInfo.userId });
		while (cursor.moveToNext()) {
			Recent r = read(cursor);
			r.setState(structureDao.isOnlineQuery(r.getTargetId()));
			r.setSex(structureDao.findSexById(r.getTargetId()));
			r.setAvatar(structureDao.findAvatarById(r.getTargetId()));
			r.setMsgState(messageDao.findMessageState(r.getMsgUniqueId()));
			list.add(r);
		}
		cursor.close();
		return list;
	}

	/**
	 * 客户的最近会话, 最新的在前.
	 */
	public List<Recent> findClientAll() {
		loadUserId();
		List<Recent> list = new ArrayList<Recent>();
		ClientDao clientDao = new ClientDao(context);
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select * from clientrecent where userid = ? order by cast(time as integer) desc",
				new String[] { UserInfo.userId });
		while (cursor.moveToNext()) {
			Recent r = read(cursor);
			r.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
			r.setTargetphone(cursor.getString(cursor.getColumnIndex("targetphone")));
			r.setSex(clientDao.findSexById(r.getTargetId()));
			// no chat with clients, so no message state icon
			r.setMsgState(-1);
			list.add(r);
		}
		cursor.close();
		return list;
	}

	private Recent read(Cursor cursor) {
		Recent r = new Recent();
		r.setTargetId(cursor.getString(cursor.getColumnIndex("targetid")));
		r.setName(cursor.getString(cursor.getColumnIndex("name")));
		r.setDate(cursor.getString(cursor.getColumnIndex("time")));
		r.setNum(cursor.getInt(cursor.getColumnIndex("num")));
		r.setMessage(cursor.getString(cursor.getColumnIndex("message")));
		r.setMsgUniqueId(cursor.getString(cursor.getColumnIndex("uniqueId")));
		r.setLastMsgType(cursor.getInt(cursor.getColumnIndex("lastmsgtype")));
		r.setMsgreadtype(cursor.getInt(cursor.getColumnIndex("unreadtype")));
		r.setSMStype(cursor.getInt(cursor.getColumnIndex("smstype")));
		r.setMsgunread(cursor.getInt(cursor.getColumnIndex("msgunread")));
		r.setSmsunread(cursor.getInt(cursor.getColumnIndex("smsunread")));
		return r;
	}

	/**
	 * 聊天消息已读: clears the unread count and the chat flag of the conversation.
	 */
	public void setCurrentIsZero(String targetId) {
		loadUserId();
		SQLiteDatabase db = helper.getWritableDatabase();
		db.execSQL("update recent set num = 0, msgunread = 0, unreadtype = unreadtype & ~4 where userid = ? and targetid = ?",
				new Object[] { UserInfo.userId, targetId });
	}

	/**
	 * 聊天消息: puts the last message of the conversation with a colleague (its text, time and
	 * uniqueId) in the entry, creating it if missing; an unread message raises the unread count
	 * and sets the chat flag.
	 */
	public void saveChat(String targetId, String name, String uniqueId, String message, String time, boolean unread) {
		loadUserId();
		SQLiteDatabase db = helper.getWritableDatabase();
		int add = unread ? 1 : 0;
		Cursor cursor = db.rawQuery("select _id from recent where userid = ? and targetid = ?",
				new String[] { UserInfo.userId, targetId });
		boolean exists = cursor.moveToFirst();
		cursor.close();
		if (exists) {
			db.execSQL("update recent set name = ?, uniqueId = ?, message = ?, time = ?, lastmsgtype = 0, num = num + ?, "
					+ "msgunread = msgunread + ?, unreadtype = unreadtype | ? where userid = ? and targetid = ?",
					new Object[] { name, uniqueId, message, time, add, add, unread ? Recent.UNREADMSGDEFAULT : 0,
							UserInfo.userId, targetId });
		} else {
			db.execSQL("insert into recent (userid,targetid,uniqueId,name,time,num,message,lastmsgtype,unreadtype,smstype,"
					+ "msgunread,smsunread) values(?,?,?,?,?,?,?,0,?,0,?,0)",
					new Object[] { UserInfo.userId, targetId, uniqueId, name, time, add, message,
							unread ? Recent.UNREADMSGDEFAULT : 0, add });
		}
	}

	public boolean findClientDataByTargetId(String targetId) {
		loadUserId();
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select _id from clientrecent where userid = ? and targetid = ?",
				new String[] { UserInfo.userId, targetId });
		boolean exists = cursor.moveToFirst();
		cursor.close();
		return exists;
	}

	public void insertClientSMS(Recent r) {
		loadUserId();
		SQLiteDatabase db = helper.getWritableDatabase();
		db.execSQL("insert into clientrecent (userid,targetid,uniqueId,name,time,num,message,avatar,unreadtype,"
				+ "lastmsgtype,targetphone,smstype,msgunread,smsunread) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
				new Object[] { UserInfo.userId, r.getTargetId(), r.getMsgUniqueId(), r.getName(), r.getDate(),
						r.getNum(), r.getMessage(), r.getAvatar(), r.getMsgreadtype(), r.getLastMsgType(),
						r.getTargetphone(), r.getSMStype(), r.getMsgunread(), r.getSmsunread() });
	}

	/**
	 * Puts the last SMS of the client conversation (text, time, types) in the entry.
	 */
	public void updateClinetSendMessageBySMS(String targetId, String message, String date, int lastMsgType,
			int smsType) {
		loadUserId();
		SQLiteDatabase db = helper.getWritableDatabase();
		db.execSQL("update clientrecent set message = ?, time = ?, lastmsgtype = ?, smstype = ? where userid = ? and targetid = ?",
				new Object[] { message, date, lastMsgType, smsType, UserInfo.userId, targetId });
	}

	/**
	 * 短信已读: sets the client's unread SMS count to num and clears the SMS flag.
	 */
	public void setClientCurrentIsZeroBySMS(String targetId, int num) {
		loadUserId();
		SQLiteDatabase db = helper.getWritableDatabase();
		db.execSQL("update clientrecent set num = ?, smsunread = ?, unreadtype = unreadtype & ~2 where userid = ? and targetid = ?",
				new Object[] { num, num, UserInfo.userId, targetId });
	}
}
