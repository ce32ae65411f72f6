/*
 * Forwards error, info and debug messages with a tag to the platform log, and turns a null message
 * into the text "null".
 */
package com.zendetro.utils;

import android.util.Log;

/**
 * 日志输出，统一经过android.util.Log
 */
public class Logger {

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}
}
