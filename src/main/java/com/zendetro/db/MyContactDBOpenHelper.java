/*
 * Creates a version 1 SQLite file with a calls table. The table keeps a separate calls_id integer
 * next to its own autoincrement _id, plus name, number, type and date.
 */
package com.zendetro.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MyContactDBOpenHelper extends SQLiteOpenHelper {
    private static final String name = "mycontact.db";
    private static final int version = 1;

    public MyContactDBOpenHelper(Context context) {
        super(context, name, null, version);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(
                "create table calls (_id integer primary key autoincrement,calls_id integer,name text,number text,type integer,date text)");
    }

    /**
     * Empty: there is no older version to migrate from.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
