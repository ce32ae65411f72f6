/*
 * Creates login.db with a single login table holding user id, password and avatar as text.
 */
package com.zendetro.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * login.db: the last logged-in user's id, password and avatar (LoginDao keeps one row).
 */
public class LoginDBOpenHelper extends SQLiteOpenHelper {

	private static final String name = "login.db";
	/**
	 * onCreate runs only when the database file does not exist yet; raising this number is what
	 * makes SQLiteOpenHelper call onUpgrade.
	 */
	private static final int version = 1;

	public LoginDBOpenHelper(Context context) {
		super(context, name, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table login (_id integer primary key autoincrement,userid text,password text,avatar text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
}
