/*
 * Buffers location points for the current user in upload_location. insert appends one point,
 * findAll flattens all of the user's points into one delimited string, and deleteAll removes them.
 * Each method closes the database before returning.
 */
package com.zendetro.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zendetro.db.LocationDBOpenHelper;
import com.zendetro.utils.UserInfo;

public class LocationDao {

	private Context context;
	private LocationDBOpenHelper helper;
	
	public LocationDao(Context context){
		this.context = context;
		helper = new LocationDBOpenHelper(context);
	}
	
	public void insert(String longitude,String latitude,String date,String dot_type,String address){
		LoginDao loginDao=new LoginDao(context);
		if (TextUtils.isEmpty(UserInfo.userId)) {
			loginDao.findUserId();
		}
		SQLiteDatabase db = helper.getWritableDatabase();
		db.execSQL(
				"insert into upload_location (longitude,latitude,date,dot_type,address,userid) values(?,?,?,?,?,?)",
				new String[] { longitude, latitude, date,dot_type,address , UserInfo.userId});
		db.close();
	}
	
	public String findAll(){
		String params="";
		LoginDao loginDao=new LoginDao(context);
		if (TextUtils.isEmpty(UserInfo.userId)) {
			loginDao.findUserId();
		}
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor rawQuery = db.rawQuery("select * from upload_location where userid = ?",new String[]{UserInfo.userId});
		// Fields are joined with commas and records end with ";". For example, two rows give
		// "lng1,lat1,d1,t1,a1;lng2,lat2,d2,t2,a2;" before the trim below.
		while (rawQuery.moveToNext()) {
//			经度,纬度,上传的时间,点的类型,地址;
			params=params+rawQuery.getString(rawQuery.getColumnIndex("longitude"))+","+
							rawQuery.getString(rawQuery.getColumnIndex("latitude"))+","+
							rawQuery.getString(rawQuery.getColumnIndex("date"))+","+
							rawQuery.getString(rawQuery.getColumnIndex("dot_type"))+","+
							rawQuery.getString(rawQuery.getColumnIndex("address"))+";";
		}
		// The trailing ";" is cut off only when there was at least one row, so no rows yield "".
		if (!TextUtils.isEmpty(params)) {
			params=params.substring(0,params.length()-1);
		}
		rawQuery.close();
		db.close();
		return params;
	}
	
	public void deleteAll(){
		SQLiteDatabase db = helper.getWritableDatabase();
		if (db.isOpen()) {
			// No user id is loaded here, so an empty UserInfo.userId deletes only rows stored
			// under that value.
			db.execSQL("delete from upload_location where userid = ?",new Object[]{UserInfo.userId});
		}
		db.close();
	}
	
}
