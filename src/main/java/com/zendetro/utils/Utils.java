/*
 * Helpers that read fixed-length text from a data stream and format the current time.
 */
package com.zendetro.utils;

import java.io.DataInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Utils {

	/**
	 * 从流中读len字节的GB2312文本
	 */
	public static String readString(DataInputStream dis, int len) throws IOException {
		byte[] data = new byte[len];
		// readFully blocks until all len bytes arrive, or throws EOFException if the stream ends
		// first.
		dis.readFully(data);
		return new String(data, "GB2312");
	}

	/**
	 * 当前时间 MMddHHmmss，登录包的时间戳
	 */
	public static String getMMDDHHMMSS() {
		return new SimpleDateFormat("MMddHHmmss").format(new Date());
	}
}
