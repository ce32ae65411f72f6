/*
 * Keeps the signed-in user's text messages in the local sms table, and keeps the per-contact sync
 * timestamps held by SMSRecordDao in step with them. Writers first ask insertNewSMSByNorepeatDate
 * or insertNewSMSByNoRepeatID whether a matching row exists. They insert when none does and
 * otherwise only update that row's state, and most writers then notify observers of
 * URIManager.SMS_URI. Readers filter by the static UserInfo.userId, and several methods call
 * LoginDao.findUserId first when it is empty. The list insert and queryMessageByTime move the sync
 * record's old and new time marks as pages of messages are stored or read.
 */
package com.zendetro.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zendetro.db.ClientSMSDBOpenHelper;
import com.zendetro.domain.SMSBean;
import com.zendetro.domain.SMSRecordBean;
import com.zendetro.domain.TreeNode;
import com.zendetro.utils.Logger;
import com.zendetro.utils.URIManager;
import com.zendetro.utils.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class ClientSMSDao {
	private final String TAG = "ClientSMSDao";
	/**
	 * Helper used by every method here; each call asks it for the database instead of holding a
	 * connection in a field.
	 */
	private ClientSMSDBOpenHelper helper;
	private Context context;
	/**
	 * Sync-record store that is updated after inserts and paged reads; queryMessageByTime replaces
	 * it with a new instance.
	 */
	private SMSRecordDao smsRecordDao;

	public ClientSMSDao(Context context) {
		this.context = context;
		helper = new ClientSMSDBOpenHelper(context);
		smsRecordDao = new SMSRecordDao(context);
	}

	/**
	 * 手机短信分组查询
	 * @return
	 */
	public List<SMSBean> findGroupByDate(int isMobile) {
		// Load the user id when it is missing, because the query below binds it as a parameter.
		if(TextUtils.isEmpty(UserInfo.userId)){
			LoginDao dao = new LoginDao(context);
			dao.findUserId();
		}
		
		PrivateClientDao dao2 = new PrivateClientDao(context);
		ClientDao dao1 = new ClientDao(context);
	
		List<SMSBean> list = new ArrayList<SMSBean>();
		
		SQLiteDatabase db = helper.getReadableDatabase();
		if(db.isOpen()){
			// One row per address for this user and channel, with the groups ordered by their
			// latest date, so the newest conversation comes first.
			String sql = "select * from sms where ismobile = ? and userid = ? group by address order by max(date) desc";
			Cursor cursor = db.rawQuery(sql, new String[]{isMobile+"",UserInfo.userId});
		
			while(cursor.moveToNext()){
				SMSBean sms = new SMSBean();
				sms.setIsMobile(isMobile);
				sms.setAddress(cursor.getString(cursor.getColumnIndex("address")));
				sms.setContent(cursor.getString(cursor.getColumnIndex("message")));
				sms.setDate(cursor.getString(cursor.getColumnIndex("date")));
				sms.setState(cursor.getString(cursor.getColumnIndex("state")));

				/**
				 * 查询常用联系人
				 */
				String name = dao1.findNameByPhone(sms.getAddress());
				// The display name falls back from ClientDao to PrivateClientDao to the raw
				// address, e.g. a number found in neither shows the number itself as its name.
				if(TextUtils.isEmpty(name)){
					/**
					 *查询私人名册
					 */
					name = dao2.findNameByPhone(sms.getAddress());
					if(TextUtils.isEmpty(name)){
						name =  sms.getAddress();
					}
				}
				sms.setName(name);
				// Every entry built here is marked with isclient "2".
				sms.setIsclient("2");
				list.add(sms);
				
			}
			cursor.close();
		}
		return list;
	}	
		
	/**
	 * 删除用户的短信，从服务器查询下来的。
	 */
	public void deleteSMSFromServer(){
		SQLiteDatabase db = helper.getWritableDatabase();
		if(db.isOpen()){
			String sql = "delete from sms where ismobile = ? and userid = ?";
			db.execSQL(sql, new Object[]{0,UserInfo.userId});
			
		}
		// Observers are notified even when the database was not open and nothing was deleted.
		context.getContentResolver().notifyChange(URIManager.SMS_URI, null);
	}

	/**
	 * 插入每一条短信
	 *
	 */
	public void insert(List<SMSBean> list,String uidTo){
		SQLiteDatabase db = helper.getWritableDatabase();
		if(db.isOpen()){
			// All inserts, updates and the sync-record change share one transaction; any exception
			// is caught and printed, so endTransaction rolls everything back and the caller sees
			// no error.
			db.beginTransaction();
			try {
				for(int i = 0;i < list.size();i++){
					SMSBean sms = list.get(i);

				// True means no stored row has this date; the check looks at date alone, not
				// address or user.
				if(insertNewSMSByNoRepeatID(sms.getDate())){
					// A new row is stored with an empty state string, not the bean's state.
					db.execSQL("insert into sms(" +
							"address," +
							"message," +
							"type," +
							"date," +
							"read," +
							"state," +
							"userid," +
							"ismobile)" +
							" values(?,?,?,?,?,?,?,?)",
						new Object[]{sms.getAddress(),sms.getContent(),sms.getType(),sms.getDate(),sms.getRead(),"",UserInfo.userId,sms.getIsMobile()});
					
					Logger.i(TAG, "执行插入数据库的方法。。。");
				}else{
					// For an existing row only the state changes; the message text and other
					// columns keep their stored values.
					db.execSQL("update sms set state = ? where address = ? and date = ?" ,
							new Object[]{sms.getState(),sms.getAddress(),sms.getDate()});
					Logger.i(TAG, "执行更新数据库的方法。。。");
				}
				}
			
				if(list != null && list.size() !=0){
					SMSRecordBean bean = new SMSRecordBean();
					bean.setMyid(UserInfo.userId);
					bean.setYourid(uidTo);

					// The final element's date becomes the old-time mark, so list order decides
					// which boundary is recorded, e.g. dates 30, 20, 10 record 10.
					bean.setOldtime(list.get(list.size() -1).getDate());
					smsRecordDao.updateOldTimeFlag(bean);
					Logger.e(TAG, "同步最新消息记录更改 网络时间戳t2:" + bean.getOldtime());
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				db.endTransaction();
			}
			
		}
	
	}
	/**
	 * Stores one message, inserting when no row has this date and address and otherwise updating
	 * only its state; it also writes isupload and from_userid, then creates a sync record for
	 * fromId with oldtime set to this date if none exists.
	 */
	public  void insert(String address,String message,int type,String date,int read,String state,int ismobile,int isupload,String fromId) {
		SQLiteDatabase db  = helper.getWritableDatabase();
		if(db.isOpen()){
			if(insertNewSMSByNorepeatDate(date, address)){
				db.execSQL("insert into sms" +
						"(address"
						+ ",message"
						+ ",type"
						+ ",date"
						+ ",read"
						+ ",state"
						+ ",userid"
						+ ",ismobile"
						+ ",isupload"
						+ ",from_userid"
						+ ")"
						+ " values(?,?,?,?,?,?,?,?,?,?)",
						new Object[]{address,message,type,date,read,state,UserInfo.userId,ismobile,isupload,fromId});
				
				Logger.i(TAG, "执行charu数据库的方法。。。");
			}else{
				db.execSQL("update sms set state = ? where address = ? and date = ?",
						new Object[]{state,address,date});
				Logger.i(TAG, "更新数据库..即有日期也有时间.");
			}
			
		}
		// 查询该联系人的同步记录，没有则添加
		SMSRecordBean smsBean = smsRecordDao.findAllSMSRecord(fromId);
		// An existing record is left as it is, so only the first message stored for a contact sets
		// that contact's old time.
		if (smsBean == null) {
			SMSRecordBean beanSend = new SMSRecordBean();
			beanSend.setMyid(UserInfo.userId);
			beanSend.setYourid(fromId);
			beanSend.setNewtime("");
			beanSend.setOldtime(date);
			Logger.i(TAG, "网络时间为空 发短信更新T1."
					+ "UserInfo.userId.." + UserInfo.userId + ";"
					+ beanSend.toString());
			smsRecordDao.insert2(beanSend);
		} else {
			Logger.i(TAG, "网络时间不为空 什么都不做...");
		
		}
		// Runs whether or not the database was open.
		context.getContentResolver().notifyChange(URIManager.SMS_URI, null);
	}

	/**
	 * Same flow as the nine-argument insert, but read is always stored as 1 and the ismobile,
	 * isupload and from_userid columns are not written, so they take whatever the table defines
	 * for missing columns.
	 */
	public void insertOrUpdate(String address,String message,int type,String date,int read,String state,int ismobile,int isupload,String fromId) {
		Logger.i(TAG, "datedatedate。。" + date);
		SQLiteDatabase db  = helper.getWritableDatabase();
		if(db.isOpen()){
			if(insertNewSMSByNorepeatDate(date, address)){
				db.execSQL("insert into sms" +
						"(address"
						+ ",message"
						+ ",type"
						+ ",date"
						+ ",read"
						+ ",state"
						+ ",userid"
						+ ")"
						+ " values(?,?,?,?,?,?,?)",
						new Object[]{address,message,type,date,1,state,UserInfo.userId});
				Logger.i(TAG, "执行charu数据库的方法。。。");
			}else{
				db.execSQL("update sms set state = ? where address = ? and date = ?",
						new Object[]{state,address,date});
				Logger.i(TAG, "更新数据库..即有日期也有时间.");
			}
			
		}
		// 查询该联系人的同步记录，没有则添加
		SMSRecordBean smsBean = smsRecordDao.findAllSMSRecord(fromId);
		if (smsBean == null) {
			SMSRecordBean beanSend = new SMSRecordBean();
			beanSend.setMyid(UserInfo.userId);
			beanSend.setYourid(fromId);
			beanSend.setNewtime("");
			beanSend.setOldtime(date);
			Logger.i(TAG, "网络时间为空 发短信更新T1."
					+ "UserInfo.userId.." + UserInfo.userId + ";"
					+ beanSend.toString());
			smsRecordDao.insert2(beanSend);
		} else {
			Logger.i(TAG, "网络时间不为空 什么都不做...");
		
		}
		context.getContentResolver().notifyChange(URIManager.SMS_URI, null);
	}
	
	/**
	 * 更新短信状态
	 * @param mobile
	 * @param date
	 * @param state
	 */
	public void updateState(String mobile,String date,String state){
		// Updates every row with this address and date regardless of user id; observers are
		// notified even when nothing matched.
		SQLiteDatabase db = helper.getWritableDatabase();
		if(db.isOpen()){
			String sql = "update sms set state = ? where address = ? and date = ?";
			db.execSQL(sql, new Object[]{state,mobile,date});
		}
		Logger.e(TAG, "短信状态更新");
		context.getContentResolver().notifyChange(URIManager.SMS_URI, null);
	}
	
	/**
	 * 从数据库中查出短信。
	 * 
	 * @return
	 */
	public List<SMSBean> querySMS(String address,int isMobile,String fromId) {
		List<SMSBean> smss = new ArrayList<SMSBean>();
		SQLiteDatabase db = helper.getReadableDatabase();
		if (db.isOpen()) {
			// Returns all of this user's messages on the channel that are tagged with fromId;
			// there is no ORDER BY, so callers get SQLite's row order.
			String sql = "select * from sms"
					+ " where ismobile = ? and userid = ? and from_userid = ?";

			/**
			 * 查询条件isMobile,userId,fromId
			 */
			Cursor cursor = db.rawQuery(sql,
					new String[] { isMobile + "", UserInfo.userId,fromId });
			while (cursor.moveToNext()) {
				SMSBean sms = new SMSBean();
				// smsId comes from the _id column here, the key that deleteSMSFromId matches on.
				sms.setSmsId(cursor.getString(cursor
						.getColumnIndex("_id")));
				sms.setAddress(cursor.getString(cursor
						.getColumnIndex("address")));
				sms.setContent(cursor.getString(cursor
						.getColumnIndex("message")));
				sms.setState(cursor.getString(cursor
						.getColumnIndex("state")));
				sms.setDate(cursor.getString(cursor
						.getColumnIndex("date")));
				sms.setRead(cursor.getInt(cursor
						.getColumnIndex("read")));
				sms.setType(cursor.getInt(cursor
						.getColumnIndex("type")));
				sms.setIsMobile(cursor.getInt(cursor
						.getColumnIndex("ismobile")));
				smss.add(sms);
			}
			/**
			 * 关闭cursor
			 */
			cursor.close();
		}
		return smss;
	}
	
	
	/**
	 * 查询单个发短信的联系人
	 * @param address
	 * @return
	 */
	public List<SMSBean> queryOneSMS(String personal,String address,String fromUseId) {
		// Load the user id before it is bound into the query.
		LoginDao dao = new LoginDao(context);
		if(TextUtils.isEmpty(UserInfo.userId)){
			dao.findUserId();
		}
		List<SMSBean> smss = new ArrayList<SMSBean>();
		SQLiteDatabase db = helper.getReadableDatabase();
		if (db.isOpen()) {
			/**
			 * desc从大到小，只取最新一条
			 */
			String sql = "select * from sms " +
					"where " +
					"userid = ? and (address = ? or address= ? or address= ? ) order by date desc limit 0,1";
			Cursor cursor = db.rawQuery(sql,new String[] {UserInfo.userId, personal,address,fromUseId });
			while (cursor.moveToNext()) {
				SMSBean sms = new SMSBean();
				sms.setAddress(cursor.getString(cursor
						.getColumnIndex("address")));
				sms.setContent(cursor.getString(cursor
						.getColumnIndex("message")));
				sms.setDate(cursor.getString(cursor
						.getColumnIndex("date")));
				sms.setRead(cursor.getInt(cursor
						.getColumnIndex("read")));
				sms.setType(cursor.getInt(cursor
						.getColumnIndex("type")));
				String state = cursor.getString(cursor
						.getColumnIndex("state"));
				sms.setState(state);
				sms.setFromUserId(cursor.getString(cursor
						.getColumnIndex("from_userid")));
				smss.add(sms);
				Logger.e("ClientSMSDao", "sms.getState():" + sms.getState());
			}
			/**
			 * 关闭cursor
			 */
			cursor.close();
		}
		return smss;
	}

	/**
	 * 根据Id删除短信
	 * @param smsId
	 */
	public void deleteSMSFromId(String smsId){
		SQLiteDatabase db = helper.getWritableDatabase();
		
		if(db.isOpen()){
			// The user id condition limits the delete to this user's rows, even if the same _id
			// value is passed in for another user.
			String sql = "delete from sms"
					+ " where _id = ? and userid = ?";
			db.execSQL(sql, new Object[] { smsId, UserInfo.userId });
		}
		context.getContentResolver().notifyChange(URIManager.SMS_URI, null);
		
	}

	/**
	 * Deletes the message to or from address at date.
	 */
	public void deleteSMS(String address, String date) {
		SQLiteDatabase db = helper.getWritableDatabase();
		if (db.isOpen()) {
			// Removes every row of this user with exactly this address and date.
			db.execSQL("delete from sms where address = ? and date = ? and userid = ?",
					new Object[] { address, date, UserInfo.userId });
		}
		context.getContentResolver().notifyChange(URIManager.SMS_URI, null);
	}

	public void closeDatabase() {
		// Closes the helper's shared connection; later calls in this class reopen it through the
		// helper.
		SQLiteDatabase db = helper.getReadableDatabase();
		if (db.isOpen()) {
			db.close();
		}
	}

	/**
	 * 根据时间段和姓名--查询短信
	 * 
	 * @param search
	 * @param isMobile
	 * @param startDate
	 * @param endDate
	 * @return
	 */
	public List<SMSBean> querySMSByNameStartDateAndEndDate(String search,int isMobile,String startDate,String endDate) {
		List<SMSBean> smss = new ArrayList<SMSBean>();
		
		SQLiteDatabase db = helper.getReadableDatabase();
		if(db.isOpen()){
			// Both date bounds are exclusive, and the search text may appear anywhere in name or
			// address, e.g. search "55" matches address "0155512"; results come newest first.
			String sql = "select * from sms where ismobile = ? and userid = ? and date > ? and date < ? and (name like ? or address like ?) order by date desc";
			String like = "%" + search + "%";
			/**
			 * 查询条件isMobile,userId
			 */
			Cursor cursor = db.rawQuery(sql,  new String[]{isMobile+"",UserInfo.userId,startDate,endDate,like,like});
			while(cursor.moveToNext()){
				SMSBean sms = new SMSBean();
				// smsId is read from the mid column here, not from _id as in querySMS.
				sms.setSmsId(cursor.getString(cursor.getColumnIndex("mid")));
				sms.setAddress(cursor.getString(cursor.getColumnIndex("address")));
				sms.setContent(cursor.getString(cursor.getColumnIndex("message")));
				sms.setState(cursor.getString(cursor.getColumnIndex("state")));
				sms.setDate(cursor.getString(cursor.getColumnIndex("date")));
				sms.setRead(cursor.getInt(cursor.getColumnIndex("read")));
				sms.setType(cursor.getInt(cursor.getColumnIndex("type")));
				sms.setIsMobile(cursor.getInt(cursor.getColumnIndex("ismobile")));
				smss.add(sms);
			}
			/**
			 * 关闭cursor
			 */
			cursor.close();
		}
		return smss;
	}

	/**
	 * 根据时间戳返回短信消息
	 * 
	 * @param t1    
	 * @param t2
	 * @param node2
	 * @param sum
	 * @return
	 */
	public synchronized List<SMSBean> queryMessageByTime(String t1, String t2, TreeNode node2,int sum) {
		ArrayList<SMSBean> listSMS = new ArrayList<SMSBean>();
		LoginDao dao = new LoginDao(context);
		if(TextUtils.isEmpty(UserInfo.userId)){
			dao.findUserId();
		}
		SQLiteDatabase db = helper.getReadableDatabase();
		// Sleeps in 10 ms steps while any thread holds the database lock, before the transaction
		// begins.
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
			// Selects this user's messages whose address is the contact's id or either mobile
			// number, with t1 <= date < t2, newest first, at most 15 rows.
			String sql = "select * from sms"
					+ " where userid = ? and "
					+ "(address = ? or address = ? or address = ?)"
					+ "and date< ? and date>=? order by date desc limit 0,15";
			// Bind order follows the placeholders: t2 is the exclusive upper bound and t1 the
			// inclusive lower bound.
			Cursor cursor = db.rawQuery(sql, new String[] {UserInfo.userId,node2.getId(),node2.getMobile(),node2.getMobile2(),t2, t1  });
			try {
			
			while (cursor.moveToNext()) {
				SMSBean smsBean = new SMSBean();
				smsBean.setAddress(cursor.getString(cursor
						.getColumnIndex("address")));
				smsBean.setContent(cursor.getString(cursor
						.getColumnIndex("message")));
				smsBean.setState(cursor.getString(cursor
						.getColumnIndex("state")));
				smsBean.setDate(cursor.getString(cursor
						.getColumnIndex("date")));
				smsBean.setRead(cursor.getInt(cursor
						.getColumnIndex("read")));
				smsBean.setType(cursor.getInt(cursor
						.getColumnIndex("type")));
				smsBean.setIsMobile(cursor.getInt(cursor
						.getColumnIndex("ismobile")));

				listSMS.add(smsBean);
				Logger.e("ClientSMSDao", "查询短信：：" + smsBean.toString());
				
			}

			} finally {
				// Closing in finally releases the cursor even if reading a row throws.
				cursor.close();
			}
				Logger.e("ClientSMSDao", "查询短信：长度是：" + listSMS.size());
				if(listSMS != null && listSMS.size() !=0){
					smsRecordDao = new SMSRecordDao(context);
					SMSRecordBean bean = new SMSRecordBean();
					
					
					bean.setMyid(UserInfo.userId);
					bean.setYourid(node2.getId());
					// The last element is the oldest row returned, so the new-time mark moves back
					// to it, e.g. dates 9, 8, 7 record 7, and a later call with t2 set to 7 starts
					// below it.
					bean.setNewtime(listSMS.get(listSMS.size() - 1).getDate());
					smsRecordDao.updateNewTimeFlag(bean);
				}
				// Only a run without exceptions commits; on error the failure is logged, and the
				// list built so far is still returned.
				db.setTransactionSuccessful();
			} 
			 catch (Exception e) {
				 Logger.e("ClientSMSDao", "消息同步查询出错" + e.toString());
				e.printStackTrace();
			}finally{
				db.endTransaction();
			}
			
		}
		
		return listSMS;

	}

	public boolean insertNewSMSByNoRepeatID(String date) {
		// Returns true when no row has this date, and also when the user id cannot be loaded or
		// the database is not open.
		boolean repeatSMS = true;
		
		LoginDao dao = new LoginDao(context);
		if(TextUtils.isEmpty(UserInfo.userId)){
			dao.findUserId();
		}
		
		if(!TextUtils.isEmpty(UserInfo.userId)){
			SQLiteDatabase db = helper.getWritableDatabase();
			if(db.isOpen()){
				/**
				 * 根据date查询
				 */
				String sql = "select _id from sms where date = ? ";
				
				Cursor cursor = db.rawQuery(sql,new String[]{date});
				
				// Only the row count matters; any match means the message is treated as already
				// stored.
				int count = cursor.getCount(); 
				Logger.i(TAG, "短信插入数据库：：" + " 查询到COUNT数是："+count);
				if(count > 0){
					repeatSMS = false;
				}else{
					repeatSMS = true;
				}
				cursor.close();
			}
		}
		return repeatSMS;
	}
	
	/**
	 * Works like insertNewSMSByNoRepeatID, but a row must match both date and address, and it
	 * likewise does not filter by user.
	 */
	public boolean insertNewSMSByNorepeatDate(String date,String address) {
		boolean repeatSMS = true;
		
		LoginDao dao = new LoginDao(context);
		if(TextUtils.isEmpty(UserInfo.userId)){
			dao.findUserId();
		}
		
		if(!TextUtils.isEmpty(UserInfo.userId)){
			SQLiteDatabase db = helper.getWritableDatabase();
			if(db.isOpen()){
				String sql = "select _id from sms where date = ? and address = ? ";
				Cursor cursor = db.rawQuery(sql,new String[]{date,address});
				int count = cursor.getCount(); 
				Logger.i(TAG, "短信插入数据库：：" + " 查询到COUNT数是："+count);
				if(count > 0){
					repeatSMS = false;
				}else{
					repeatSMS = true;
				}
				cursor.close();
			}
		}
		return repeatSMS;
	}
	

}
