/*
 * Converts bytes to Base64 text and back with Android's Base64 in NO_WRAP mode, reading decoded
 * bytes as GBK text.
 */
package com.zendetro.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

public class MyBase64
{
	/**
	 * @param args
	 * @throws UnsupportedEncodingException 
	 */
	public static void main(String[] args) throws UnsupportedEncodingException {
		String ming=MyBase64.getFromBASE64("W8C019S2zsP3t8koNzcyMym1xLbM0MXPol14eHh4eA==");
		System.out.println("\u93c4\u5ea2\u6783\u93c4\ufffd-->"+ming);
	    return;
	}
	
	
	// 编码
	public static String encode(byte[] bstr){
		return Base64.encodeToString(bstr, Base64.NO_WRAP);
	}
  
	// 解码，按gbk转成字符串
	public static String getFromBASE64(String s) {
		String str = null;
		if (s == null)
			return null;
		try {
			byte[] decoded = Base64.decode(s, Base64.NO_WRAP);
			str = new String(decoded, "gbk");
			return str;
		} catch (Exception e) {
			// On a decoding or charset failure this returns null, because str has not yet been
			// assigned.
			return str;
		}
	}
}
