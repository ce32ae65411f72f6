/*
 * Creates a version 1 SQLite file with its own calllog table, separate from the one in
 * CalllogDBOpenHelper. This layout adds status and record_type columns but has no isupload or
 * recsize columns.
 */
package com.zendetro.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class OfflineCalllogDBOpenHelper extends SQLiteOpenHelper {

    private static final String name = "OfflineCalllog.db";
    private static final int version = 1;

    public OfflineCalllogDBOpenHelper(Context context) {
        super(context, name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(
                "create table calllog (_id integer primary key autoincrement,"
                        + "uid text," + "address text," + "name text,"
                        + "type integer," + "status text,"
                        + "record_type integer," + "date text," + "userid text,"
                        + "ismobile integer," + "mark text,"
                        + "owner_type integer," + "calltime integer)");
    }

    /**
     * No migration steps, since version 1 is the only schema.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
