/*
 * Stores and reads SMS rows for the logged-in user in a local SQLite table named sms, and keeps a
 * companion record table in step through SMSRecordDao. Most queries and writes are scoped to the
 * static UserInfo.userId, and many methods first call LoginDao.findUserId when that id is empty so
 * the filter has a value. Write methods send a change notification on URIManager.SMS_URI so
 * observers of that URI can reload. The paging queries read up to 15 rows of one tree member and
 * write the oldest returned date back as that member's newtime. Several writes first ask
 * insertNewSMSByNorepeatDate whether a row with the same date and address exists, and update its
 * state instead of inserting.
 */
package com.zendetro.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zendetro.db.StructureSMSDBOpenHelper;
import com.zendetro.domain.SMSBean;
import com.zendetro.domain.SMSRecordBean;
import com.zendetro.domain.TreeNode;
import com.zendetro.utils.Logger;
import com.zendetro.utils.URIManager;
import com.zendetro.utils.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class StructureSMSDao {

	private StructureSMSDBOpenHelper helper;
	private Context context;
	private SMSRecordDao smsRecordDao;
	private final String TAG = "StructureSMSDao";
	/**
	 * Each instance builds its own open helper and its own SMSRecordDao. The record DAO is used by
	 * the insert and sync methods, and is replaced with a fresh instance inside the two paging
	 * queries.
	 */
	public StructureSMSDao(Context context) {
		
		this.context = context;
		helper = new StructureSMSDBOpenHelper(context);		
		smsRecordDao = new SMSRecordDao(context);
	}
	/**
	 * 获取手机信息
	 */
	public List<SMSBean> findGroupByDate(int isMobile) {
		
		// UserInfo.userId is bound into the query below, so it is filled from the login store
		// first when it is still empty.
		if(TextUtils.isEmpty(UserInfo.userId)){
			
			LoginDao loginDao = new LoginDao(context);
			loginDao.findUserId();
		}
		
		// Used only to turn each address into a display name from the structure data.
		StructureDao dao = new StructureDao(context);
		List<SMSBean> smss = new ArrayList<SMSBean>();
		// 3调用去取得数据库的操作对象
		SQLiteDatabase db = helper.getReadableDatabase();
		// Grouping by address gives one row per address. With max(date) each group's columns come
		// from its newest row, and groups are ordered by that row's date.
		if (db.isOpen()) {
			// 4.查询
			Cursor cursor = db
					.rawQuery(
							"select *, max(date) from sms where ismobile = ? and userid = ? group by address order by date desc",
							new String[] { isMobile + "" ,UserInfo.userId});
			// 5迭代游标
			while (cursor.moveToNext()) {
				
				// Only the columns needed for a conversation list are copied. isMobile comes from
				// the argument rather than from the row, which is the same value because the query
				// filters on it.
				SMSBean sms = new SMSBean();
				sms.setIsMobile(isMobile);
				sms.setAddress(cursor.getString(cursor
						.getColumnIndex("address")));
				sms.setContent(cursor.getString(cursor
						.getColumnIndex("message")));
				sms.setDate(cursor.getString(cursor.getColumnIndex("date")));
				sms.setState(cursor.getString(cursor.getColumnIndex("state")));
				// When no name is found for the address, the address itself becomes the name, so
				// the list never shows an empty title.
				String name = dao.findNameByPhone(sms.getAddress());
				if(TextUtils.isEmpty(name)){
					
					name = sms.getAddress();
				}
				sms.setName(name);
				sms.setIsclient("1");
				
				smss.add(sms);
			}

			cursor.close();
		}
		// Logs each group's bean so the state read from the newest row can be checked.
		for (SMSBean smsBean : smss) {
			Logger.e(TAG, "短信消息的状态" + smsBean.toString());
		}
		return smss;
	}
	
	
	/**
	 * 删除本地服务器短信
	 */
	public void deleteSMSFromServer() {
		
		SQLiteDatabase db = helper.getWritableDatabase();
		if(db.isOpen()){
			
			// Removes only the current user's rows with ismobile 0. Rows with any other ismobile
			// value are kept.
			db.execSQL("delete from sms where ismobile = ? and userid = ?", new Object[]{0,UserInfo.userId});
		}
		
		// The notification is sent even when the database was not open and nothing was deleted.
		context.getContentResolver().notifyChange(URIManager.SMS_URI, null);
	}

	/**
	 * 批量插入
	 * @param sms_list
	 */
	public void insert(List<SMSBean> sms_list){
		
		// All rows of the list are written in one transaction, so either the whole batch is kept
		// or none of it is.
		SQLiteDatabase db = helper.getWritableDatabase();
		if(db.isOpen()){
			
			db.beginTransaction();
			try {
				
				for (int i = 0; i < sms_list.size(); i++) {
					
					SMSBean sms = sms_list.get(i);
					// state is always stored as an empty string here, and userid comes from
					// UserInfo rather than from the bean.
					db.execSQL("insert into sms(address,message,type,date,read,state,userid,ismobile) values(?,?,?,?,?,?,?,?)", new Object[]{sms.getAddress(),sms.getContent(),sms.getType(),sms.getDate(),sms.getRead(),"",UserInfo.userId,sms.getIsMobile()});
				}
				// Reached only when every insert succeeded. An exception skips this line, so
				// endTransaction rolls back every row of the batch and the error is only printed.
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				
				db.endTransaction();
			}
		}
	}
	
	/**
	 * Merges synced messages for one peer, uid_from, and then moves that peer's oldtime in the
	 * record table to the date of the list's last element.
	 */
	public void insertSMSList(List<SMSBean> sms_list,String uid_from){
		
		SQLiteDatabase db = helper.getWritableDatabase();
		if(db.isOpen()){
			
			db.beginTransaction();
			try {
				
				for (int i = 0; i < sms_list.size(); i++) {
					
					SMSBean sms = sms_list.get(i);
					// True means no row of this user has the same date and address, so the message
					// is inserted. Otherwise only its state is refreshed.
					if(insertNewSMSByNorepeatDate(sms.getDate(),sms.getAddress())){
						
						// read is always stored as 1, and the bean's smsId goes into the mid
						// column.
						db.execSQL("insert into sms(address,message,type,date,read,state,userid,mid) values(?,?,?,?,?,?,?,?)", new Object[]{sms.getAddress(),sms.getContent(),sms.getType(),sms.getDate(),1,sms.getState(),UserInfo.userId,sms.getSmsId()});
						Logger.i(TAG, "执行charu数据库的方法。此时有 日期 没有ID。集合。");
					}else{
						
						// An existing message keeps its text and type. Only its state follows the
						// synced value.
						db.execSQL("update sms set state = ? where userid = ? and address = ? and date = ?", new Object[]{sms.getState(),UserInfo.userId,sms.getAddress(),sms.getDate()});
						Logger.i(TAG, "更新数据库..即有日期也有时间.");
					}
				}
				
				// 更新最新消息记录表
				if(sms_list!=null&&sms_list.size()!=0){
					SMSRecordBean bean=new SMSRecordBean() ;
					bean.setMyid(UserInfo.userId);
					bean.setYourid(uid_from);
					// The last element's date is used as is, so it is the oldest message only if
					// the caller passes the list newest first.
					bean.setOldtime(sms_list.get(sms_list.size()-1).getDate());
					smsRecordDao.updateOldTimeFlag(bean);
					Logger.e(TAG, "同步最新消息记录更改 网络时间戳t2:"+bean.getOldtime());
				}
				// The record table update sits inside the try, so an exception there also rolls
				// back every sms insert of this call.
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				
				db.endTransaction();
			}
		}
	}
	/**
	 * 写入本地数据库一条数据
	 * 
	 */
	public void insertSMSBean(String otherId,SMSBean sms){
		
		// Fills UserInfo.userId before it is bound as the owner of the new row.
		if (TextUtils.isEmpty(UserInfo.userId)) {
			LoginDao loginDao = new LoginDao(context);
			loginDao.findUserId();
		}

		SQLiteDatabase db = helper.getWritableDatabase();
		if (db.isOpen()) {
			
			db.beginTransaction();
			try {
				// The row is stored under otherId as its address, with type 1, read 1 and an empty
				// state. There is no catch, so a failed insert is rolled back by the finally block
				// and the exception leaves the method.
				db.execSQL(
								"insert into sms(address,message,type,date,read,state,userid,from_userid,mid) values(?,?,?,?,?,?,?,?,?)",
								new Object[] { otherId, sms.getContent(),
									 1,sms.getDate(), 1,
												"",UserInfo.userId,sms.getFromUserId(),sms.getSmsId() });
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}

		}
        
		// Runs only when the insert did not throw.
		context.getContentResolver().notifyChange(URIManager.SMS_URI, null);
	}
	

	/**
	 * 写入一条记录，已有相同日期和地址的记录则只更新状态
	 * 
	 */
	public void insertOrUpdate(String mobile, String content, int type,
			String date,int isread, String stateId, int isMobile,int isupload,String fromId) {

		Logger.i(TAG, "datedatedate。。"+date);
		// After the insert or update, a record row for fromId is created when the record table has
		// none, with newtime empty and oldtime set to this message's date.
		SQLiteDatabase db = helper.getWritableDatabase();
		if (db.isOpen()) {
			
			//验证是否插入新数据，还是更新旧有数据
			if(insertNewSMSByNorepeatDate(date,mobile)){
				
				db.execSQL(
						"insert into sms(address,message,type,date,read,state,userid,ismobile) values(?,?,?,?,?,?,?,?)",
						new Object[] { mobile, content, type, date,isread,
								stateId,UserInfo.userId,isMobile });
				Logger.i(TAG, "执行charu数据库的方法。。。");
			}else{
				
				db.execSQL("update sms set state = ? where userid=? and address = ? and date = ? ", new Object[]{stateId,UserInfo.userId,mobile,date});
				Logger.i(TAG, "更新数据库..即有日期也有时间.");
			}
		}

		// 写入短信记录
		SMSRecordBean smsBean = smsRecordDao.findAllSMSRecord(fromId);
		// An existing record is left as it is, so its oldtime is set only by the first message for
		// fromId.
		if(smsBean==null){
			// 插入短信记录
			SMSRecordBean beanSend = new SMSRecordBean();
			beanSend.setMyid(UserInfo.userId);
			beanSend.setYourid(fromId);
			beanSend.setNewtime("");
			beanSend.setOldtime(date);
			Logger.i(TAG, "网络时间为空 发短信更新T1.UserInfo.userId.."+UserInfo.userId+";"
					+beanSend.toString());
			smsRecordDao.insert2(beanSend);
		}else{
			Logger.i(TAG, "网络时间不为空 什么都不做...");
		}

		context.getContentResolver().notifyChange(URIManager.SMS_URI, null);

	}

	/**
	 * 更改短信状态
	 * 
	 */
	public void updateState(String mobile, String date, String stateId) {
		// Matches rows by address and date, the same pair that insertOrUpdate uses to recognise a
		// message.
		SQLiteDatabase db = helper.getWritableDatabase();
		if (db.isOpen()) {
			db.execSQL("update sms set state = ? where address = ? and date = ?", new Object[] {stateId,mobile,date});
		}
		context.getContentResolver().notifyChange(URIManager.SMS_URI, null);

	}

	
	/**
	 * 查询所有的短信记录
	 * 
	 * @return
	 */
	public List<SMSBean> querySMS(String address,String fromId) {

		// Rows are matched on fromId as the address and returned newest first. smsId is read from
		// mid, and state is not copied into the beans.
		LoginDao loginDao = new LoginDao(context);
		if (TextUtils.isEmpty(UserInfo.userId)) {

			loginDao.findUserId();
		}
		List<SMSBean> smss = new ArrayList<SMSBean>();
		SQLiteDatabase db = helper.getReadableDatabase();
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery("select * from sms where userid = ? and address = ? order by date desc",
							new String[] { UserInfo.userId,fromId });
			while (cursor.moveToNext()) {
				SMSBean sms = new SMSBean();
				sms.setSmsId(cursor.getString(cursor.getColumnIndex("mid")));
				sms.setAddress(cursor.getString(cursor.getColumnIndex("address")));
				sms.setContent(cursor.getString(cursor.getColumnIndex("message")));
				sms.setDate(cursor.getString(cursor.getColumnIndex("date")));
				sms.setRead(cursor.getInt(cursor.getColumnIndex("read")));
				sms.setType(cursor.getInt(cursor.getColumnIndex("type")));
				sms.setFromUserId(cursor.getString(cursor.getColumnIndex("from_userid")));
				smss.add(sms);
				Logger.e(TAG, "sms.getState():"+sms.getState());
			}

			cursor.close();

		}

		return smss;
	}
	/**
	 * 与同事的短信会话：同事号码的短信，以及短信猫转发来的、带同事ID的短信；旧的在前，最新的在最下面
	 */
	public List<SMSBean> queryConversation(String address, String fromId) {
		// Unlike querySMS, this covers two kinds of rows: those whose address is the colleague's
		// number, and those whose from_userid equals fromId.
		if (TextUtils.isEmpty(UserInfo.userId)) {
			new LoginDao(context).findUserId();
		}
		List<SMSBean> smss = new ArrayList<SMSBean>();
		SQLiteDatabase db = helper.getReadableDatabase();
		// The from_userid <> '' term keeps rows with an empty sender id out of the second branch.
		// A NULL from_userid also fails that comparison. String.valueOf turns a null argument into
		// the text "null" rather than binding NULL. The _id term breaks ties, so rows with equal
		// dates keep their insertion order.
		Cursor cursor = db.rawQuery("select * from sms where userid = ? and (address = ? or (from_userid = ? and from_userid <> '')) order by date, _id",
				new String[] { UserInfo.userId, String.valueOf(address), String.valueOf(fromId) });
		while (cursor.moveToNext()) {
			SMSBean sms = new SMSBean();
			// smsId carries _id here, not mid, so an item from this list can be passed to
			// deleteSMSFromId.
			sms.setSmsId(cursor.getString(cursor.getColumnIndex("_id")));// 删除按 _id
			sms.setAddress(cursor.getString(cursor.getColumnIndex("address")));
			sms.setContent(cursor.getString(cursor.getColumnIndex("message")));
			sms.setDate(cursor.getString(cursor.getColumnIndex("date")));
			sms.setRead(cursor.getInt(cursor.getColumnIndex("read")));
			sms.setType(cursor.getInt(cursor.getColumnIndex("type")));
			sms.setState(cursor.getString(cursor.getColumnIndex("state")));
			sms.setFromUserId(cursor.getString(cursor.getColumnIndex("from_userid")));
			smss.add(sms);
		}
		cursor.close();
		return smss;
	}
	/**
	 * 查询其中一个的短信记录
	 * 
	 * @return
	 */

	public List<SMSBean> queryOneSMS(String address,String address1,String fromId0) {
		// At most one row is returned because of limit 0,1: the newest row whose address equals
		// any of the three values.
		LoginDao loginDao = new LoginDao(context);
		if (TextUtils.isEmpty(UserInfo.userId)) {
			loginDao.findUserId();
		}
		List<SMSBean> smss = new ArrayList<SMSBean>();
		// 3调用去取得数据库的操作对象
		SQLiteDatabase db = helper.getReadableDatabase();
		if (db.isOpen()) {
			// 4.查询
			Cursor cursor = db
					.rawQuery(
							"select * from sms where userid = ? and (address = ? or address= ? or address= ? ) order by date desc limit 0,1",
							new String[] { UserInfo.userId,address,address1,fromId0});
			// 5迭代游标
			while (cursor.moveToNext()) {
				// This bean carries mid as its smsId. queryNewestSMS uses _id instead.
				SMSBean sms = new SMSBean();
				sms.setSmsId(cursor.getString(cursor.getColumnIndex("mid")));
				sms.setAddress(cursor.getString(cursor.getColumnIndex("address")));
				sms.setContent(cursor.getString(cursor.getColumnIndex("message")));
				sms.setDate(cursor.getString(cursor.getColumnIndex("date")));
				sms.setRead(cursor.getInt(cursor.getColumnIndex("read")));
				sms.setType(cursor.getInt(cursor.getColumnIndex("type")));
				sms.setState(cursor.getString(cursor.getColumnIndex("state")));
				sms.setFromUserId(cursor.getString(cursor.getColumnIndex("from_userid")));
				smss.add(sms);
				Logger.e(TAG, "sms.getState():"+sms.getState());
			}

			cursor.close();

		}

		return smss;
	}
	
	/**
	 * 查询一个最新的短信记录
	 * 
	 * @return
	 */

	public List<SMSBean> queryNewestSMS(String address,String address1,String fromId0) {
		// Works in two steps: first find the newest date over the three addresses, then fetch
		// every row with that date. Several messages sharing the newest date are all returned.
		LoginDao loginDao = new LoginDao(context);
		if (TextUtils.isEmpty(UserInfo.userId)) {
			loginDao.findUserId();
		}
		List<SMSBean> smss = new ArrayList<SMSBean>();
		// 3调用去取得数据库的操作对象
		SQLiteDatabase db = helper.getReadableDatabase();
		if (db.isOpen()) {
			// 4.查询
			
			
			Cursor cursordate = db
					.rawQuery(
							"select max(date) from sms where userid = ? and (address = ? or address= ? or address= ? )",
							new String[] { UserInfo.userId,address,address1,fromId0});
			// max over no rows gives a single NULL, which is read here as null.
			String date_max = null;
			if (cursordate.moveToFirst()) {
				date_max = cursordate.getString(0);
			}
			cursordate.close();
			// With no matching rows the date becomes "". The second query then uses the same
			// address filter, so it also finds nothing and the list comes back empty.
			if (date_max == null) {
				date_max = "";
			}
			
			Logger.i(TAG, "查询到最的时间：dateMax："+date_max);
			
			// Rows are returned in no particular order, because this query has no order by.
			Cursor cursor = db
					.rawQuery(
							"select * from sms where userid = ? and (address = ? or address= ? or address= ? ) and date = ?",
							new String[] { UserInfo.userId,address,address1,fromId0,date_max});
			// 5迭代游标
			while (cursor.moveToNext()) {
				SMSBean sms = new SMSBean();
				sms.setSmsId(cursor.getString(cursor.getColumnIndex("_id")));
				sms.setAddress(cursor.getString(cursor.getColumnIndex("address")));
				sms.setContent(cursor.getString(cursor.getColumnIndex("message")));
				sms.setDate(cursor.getString(cursor.getColumnIndex("date")));
				sms.setRead(cursor.getInt(cursor.getColumnIndex("read")));
				sms.setType(cursor.getInt(cursor.getColumnIndex("type")));
				sms.setFromUserId(cursor.getString(cursor.getColumnIndex("from_userid")));
				smss.add(sms);
				Logger.e(TAG, "sms.getState():"+sms.getState());
			}

			cursor.close();

		}

		return smss;
	}

	/**
	 * 满足一个搜索的条件
	 */
	public List<SMSBean> querySMSByNameStartDateAndEndDate(String name,
			int isMobile, String startDate, String endDate) {

		// Both date bounds are exclusive, and name is matched as a substring of either the name or
		// the address column, for example "%138%". A % or _ inside name also acts as a wildcard.
		// UserInfo.userId is used as it stands here, without the refresh the other queries do.
		List<SMSBean> smss = new ArrayList<SMSBean>();
		// 3调用去取得数据库的操作对象
		SQLiteDatabase db = helper.getReadableDatabase();
		if (db.isOpen()) {
			// 4.查询
			Cursor cursor = db
					.rawQuery(
							"select * from sms where ismobile = ? and userid = ? and date > ? and date < ? and (name like ? or address like ?) order by date desc",
							new String[] { isMobile + "",UserInfo.userId,startDate,endDate,
									"%" + name + "%", "%" + name + "%" });
			// 5迭代游标
			while (cursor.moveToNext()) {

				SMSBean sms = new SMSBean();
				sms.setSmsId(cursor.getString(cursor
						.getColumnIndex("_id")));
				sms.setAddress(cursor.getString(cursor
						.getColumnIndex("address")));
				sms.setContent(cursor.getString(cursor
						.getColumnIndex("message")));
				sms.setState(cursor.getString(cursor
						.getColumnIndex("state")));
				sms.setDate(cursor.getString(cursor.getColumnIndex("date")));
				sms.setRead(cursor.getInt(cursor.getColumnIndex("read")));
				sms.setType(cursor.getInt(cursor.getColumnIndex("type")));
				sms.setIsMobile(cursor.getInt(cursor
						.getColumnIndex("ismobile")));
				smss.add(sms);
			}

			cursor.close();
		}

		return smss;
	}
	
	/**
	 * 根据id删除短信
	 */
	public void deleteSMSFromId(String id) {
		
		// The id is the row's _id, as returned by queryConversation and
		// querySMSByNameStartDateAndEndDate. The userid term means a row owned by another user is
		// not removed.
		SQLiteDatabase db = helper.getWritableDatabase();
		if(db.isOpen()){
			
			db.execSQL("delete from sms where _id = ? and userid = ?", new Object[]{id,UserInfo.userId});
		}
		
		context.getContentResolver().notifyChange(URIManager.SMS_URI, null);
	}
	
	/**
	 * 关闭数据库
	 */
	public void closeDatabase() {
		
		// Closes the database the helper currently holds.
		SQLiteDatabase db = helper.getReadableDatabase();
		if(db.isOpen()){
			
			db.close();
		}
	}
	
	/**
	 * 验证数据库中是否已有相同日期和地址的短信
	 * 
	 * @param date_time
	 *            ,address
	 * @return boolean 查到为-》false
	 */
	public boolean insertNewSMSByNorepeatDate(String date_time, String address) {
		
		// true is the "insert" answer, as insertOrUpdate and insertSMSList use it. It stays true
		// when no user id can be found, because the query is then skipped.
		boolean isfalg = true;
		LoginDao loginDao = new LoginDao(context);
		if (TextUtils.isEmpty(UserInfo.userId)) {
			loginDao.findUserId();
		}
		if (!TextUtils.isEmpty(UserInfo.userId)) {
			SQLiteDatabase db = helper.getWritableDatabase();
			if (db.isOpen()) {
				// A row counts as a repeat only when userid, date and address all match. Only the
				// row count is used.
				Cursor cursor = db.rawQuery("select _id from sms where userid=? and date = ? and address = ? ", new String[] {UserInfo.userId,date_time,address});
				int count = cursor.getCount();
				Logger.i(TAG, "短信插入数据库：： 查询到COUNT数是："+count);
				if (count > 0) {
					isfalg = false;
				}
				cursor.close();
			}
		}
		return isfalg;
	}
	/**
	 * 验证数据库中是否已有该地址的短信
	 * 
	 * @param address
	 * @return boolean 查到为-》false
	 */
	public boolean insertNewSMSByNorepeatID(String address) {
		// Same pattern as the date check, but the query matches on address alone.
		boolean isfalg = true;
		LoginDao loginDao = new LoginDao(context);
		if (TextUtils.isEmpty(UserInfo.userId)) {
			loginDao.findUserId();
		}
		if (!TextUtils.isEmpty(UserInfo.userId)) {
			SQLiteDatabase db = helper.getWritableDatabase();
			if (db.isOpen()) {
				Cursor cursor = db.rawQuery("select _id from sms where address = ? ", new String[] {address});
				int count = cursor.getCount();
				Logger.i(TAG, "短信插入数据库：： 查询到COUNT数是："+count);
				if (count > 0) {
					isfalg = false;
				}
				cursor.close();
			}
		}
		return isfalg;
	}
	
	/**
	 * 验证当前用户在数据库中是否还没有任何短信，没有为-》true
	 * 
	 */
	public boolean findSMSIdhh(){
		
		// Starts false, so a missing user id reports that the user already has messages.
		boolean isfalg = false;
		
		LoginDao loginDao = new LoginDao(context);
		if(TextUtils.isEmpty(UserInfo.userId)){
			
			loginDao.findUserId();
		}
		
		if(!TextUtils.isEmpty(UserInfo.userId)){
			
			SQLiteDatabase db = helper.getReadableDatabase();
			if(db.isOpen()){
				
				// Counts every row of the current user. A count of 0 gives true.
				Cursor cursor = db.rawQuery("select _id from sms where userid = ?", new String[]{UserInfo.userId});
				int COUNT = cursor.getCount();
				
				Logger.i(TAG, "短信插入数据库：： 查询到COUNT数是："+COUNT);

				if (COUNT == 0) {
					
					isfalg = true;
				}
				
				cursor.close();
			}
		}
		
		return isfalg;
	}
	
	/**
	 * 验证数据库中是否还没有该短信ID，没有为-》true
	 */
	public boolean findSMSId0(String smsId){
		
		// false is returned both when a row with this id exists and when no user id is known, so a
		// caller cannot tell those two cases apart.
		boolean isfalg = false;
		
		LoginDao loginDao = new LoginDao(context);
		if(TextUtils.isEmpty(UserInfo.userId)){
			
			loginDao.findUserId();
		}
		
		if(!TextUtils.isEmpty(UserInfo.userId)){
			
			SQLiteDatabase db = helper.getReadableDatabase();
			if(db.isOpen()){
				
				// Looks the id up in the msgid column of the current user's rows.
				Cursor cursor = db.rawQuery("select _id from sms where userid = ? and msgid=? ", new String[]{UserInfo.userId,smsId});
				int COUNT = cursor.getCount();
				
				Logger.i(TAG, "短信插入数据库：： 查询到COUNT数是："+COUNT);

				if (COUNT == 0) {
					
					isfalg = true;
				}
				
				cursor.close();
			}
		}
		
		return isfalg;
	}
	
	/**
	 * 带状态的短信插入
	 */
	public void insert(String address,String message,int type,String date,int read,String state,int isMobile,int isupload,String from_userid) {
		
		// Inserts with no repeat check, so calling it twice with the same date and address leaves
		// two rows.
		SQLiteDatabase db = helper.getWritableDatabase();
		if (db.isOpen()) {
			
			
			db.execSQL("insert into sms(address,message,type,date,read,state,userid,ismobile,isupload,from_userid) values(?,?,?,?,?,?,?,?,?,?)", new Object[]{
					address,message,type,date,read,state,UserInfo.userId,isMobile,isupload,from_userid});
		}
		

		// 写入短信记录
		SMSRecordBean smsBean = smsRecordDao.findAllSMSRecord(from_userid);
		// The record table gets a row for from_userid only if it has none yet, with newtime empty
		// and oldtime set to this message's date, the same as in insertOrUpdate.
		if(smsBean==null){
			// 插入短信记录
			SMSRecordBean beanSend = new SMSRecordBean();
			beanSend.setMyid(UserInfo.userId);
			beanSend.setYourid(from_userid);
			beanSend.setNewtime("");
			beanSend.setOldtime(date);
			Logger.i(TAG, "网络时间为空 发短信更新T1.UserInfo.userId.."+UserInfo.userId+";"
					+beanSend.toString());
			smsRecordDao.insert2(beanSend);
		}else{
			Logger.i(TAG, "网络时间不为空 什么都不做...");
		}
		

		context.getContentResolver().notifyChange(URIManager.SMS_URI, null);
	}

	
	/**
	 * 查找大树成员信息,最小的日期
	 */
	public String findMindateByid(String address,String address1,String fromId) {
		
		// Returns the oldest date among the user's rows for any of the three addresses. "" is kept
		// only when the query throws.
		String date = "";
		LoginDao loginDao = new LoginDao(context);
		if(TextUtils.isEmpty(UserInfo.userId)){
			
			loginDao.findUserId();
		}
		SQLiteDatabase db = helper.getReadableDatabase();
		// A query error is printed and swallowed, so the caller receives "".
		if (db.isOpen()) {
			try {
				// 4.查询
				Cursor cursor = db
						.rawQuery(
								"select min(date) from sms where userid=? and (address = ? or address = ? or address = ?)",
							new String[] { UserInfo.userId,address,address1,fromId});

				// An aggregate with no group by always yields one row, so with no matching
				// messages min is NULL and the method returns null rather than "".
				if (cursor.moveToNext()) {
					date = cursor.getString(0);
				}
				cursor.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Logger.i(TAG, "这个最小的 date 是 ："+date);
		return date;
	}

	/**
	 * 查找大树成员信息,最小的日期
	 */
	public String findMindateByid(String address,String fromId) {
		
		// Two-address form of the oldest-date lookup, with the same null and "" results as the
		// three-address form.
		String date = "";
		LoginDao loginDao = new LoginDao(context);
		if(TextUtils.isEmpty(UserInfo.userId)){
			
			loginDao.findUserId();
		}
		SQLiteDatabase db = helper.getReadableDatabase();
		if (db.isOpen()) {
			try {
				// 4.查询
				Cursor cursor = db
						.rawQuery(
								"select min(date) from sms where userid=? and (address = ? or address = ?)",
							new String[] { UserInfo.userId,address,fromId});

				// With no matching rows this sets date to null, because the single aggregate row
				// holds NULL.
				if (cursor.moveToNext()) {
					date = cursor.getString(0);
				}
				cursor.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Logger.i(TAG, "这个最小的 date 是 ："+date);
		return date;
	}

	/**
	 * 查找大树成员信息,最小的日期
	 */
	public String findMindateByid(String address) {
		
		// One-address form of the oldest-date lookup, with the same null and "" results as the
		// other two forms.
		String date = "";
		LoginDao loginDao = new LoginDao(context);
		if(TextUtils.isEmpty(UserInfo.userId)){
			
			loginDao.findUserId();
		}
		SQLiteDatabase db = helper.getReadableDatabase();
		if (db.isOpen()) {
			try {
				// 4.查询
				Cursor cursor = db
						.rawQuery(
								"select min(date) from sms where userid=? and address = ?",
							new String[] { UserInfo.userId,address});

				// With no matching rows the single aggregate row holds NULL, so null is returned.
				if (cursor.moveToNext()) {
					date = cursor.getString(0);
				}
				cursor.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Logger.i(TAG, "这个最小的 date 是 ："+date);
		return date;
	}
	
	/**
	 * 查询该成员在 T1 到 T2（含）之间的短信，最多15条，并更新记录表的 newtime
	 * 
	 * @param T1,T2
	 * @return
	 */
	public  synchronized List<SMSBean> queryMessageByT1T2(
			String T1,String T2,TreeNode node, int isMobile) {
		
		// The tree member is matched by its id and its two mobile numbers. The isMobile argument
		// is not used in the query.
		ArrayList<SMSBean> listSMS = new ArrayList<SMSBean>();
		LoginDao loginDao = new LoginDao(context);
		if(TextUtils.isEmpty(UserInfo.userId)){
			loginDao.findUserId();
		}

		SQLiteDatabase db = helper.getReadableDatabase();
		// Polls every 10 ms until neither lock flag is set. An interrupt is only printed, and
		// polling goes on.
		while(db.isDbLockedByOtherThreads()||db.isDbLockedByCurrentThread()){
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		// The select and the record update run in one transaction, so a failed record update also
		// rolls back, and the exception is only logged.
		if(db.isOpen()){
			db.beginTransaction();
			try {
				// The ")" directly before "and" still parses, because ")" ends a token. Both
				// bounds are inclusive: T1 is the lower one, T2 the upper one, and they are bound
				// in the order T2, T1. Example: 20 rows with dates d1 < ... < d20 in range give
				// d20 down to d6.
				String sql="select * from sms where userid = ? and (address = ? or address = ? or address = ?)"
						+ "and date<= ? and date>=? order by date desc limit 0,15";
				Cursor cursor = db
						.rawQuery(
								sql,
								new String[] { UserInfo.userId,node.getId(),node.getMobile(),node.getMobile2(),T2,T1});
				try {
					while (cursor.moveToNext()) {

						SMSBean sms = new SMSBean();
						sms.setSmsId(cursor.getString(cursor.getColumnIndex("mid")));
						sms.setAddress(cursor.getString(cursor
								.getColumnIndex("address")));
						sms.setContent(cursor.getString(cursor
								.getColumnIndex("message")));
						sms.setState(cursor.getString(cursor.getColumnIndex("state")));
						sms.setDate(cursor.getString(cursor.getColumnIndex("date")));
						sms.setRead(cursor.getInt(cursor.getColumnIndex("read")));
						sms.setType(cursor.getInt(cursor.getColumnIndex("type")));
						sms.setIsMobile(cursor.getInt(cursor.getColumnIndex("ismobile")));
						listSMS.add(sms);
						Logger.e(TAG,"查询短信：："+sms.toString());
					}
				} finally {
					cursor.close();
				}
				Logger.e(TAG,"查询短信：长度是："+listSMS.size());
				
				// listSMS is never null, so only the size test matters. An empty page leaves
				// newtime unchanged.
				if(listSMS!=null&&listSMS.size()!=0){
					/**
					 * 再更新 newtime，记录最近滚动到的短信时间戳
					 */
					smsRecordDao =new SMSRecordDao(context);
					SMSRecordBean bean =new SMSRecordBean();
					bean.setMyid(UserInfo.userId);
					bean.setYourid(node.getId());
					// The list is newest first, so its last element is the oldest row returned. In
					// the example above newtime becomes d6, and the next page can start below it.
					bean.setNewtime(listSMS.get(listSMS.size()-1).getDate());
					smsRecordDao.updateNewTimeFlag(bean);
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
				Logger.e(TAG,"消息同步查询出错"+e.toString());
				e.printStackTrace();
			}finally{

				db.endTransaction();
			}	
		}
		
		
		return listSMS;
	}
	
	/**
	 * 查询该成员在 date_start（含）到 date_end（不含）之间的短信，最多15条，并更新记录表的 newtime
	 * 
	 * @param date_start,date_end
	 * @return
	 */
	public  synchronized List<SMSBean> queryMessageByTime(
			String date_start, String date_end,TreeNode node, int COUNT) {
		// Same flow as queryMessageByT1T2, except that date_end is exclusive. The COUNT argument
		// does not change the fixed limit of 15.
		ArrayList<SMSBean> listSMS = new ArrayList<SMSBean>();
		LoginDao loginDao = new LoginDao(context);
		if(TextUtils.isEmpty(UserInfo.userId)){
			loginDao.findUserId();
		}

		SQLiteDatabase db = helper.getReadableDatabase();
		// Same 10 ms polling on the lock flags as in queryMessageByT1T2.
		while(db.isDbLockedByOtherThreads()||db.isDbLockedByCurrentThread()){
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		if(db.isOpen()){
			db.beginTransaction();
			try {
				// Bound in the order date_end, date_start. Passing the previous newtime as
				// date_end skips that row, so the next page does not repeat it.
				String sql="select * from sms where userid = ? and (address = ? or address = ? or address = ?)"
						+ "and date< ? and date>=? order by date desc limit 0,15";
				Cursor cursor = db
						.rawQuery(
								sql,
								new String[] { UserInfo.userId,node.getId(),node.getMobile(),node.getMobile2(),date_end,date_start});
				try {
					while (cursor.moveToNext()) {

						SMSBean sms = new SMSBean();
						sms.setSmsId(cursor.getString(cursor.getColumnIndex("mid")));
						sms.setAddress(cursor.getString(cursor
								.getColumnIndex("address")));
						sms.setContent(cursor.getString(cursor
								.getColumnIndex("message")));
						sms.setState(cursor.getString(cursor.getColumnIndex("state")));
						sms.setDate(cursor.getString(cursor.getColumnIndex("date")));
						sms.setRead(cursor.getInt(cursor.getColumnIndex("read")));
						sms.setType(cursor.getInt(cursor.getColumnIndex("type")));
						sms.setIsMobile(cursor.getInt(cursor.getColumnIndex("ismobile")));
						listSMS.add(sms);
						Logger.e(TAG,"查询短信：："+sms.toString());
					}
				} finally {
					cursor.close();
				}
				Logger.e(TAG,"查询短信：长度是："+listSMS.size());
				
				// Only a non-empty page moves newtime. An empty range leaves the record row as it
				// was.
				if(listSMS!=null&&listSMS.size()!=0){
					/**
					 * 再更新 newtime，记录最近滚动到的短信时间戳
					 */
					smsRecordDao =new SMSRecordDao(context);
					SMSRecordBean bean =new SMSRecordBean();
					bean.setMyid(UserInfo.userId);
					bean.setYourid(node.getId());
					// The oldest row of this page becomes newtime, because the rows are sorted
					// newest first.
					bean.setNewtime(listSMS.get(listSMS.size()-1).getDate());
					smsRecordDao.updateNewTimeFlag(bean);
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
				Logger.e(TAG,"消息同步查询出错"+e.toString());
				e.printStackTrace();
			}finally{

				db.endTransaction();
			}	
		}
		
		
		return listSMS;
	}
	
}
