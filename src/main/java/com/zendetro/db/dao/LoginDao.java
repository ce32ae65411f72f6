/*
 * Saves the login credentials and restores them into the static UserInfo fields, which the other
 * DAOs rely on for scoping rows. findUserId also builds the server base address from preferences
 * when it is unset.
 */
package com.zendetro.db.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zendetro.db.LoginDBOpenHelper;
import com.zendetro.utils.Server;
import com.zendetro.utils.UserInfo;

public class LoginDao {

	private Context context;
	private LoginDBOpenHelper helper;
	public LoginDao(Context context){
		this.context = context;
		helper = new LoginDBOpenHelper(context);
	}
	public void deleteAll(){
		SQLiteDatabase db=helper.getWritableDatabase();
		if (db.isOpen()) {
			// Removes every stored login, not just one user's.
			db.execSQL("delete from login");
			db.close();
		}
	}
	public void insertUserId(String userid,String password,String avatar){
		SQLiteDatabase db = helper.getWritableDatabase();
		if (db.isOpen()) {
			db.execSQL("insert into login (userid,password,avatar) values(?,?,?)",new String[]{userid,password,avatar});
			db.close();
		}
	}
	
	public void findUserId(){
		if (TextUtils.isEmpty(Server.HTTP)) {
			SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
			String httpIp = sp.getString("http_ip", "");
			String httpPort = sp.getString("http_port", "");
			Server.HTTP="http://"+httpIp+":"+httpPort;
		}
		SQLiteDatabase db = helper.getReadableDatabase();
		if (db.isOpen()) {
			Cursor rawQuery = db.rawQuery("select userid,password,avatar from login", null);
			// Only the first login row is loaded, and an empty table leaves UserInfo unchanged.
			if (rawQuery.moveToFirst()) {
				UserInfo.userId = rawQuery.getString(0);
				UserInfo.password = rawQuery.getString(1);
				UserInfo.avatar = rawQuery.getString(2);
			}
			rawQuery.close();
			db.close();
		}
	}
}
