/*
 * Maintains department, employee and issuccess tables at version 3. The employee table carries
 * contact and profile fields such as mobile, email, avatar and fixphone. Each version step adds
 * exactly one employee column.
 */
package com.zendetro.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class StructureDBOpenHelper extends SQLiteOpenHelper {

    private static final String name = "structure.db";
    private static final int version = 3;

    public StructureDBOpenHelper(Context context) {
        super(context, name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(
                "create table department (_id integer primary key autoincrement,pid text,uid text,name text,userid text)");
        // onCreate already includes avatar and fixphone, so new files skip both alter statements.
        db.execSQL(
                "create table employee (_id integer primary key autoincrement,pid text,uid text,name text,userid text,isonline integer,tel text,mobile text,orgmobile text,birthday text,age text,sex integer,orgzhiwei text,orgfax text,email text,sip text,avatar text,fixphone text)");
        db.execSQL(
                "create table issuccess (_id integer primary key autoincrement,downloaded text,userid text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Steps chain by index. A version 1 file runs case 1 and then case 2, adding avatar and
        // then fixphone; a version 2 file runs only case 2.
        for (int i = oldVersion; i < newVersion; i++) {
            switch (i) {
            case 1:
                db.execSQL("alter table employee add avatar text");
                break;
            case 2:
                db.execSQL("alter table employee add fixphone text");
                break;
            default:
                break;
            }
        }
    }

}
