/*
 * Keeps a calllog table in its own SQLite file. It has the same columns and the same version 1 to
 * 2 recsize step as CalllogDBOpenHelper, but no myversion table.
 */
package com.zendetro.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

public class PerCalllogDBOpenHelper extends SQLiteOpenHelper {

    private static final String name = "PerMyCalllog.db";
    private static final int version = 2;

    /**
     * Lets a caller choose the file, factory and version; the parameters shadow the static
     * defaults that the one-argument form uses.
     */
    public PerCalllogDBOpenHelper(Context context, String name,
            CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public PerCalllogDBOpenHelper(Context context) {
        this(context, name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(
                "create table calllog (_id integer primary key autoincrement,uid text,address text,name text,type integer,date text,userid text,ismobile integer,isupload integer,mark text,owner_type integer,calltime integer,recsize text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading from version 1 to 2 runs case 1 once to add recsize; any other index falls to
        // default and changes nothing.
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
