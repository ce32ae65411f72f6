/*
 * Holds a single sms table in its own SQLite file at version 1. Integer flag columns such as read,
 * ismobile and isupload sit beside the text columns address, message and state.
 */
package com.zendetro.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

public class ClientSMSDBOpenHelper extends SQLiteOpenHelper {

    private static final String name = "clientsms.db";
    private static final int version = 1;

    /**
     * Uses the file name and version constants; the second constructor lets callers override both.
     */
    public ClientSMSDBOpenHelper(Context context) {
        this(context, name, null, version);
    }

    public ClientSMSDBOpenHelper(Context context, String name,
            CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(
                "create table sms (_id integer primary key autoincrement,address text,message text,type integer,date text,read integer,state text,userid text,ismobile integer,isupload integer,from_userid text)");
    }

    /**
     * No migration steps exist because version 1 is the only schema.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
