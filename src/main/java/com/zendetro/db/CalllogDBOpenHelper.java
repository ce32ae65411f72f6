/*
 * Creates and migrates a SQLite file that holds a calllog table and a myversion table, through
 * Android's SQLiteOpenHelper. The framework runs onCreate when the file has no schema yet. It runs
 * onUpgrade when the stored version is below the requested one. New installs therefore get the
 * full current layout, while older files receive only the steps they are missing.
 */
package com.zendetro.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

public class CalllogDBOpenHelper extends SQLiteOpenHelper {

    private static final String name = "MyCalllog.db";
    private static final int version = 2;

    /**
     * Lets a caller pick another file name, cursor factory or version while keeping this schema;
     * these parameters shadow the static defaults.
     */
    public CalllogDBOpenHelper(Context context, String name,
            CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public CalllogDBOpenHelper(Context context) {
        this(context, name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(
                "create table calllog (_id integer primary key autoincrement,uid text,address text,name text,type integer,date text,userid text,ismobile integer,isupload integer,mark text,owner_type integer,calltime integer,recsize text)");
        db.execSQL(
                "create table myversion (_id integer primary key autoincrement,stamp integer,userid text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each pass applies the step from version i to i+1. Opening a version 1 file as version 2
        // runs case 1 once and adds recsize, which onCreate already includes for new files.
        for (int i = oldVersion; i < newVersion; i++) {
            switch (i) {
            case 1:
                db.execSQL("alter table calllog add recsize text");
                break;
            default:
                break;
            }
        }
    }

}
