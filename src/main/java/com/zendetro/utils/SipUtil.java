package com.zendetro.utils;

import java.util.ArrayList;

public class SipUtil {
	public static ArrayList<String> Sip = new ArrayList<String>();// sip 通话列表

	/***
	 * sip list 中 是否存在 电话
	 * 
	 * @param phone
	 * @return
	 */
	public static boolean isExists(String phone) {
		boolean flag = false;
		for (int i = 0; i < Sip.size(); i++) {
			// A null phone gives false; a null entry in the list throws NullPointerException.
			if (Sip.get(i).equals(phone)) {
				flag = true;
				break;
			}
		}
		return flag;
	}

}
