/*
 * Stores recent conversation rows in a SQLite file at version 2. It has a recent table and a
 * clientrecent table, which share the lastmsgtype, unreadtype, smstype, msgunread and smsunread
 * columns. Both create statements use if not exists, so running the clientrecent statement again
 * does not fail when the table is already there. Version 1 files gain clientrecent plus those five
 * columns on recent.
 */
package com.zendetro.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class RecentDBOpenHelper extends SQLiteOpenHelper {

    private static final String name = "msg.db";
    private static final int version = 2;

    public RecentDBOpenHelper(Context context) {
        super(context, name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // New files already include the five counter columns on recent, so the alter statements in
        // onUpgrade only ever apply to version 1 files.
        db.execSQL(
                "create table if not exists recent (_id integer primary key autoincrement,userid text,targetid text,"
                        + "uniqueId text,name text,time text,num integer,"
                        + "message text," + "lastmsgtype integer,"
                        + "unreadtype integer," + "smstype integer,"
                        + "msgunread integer," + "smsunread integer)");
        db.execSQL(
                "create table if not exists clientrecent (_id integer primary key autoincrement,userid text,"
                        + "targetid text,uniqueId text,name text,time text,"
                        + "num integer,message textsex text,avatar text,"
                        + "unreadtype integer," + "lastmsgtype integer,"
                        + "targetphone text," + "smstype integer,"
                        + "msgunread integer," + "smsunread integer)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Example: a version 1 file opened with version 2 runs this loop once, with i equal to 1.
        for (int i = oldVersion; i < newVersion; i++) {
            switch (i) {
            case 1:
                // Case 1 moves a file from version 1 to 2. It creates clientrecent and appends the
                // five counter columns to recent, which version 1 lacked. No break follows, so
                // control falls into default, which only breaks.
                db.execSQL(
                        "create table if not exists clientrecent (_id integer primary key autoincrement,userid text,"
                                + "targetid text,uniqueId text,name text,time text,"
                                + "num integer,message textsex text,avatar text,"
                                + "unreadtype integer," + "lastmsgtype integer,"
                                + "targetphone text," + "smstype integer,"
                                + "msgunread integer," + "smsunread integer)");
                // In SQLite, adding a column that already exists raises an error, so these
                // statements run only on the version 1 to 2 path and never after onCreate.
                db.execSQL("alter table recent add lastmsgtype integer");
                db.execSQL("alter table recent add unreadtype integer");
                db.execSQL("alter table recent add smstype integer");
                db.execSQL("alter table recent add msgunread integer");
                db.execSQL("alter table recent add smsunread integer");
            default:
                break;
            }
        }
    }
}
