/*
 * Keeps one pair of sync timestamps, oldtime and newtime, for each current user (myid) and contact
 * (yourid) in the smsrecord table. insert and insert2 first look up the pair with
 * findAllSMSRecord. If the pair is missing they insert a row with both times; otherwise insert
 * updates only newtime and insert2 only oldtime. updateOldTimeFlag and updateNewTimeFlag update
 * one field without checking that the row exists. Each method except delete first loads
 * UserInfo.userId through LoginDao when it is empty, because its SQL filters on myid.
 */
package com.zendetro.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zendetro.db.SMSRecordSynchronizationDBOpenHelper;
import com.zendetro.domain.SMSRecordBean;
import com.zendetro.domain.TreeNode;
import com.zendetro.utils.Logger;
import com.zendetro.utils.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class SMSRecordDao {
	private SMSRecordSynchronizationDBOpenHelper helper;
	private Context context;
	/**
	 * Used only to load UserInfo.userId when it is still empty.
	 */
	private LoginDao dao;
	private TreeNode mTreeNode;
	
	private static final String TAG="SMSRecordDao";

	public SMSRecordDao(Context context, TreeNode node) {
		mTreeNode = node;
		this.context = context;
		helper = new SMSRecordSynchronizationDBOpenHelper(context);
		dao = new LoginDao(context);
	}
	public SMSRecordDao(Context context) {
		this.context = context;
		helper = new SMSRecordSynchronizationDBOpenHelper(context);
		dao = new LoginDao(context);
	}

	/*
	 * 是否有用户名及联系人，否，插入，是，更新(更新新时间)
	 */
	public void insert(SMSRecordBean smsRecordBean) {
		if (TextUtils.isEmpty(UserInfo.userId)) {
			dao.findUserId();
		}
		SQLiteDatabase db = helper.getWritableDatabase();
		// The existence check and the write run in one transaction. An exception skips
		// setTransactionSuccessful, so endTransaction rolls back and only the failure is logged.
		db.beginTransaction();
		try {
			if (db.isOpen()) {
				// A null result means no row exists for this user and contact. For example, the
				// first sync with contact 42 inserts both times, and a later call stores only the
				// new newtime and leaves oldtime as it was.
				if (findAllSMSRecord(smsRecordBean.getYourid()) == null ) {
					db.execSQL(
							"insert into smsrecord(myid,yourid,oldtime,newtime) values(?,?,?,?)",
							new Object[] { UserInfo.userId,
									smsRecordBean.getYourid(),
									smsRecordBean.getOldtime(),
									smsRecordBean.getNewtime()});
					Logger.e(TAG, "短信同步插入新数据");
				} else {
					db.execSQL(
							"update smsrecord set newtime=? where myid = ? and yourid=?",
							new String[] { smsRecordBean.getNewtime(),
									UserInfo.userId,
									smsRecordBean.getYourid()});
					Logger.e(TAG, "短信同步更新新数据："+smsRecordBean.getNewtime());
				}
				db.setTransactionSuccessful();
			}
		} catch (Exception e) {
			Logger.e(TAG, "短信同步失败");
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}
	
	/*
	 * 是否有用户名及联系人，否，插入，是，更新(更新旧时间)
	 */
	public void insert2(SMSRecordBean smsRecordBean) {
		if (TextUtils.isEmpty(UserInfo.userId)) {
			dao.findUserId();
		}
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try {
			if (db.isOpen()) {
				// Same decision as insert, but an existing row gets its oldtime replaced instead
				// of its newtime.
				if (findAllSMSRecord(smsRecordBean.getYourid()) == null ) {
					db.execSQL(
							"insert into smsrecord(myid,yourid,oldtime,newtime) values(?,?,?,?)",
							new Object[] { UserInfo.userId,
									smsRecordBean.getYourid(),
									smsRecordBean.getOldtime(),
									smsRecordBean.getNewtime()});
					Logger.e(TAG, "短信同步，此人不存在插入成功");
				} else {
					db.execSQL(
							"update smsrecord set oldtime=? where myid = ? and yourid=?",
							new String[] { smsRecordBean.getOldtime(),
									UserInfo.userId,
									smsRecordBean.getYourid()});
					Logger.e(TAG, "短信同步，此人存在更新成功"+smsRecordBean.getOldtime());
				}
				db.setTransactionSuccessful();
			}
		} catch (Exception e) {
			Logger.e(TAG, "短信同步失败");
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}
	
	//更新旧时间
	public void updateOldTimeFlag(SMSRecordBean smsRecordBean) {
		if (TextUtils.isEmpty(UserInfo.userId)) {
			dao.findUserId();
		}
		SQLiteDatabase db = helper.getWritableDatabase();
		if (db.isOpen()) {
			// With no matching row this update changes nothing and no row is created.
			db.execSQL(
					"update smsrecord set oldtime=? where myid = ? and yourid=?",
					new String[] { smsRecordBean.getOldtime(),
							UserInfo.userId,
							smsRecordBean.getYourid() });
		}

	}
	
	/*
	 * 查询当前用户的所有数据
	 */
	public List<SMSRecordBean> findAll() {
		if (TextUtils.isEmpty(UserInfo.userId)) {
			dao.findUserId();
		}
		List<SMSRecordBean> list = new ArrayList<SMSRecordBean>();
		SQLiteDatabase db = helper.getReadableDatabase();
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery(
					"select * from smsrecord where myid=?",
					new String[] { UserInfo.userId});
			SMSRecordBean node = null;
			while (cursor.moveToNext()) {
				node = new SMSRecordBean();
				// myid is taken from UserInfo.userId, which equals the filtered column, rather
				// than read from the cursor.
				node.setMyid(UserInfo.userId);
				node.setYourid(cursor.getString(cursor
						.getColumnIndex("yourid")));
				node.setOldtime(cursor.getString(cursor
						.getColumnIndex("oldtime")));
				node.setNewtime(cursor.getString(cursor
						.getColumnIndex("newtime")));
				list.add(node);
			}
			cursor.close();
			return list;
		}
		return list;
	}

	/*
	 * 查询当前用户与指定联系人的记录，没有时返回null
	 */
	public SMSRecordBean findAllSMSRecord(String tagerid) {
		if (TextUtils.isEmpty(UserInfo.userId)) {
			dao.findUserId();
		}
		SMSRecordBean node = null;
		SQLiteDatabase db = helper.getReadableDatabase();
		Logger.i(TAG, "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX");
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery(
				"select * from smsrecord where myid=? and yourid=?",
				new String[] { UserInfo.userId,tagerid});
			// Only the first matching row is read. insert and insert2 check for an existing row
			// before inserting, so they add at most one row per pair.
			if(cursor.moveToNext()){
			node = new SMSRecordBean();
			node.setMyid(UserInfo.userId);
			node.setYourid(cursor.getString(cursor
					.getColumnIndex("yourid")));
			node.setOldtime(cursor.getString(cursor
					.getColumnIndex("oldtime")));
			node.setNewtime(cursor.getString(cursor
					.getColumnIndex("newtime")));
				Logger.i(TAG, "网络时间是："+"："+cursor.getString(cursor
						.getColumnIndex("oldtime"))+";"+"本地时间是："+cursor.getString(cursor
								.getColumnIndex("newtime")));
			}else{
				Logger.e(TAG, "短信同步1啊啊啊啊");
			}
			cursor.close();
		}
		return node;
	}
	
	/**
	 * Returns true only when no smsrecord row exists for the current user and this contact (count
	 * 0), and false when one or more exist.
	 */
	public boolean findOldTime(String yourId){
		boolean isExits=false;
		if (TextUtils.isEmpty(UserInfo.userId)) {
			dao.findUserId();
		}
		SQLiteDatabase db = helper.getWritableDatabase();
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery(
					"select oldtime from smsrecord where myid=? and yourid = ?",
					new String[] { UserInfo.userId,yourId});
			int count=cursor.getCount();
			Logger.i(TAG, "查询到旧时间的COUNT数是：" + count);
			if(count==0){
				isExits=true;			
			}
			cursor.close();
		}
		return isExits;
	}
	
	//更新新时间
	public void updateNewTimeFlag(SMSRecordBean smsRecordBean) {
		if (TextUtils.isEmpty(UserInfo.userId)) {
			dao.findUserId();
		}
		SQLiteDatabase db = helper.getWritableDatabase();
		if (db.isOpen()) {
			db.execSQL(
					"update smsrecord set newtime=? where myid = ? and yourid=?",
					new String[] { smsRecordBean.getNewtime(),
							UserInfo.userId,
							smsRecordBean.getYourid() });
		}
	}

	/*
	 * 删除所有的smsrecord表中的数据
	 */
	public void delete() {
		Logger.i(TAG, "删除数据...");
		SQLiteDatabase db = helper.getWritableDatabase();
		if (db.isOpen()) {
			// Deletes the rows of every user, not only the current one, and then closes the
			// helper's database.
			db.execSQL("delete from smsrecord");
			db.close();
		}
	}

}
