/*
 * Keeps an sms table in its own SQLite file at version 2. The layout matches
 * ClientSMSDBOpenHelper's plus one mid text column.
 */
package com.zendetro.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class StructureSMSDBOpenHelper extends SQLiteOpenHelper {

    private static final String name = "structuresms.db";
    private static final int version = 2;

    public StructureSMSDBOpenHelper(Context context) {
        super(context, name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(
                "create table sms (_id integer primary key autoincrement,address text,message text,type integer,date text,read integer,state text,userid text,ismobile integer,isupload integer,from_userid text,mid text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A version 1 file runs case 1 once and adds mid. Case 1 has no break, but it falls only
        // into default, which breaks.
        for (int i = oldVersion; i < newVersion; i++) {
            switch (i) {
            case 1:
                db.execSQL("alter table sms add mid text");
            default:
                break;
            }
        }
    }

}
