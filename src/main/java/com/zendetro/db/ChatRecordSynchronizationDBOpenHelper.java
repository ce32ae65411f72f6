/*
 * Opens a SQLite file at schema version 1 with one chatrecord table, whose rows pair myid and
 * yourid with oldtime and newtime text values.
 */
package com.zendetro.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

public class ChatRecordSynchronizationDBOpenHelper extends SQLiteOpenHelper{

	private static final String name = "chatrecord.db";
	private static final int version = 1;

	public ChatRecordSynchronizationDBOpenHelper(Context context, String name,
			CursorFactory factory, int version) {
			super(context, name, factory, version);
	}
	public ChatRecordSynchronizationDBOpenHelper(Context context) {
		this(context, name, null, version);
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table chatrecord (_id integer primary key autoincrement,myid text,yourid text,oldtime text,newtime text)");
	}
	/**
	 * Empty because version 1 is the only schema; raising the version constant without adding
	 * steps here would leave existing files unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
}
