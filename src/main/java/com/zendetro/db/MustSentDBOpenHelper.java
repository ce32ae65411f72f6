/*
 * Gives the process one shared helper for a SQLite file whose message_content table stores each
 * message's user, target, state, progress, path and read_time. Version 2 introduced read_time:
 * onCreate builds it directly, and onUpgrade adds it to version 1 files.
 */
package com.zendetro.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MustSentDBOpenHelper extends SQLiteOpenHelper {

	private static final String name = "MustSentMessage.db";
	private static final int version = 2;
	/**
	 * A lazily built shared instance; the private constructor forces all creation through
	 * getInstance.
	 */
	private static MustSentDBOpenHelper helper;

	/**
	 * Checks the field, then checks it again inside the class lock, so concurrent first callers
	 * build only one helper. The first caller's Context is the one kept, and later Contexts are
	 * ignored.
	 */
	public static MustSentDBOpenHelper getInstance(Context context) {
		if (helper == null) {
			synchronized (MustSentDBOpenHelper.class) {
				if (helper == null) {
					MustSentDBOpenHelper temp = new MustSentDBOpenHelper(context);
					helper = temp;
				}
			}
		}
		return helper;
	}

	private MustSentDBOpenHelper(Context context) {
		super(context, name, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(
				"create table message_content (_id integer primary key autoincrement," +
						"userid text," +
						"targetid text," +
						"uniqueid text," +
						"message text," +
						"date text," +
						"state integer," +
						"type integer," +
						"show_date integer," +
						"progress integer," +
						"path text," +
						"liuchengtype text," +
						"read_time text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// i is the version being upgraded from; going from version 1 to 2 runs case 1 once.
		for (int i = oldVersion; i < newVersion; i++) {
			switch (i) {
			case 1:
				db.execSQL("alter table message_content add read_time text");
				break;
			default:
				break;
			}
		}
	}

}
