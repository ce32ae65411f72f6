/*
 * Creates sms.db with a single sms table: address, message text, type, date text, read flag,
 * state, owning user id, mobile and upload flags, and the sender's user id.
 */
package com.zendetro.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * sms.db: the SMS conversations that SMSDao keeps (same sms table as clientsms.db).
 */
public class SMSDBOpenHelper extends SQLiteOpenHelper {

	private static final String name = "sms.db";
	/**
	 * onCreate runs only when the file is missing, so a table change needs this number raised and
	 * onUpgrade to act on it.
	 */
	private static final int version = 1;

	public SMSDBOpenHelper(Context context) {
		super(context, name, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table sms (_id integer primary key autoincrement,address text,message text,type integer,date text,read integer,state text,userid text,ismobile integer,isupload integer,from_userid text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
}
