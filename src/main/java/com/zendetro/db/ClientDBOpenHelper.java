/*
 * Maintains a SQLite file with department, employee and issuccess tables. New files get all three
 * tables at version 2. Version 1 files are migrated by adding the employee sex column.
 * PrivateClientDBOpenHelper repeats this schema and migration under another file name.
 */
package com.zendetro.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

public class ClientDBOpenHelper extends SQLiteOpenHelper {

    private static final String name = "client.db";
    private static final int version = 2;

    /**
     * Lets a caller pick the file name, cursor factory and version while reusing this schema; the
     * parameters shadow the static defaults.
     */
    public ClientDBOpenHelper(Context context, String name,
            CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public ClientDBOpenHelper(Context context) {
        this(context, name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(
                "create table department (_id integer primary key autoincrement,pid text,uid text,name text,userid text)");
        db.execSQL(
                "create table employee (_id integer primary key autoincrement,pid text,uid text,name text,userid text,tel text,mobile text,mobile2 text,sex text)");
        db.execSQL(
                "create table issuccess (_id integer primary key autoincrement,downloaded text,stamp text,userid text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The loop index is the version being left. A file at version 1 opened as version 2 runs
        // case 1 once, while onCreate already includes sex for new files.
        for (int i = oldVersion; i < newVersion; i++) {
            switch (i) {
            case 1:
                db.execSQL("alter table employee add sex text");
                break;
            default:
                break;
            }
        }
    }

}
