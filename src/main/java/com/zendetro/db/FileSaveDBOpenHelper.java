/*
 * Creates a version 1 SQLite file with one file table that stores md5, path, size and name, all as
 * text.
 */
package com.zendetro.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class FileSaveDBOpenHelper extends SQLiteOpenHelper {
    private static final String name = "filesave.db";
    private static final int version = 1;

    public FileSaveDBOpenHelper(Context context) {
        super(context, name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(
                "create table file (_id integer primary key autoincrement,md5 text,path text,size text,name text)");

    }

    /**
     * Left empty because version 1 is the only schema, so there is no upgrade path to run.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
