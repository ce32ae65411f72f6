/*
 * Creates a version 1 SQLite file with one SearchSms table of message rows, including mobile, msg,
 * send, time and type fields and a comBineStrName text column.
 */
package com.zendetro.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

public class SmsLogDbOpenHelper extends SQLiteOpenHelper {

    /**
     * Public, unlike the other helpers' constants, so callers can refer to this file name and
     * version directly.
     */
    public static final String NAME = "SearchSms.db";
    public static final int VERSION = 1;

    public SmsLogDbOpenHelper(Context context, String name,
            CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public SmsLogDbOpenHelper(Context context) {
        this(context, NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(
                "create table SearchSms (_id integer primary key autoincrement,"
                        + "id text," + "createdate text,"
                        + "isread integer," + "mobile text,"
                        + "msg text," + "send integer,"
                        + "time text," + "type integer,"
                        + "userid text," + "comBineStrName text)");

    }

    /**
     * No upgrade steps, because VERSION 1 is the only schema.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
