/*
 * Checks that generatePassword returns the MD5 digest as 32 lowercase hex characters, keeping a
 * leading zero when the first digest byte is below 0x10, as it is for "a".
 */
package com.zendetro.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MD5CriUtilTest {

	@Test
	public void passwordIs32CharLowercaseHexMd5() {
		// 登录包的32字节认证串
		assertEquals("e14fcd72fc01736928c70c08a0328de5", MD5CriUtil.generatePassword("123456"));
		// 摘要首字节为0x0?时仍补足32位
		assertEquals("0c9669ec677a29edba9daea8a68227df", MD5CriUtil.generatePassword("a"));
	}
}
