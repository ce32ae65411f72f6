/*
 * Stores and reads chat messages in one SQLite table, message_content. Each row is keyed by the
 * logged-in user id from UserInfo.userId plus a message uniqueid, and is grouped by a targetid.
 * Most methods follow one pattern: make sure UserInfo.userId is filled through LoginDao, wait in
 * 10 ms sleeps while the helper's database reports a lock, then run their statements inside a
 * transaction that is committed only if no exception reached the catch. Writers insert rows or
 * change the state, progress, show_date, date or read_time columns of rows matched by uniqueid, or
 * by target, type and state. Readers rebuild MustSentMessage objects, parsing the stored JSON to
 * fill their content, and the paged readers also move the sync timestamps kept through
 * ChatRecordDao. Failures are printed or logged and swallowed, so callers get an unchanged table
 * and a default or partial result instead of an exception.
 */
package com.zendetro.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zendetro.db.MustSentDBOpenHelper;
import com.zendetro.domain.ChatRecordBean;
import com.zendetro.domain.TreeNode;
import com.zendetro.packet.MustSentMessage;
import com.zendetro.utils.Logger;
import com.zendetro.utils.UserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * Synchronized methods lock this instance, so calls through one MustSentMessageDao run one at a
 * time. The unsynchronized ones (getTotalPage, findNewTimeByYourid, findTargetIdByUniqueId,
 * getUnReadNums, both queryMessageBydate overloads, findMindateByTagerid, findMessageReadTimeById
 * and updateMessageStateToLose) can overlap with them. A second DAO instance does not share this
 * monitor.
 */
public class MustSentMessageDao {
	private static final String TAG = "MustSentMessageDao";
	/**
	 * Source of the database for every method, obtained once per DAO from
	 * MustSentDBOpenHelper.getInstance.
	 */
	private MustSentDBOpenHelper helper;
	/**
	 * Kept so each method can build a fresh LoginDao when the user id still has to be looked up.
	 */
	private Context context;
	/**
	 * Receives the oldtime and newtime sync timestamps that insertList, queryMessageNew and the
	 * two queryMessageByTime methods derive from the rows they touch.
	 */
	private ChatRecordDao chatdao;

	public MustSentMessageDao(Context context) {
		this.context = context;
		helper = MustSentDBOpenHelper.getInstance(context);
		chatdao = new ChatRecordDao(context);

	}

	// 分页请求消息
	public int getTotalPage(String myid, int perPageNums) {
		int totalItems = 0;

		// Counts the current user's rows for the target with no lock wait, no transaction and no
		// LoginDao lookup, so UserInfo.userId must already be set when this is called.
		SQLiteDatabase db = helper.getReadableDatabase();
		String sql = "select count(*) from message_content where userid = ? and targetid = ? ";
		Cursor cursor = db.rawQuery(sql, new String[] { UserInfo.userId, myid });
		if (cursor.moveToFirst()) {
			totalItems = cursor.getInt(0);
		}
		cursor.close();

		// Ceiling division: 23 rows at 10 per page give 23 % 10 = 3, so the result is 23 / 10 + 1
		// = 3 pages. 20 rows give exactly 2, and 0 rows give 0. A perPageNums of 0 throws
		// ArithmeticException from the modulo.
		int totalPages = totalItems % perPageNums == 0 ? totalItems
				/ perPageNums : (totalItems / perPageNums) + 1;

		return totalPages;

	}

	/**
	 * Upserts a batch in a single transaction. Each message not skipped by its state type is
	 * inserted if no row with the same user and uniqueid exists; otherwise its state, progress and
	 * read_time are overwritten. Any exception rolls back the whole batch and is only logged.
	 */
	public synchronized void insertList(List<MustSentMessage> mustlist ) {
		
		String datemin;
		String datemax;
		String targetId;

		// UserInfo.userId is filled through LoginDao when empty, because every row written or
		// matched below carries that id.
		LoginDao loginDao = new LoginDao(context);
		if (TextUtils.isEmpty(UserInfo.userId)) {
			loginDao.findUserId();
		}

		SQLiteDatabase db = helper.getWritableDatabase();

		// Waits in 10 ms sleeps until SQLiteDatabase no longer reports the database locked by
		// another thread or by this one. An interrupt is printed and the wait goes on, so this
		// loop has no timeout.
		while (db.isDbLockedByOtherThreads() || db.isDbLockedByCurrentThread()) {

			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		// When the database is not open, nothing is written and no error reaches the caller.
		if (db.isOpen()) {
			db.beginTransaction();
			try {
				
				if(mustlist.size()!=0){
					datemin=mustlist.get(mustlist.size()-1).getDate();
			         datemax=mustlist.get(0).getDate();
			         
			        targetId=mustlist.get(0).getTargetId();
			         if(datemin.compareTo(datemax)>0){
			        
			         }
			      
				}
				for (MustSentMessage msg : mustlist) {
					
					int liuchengtype=msg.getMsgtrace();
					int statetype=msg.getStateType();
					
									
					// Messages with state type 100, 99 or 7 are neither inserted nor updated, and
					// a row already stored for them keeps all its columns.
					if(statetype==100||statetype==99||statetype==7){
						continue;
					}
					// For state types 3, 5, 6, 8 and 9 the progress is forced to 100 before the
					// write, so both the insert and the update path store 100. Other state types
					// keep the message's own progress.
					if(statetype==3||statetype==5||statetype==6||statetype==8||statetype==9){
						msg.setProgress(100);
						
					}

					// Existence is checked per message against rows already written, including
					// this batch. A uniqueid that appears twice in the list therefore takes the
					// update path the second time and overwrites the state, progress and read_time
					// written the first time.
					String sql = "select * from message_content where userid = ? and uniqueid = ?";

					Cursor cursor = db.rawQuery(sql, new String[] {
							UserInfo.userId, msg.getUniqueId() });

					
					// The cursor is closed right after moveToFirst because only whether a row
					// exists matters.
					boolean exists = cursor.moveToFirst();
					cursor.close();
					if (!exists) {
						
						// New rows receive all twelve columns, with liuchengtype taken from
						// msg.getMsgtrace().
						String sql1 = "insert into message_content(userid,targetid,uniqueid,message,date,state,type,show_date,progress,path,liuchengtype,read_time) values(?,?,?,?,?,?,?,?,?,?,?,?)";
						Object a[] = { UserInfo.userId, msg.getTargetId(),
								msg.getUniqueId(), msg.getMsg(), msg.getDate(),
								msg.getState(), msg.getType(),
								msg.getDateState(), msg.getProgress(),
								msg.getPath(), liuchengtype,msg.getReadTime()};

						db.execSQL(sql1, a);
					} else {
						// Existing rows keep their message, date, type, path, show_date and
						// liuchengtype; only state, progress and read_time change.
						String sql1 = "update message_content set state=?,progress=?,read_time=? where userid=? and uniqueid=?";
						Object a[] = { msg.getState(), msg.getProgress(), msg.getReadTime(), UserInfo.userId,
								msg.getUniqueId() };
						db.execSQL(sql1, a);
					}
				}
		         // After all rows are written, the last element's date becomes the oldtime of the
		         // chat record for the current user. The record is chosen by the first element's
		         // target id, which stands for the whole batch, and is saved through
		         // ChatRecordDao.updateOldTimeFlag.
		         if(mustlist.size()!=0&&mustlist!= null){
		        	 //同步消息记录时间戳更新
		        	 ChatRecordBean bean=new ChatRecordBean();
		        	 bean.setMyid(UserInfo.userId);
		        	 bean.setYourid(mustlist.get(0).getTargetId());
		        	 
		        	 bean.setOldtime(mustlist.get(mustlist.size()-1).getDate());
		        	 chatdao.updateOldTimeFlag(bean);
		        	 Logger.e(TAG, "同步最新消息记录更改时间戳t2:"+bean.getOldtime());
		         }
				
				// Reached only when every statement and the timestamp update succeeded; otherwise
				// endTransaction rolls back every row of the batch.
				db.setTransactionSuccessful();
			} catch (Exception e) {
				Logger.e(TAG, "同步最新消息记录更改时间戳t2出错:"+e.toString());
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
		}
	}

	
	/**
	 * Inserts one row with liuchengtype given as a string and without writing read_time. Unlike
	 * insertList, it makes no existence check first.
	 */
	public synchronized void insert(MustSentMessage msg,String liuchengtype) {

		LoginDao loginDao = new LoginDao(context);
		if (TextUtils.isEmpty(UserInfo.userId)) {
			loginDao.findUserId();
		}

		SQLiteDatabase db = helper.getWritableDatabase();

		while (db.isDbLockedByOtherThreads() || db.isDbLockedByCurrentThread()) {

			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		if (db.isOpen()) {
			db.beginTransaction();
			try {

				String sql = "insert into message_content(userid,targetid,uniqueid,message,date,state,type,show_date,progress,path,liuchengtype) values(?,?,?,?,?,?,?,?,?,?,?)";
				Object a[] = { UserInfo.userId, msg.getTargetId(),
						msg.getUniqueId(), msg.getMsg(), msg.getDate(),
						msg.getState(), msg.getType(), msg.getDateState(),
						msg.getProgress(), msg.getPath(),liuchengtype };

				db.execSQL(sql, a);

				db.setTransactionSuccessful();
			} catch (Exception e) {
				// An insert error is only printed and rolled back, so the caller cannot tell
				// whether the row was stored; messageIsExits can check afterwards.
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
		}
	}
	
	
	/**
	 * Same as the two-argument insert, but it also writes msg.getReadTime() into read_time.
	 */
	public synchronized void insertNew(MustSentMessage msg,String liuchengtype) {
		LoginDao loginDao = new LoginDao(context);
		if (TextUtils.isEmpty(UserInfo.userId)) {
			loginDao.findUserId();
		}

		SQLiteDatabase db = helper.getWritableDatabase();

		while (db.isDbLockedByOtherThreads() || db.isDbLockedByCurrentThread()) {

			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		if (db.isOpen()) {
			db.beginTransaction();
			try {

				String sql = "insert into message_content(userid,targetid,uniqueid,message,date,state,type,show_date,progress,path,liuchengtype,read_time) values(?,?,?,?,?,?,?,?,?,?,?,?)";
				Object a[] = { UserInfo.userId, msg.getTargetId(),
						msg.getUniqueId(), msg.getMsg(), msg.getDate(),
						msg.getState(), msg.getType(), msg.getDateState(),
						msg.getProgress(), msg.getPath(),liuchengtype,msg.getReadTime() };

				db.execSQL(sql, a);

				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
		}
	}
	
	
	
	/**
	 * Inserts one row that writes neither liuchengtype nor read_time.
	 */
	public synchronized void insert(MustSentMessage msg) {

		LoginDao loginDao = new LoginDao(context);
		if (TextUtils.isEmpty(UserInfo.userId)) {
			loginDao.findUserId();
		}

		SQLiteDatabase db = helper.getWritableDatabase();

		while (db.isDbLockedByOtherThreads() || db.isDbLockedByCurrentThread()) {

			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		if (db.isOpen()) {
			db.beginTransaction();
			try {

				String sql = "insert into message_content(userid,targetid,uniqueid,message,date,state,type,show_date,progress,path) values(?,?,?,?,?,?,?,?,?,?)";
				Object a[] = { UserInfo.userId, msg.getTargetId(),
						msg.getUniqueId(), msg.getMsg(), msg.getDate(),
						msg.getState(), msg.getType(), msg.getDateState(),
						msg.getProgress(), msg.getPath() };

				db.execSQL(sql, a);

				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
		}
	}

	/**
	 * Returns true when a row for the current user has this uniqueid. A closed database or a query
	 * error also yields false.
	 */
	public synchronized boolean messageIsExits(String uniqueId) {

		boolean tag = false;

		LoginDao loginDao = new LoginDao(context);
		if (TextUtils.isEmpty(UserInfo.userId)) {
			loginDao.findUserId();
		}

		SQLiteDatabase db = helper.getReadableDatabase();

		while (db.isDbLockedByOtherThreads() || db.isDbLockedByCurrentThread()) {

			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		if (db.isOpen()) {
			// Even this read runs inside a transaction, like the writers. The transaction commits
			// nothing because only a SELECT runs.
			db.beginTransaction();
			try {

				String sql = "select * from message_content where userid = ? and uniqueid = ?";

				Cursor cursor = db.rawQuery(sql, new String[] {
						UserInfo.userId, uniqueId });

				if (cursor.moveToFirst()) {
					tag = true;
				}

				cursor.close();

				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
		}
		return tag;

	}

	/**
	 * Returns a new, empty MustSentMessage when no row matches. With several matching rows, the
	 * last one read wins. Only target, uniqueid, message, date, path, state, type, show_date and
	 * content are filled.
	 */
	public synchronized MustSentMessage findMessage(String uniqueId) {
		MustSentMessage msg = new MustSentMessage();

		LoginDao loginDao = new LoginDao(context);
		if (TextUtils.isEmpty(UserInfo.userId)) {
			loginDao.findUserId();
		}

		SQLiteDatabase db = helper.getReadableDatabase();

		while (db.isDbLockedByOtherThreads() || db.isDbLockedByCurrentThread()) {

			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		if (db.isOpen()) {
			db.beginTransaction();
			try {

				// SQLite column names are case-insensitive, so uniqueId here matches the uniqueid
				// column.
				String sql = "select * from message_content where userid=? and uniqueId = ?";

				Cursor cursor = db.rawQuery(sql, new String[] { UserInfo.userId,
						uniqueId });

				while (cursor.moveToNext()) {

					msg.setTargetId(cursor.getString(cursor
							.getColumnIndex("targetid")));
					msg.setUniqueId(cursor.getString(cursor
							.getColumnIndex("uniqueid")));
					msg.setMsg(cursor.getString(cursor.getColumnIndex("message")));
					msg.setDate(cursor.getString(cursor.getColumnIndex("date")));
					msg.setPath(cursor.getString(cursor.getColumnIndex("path")));
					msg.setState(cursor.getInt(cursor.getColumnIndex("state")));
					msg.setType(cursor.getInt(cursor.getColumnIndex("type")));
					msg.setDateState(cursor.getInt(cursor
							.getColumnIndex("show_date")));

					// content is the stored JSON's "message" array printed and stripped of its
					// outer brackets: an array printed as [{"type":1}] yields {"type":1}, and two
					// elements yield both objects separated by a comma. A message string that is
					// not such JSON throws here, leaving the fields already set in msg.
					JSONObject obj = new JSONObject(msg.getMsg());
					msg.setContent(obj.getJSONArray("message").toString()
							.substring(1,
									obj.getJSONArray("message").toString()
											.lastIndexOf("]")));
				}

				cursor.close();

				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
		}
		return msg;
	}

	/**
	 * Returns -1 for a null uniqueId or the literal text "null". It returns 0 when no row matches
	 * or the database is closed; otherwise it returns the stored state.
	 */
	public synchronized int findMessageState(String uniqueId) {
		int state = 0;

		LoginDao loginDao = new LoginDao(context);
		if (TextUtils.isEmpty(UserInfo.userId)) {
			loginDao.findUserId();
		}

		SQLiteDatabase db = helper.getReadableDatabase();

		while (db.isDbLockedByOtherThreads() || db.isDbLockedByCurrentThread()) {

			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		if (db.isOpen()) {
			db.beginTransaction();
			// On this path the transaction opened just above is ended at once, so no query runs
			// and begin and end stay paired.
			if (uniqueId == null || uniqueId.equals("null")) {
				// 无效的uniqueId返回-1
				db.endTransaction();
				state = -1;
			} else {
				try {
					String sql = "select state from message_content where userid=? and uniqueId = ?";

					Cursor cursor = db.rawQuery(sql, new String[] {
							UserInfo.userId, uniqueId });

					if (cursor.moveToNext()) {
						state = cursor.getInt(0);
					}

					cursor.close();

					db.setTransactionSuccessful();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					db.endTransaction();
				}
			}
		}

		return state;
	}

	/**
	 * Returns the stored progress for the uniqueId, or 0 when no row matches, the database is
	 * closed or the query fails.
	 */
	public synchronized int findMessageProgress(String uniqueId) {
		int progress = 0;

		LoginDao loginDao = new LoginDao(context);
		if (TextUtils.isEmpty(UserInfo.userId)) {
			loginDao.findUserId();
		}

		SQLiteDatabase db = helper.getReadableDatabase();

		while (db.isDbLockedByOtherThreads() || db.isDbLockedByCurrentThread()) {

			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		if (db.isOpen()) {
			db.beginTransaction();
			try {
				String sql = "select progress from message_content where userid=? and uniqueId = ?";

				Cursor cursor = db.rawQuery(sql, new String[] { UserInfo.userId,
						uniqueId });

				if (cursor.moveToNext()) {
					progress = cursor.getInt(0);
				}

				cursor.close();

				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
		}

		return progress;
	}

	/**
	 * Sets only the state of the current user's row with this uniqueId. A uniqueId that matches
	 * nothing changes nothing and raises no error.
	 */
	public synchronized void updateMessageState(String uniqueId, int state) {

		LoginDao loginDao = new LoginDao(context);
		if (TextUtils.isEmpty(UserInfo.userId)) {
			loginDao.findUserId();
		}

		SQLiteDatabase db = helper.getWritableDatabase();

		while (db.isDbLockedByOtherThreads() || db.isDbLockedByCurrentThread()) {

			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		if (db.isOpen()) {
			db.beginTransaction();
			try {
				
				String sql = "update message_content set state = ? where uniqueId = ? and userid = ? ";
				Object a[] = { state, uniqueId, UserInfo.userId };

				db.execSQL(sql, a);

				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
		}
	}

	/**
	 * Writes state and read_time in one UPDATE.
	 */
	public synchronized void updateMessageStateAndReadTime(String uniqueId, int state,
			String readTime) {

		LoginDao loginDao = new LoginDao(context);
		if (TextUtils.isEmpty(UserInfo.userId)) {
			loginDao.findUserId();
		}

		SQLiteDatabase db = helper.getWritableDatabase();

		while (db.isDbLockedByOtherThreads() || db.isDbLockedByCurrentThread()) {

			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		if (db.isOpen()) {
			db.beginTransaction();
			try {
				
				String sql = "update message_content set state = ?,read_time=? where uniqueId = ? and userid = ? ";
				Object a[] = { state, readTime, uniqueId, UserInfo.userId };

				db.execSQL(sql, a);

				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
		}
	}

	/**
	 * Same effect as updateMessageStateAndReadTime, but done as two UPDATEs. Sharing one
	 * transaction keeps them together, so a failure in the second also undoes the first.
	 */
	public synchronized void updateMessageStateNew(String uniqueId, int state,
			String readtime) {

		LoginDao loginDao = new LoginDao(context);
		if (TextUtils.isEmpty(UserInfo.userId)) {
			loginDao.findUserId();
		}

		SQLiteDatabase db = helper.getWritableDatabase();

		while (db.isDbLockedByOtherThreads() || db.isDbLockedByCurrentThread()) {

			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		if (db.isOpen()) {
			db.beginTransaction();
			try {
				String sql1 = "update message_content set state = ? where uniqueId = ? and userid = ? ";
				Object a1[] = { state, uniqueId, UserInfo.userId };
                
				String sql2= "update message_content set read_time = ? where uniqueId = ? and userid = ? ";
				Object a2[] = { readtime, uniqueId, UserInfo.userId };
				
				db.execSQL(sql1,a1);
				db.execSQL(sql2, a2);

				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
		}
	}

	/**
	 * Sets progress only. A later insertList carrying the same uniqueid overwrites it, with 100
	 * for state types 3, 5, 6, 8 and 9.
	 */
	public synchronized void updateMessageProgress(String uniqueId, int progress) {

		LoginDao loginDao = new LoginDao(context);
		if (TextUtils.isEmpty(UserInfo.userId)) {
			loginDao.findUserId();
		}

		SQLiteDatabase db = helper.getWritableDatabase();

		while (db.isDbLockedByOtherThreads() || db.isDbLockedByCurrentThread()) {

			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		if (db.isOpen()) {
			db.beginTransaction();
			try {
				String sql = "update message_content set progress = ? where uniqueId = ? and userid = ? ";
				Object a[] = { progress, uniqueId, UserInfo.userId };

				db.execSQL(sql, a);

				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
		}
	}

	/**
	 * Writes dateSate into the show_date column of the matching row.
	 */
	public synchronized void updateDateState(String uniqueId, int dateSate) {

		LoginDao loginDao = new LoginDao(context);
		if (TextUtils.isEmpty(UserInfo.userId)) {
			loginDao.findUserId();
		}

		SQLiteDatabase db = helper.getWritableDatabase();

		while (db.isDbLockedByOtherThreads() || db.isDbLockedByCurrentThread()) {

			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		if (db.isOpen()) {
			db.beginTransaction();
			try {
				String sql = "update message_content set show_date = ? where uniqueId = ? and userid = ? ";
				Object a[] = { dateSate, uniqueId, UserInfo.userId };

				db.execSQL(sql, a);

				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
		}
	}

	/**
	 * Overload that also changes the row's date. Because the paged readers select and sort by
	 * date, this can move the message into another page or time window.
	 */
	public synchronized void updateMessageState(String uniqueId, int state,
			String date) {

		LoginDao loginDao = new LoginDao(context);
		if (TextUtils.isEmpty(UserInfo.userId)) {
			loginDao.findUserId();
		}

		SQLiteDatabase db = helper.getWritableDatabase();

		while (db.isDbLockedByOtherThreads() || db.isDbLockedByCurrentThread()) {

			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		if (db.isOpen()) {
			db.beginTransaction();
			try {
				String sql = "update message_content set state = ?,date = ?  where uniqueId = ? and userid = ? ";
				Object a[] = { state, date, uniqueId, UserInfo.userId };

				db.execSQL(sql, a);

				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
		}
	}

	/**
	 * Changes only the date, with the same effect on ordering and time windows as the overload
	 * above.
	 */
	public synchronized void updateMessageDate(String uniqueId, String date) {

		LoginDao loginDao = new LoginDao(context);
		if (TextUtils.isEmpty(UserInfo.userId)) {
			loginDao.findUserId();
		}

		SQLiteDatabase db = helper.getWritableDatabase();

		while (db.isDbLockedByOtherThreads() || db.isDbLockedByCurrentThread()) {

			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		if (db.isOpen()) {
			db.beginTransaction();
			try {
				String sql = "update message_content set date = ? where uniqueId = ? and userid = ? ";
				Object a[] = { date, uniqueId, UserInfo.userId };

				db.execSQL(sql, a);

				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
		}
	}

	/**
	 * Returns every row for the target, without an ORDER BY. Rows whose first JSON message element
	 * has type 100 or 99 are skipped; this is the JSON field, not the type column.
	 */
	public synchronized List<MustSentMessage> queryMessage(String myid) {

		List<MustSentMessage> list = new ArrayList<MustSentMessage>();

		LoginDao loginDao = new LoginDao(context);
		if (TextUtils.isEmpty(UserInfo.userId)) {
			loginDao.findUserId();
		}

		SQLiteDatabase db = helper.getReadableDatabase();

		while (db.isDbLockedByOtherThreads() || db.isDbLockedByCurrentThread()) {

			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		if (db.isOpen()) {
			db.beginTransaction();
			try {
				String sql = "select * from message_content where userid = ? and targetid = ?";

				Cursor cursor = db.rawQuery(sql, new String[] {
						UserInfo.userId, myid });

				try {
				// A row whose JSON is unreadable or lacks a type in its first element ends the
				// loop through the outer catch. The list then holds only the rows read before it,
				// and the inner finally still closes the cursor.
				while (cursor.moveToNext()) {

					String msgJson = cursor.getString(cursor
							.getColumnIndex("message"));

					JSONObject obj = new JSONObject(msgJson);

					// 跳过type为100或99的消息
					int type = obj.getJSONArray("message").getJSONObject(0)
							.getInt("type");
					if (type == 100 ||type==99) {
						continue;
					}

					MustSentMessage msg = new MustSentMessage();
					msg.setFrom(cursor.getString(cursor.getColumnIndex("userid")));
					msg.setTargetId(cursor.getString(cursor
							.getColumnIndex("targetid")));
					msg.setUniqueId(cursor.getString(cursor
							.getColumnIndex("uniqueid")));
					msg.setMsg(msgJson);
					msg.setPath(cursor.getString(cursor.getColumnIndex("path")));
					msg.setDate(cursor.getString(cursor.getColumnIndex("date")));
					msg.setState(cursor.getInt(cursor.getColumnIndex("state")));
					msg.setType(cursor.getInt(cursor.getColumnIndex("type")));
					msg.setDateState(cursor.getInt(cursor
							.getColumnIndex("show_date")));

					msg.setContent(obj.getJSONArray("message").toString()
							.substring(1,
									obj.getJSONArray("message").toString()
											.lastIndexOf("]")));

					list.add(msg);

				}
				} finally {
					cursor.close();
				}

				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
		}

		return list;
	}

	/**
	 * Loads the five newest rows for the target whose liuchengtype is not 100, seeds the chat sync
	 * record from them, and returns them oldest first.
	 */
	public synchronized List<MustSentMessage> queryMessageNew(String myid ) 
	{

		List<MustSentMessage> list = new ArrayList<MustSentMessage>();
		String	type = "100";

		LoginDao loginDao = new LoginDao(context);
		if (TextUtils.isEmpty(UserInfo.userId)) {
			loginDao.findUserId();
		}

		SQLiteDatabase db = helper.getReadableDatabase();

		while (db.isDbLockedByOtherThreads() || db.isDbLockedByCurrentThread()) {

			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		if (db.isOpen()) {
			db.beginTransaction();
			try {
				// limit 0,5 means offset 0 and five rows, taken from the date-descending order.
				String sql = "select * from message_content where userid = ? and targetid = ? and liuchengtype <>? order by date desc limit 0,5";

				Cursor cursor = db.rawQuery(sql, new String[] {
						UserInfo.userId, myid, type});
				try {

				while (cursor.moveToNext()) {
                    
					String msgJson = cursor.getString(cursor
							.getColumnIndex("message"));

					JSONObject obj = new JSONObject(msgJson);

					// 首条消息缺少type字段时抛出异常
					obj.getJSONArray("message").getJSONObject(0)
							.getInt("type");

					MustSentMessage msg = new MustSentMessage();
					msg.setFrom(cursor.getString(cursor.getColumnIndex("userid")));
					msg.setTargetId(cursor.getString(cursor
							.getColumnIndex("targetid")));
					msg.setUniqueId(cursor.getString(cursor
							.getColumnIndex("uniqueid")));
					msg.setMsg(msgJson);
					msg.setPath(cursor.getString(cursor.getColumnIndex("path")));
					msg.setDate(cursor.getString(cursor.getColumnIndex("date")));
					msg.setState(cursor.getInt(cursor.getColumnIndex("state")));
					msg.setType(cursor.getInt(cursor.getColumnIndex("type")));
					msg.setDateState(cursor.getInt(cursor
							.getColumnIndex("show_date")));

					msg.setContent(obj.getJSONArray("message").toString()
							.substring(1,
									obj.getJSONArray("message").toString()
											.lastIndexOf("]")));

					list.add(msg);

				}
				} finally {
					cursor.close();
				}
				// The last element of the descending list is the oldest of the five, so its date
				// becomes newtime, and oldtime is stored as "". With dates d5 > d4 > d3 > d2 > d1
				// read in that order, newtime is d1, and the record is written with
				// ChatRecordDao.insert.
				if(list!=null&&list.size()!=0){
					
					 ChatRecordBean bean=new ChatRecordBean();
					 bean.setMyid(UserInfo.userId);
					 bean.setYourid(myid);
					 bean.setNewtime(list.get(list.size()-1).getDate());
					 bean.setOldtime("");
					 chatdao.insert(bean);
					 Logger.e(TAG, "消息同步首次打开生成t1"+bean.getNewtime());
				}
				
				db.setTransactionSuccessful();
			} catch (Exception e) {
				Logger.e(TAG, "消息同步首次打开生成t1失败"+e.toString());
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
		}
		 
		// Reversal turns the descending query order into ascending, so [d5..d1] becomes [d1..d5].
		// It also runs after a failure, on whatever rows were collected.
		Collections.reverse(list);
		return list;
	}
	
	
	/**
	 * Returns the latest date stored for the target, or "" when there is none. It is not
	 * synchronized and has no lock wait.
	 */
	public String findNewTimeByYourid(String myid) {
		String newTime = "";
		LoginDao loginDao = new LoginDao(context);
		if (TextUtils.isEmpty(UserInfo.userId)) {
			loginDao.findUserId();
		}

		SQLiteDatabase db = helper.getReadableDatabase();
		if (db.isOpen()) {
			db.beginTransaction();
			try {
				String sql = "select max(date) from message_content where userid = ? and targetid = ? ";

				Cursor cursor = db.rawQuery(sql, new String[] {
						UserInfo.userId, myid });
				// max() without GROUP BY always yields exactly one row, so this branch runs
				// whenever the query succeeds. A target with no rows gives a null max, which is
				// turned into "".
				if (cursor.moveToNext()) {
					newTime = cursor.getString(0);
					cursor.close();
							if (newTime != null && !newTime.equals("") && !newTime.equals("null")) {
								
								// Returning here skips setTransactionSuccessful, but finally still
								// calls endTransaction. Only a SELECT ran, so the rollback changes
								// no data.
								return newTime;
							} else {
								return "";
							}	
				}
				cursor.close();
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
		}
		return newTime;
	}


	
	
	/**
	 * Returns the target id of the current user's row with this uniqueId, or null when no row
	 * matches, the database is closed or the query fails.
	 */
	public String findTargetIdByUniqueId(String uniqueId){
		String target=null;

		LoginDao loginDao = new LoginDao(context);
		if (TextUtils.isEmpty(UserInfo.userId)) {
			loginDao.findUserId();
		}

		SQLiteDatabase db = helper.getReadableDatabase();

		while (db.isDbLockedByOtherThreads() || db.isDbLockedByCurrentThread()) {

			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		if (db.isOpen()) {
			db.beginTransaction();
			try {
					String sql = "select targetid from message_content where userid=? and uniqueId = ?";

					Cursor cursor = db.rawQuery(sql, new String[] { UserInfo.userId,
							uniqueId });

					if (cursor.moveToNext()) {
						target = cursor.getString(0);
					}

					cursor.close();

				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
		}

		return target;
	}
	
	
	/**
	 * Moves a target's rows of the given type from one state to another: rows whose state equals
	 * the time argument get the new state. The fourth argument is therefore compared with the
	 * state column.
	 */
	public synchronized void updateMessageRead(String targitID, int state,
			int type, int time) {

		LoginDao loginDao = new LoginDao(context);
		if (TextUtils.isEmpty(UserInfo.userId)) {
			loginDao.findUserId();
		}

		SQLiteDatabase db = helper.getWritableDatabase();

		while (db.isDbLockedByOtherThreads() || db.isDbLockedByCurrentThread()) {

			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		if (db.isOpen()) {
			db.beginTransaction();
			try {
				String sql = "update message_content set state = ? where targetid = ? and userid = ? and type = ? and state = ?";
				Object a[] = { state, targitID, UserInfo.userId, type, time };
				db.execSQL(sql, a);

				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
		}
	}

	/**
	 * Received messages (type 1) in state 5 become state 6. Afterwards getUnReadNums for the same
	 * target returns 0, since it counts exactly those rows.
	 */
	public synchronized void updateReceiveMessageRead(String targitID) {
		updateMessageRead(targitID, 6, 1,
				5);
	}

	/**
	 * Sent messages (type 0) in state 3 become state 4. updateMessageReadTimeUnRead makes the same
	 * move for a chosen type and also writes read_time.
	 */
	public synchronized void updateSendMessageRead(String targitID) {
		updateMessageRead(targitID, 4, 0,
				3);
	}

	/**
	 * Counts received rows (type 1) still in state 5 for the target. There is no LoginDao lookup,
	 * no lock wait and no transaction, so UserInfo.userId must already be set, and a query error
	 * here propagates to the caller.
	 */
	public int getUnReadNums(String yourid) {
		int nums = 0;
		SQLiteDatabase db = helper.getReadableDatabase();
		String sql = "select count(*) from message_content where userid = ? and targetid = ? and type = ? and state = ? ";
		Cursor cursor = db.rawQuery(sql, new String[] { UserInfo.userId, yourid,
				String.valueOf(1), String.valueOf(5) });
		if (cursor.moveToFirst()) {
			nums = cursor.getInt(0);
		}
		cursor.close();

		return nums;
	}

	/**
	 * Returns up to 15 of the newest rows for the node's id with t1 <= date < t2 and liuchengtype
	 * not 100, oldest first. It also advances the chat record's newtime to the earliest of them.
	 */
	public synchronized List<MustSentMessage> queryMessageByTime(String t1, String t2, TreeNode p,
			int sum) {

		List<MustSentMessage> list = new ArrayList<MustSentMessage>();

		LoginDao loginDao = new LoginDao(context);
		if (TextUtils.isEmpty(UserInfo.userId)) {
			loginDao.findUserId();
		}

		SQLiteDatabase db = helper.getReadableDatabase();

		while (db.isDbLockedByOtherThreads() || db.isDbLockedByCurrentThread()) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
       
		if (db.isOpen()) {
			String type = "100";
			db.beginTransaction();
			try {
				// Example: rows dated 12, 15, 18 and 20, with t1 = 12 and t2 = 20, are read as 18,
				// 15, 12. The row dated 20 is excluded by the strict upper bound.
				String sql = "select * from message_content where userid = ? and targetid = ? and liuchengtype <> ? and date< ? and date>=? order by date desc limit 0,15";
				// Bind order follows the placeholders: user, target and liuchengtype, then the
				// upper bound t2 before the lower bound t1.
				Cursor cursor = db.rawQuery(sql, new String[] { UserInfo.userId,
						p.getId(), type, t2,t1 });
				try {

				while (cursor.moveToNext()) {
					String msgJson = cursor.getString(cursor
							.getColumnIndex("message"));

					JSONObject obj = new JSONObject(msgJson);
					// 首条消息缺少type字段时抛出异常
					obj.getJSONArray("message").getJSONObject(0)
							.getInt("type");
					MustSentMessage msg = new MustSentMessage();
					msg.setFrom(cursor.getString(cursor.getColumnIndex("userid")));
					msg.setTargetId(cursor.getString(cursor
							.getColumnIndex("targetid")));
					msg.setUniqueId(cursor.getString(cursor
							.getColumnIndex("uniqueid")));
					msg.setMsg(msgJson);
					msg.setPath(cursor.getString(cursor.getColumnIndex("path")));
					msg.setDate(cursor.getString(cursor.getColumnIndex("date")));
					msg.setState(cursor.getInt(cursor.getColumnIndex("state")));
					msg.setType(cursor.getInt(cursor.getColumnIndex("type")));
					msg.setDateState(cursor.getInt(cursor
							.getColumnIndex("show_date")));

					msg.setContent(obj.getJSONArray("message").toString()
							.substring(1,
									obj.getJSONArray("message").toString()
											.lastIndexOf("]")));

					
					list.add(msg);
					
					Logger.e(TAG, "消息同步查询成功"+msg.getDate());
					
				}
				
				} finally {
					cursor.close();
				}
				// In the example, newtime becomes 12, the earliest date returned, saved through
				// ChatRecordDao.updateNewTimeFlag. An empty window leaves the record untouched.
				if(list!=null&&list.size()!=0){
					 ChatRecordBean bean=new ChatRecordBean();
					 bean.setMyid(UserInfo.userId);
					 bean.setYourid(p.getId());
                     bean.setNewtime(list.get(list.size()-1).getDate());
                     chatdao.updateNewTimeFlag(bean);
					
				}
				
				db.setTransactionSuccessful();
			} catch (Exception e) {
				Logger.e(TAG, "消息同步查询出错"+e.toString());
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
		}
		// Reverses to ascending order, so the example returns 12, 15, 18.
		Collections.reverse(list);
		return  list;
	}

	
	
	/**
	 * Same as queryMessageByTime except that the upper bound is inclusive (date <= t2). With rows
	 * 12, 15, 18 and 20, t1 = 12 and t2 = 20, it returns all four from 12 to 20, and newtime
	 * becomes 12.
	 */
	public synchronized List<MustSentMessage> queryMessageByTimeContiont1(String t1, String t2, TreeNode p,
			int sum) {

		List<MustSentMessage> list = new ArrayList<MustSentMessage>();

		LoginDao loginDao = new LoginDao(context);
		if (TextUtils.isEmpty(UserInfo.userId)) {
			loginDao.findUserId();
		}

		SQLiteDatabase db = helper.getReadableDatabase();

		while (db.isDbLockedByOtherThreads() || db.isDbLockedByCurrentThread()) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
       
		if (db.isOpen()) {
			String type = "100";
			db.beginTransaction();
			try {
				String sql = "select * from message_content where userid = ? and targetid = ? and liuchengtype <> ? and date<= ? and date>=? order by date desc limit 0,15";
				Cursor cursor = db.rawQuery(sql, new String[] { UserInfo.userId,
						p.getId(), type, t2,t1 });
				try {

				while (cursor.moveToNext()) {
					String msgJson = cursor.getString(cursor
							.getColumnIndex("message"));

					JSONObject obj = new JSONObject(msgJson);
					// 首条消息缺少type字段时抛出异常
					obj.getJSONArray("message").getJSONObject(0)
							.getInt("type");
					MustSentMessage msg = new MustSentMessage();
					msg.setFrom(cursor.getString(cursor.getColumnIndex("userid")));
					msg.setTargetId(cursor.getString(cursor
							.getColumnIndex("targetid")));
					msg.setUniqueId(cursor.getString(cursor
							.getColumnIndex("uniqueid")));
					msg.setMsg(msgJson);
					msg.setPath(cursor.getString(cursor.getColumnIndex("path")));
					msg.setDate(cursor.getString(cursor.getColumnIndex("date")));
					msg.setState(cursor.getInt(cursor.getColumnIndex("state")));
					msg.setType(cursor.getInt(cursor.getColumnIndex("type")));
					msg.setDateState(cursor.getInt(cursor
							.getColumnIndex("show_date")));

					msg.setContent(obj.getJSONArray("message").toString()
							.substring(1,
									obj.getJSONArray("message").toString()
											.lastIndexOf("]")));

					
					list.add(msg);
					
					Logger.e(TAG, "消息同步查询成功"+msg.getDate());
					
				}
				
				} finally {
					cursor.close();
				}
				if(list!=null&&list.size()!=0){
					 ChatRecordBean bean=new ChatRecordBean();
					 bean.setMyid(UserInfo.userId);
					 bean.setYourid(p.getId());
                     bean.setNewtime(list.get(list.size()-1).getDate());
                     chatdao.updateNewTimeFlag(bean);
					
				}
				
				db.setTransactionSuccessful();
			} catch (Exception e) {
				Logger.e(TAG, "消息同步查询出错"+e.toString());
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
		}
		Collections.reverse(list);
		return  list;
	}
	
	
	
	/**
	 * Returns every row for the target dated strictly after date whose liuchengtype is not 100.
	 * The rows come back already ascending, with no limit and no reversal, and no chat record is
	 * changed.
	 */
	public ArrayList<MustSentMessage> queryMessageBydate(String date,String id) {
		ArrayList<MustSentMessage> list = new ArrayList<MustSentMessage>();

		LoginDao loginDao = new LoginDao(context);
		if (TextUtils.isEmpty(UserInfo.userId)) {
			loginDao.findUserId();
		}

		SQLiteDatabase db = helper.getReadableDatabase();

		while (db.isDbLockedByOtherThreads() || db.isDbLockedByCurrentThread()) {

			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		if (db.isOpen()) {
			db.beginTransaction();
			try {
				String type = "100";
				String sql = "select * from message_content where userid = ? and targetid = ? and date>? and liuchengtype <>? order by date asc";

				Cursor cursor = db.rawQuery(sql, new String[] {
						UserInfo.userId, id, date,type });
				try {
                  
				while (cursor.moveToNext()) {
					String msgJson = cursor.getString(cursor
							.getColumnIndex("message"));
					JSONObject obj = new JSONObject(msgJson);
					// 首条消息缺少type字段时抛出异常
					obj.getJSONArray("message").getJSONObject(0)
							.getInt("type");
					MustSentMessage msg = new MustSentMessage();
					msg.setFrom(cursor.getString(cursor.getColumnIndex("userid")));
					msg.setTargetId(cursor.getString(cursor
							.getColumnIndex("targetid")));
					msg.setUniqueId(cursor.getString(cursor
							.getColumnIndex("uniqueid")));
					msg.setMsg(msgJson);
					msg.setPath(cursor.getString(cursor.getColumnIndex("path")));
					msg.setDate(cursor.getString(cursor.getColumnIndex("date")));
					msg.setState(cursor.getInt(cursor.getColumnIndex("state")));
					msg.setType(cursor.getInt(cursor.getColumnIndex("type")));
					msg.setDateState(cursor.getInt(cursor
							.getColumnIndex("show_date")));
					msg.setContent(obj.getJSONArray("message").toString()
							.substring(1,
									obj.getJSONArray("message").toString()
											.lastIndexOf("]")));

					list.add(msg);
				}
				} finally {
					cursor.close();
				}

				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
		}
		return list;
	}


	/**
	 * Merges the rows dated after date into the caller's oldList instead of returning a new list.
	 * oldList must support remove and add; otherwise the resulting exception is caught and the
	 * merge stops partway.
	 */
	public void queryMessageBydate(String date,String id, List<MustSentMessage> oldList) {
		LoginDao loginDao = new LoginDao(context);
		if (TextUtils.isEmpty(UserInfo.userId)) {
			loginDao.findUserId();
		}

		SQLiteDatabase db = helper.getReadableDatabase();

		while (db.isDbLockedByOtherThreads() || db.isDbLockedByCurrentThread()) {

			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		if (db.isOpen()) {
			db.beginTransaction();
			try {
				String type = "100";
				String sql = "select * from message_content where userid = ? and targetid = ? and date>? and liuchengtype <>? order by date asc";

				Cursor cursor = db.rawQuery(sql, new String[] {
						UserInfo.userId, id, date,type });
				try {
                  
				while (cursor.moveToNext()) {
					String msgJson = cursor.getString(cursor
							.getColumnIndex("message"));
					JSONObject obj = new JSONObject(msgJson);
					// 首条消息缺少type字段时抛出异常
					obj.getJSONArray("message").getJSONObject(0)
							.getInt("type");
					MustSentMessage msg = new MustSentMessage();
					msg.setFrom(cursor.getString(cursor.getColumnIndex("userid")));
					msg.setTargetId(cursor.getString(cursor
							.getColumnIndex("targetid")));
					msg.setUniqueId(cursor.getString(cursor
							.getColumnIndex("uniqueid")));
					msg.setMsg(msgJson);
					msg.setPath(cursor.getString(cursor.getColumnIndex("path")));
					msg.setDate(cursor.getString(cursor.getColumnIndex("date")));
					msg.setState(cursor.getInt(cursor.getColumnIndex("state")));
					msg.setType(cursor.getInt(cursor.getColumnIndex("type")));
					msg.setDateState(cursor.getInt(cursor
							.getColumnIndex("show_date")));
					msg.setContent(obj.getJSONArray("message").toString()
							.substring(1,
									obj.getJSONArray("message").toString()
											.lastIndexOf("]")));

					// Removes the first entry with the same uniqueId, then appends the fresh copy,
					// so a refreshed message moves to the end: [A, B, C] with B read again becomes
					// [A, C, B]. Every fetched row scans the whole list, so the cost grows with
					// both sizes.
					for (Iterator<MustSentMessage> iterator = oldList.iterator(); iterator.hasNext();) {
						MustSentMessage mMsg = iterator.next();
						if(mMsg.getUniqueId().equals(msg.getUniqueId())){
							iterator.remove();
							break;
						}
					}
					oldList.add(msg);
				}
				} finally {
					cursor.close();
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
	 * Returns the earliest date for the target, without a transaction or lock wait. With no rows,
	 * min() yields NULL and the method returns null, not "" as findNewTimeByYourid does. "" comes
	 * back only when the database is closed or the query fails.
	 */
	public String findMindateByTagerid(String tagerid) {
		String newTime = "";
		LoginDao loginDao = new LoginDao(context);
		if (TextUtils.isEmpty(UserInfo.userId)) {
			loginDao.findUserId();
		}

		SQLiteDatabase db = helper.getReadableDatabase();
		if (db.isOpen()) {
			try {
				String sql = "select min(date) from message_content where userid=? and targetid = ?";

				Cursor cursor = db.rawQuery(sql, new String[] { UserInfo.userId,
						tagerid });

				if (cursor.moveToNext()) {
					newTime = cursor.getString(0);
				}

				cursor.close();

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return newTime;
	}
	
	/**
	 * Sets only the read_time of the current user's row with this uniqueId.
	 */
	public synchronized void updateMessageReadTime(String uniqueId ,String readtime) {

		LoginDao loginDao = new LoginDao(context);
		if (TextUtils.isEmpty(UserInfo.userId)) {
			loginDao.findUserId();
		}

		SQLiteDatabase db = helper.getWritableDatabase();

		while (db.isDbLockedByOtherThreads() || db.isDbLockedByCurrentThread()) {

			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		if (db.isOpen()) {
			db.beginTransaction();
			try {
				String sql = "update message_content set read_time = ? where uniqueId = ? and userid = ? ";
				Object a[] = { readtime, uniqueId, UserInfo.userId };

				db.execSQL(sql, a);

				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
		}
	}

	/**
	 * Returns "" for a null or "null" uniqueid and when no row matches. A matching row whose
	 * read_time is NULL returns null.
	 */
	public String findMessageReadTimeById(String uniqueid ) {
		String readtime = "";

		LoginDao loginDao = new LoginDao(context);
		if (TextUtils.isEmpty(UserInfo.userId)) {
			loginDao.findUserId();
		}

		SQLiteDatabase db = helper.getReadableDatabase();

		while (db.isDbLockedByOtherThreads() || db.isDbLockedByCurrentThread()) {

			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		if (db.isOpen()) {
			db.beginTransaction();
			// Like findMessageState, this ends the just-opened transaction without querying.
			if (uniqueid == null || uniqueid.equals("null")) {
				db.endTransaction();
				readtime = "";
			} else {
				try {
					String sql = "select read_time from message_content where userid=? and uniqueId = ?";

					Cursor cursor = db.rawQuery(sql, new String[] {
							UserInfo.userId, uniqueid });

					if (cursor.moveToNext()) {
						readtime = cursor.getString(0);
					}

					cursor.close();

					db.setTransactionSuccessful();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					db.endTransaction();
				}
			}
		}

		return readtime;
	}

	/**
	 * Sets state 4 and the given read_time on the target's rows of type sender that are in state
	 * 3; rows in other states keep their read_time. With sender 0, this is the move of
	 * updateSendMessageRead plus a read time.
	 */
	public synchronized void updateMessageReadTimeUnRead(String targetID, int sender,
			String readtime) {

		LoginDao loginDao = new LoginDao(context);
		if (TextUtils.isEmpty(UserInfo.userId)) {
			loginDao.findUserId();
		}

		SQLiteDatabase db = helper.getWritableDatabase();

		while (db.isDbLockedByOtherThreads() || db.isDbLockedByCurrentThread()) {

			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		if (db.isOpen()) {
			db.beginTransaction();
			try {
				
				String sql = "update message_content set state = ?,read_time = ? where userid = ? and targetid = ? and type = ?  and state=?";
                Object a[] = { 4, readtime, UserInfo.userId, targetID,sender, 3 };
				db.execSQL(sql,a);

				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
		}
	}

	/**
	 * Resets every row of the current user that is in state 1 to state 0, across all targets.
	 * Unlike the other writers, this method is not synchronized.
	 */
	public void updateMessageStateToLose() {
		LoginDao loginDao = new LoginDao(context);
		if (TextUtils.isEmpty(UserInfo.userId)) {
			loginDao.findUserId();
		}

		SQLiteDatabase db = helper.getWritableDatabase();

		while (db.isDbLockedByOtherThreads() || db.isDbLockedByCurrentThread()) {

			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		if (db.isOpen()) {
			db.beginTransaction();
			try {
				
				String sql = "update message_content set state = ?  where userid = ? and state=?";
                Object a[] = { 0, UserInfo.userId, 1 };
				db.execSQL(sql,a);

				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
		}
		
	}

	
}
