package com.zendetro.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 常用号码: read-only commonnum.db in the app's files directory, with the tables
 * classlist(idx, name) for the groups and numbers(idx, name, number) for the numbers of each group.
 * Without the file both lists are empty.
 */
public class CommonNumberDao {
	private static final String PATH = "/data/data/com.zendetro/files/commonnum.db";

	private static SQLiteDatabase open() {
		if (!new File(PATH).exists()) {
			return null;
		}
		return SQLiteDatabase.openDatabase(PATH, null, SQLiteDatabase.OPEN_READONLY);
	}

	/**
	 * Group names, in idx order.
	 */
	public static List<String> getGroupItems() {
		List<String> list = new ArrayList<String>();
		SQLiteDatabase db = open();
		if (db != null) {
			Cursor cursor = db.rawQuery("select name from classlist order by idx", null);
			while (cursor.moveToNext()) {
				list.add(cursor.getString(0));
			}
			cursor.close();
			db.close();
		}
		return list;
	}

	/**
	 * The numbers of the group at groupPosition, each as "name\nnumber".
	 */
	public static List<String> getChildItems(int groupPosition) {
		List<String> list = new ArrayList<String>();
		SQLiteDatabase db = open();
		if (db != null) {
			Cursor cursor = db.rawQuery("select name,number from numbers where idx = "
					+ "(select idx from classlist order by idx limit 1 offset ?) order by _rowid_",
					new String[] { String.valueOf(groupPosition) });
			while (cursor.moveToNext()) {
				list.add(cursor.getString(0) + "\n" + cursor.getString(1));
			}
			cursor.close();
			db.close();
		}
		return list;
	}
}
