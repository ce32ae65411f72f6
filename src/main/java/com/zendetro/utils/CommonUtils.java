/*
 * Static helpers with no shared state: device id, current time as text, mobile number check,
 * clipboard copy, external storage state, GZIP compression and hex encoding.
 */
package com.zendetro.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class CommonUtils {

	/**
	 * 设备唯一标识：IMEI，取不到时用ANDROID_ID
	 */
	public static String getDeviceId(Context context) {
		String id = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// Any exception here, such as a SecurityException, is swallowed so the ANDROID_ID
			// fallback below still runs.
			id = tm.getDeviceId();
		} catch (Exception e) {
			// 无READ_PHONE_STATE权限或新系统不再提供IMEI
		}
		// Covers both a null and an empty IMEI.
		if (TextUtils.isEmpty(id)) {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return id;
	}

	/**
	 * 当前时间，格式 yyyy-MM-dd HH:mm:ss
	 */
	public static String getCurrentTime() {
		// A new formatter per call, using the default time zone and locale, so calls on different
		// threads share none.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/**
	 * 手机号码：1开头的11位数字
	 */
	public static boolean isMobileNO(String mobile) {
		// Trims, then requires 1, a digit 3-9 and nine more digits: "13812345678" passes, while
		// "12812345678" fails on its second digit.
		return mobile != null && mobile.trim().matches("^1[3-9]\\d{9}$");
	}

	/**
	 * 复制文本到剪贴板
	 */
	public static void copy(String content, Context context) {
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setPrimaryClip(ClipData.newPlainText("text", content));
	}

	/**
	 * SD卡是否可用
	 */
	public static boolean checkSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static byte[] gZip(byte[] data) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		GZIPOutputStream gzip = new GZIPOutputStream(bos);
		gzip.write(data);
		// close() finishes the GZIP stream and writes its trailer, so bos holds complete data only
		// after it.
		gzip.close();
		return bos.toByteArray();
	}

	public static byte[] unGZip(byte[] data) throws IOException {
		// Input without a GZIP header makes this constructor throw an IOException.
		GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(data));
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int len;
		while ((len = gzip.read(buf)) != -1) {
			bos.write(buf, 0, len);
		}
		gzip.close();
		return bos.toByteArray();
	}

	public static String bytesToHexString(byte[] src) {
		StringBuilder sb = new StringBuilder();
		if (src == null) {
			return null;
		}
		for (byte b : src) {
			// & 0xff with %02x gives two lowercase hex digits per byte, e.g. -1 becomes "ff" and
			// 10 becomes "0a".
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
