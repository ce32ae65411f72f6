/*
 * Stores and reads call log entries in the calls table of a separate helper database. Each write
 * opens the database and closes it afterwards, and the readers close it once their cursor is done,
 * so no connection is kept between calls.
 */
package com.zendetro.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zendetro.db.MyContactDBOpenHelper;
import com.zendetro.domain.CallLogBean;

import java.util.ArrayList;

public class ContactDao {

	private MyContactDBOpenHelper helper;
	private Context context;


	public ContactDao(Context context) {
		this.context = context;
		helper = new MyContactDBOpenHelper(context);
	}
	
	/**
	 * Inserts one entry as given; calls_id keeps the caller's id and is not a generated key.
	 */
	public void insertCallLog(int id,String name,String phoneNumber,int type,String date){
		SQLiteDatabase db = helper.getWritableDatabase();
		if(db.isOpen()){
			db.execSQL("insert into calls (calls_id,name,number,type,date) values(?,?,?,?,?)",
					new Object[]{id,name,phoneNumber,type,date});
		}
		// Closes the database even when it was not open.
		db.close();
	}
	
	public void deleteCallLog(){
		SQLiteDatabase db = helper.getWritableDatabase();
		if(db.isOpen()){
			// Empties the whole table, with no filter.
			db.execSQL("delete from calls",new Object[]{});
		}
		db.close();
	}
	
	/**
	 * 查询所有的通话记录
	 * @return
	 */
	public ArrayList<CallLogBean> findAllCallLog(){
		ArrayList<CallLogBean> calllogInfos = new ArrayList<CallLogBean>();
		SQLiteDatabase db = helper.getReadableDatabase();
		if(db.isOpen()){
			Cursor cursor = db.rawQuery("select * from calls", null);
			while(cursor.moveToNext()){
				CallLogBean calllog = new CallLogBean();
				// calls_id is read as an int and handed back as a string.
				calllog.setId(String.valueOf(cursor.getInt(cursor.getColumnIndex("calls_id"))));
				calllog.setName(cursor.getString(cursor.getColumnIndex("name")));
				calllog.setPhoneNumber(cursor.getString(cursor.getColumnIndex("number")));
				calllog.setType(cursor.getInt(cursor.getColumnIndex("type")));
				calllog.setDate(cursor.getString(cursor.getColumnIndex("date")));
				calllogInfos.add(calllog);
			}
			cursor.close();
			db.close();
		}
		return calllogInfos;
		
	}
	
	/**
	 * 根据联系人查询拨打记录
	 * @return
	 */
	public ArrayList<CallLogBean> findCallLogGroup(){
		ArrayList<CallLogBean> calllogInfos = new ArrayList<CallLogBean>();
		SQLiteDatabase db = helper.getReadableDatabase();
		if(db.isOpen()){
			// One row per name, with the groups ordered by their latest date, newest first.
			Cursor cursor = db.rawQuery("select * from calls group by name order by max(date) desc", null);
			while(cursor.moveToNext()){
				CallLogBean calllog = new CallLogBean();
				calllog.setId(String.valueOf(cursor.getInt(cursor.getColumnIndex("calls_id"))));
				calllog.setName(cursor.getString(cursor.getColumnIndex("name")));
				calllog.setPhoneNumber(cursor.getString(cursor.getColumnIndex("number")));
				calllog.setType(cursor.getInt(cursor.getColumnIndex("type")));
				calllog.setDate(cursor.getString(cursor.getColumnIndex("date")));
				calllogInfos.add(calllog);
			}
			cursor.close();
			db.close();
		}
		return calllogInfos;
		
	}
}
