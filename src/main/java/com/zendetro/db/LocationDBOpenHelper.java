/*
 * Creates a version 1 SQLite file with an upload_location table. Its longitude, latitude,
 * dot_type, date and address columns are all text, tagged by userid.
 */
package com.zendetro.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class LocationDBOpenHelper extends SQLiteOpenHelper {

	private static final String name = "MyLocation.db";
	private static final int version = 1;
	
	public LocationDBOpenHelper(Context context){
		super(context,name,null,version);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table upload_location (_id integer primary key autoincrement,longitude text," +
				"latitude text,dot_type text,date text,address text,userid text)");
	}
	/**
	 * Nothing migrates here; the third parameter shadows the version field.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int version) {
		
	}

}
