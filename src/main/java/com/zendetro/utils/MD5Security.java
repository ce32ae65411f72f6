/*
 * Returns the same UTF-8 MD5 hex digest by delegating to MD5CriUtil.md5.
 */
package com.zendetro.utils;

public class MD5Security {

	/**
	 * 32位小写十六进制的MD5
	 */
	public static String md5(String str) throws Exception {
		return MD5CriUtil.md5(str);
	}
}
