/*
 * Stores and reads settings in one private preferences file, choosing the typed accessor from the
 * value's runtime type.
 */
package com.zendetro.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 按默认值/取值的类型（Boolean或String）读写"config"里的设置项
 */
public class SharedPreferencesUtils {

	private static final String FILE_NAME = "config";

	public static void setParam(Context context, String key, Object object) {
		SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
		if (object instanceof Boolean) {
			editor.putBoolean(key, (Boolean) object);
		} else {
			// Any value that is not a Boolean is saved as text, so an Integer 5 is stored as "5".
			editor.putString(key, String.valueOf(object));
		}
		editor.commit();
	}

	public static Object getParam(Context context, String key, Object defaultObject) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		if (defaultObject instanceof Boolean) {
			return sp.getBoolean(key, (Boolean) defaultObject);
		}
		// A non-null default that is neither a Boolean nor a String fails this cast.
		return sp.getString(key, (String) defaultObject);
	}
}
