/*
 * Keeps a local file table that maps an md5 value to a stored path, plus size and name when a full
 * FileInfo is saved. Both write methods close the database when they finish, while findPathBymd5
 * leaves it open.
 */
package com.zendetro.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zendetro.db.FileSaveDBOpenHelper;
import com.zendetro.domain.FileInfo;

public class FileSaveDao {

	private FileSaveDBOpenHelper helper;
	@SuppressWarnings("unused")
	private Context context;
	public FileSaveDao(Context context){
		this.context = context;
		helper = new FileSaveDBOpenHelper(context);
	}
	public void insert(FileInfo mFileInfo) {
		SQLiteDatabase db = helper.getWritableDatabase();
		if (db.isOpen()) {
			db.execSQL("insert into file (md5,path,size,name) values(?,?,?,?)",
					new String[] { mFileInfo.getMd5(), mFileInfo.getPath(),
							mFileInfo.getLength()+"",mFileInfo.getName() });
			db.close();
		}
	}
	public String  findPathBymd5(String md5){
		String path=null;
		SQLiteDatabase db = helper.getReadableDatabase();
		if (db.isOpen()) {
			Cursor rawQuery = db.rawQuery("select path from file where md5 = ?", new String[]{md5});
			if (rawQuery.moveToFirst()) {
				path=rawQuery.getString(0);
			}
			rawQuery.close();
		}
		// Returns null when no row has this md5.
		return path;
	}
	/**
	 * Updates the path when the md5 already exists, and otherwise inserts a row with only md5 and
	 * path, leaving size and name empty.
	 */
	public void insertorUpdate(String md5 , String path){
		SQLiteDatabase db = helper.getWritableDatabase();
		if (db.isOpen()) {
			Cursor exit = db.rawQuery("select path from file where md5 = ?", new String[]{md5});
			if (exit.moveToFirst()) {
				db.execSQL("update file set path=? where md5=?",new String[]{path,md5});
			} else {
				db.execSQL("insert into file (md5,path) values(?,?)",
						new String[] { md5, path });
			}
			exit.close();
			db.close();
		}
	}
}
