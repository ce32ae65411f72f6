/*
 * Process-wide counter: getIncrementID returns 1, 2, 3 and so on, never the same value to two
 * threads until the int wraps past Integer.MAX_VALUE.
 */
package com.zendetro.utils;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 包的序列号，线程安全递增
 */
public class AtomicIntegerUtil {

	private static final AtomicInteger ID = new AtomicInteger();

	public static int getIncrementID() {
		return ID.incrementAndGet();
	}
}
