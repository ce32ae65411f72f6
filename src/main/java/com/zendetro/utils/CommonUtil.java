/*
 * Two helpers: getUUID makes a random id of 32 hex characters, and HexString2Bytes turns hex text
 * into bytes, two characters per byte.
 */
package com.zendetro.utils;

import java.util.UUID;

public class CommonUtil {

	/**
	 * 32位十六进制的UUID（无"-"）
	 */
	public static String getUUID() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	/**
	 * 十六进制串转字节数组，32位的UUID得到16字节
	 */
	public static byte[] HexString2Bytes(String src) {
		// An odd length ignores the last character; a pair that isn't hex throws
		// NumberFormatException.
		byte[] ret = new byte[src.length() / 2];
		for (int i = 0; i < ret.length; i++) {
			// parseInt gives 0..255, and the byte cast maps values above 127 to negatives, e.g.
			// "ff" becomes -1.
			ret[i] = (byte) Integer.parseInt(src.substring(i * 2, i * 2 + 2), 16);
		}
		return ret;
	}
}
