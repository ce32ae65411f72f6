/*
 * Creates a version 1 SQLite file with a notices table and a notices_stamp table. notices holds
 * titled messages with sender, receiver, type and uuid. notices_stamp holds an integer stamp with
 * a userid.
 */
package com.zendetro.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SystemNoticeDBOpenHelper extends SQLiteOpenHelper{

	private static final String name = "systemnotice.db";
	private static final int version = 1;

	public SystemNoticeDBOpenHelper(Context context){
		super(context,name,null,version);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table notices (_id integer primary key autoincrement,title text," +
				"content text,date text,sender integer,receiver text,type integer,uuid text,userid text)");
		db.execSQL("create table notices_stamp (_id integer primary key autoincrement,stamp integer,userid text)");
	}
	/**
	 * No migrations; the third parameter shadows the version field.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int version) {
		
	}

}
