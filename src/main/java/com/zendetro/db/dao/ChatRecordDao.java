/*
 * Keeps, for each contact of the current user, a pair of time markers (oldtime and newtime) in the
 * chatrecord table, keyed by myid and yourid. Every public method first reloads UserInfo.userId
 * through LoginDao when it is empty, since all SQL filters on it. The insert methods call
 * findAllChatRecord to choose between inserting a fresh row and updating one marker.
 * findAllChatRecord can itself create a row, seeded from the earliest pending-message date in
 * MustSentMessageDao.
 */
package com.zendetro.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zendetro.db.ChatRecordSynchronizationDBOpenHelper;
import com.zendetro.domain.ChatRecordBean;
import com.zendetro.utils.Logger;
import com.zendetro.utils.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 与某人聊天记录时间标号Dao
 * 
 */
public class ChatRecordDao {

	private static final String TAG = "ChatRecordDao";
	private Context context;// 上下文
	private ChatRecordSynchronizationDBOpenHelper helper;
	/**
	 * Created anew on each lookup miss in findAllChatRecord, not in the constructor.
	 */
	private MustSentMessageDao msDao;
	/**
	 * Used only to reload UserInfo.userId when it has been lost.
	 */
	private LoginDao dao;

	public ChatRecordDao(Context context) {
		this.context = context;
		helper = new ChatRecordSynchronizationDBOpenHelper(context);
		dao = new LoginDao(context);
	}

	// 插入一条记录（同步消息，已存在则更新newtime）
	public void insert(ChatRecordBean chat) {
		if (TextUtils.isEmpty(UserInfo.userId)) {
			dao.findUserId();
		}
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try {
			if (db.isOpen()) {
				// This lookup may insert a seeded row; its times are then non-empty, so the update
				// branch below runs.
				ChatRecordBean cr = findAllChatRecord(chat.getYourid());
				// cr is null only when the lookup's database was not open; two empty times mean no
				// row and no pending message exists.
				if (cr == null || (TextUtils.isEmpty(cr.getOldtime()) && TextUtils.isEmpty(cr.getNewtime()))) {
					db.execSQL(
							"insert into chatrecord(myid,yourid,oldtime,newtime) values(?,?,?,?)",
							new Object[] { UserInfo.userId, chat.getYourid(),
									chat.getOldtime(), chat.getNewtime() });
					Logger.e(TAG, "消息同步插入新数据");
				} else {
					db.execSQL(
							"update chatrecord set newtime=? where myid = ? and yourid=?",
							new String[] { chat.getNewtime(),
									UserInfo.userId, chat.getYourid() });
					Logger.e(TAG, "消息同步更新新数据：" + chat.getNewtime());
				}
				// The commit is marked only when the database is open and no statement threw;
				// otherwise endTransaction rolls back, and the exception is logged and swallowed,
				// so the caller is never told.
				db.setTransactionSuccessful();
			}
		} catch (Exception e) {
			Logger.e(TAG, "消息同步失败");
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	// 插入一条记录（已存在则更新oldtime）
	public void insert2(ChatRecordBean chat) {
		if (TextUtils.isEmpty(UserInfo.userId)) {
			dao.findUserId();
		}
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try {
			if (db.isOpen()) {
				ChatRecordBean cr = findAllChatRecord(chat.getYourid());
				if (cr == null || (TextUtils.isEmpty(cr.getOldtime()) && TextUtils.isEmpty(cr.getNewtime()))) {
					db.execSQL(
							"insert into chatrecord(myid,yourid,oldtime,newtime) values(?,?,?,?)",
							new Object[] { UserInfo.userId, chat.getYourid(),
									chat.getOldtime(), chat.getNewtime() });
					Logger.e(TAG, "消息同步，此人不存在插入成功");
				} else {
					// Unlike insert, only oldtime moves here; newtime stays as stored.
					db.execSQL(
							"update chatrecord set oldtime=? where myid = ? and yourid=?",
							new String[] { chat.getOldtime(), UserInfo.userId,
									chat.getYourid() });
					Logger.e(TAG, "消息同步，此人存在更新成功" + chat.getOldtime());
				}
				db.setTransactionSuccessful();
			}
		} catch (Exception e) {
			Logger.e(TAG, "消息同步失败");
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	// 本地更新时间戳的新数据（newtime）
	public void updateNewTimeFlag(ChatRecordBean cr) {
		if (TextUtils.isEmpty(UserInfo.userId)) {// 防止账号丢失。
			dao.findUserId();
		}
		SQLiteDatabase db = helper.getWritableDatabase();
		if (db.isOpen()) {
			// Runs outside any transaction, and changes zero rows when no row exists for this
			// contact.
			db.execSQL(
					"update chatrecord set newtime=? where myid = ? and yourid=?",
					new String[] { cr.getNewtime(), UserInfo.userId,
							cr.getYourid() });
		}
	}

	// 本地更新时间戳的旧数据（oldtime）
	public void updateOldTimeFlag(ChatRecordBean cr) {
		if (TextUtils.isEmpty(UserInfo.userId)) {
			dao.findUserId();
		}
		SQLiteDatabase db = helper.getWritableDatabase();
		if (db.isOpen()) {
			db.execSQL(
					"update chatrecord set oldtime=? where myid = ? and yourid=?",
					new String[] { cr.getOldtime(), UserInfo.userId,
							cr.getYourid() });
		}
	}

	// 同步获取本地消息记录
	public List<ChatRecordBean> findAll() {
		if (TextUtils.isEmpty(UserInfo.userId)) {
			dao.findUserId();
		}
		List<ChatRecordBean> list = new ArrayList<ChatRecordBean>();
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor;
		if (db.isOpen()) {
			cursor = db.rawQuery("select * from chatrecord where myid=?",
					new String[] { UserInfo.userId });
			while (cursor.moveToNext()) {
				ChatRecordBean node = new ChatRecordBean();
				// Taken from UserInfo rather than the cursor; the two agree because the query
				// filters on it.
				node.setMyid(UserInfo.userId);
				node.setYourid(cursor.getString(cursor.getColumnIndex("yourid")));
				node.setOldtime(cursor.getString(cursor.getColumnIndex("oldtime")));
				node.setNewtime(cursor.getString(cursor.getColumnIndex("newtime")));
				list.add(node);
			}
			cursor.close();
		}
		// Returns an empty list, not null, when the database is not open or has no rows.
		return list;
	}

	// 查找数据信息
	public ChatRecordBean findAllChatRecord(String tagerid) {
		if (TextUtils.isEmpty(UserInfo.userId)) {
			dao.findUserId();
		}
		ChatRecordBean node = null;
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = null;
		if (db.isOpen()) {
			cursor = db.rawQuery(
					"select * from chatrecord where myid=? and yourid=?",
					new String[] { UserInfo.userId, tagerid });
			// Only the first matching row is read; any further rows are ignored.
			if (cursor.moveToNext()) {
				node = new ChatRecordBean();
				node.setMyid(UserInfo.userId);
				node.setYourid(cursor.getString(cursor.getColumnIndex("yourid")));
				node.setOldtime(cursor.getString(cursor.getColumnIndex("oldtime")));
				node.setNewtime(cursor.getString(cursor.getColumnIndex("newtime")));
			} else {
				Logger.e(TAG, "消息同步1啊啊啊啊");
				// 本地无记录时，取待发送消息中的最早时间
				msDao = new MustSentMessageDao(context);
				String date = msDao.findMindateByTagerid(tagerid);
				// For example, a pending date D yields a row with oldtime D and newtime D, saved
				// so the next lookup finds it.
				if (date != null && !date.equals("")) {
					node = new ChatRecordBean();
					node.setMyid(UserInfo.userId);
					node.setYourid(tagerid);
					node.setOldtime(date);
					node.setNewtime(date);
					db.execSQL(
							"insert into chatrecord(myid,yourid,oldtime,newtime) values(?,?,?,?)",
							new Object[] { UserInfo.userId, node.getYourid(),
									node.getOldtime(), node.getNewtime() });
				} else {
					// This bean, with two empty strings, is not saved; insert and insert2 read it
					// as a signal to insert a new row.
					node = new ChatRecordBean();
					node.setMyid(UserInfo.userId);
					node.setYourid(tagerid);
					node.setOldtime("");
					node.setNewtime("");
				}
			}
			cursor.close();
		}
		// null is returned only when the database was not open.
		return node;
	}
}
