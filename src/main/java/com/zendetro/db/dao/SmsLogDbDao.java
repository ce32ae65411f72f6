/*
 * Stores and queries per-user SMS search records in the SearchSms table and turns each row into an
 * SmsSearchBean. Every method first calls LoginDao.findUserId when UserInfo.userId is empty, then
 * binds UserInfo.userId as it stands at query time. Apart from that check, the methods share no
 * state besides the open helper. inserSmsLog writes a whole batch in one transaction and delete
 * clears the current user's rows. findSmsLog returns all of the user's rows and adds contact id,
 * sex and avatar through StructureDao. The other finders filter by keyword and time bounds and
 * return only the raw columns.
 */
package com.zendetro.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zendetro.db.SmsLogDbOpenHelper;
import com.zendetro.domain.SmsSearchBean;
import com.zendetro.utils.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 短信记录数据处理
 *
 */
public class SmsLogDbDao {
	public static final String TAG = "SmsLogDbDao";

	/**
	 * Supplies the database that holds the SearchSms table; every method asks it for a writable
	 * handle, including the read-only finders.
	 */
	private SmsLogDbOpenHelper logDbOpenHelper;// 开启日志记录helper
	private Context mContext;
	/**
	 * Used only by findSmsLog, to turn a phone number into a contact id and then look up that
	 * contact's sex and avatar.
	 */
	private StructureDao structureDao;

	/**
	 * 初始化
	 */
	public SmsLogDbDao(Context context) {
		mContext = context;
		logDbOpenHelper = new SmsLogDbOpenHelper(context);
		structureDao = new StructureDao(context);
	}

	/**
	 * 插入日志信息
	 *
	 */
	public void inserSmsLog(List<SmsSearchBean> smsList) {
		// The local copy only decides whether findUserId runs; the SQL in the other methods binds
		// UserInfo.userId as read after that call. This method never uses either value, because
		// each row carries its own userid.
		String userid = UserInfo.userId;
		LoginDao dao = new LoginDao(mContext);
		if (TextUtils.isEmpty(userid))
			dao.findUserId();
		SQLiteDatabase db = logDbOpenHelper.getWritableDatabase();
		if (db.isOpen()) {
			// All rows of the batch share one transaction, so a failure on any row keeps the whole
			// list out of the table. An empty list commits nothing.
			db.beginTransaction();
			try {
				for (int i = 0; i < smsList.size(); i++) {
					SmsSearchBean bean = smsList.get(i);
					// The userid column comes from each bean rather than from UserInfo.userId, so
					// rows are stored under whatever user the caller put in the bean. The ten
					// values must stay in the same order as the column list.
					db.execSQL(
							"insert into SearchSms(id,createdate,isread,mobile,msg,send,time,type,userid,comBineStrName) values (?,?,?,?,?,?,?,?,?,?)",
							new Object[] { bean.getId(),
									bean.getCreatedate(), bean.getIsread(),
									bean.getMobile(), bean.getMsg(),
									bean.getSend(), bean.getTime(),
									bean.getType(), bean.getUserid(),
									bean.getComBineStrName() });
				}
				// Reached only when every insert in the loop has run without throwing.
				db.setTransactionSuccessful();
			} catch (SQLException e) {
				// A SQLException jumps past setTransactionSuccessful, so the finally block rolls
				// back every row of this batch, and the caller gets no signal beyond the stack
				// trace.
				e.printStackTrace();
			} finally {
				// Commits if the transaction was marked successful and otherwise rolls back, and
				// runs on both paths.
				db.endTransaction();
			}
		}
	}

	/**
	 * 删除日志信息
	 *
	 */
	public void delete() {
		String userid = UserInfo.userId;
		LoginDao dao = new LoginDao(mContext);
		if (TextUtils.isEmpty(userid))
			dao.findUserId();
		SQLiteDatabase db = logDbOpenHelper.getWritableDatabase();
		if (db.isOpen()) {
			// Removes only the current user's rows; records of other users in the same table stay.
			db.execSQL("delete from SearchSms where userid = ? ",
					new Object[] { UserInfo.userId });
		}
	}

	/**
	 * 查询日志
	 */
	public List<SmsSearchBean> findSmsLog() {
		String userid = UserInfo.userId;
		LoginDao dao = new LoginDao(mContext);
		if (TextUtils.isEmpty(userid))
			dao.findUserId();
		// If the handle is not open, the method returns an empty list rather than null.
		SQLiteDatabase db = logDbOpenHelper.getWritableDatabase();
		List<SmsSearchBean> smsList = new ArrayList<SmsSearchBean>();
		if (db.isOpen()) {
			// Rows come back newest first by the time column, which the other finders also keep.
			Cursor cursor = db
					.rawQuery(
							"select * from SearchSms where userid = ? order by time desc",
							new String[] { UserInfo.userId });
			while (cursor.moveToNext()) {
				SmsSearchBean bean = new SmsSearchBean();
				// Each column is read by its name, so renaming a column in the table requires
				// changing this mapping and the identical ones in the other finders.
				bean.setId(cursor.getString(cursor.getColumnIndex("id")));
				bean.setCreatedate(cursor.getString(cursor
						.getColumnIndex("createdate")));
				bean.setIsread(cursor.getInt(cursor.getColumnIndex("isread")));
				bean.setMobile(cursor.getString(cursor.getColumnIndex("mobile")));
				bean.setMsg(cursor.getString(cursor.getColumnIndex("msg")));
				bean.setSend(cursor.getInt(cursor.getColumnIndex("send")));
				bean.setTime(cursor.getString(cursor.getColumnIndex("time")));
				bean.setType(cursor.getInt(cursor.getColumnIndex("type")));
				bean.setUserid((cursor.getString(cursor.getColumnIndex("userid"))));
				bean.setComBineStrName(cursor.getString(cursor
						.getColumnIndex("comBineStrName")));

				// 找不到对应的联系人id时，以手机号作为目标id
				String tagetid = structureDao.findIdByPhoneNew(bean.getMobile());
				// Calling equals on the lookup result means findIdByPhoneNew must return "" rather
				// than null when nothing matches.
				if(tagetid.equals(""))
					bean.setTagetid(bean.getMobile());
				else
					bean.setTagetid(tagetid);

				int sex = structureDao.findSexById(bean.getTagetid());
				String avatar = structureDao.findAvatarById(bean.getTagetid());
				// The avatar value is stored through setMd5; only this finder fills tagetid, sex
				// and md5.
				bean.setSex(sex);
				bean.setMd5(avatar);
				smsList.add(bean);
			}
			// Closed only after the loop finishes.
			cursor.close();
		}
		return smsList;
	}

	/**
	 * 根据姓名或短信内容查询日志
	 */
	public List<SmsSearchBean> findSmsLogByName(String keyWord) {
		String userid = UserInfo.userId;
		LoginDao dao = new LoginDao(mContext);
		if (TextUtils.isEmpty(userid))
			dao.findUserId();
		SQLiteDatabase db = logDbOpenHelper.getWritableDatabase();
		List<SmsSearchBean> smsList = new ArrayList<SmsSearchBean>();
		if (db.isOpen()) {
			Cursor cursor = db
					.rawQuery(
							"select * from SearchSms where userid = ?  and (comBineStrName like ? or msg like ?) order by time desc",
							new String[] { UserInfo.userId, "%" + keyWord + "%", "%" + keyWord + "%" });
			while (cursor.moveToNext()) {
				SmsSearchBean bean = new SmsSearchBean();
				bean.setId(cursor.getString(cursor.getColumnIndex("id")));
				bean.setCreatedate(cursor.getString(cursor
						.getColumnIndex("createdate")));
				bean.setIsread(cursor.getInt(cursor.getColumnIndex("isread")));
				bean.setMobile(cursor.getString(cursor.getColumnIndex("mobile")));
				bean.setMsg(cursor.getString(cursor.getColumnIndex("msg")));
				bean.setSend(cursor.getInt(cursor.getColumnIndex("send")));
				bean.setTime(cursor.getString(cursor.getColumnIndex("time")));
				bean.setType(cursor.getInt(cursor.getColumnIndex("type")));
				bean.setUserid((cursor.getString(cursor.getColumnIndex("userid"))));
				bean.setComBineStrName(cursor.getString(cursor
						.getColumnIndex("comBineStrName")));
				// Unlike findSmsLog, these rows have no tagetid, sex or avatar filled in.
				smsList.add(bean);
			}
			cursor.close();
		}
		return smsList;
	}

	/**
	 * 根据短信开始时间查询日志
	 */
	public List<SmsSearchBean> findSmsLogByStartDate(String startDate) {
		String userid = UserInfo.userId;
		LoginDao dao = new LoginDao(mContext);
		if (TextUtils.isEmpty(userid))
			dao.findUserId();
		SQLiteDatabase db = logDbOpenHelper.getWritableDatabase();
		List<SmsSearchBean> smsList = new ArrayList<SmsSearchBean>();
		if (db.isOpen()) {
			Cursor cursor = db
					.rawQuery(
							"select * from SearchSms where userid = ? and time > ? order by time desc ",
							new String[] { UserInfo.userId, startDate });
			while (cursor.moveToNext()) {
				SmsSearchBean bean = new SmsSearchBean();
				bean.setId(cursor.getString(cursor.getColumnIndex("id")));
				bean.setCreatedate(cursor.getString(cursor
						.getColumnIndex("createdate")));
				bean.setIsread(cursor.getInt(cursor.getColumnIndex("isread")));
				bean.setMobile(cursor.getString(cursor.getColumnIndex("mobile")));
				bean.setMsg(cursor.getString(cursor.getColumnIndex("msg")));
				bean.setSend(cursor.getInt(cursor.getColumnIndex("send")));
				bean.setTime(cursor.getString(cursor.getColumnIndex("time")));
				bean.setType(cursor.getInt(cursor.getColumnIndex("type")));
				bean.setUserid((cursor.getString(cursor.getColumnIndex("userid"))));
				bean.setComBineStrName(cursor.getString(cursor
						.getColumnIndex("comBineStrName")));
				smsList.add(bean);
			}
			cursor.close();
		}
		return smsList;
	}

	/**
	 * 根据短信结束时间查询日志
	 */
	public List<SmsSearchBean> findSmsLogByEndDate(String endDate) {
		String userid = UserInfo.userId;
		LoginDao dao = new LoginDao(mContext);
		if (TextUtils.isEmpty(userid))
			dao.findUserId();
		SQLiteDatabase db = logDbOpenHelper.getWritableDatabase();
		List<SmsSearchBean> smsList = new ArrayList<SmsSearchBean>();
		if (db.isOpen()) {
			Cursor cursor = db
					.rawQuery(
							"select * from SearchSms where userid = ? and time < ? order by time desc",
							new String[] { UserInfo.userId, endDate });
			while (cursor.moveToNext()) {
				SmsSearchBean bean = new SmsSearchBean();
				bean.setId(cursor.getString(cursor.getColumnIndex("id")));
				bean.setCreatedate(cursor.getString(cursor
						.getColumnIndex("createdate")));
				bean.setIsread(cursor.getInt(cursor.getColumnIndex("isread")));
				bean.setMobile(cursor.getString(cursor.getColumnIndex("mobile")));
				bean.setMsg(cursor.getString(cursor.getColumnIndex("msg")));
				bean.setSend(cursor.getInt(cursor.getColumnIndex("send")));
				bean.setTime(cursor.getString(cursor.getColumnIndex("time")));
				bean.setType(cursor.getInt(cursor.getColumnIndex("type")));
				bean.setUserid((cursor.getString(cursor.getColumnIndex("userid"))));
				bean.setComBineStrName(cursor.getString(cursor
						.getColumnIndex("comBineStrName")));
				smsList.add(bean);
			}
			cursor.close();
		}
		return smsList;
	}

	/**
	 * 根据姓名和短信记录开始时间查询日志
	 */
	public List<SmsSearchBean> findSmsLogByNameAndStartDate(String keyWord,
																String startDate) {
		String userid = UserInfo.userId;
		LoginDao dao = new LoginDao(mContext);
		if (TextUtils.isEmpty(userid))
			dao.findUserId();
		SQLiteDatabase db = logDbOpenHelper.getWritableDatabase();
		List<SmsSearchBean> smsList = new ArrayList<SmsSearchBean>();
		if (db.isOpen()) {
			Cursor cursor = db
					.rawQuery(
							"select * from SearchSms where userid = ?  and (comBineStrName like ? or msg like ?) and time > ? order by time desc",
							new String[] { UserInfo.userId, "%" + keyWord + "%", "%" + keyWord + "%", startDate });
			while (cursor.moveToNext()) {
				SmsSearchBean bean = new SmsSearchBean();
				bean.setId(cursor.getString(cursor.getColumnIndex("id")));
				bean.setCreatedate(cursor.getString(cursor
						.getColumnIndex("createdate")));
				bean.setIsread(cursor.getInt(cursor.getColumnIndex("isread")));
				bean.setMobile(cursor.getString(cursor.getColumnIndex("mobile")));
				bean.setMsg(cursor.getString(cursor.getColumnIndex("msg")));
				bean.setSend(cursor.getInt(cursor.getColumnIndex("send")));
				bean.setTime(cursor.getString(cursor.getColumnIndex("time")));
				bean.setType(cursor.getInt(cursor.getColumnIndex("type")));
				bean.setUserid((cursor.getString(cursor.getColumnIndex("userid"))));
				bean.setComBineStrName(cursor.getString(cursor
						.getColumnIndex("comBineStrName")));
				smsList.add(bean);
			}
			cursor.close();
		}
		return smsList;
	}

	/**
	 * 根据姓名和短信记录结束时间查询日志
	 */
	public List<SmsSearchBean> findSmsLogByNameAndEndDate(String keyWord,
															  String endDate) {
		String userid = UserInfo.userId;
		LoginDao dao = new LoginDao(mContext);
		if (TextUtils.isEmpty(userid))
			dao.findUserId();
		SQLiteDatabase db = logDbOpenHelper.getWritableDatabase();
		List<SmsSearchBean> smsList = new ArrayList<SmsSearchBean>();
		if (db.isOpen()) {
			Cursor cursor = db
					.rawQuery(
							"select * from SearchSms where userid = ?  and (comBineStrName like ? or msg like ?) and time < ? order by time desc",
							new String[] { UserInfo.userId, "%" + keyWord + "%", "%" + keyWord + "%", endDate });
			while (cursor.moveToNext()) {
				SmsSearchBean bean = new SmsSearchBean();
				bean.setId(cursor.getString(cursor.getColumnIndex("id")));
				bean.setCreatedate(cursor.getString(cursor
						.getColumnIndex("createdate")));
				bean.setIsread(cursor.getInt(cursor.getColumnIndex("isread")));
				bean.setMobile(cursor.getString(cursor.getColumnIndex("mobile")));
				bean.setMsg(cursor.getString(cursor.getColumnIndex("msg")));
				bean.setSend(cursor.getInt(cursor.getColumnIndex("send")));
				bean.setTime(cursor.getString(cursor.getColumnIndex("time")));
				bean.setType(cursor.getInt(cursor.getColumnIndex("type")));
				bean.setUserid((cursor.getString(cursor.getColumnIndex("userid"))));
				bean.setComBineStrName(cursor.getString(cursor
						.getColumnIndex("comBineStrName")));
				smsList.add(bean);
			}
			cursor.close();
		}
		return smsList;
	}

	/**
	 * 根据短信开始和结束时间查询日志
	 */
	public List<SmsSearchBean> findSmsLogByStartDateAndEndDate(
			String startDate, String endDate) {
		String userid = UserInfo.userId;
		LoginDao dao = new LoginDao(mContext);
		if (TextUtils.isEmpty(userid))
			dao.findUserId();
		SQLiteDatabase db = logDbOpenHelper.getWritableDatabase();
		List<SmsSearchBean> smsList = new ArrayList<SmsSearchBean>();
		if (db.isOpen()) {
			Cursor cursor = db
					.rawQuery(
							"select * from SearchSms where userid = ? and time > ? and time<? order by time desc",
							new String[] { UserInfo.userId, startDate, endDate });
			while (cursor.moveToNext()) {
				SmsSearchBean bean = new SmsSearchBean();
				bean.setId(cursor.getString(cursor.getColumnIndex("id")));
				bean.setCreatedate(cursor.getString(cursor
						.getColumnIndex("createdate")));
				bean.setIsread(cursor.getInt(cursor.getColumnIndex("isread")));
				bean.setMobile(cursor.getString(cursor.getColumnIndex("mobile")));
				bean.setMsg(cursor.getString(cursor.getColumnIndex("msg")));
				bean.setSend(cursor.getInt(cursor.getColumnIndex("send")));
				bean.setTime(cursor.getString(cursor.getColumnIndex("time")));
				bean.setType(cursor.getInt(cursor.getColumnIndex("type")));
				bean.setUserid((cursor.getString(cursor.getColumnIndex("userid"))));
				bean.setComBineStrName(cursor.getString(cursor
						.getColumnIndex("comBineStrName")));
				smsList.add(bean);
			}
			cursor.close();
		}
		return smsList;
	}

	/**
	 * 根据姓名、短信开始和结束时间查询日志
	 */
	public List<SmsSearchBean> findSmsLogByNameAndStartDateAndEndDate(
			String keyWord, String startDate, String endDate) {
		String userid = UserInfo.userId;
		LoginDao dao = new LoginDao(mContext);
		if (TextUtils.isEmpty(userid))
			dao.findUserId();
		SQLiteDatabase db = logDbOpenHelper.getWritableDatabase();
		List<SmsSearchBean> smsList = new ArrayList<SmsSearchBean>();
		if (db.isOpen()) {
			Cursor cursor = db
					.rawQuery(
							"select * from SearchSms where userid = ?  and (comBineStrName like ? or msg like ?) and time > ? and time<? order by time desc ",
							new String[] { UserInfo.userId, "%" + keyWord + "%", "%" + keyWord + "%", startDate, endDate });
			while (cursor.moveToNext()) {
				SmsSearchBean bean = new SmsSearchBean();
				bean.setId(cursor.getString(cursor.getColumnIndex("id")));
				bean.setCreatedate(cursor.getString(cursor
						.getColumnIndex("createdate")));
				bean.setIsread(cursor.getInt(cursor.getColumnIndex("isread")));
				bean.setMobile(cursor.getString(cursor.getColumnIndex("mobile")));
				bean.setMsg(cursor.getString(cursor.getColumnIndex("msg")));
				bean.setSend(cursor.getInt(cursor.getColumnIndex("send")));
				bean.setTime(cursor.getString(cursor.getColumnIndex("time")));
				bean.setType(cursor.getInt(cursor.getColumnIndex("type")));
				bean.setUserid((cursor.getString(cursor.getColumnIndex("userid"))));
				bean.setComBineStrName(cursor.getString(cursor
						.getColumnIndex("comBineStrName")));
				smsList.add(bean);
			}
			cursor.close();
		}
		return smsList;
	}
}
