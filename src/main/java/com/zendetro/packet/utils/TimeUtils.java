package com.zendetro.packet.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Conversions between the app's time texts and milliseconds since 1970.
 */
public class TimeUtils {

	/**
	 * Seconds from time1 to time2, both in milliseconds.
	 */
	public static long getDeltaT(long time1, long time2) {
		return (time2 - time1) / 1000;
	}

	/**
	 * A time in milliseconds as "yyyy-MM-dd HH:mm".
	 */
	public static String formatDate(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
	}

	/**
	 * Same as formatDate(long), for milliseconds given as text.
	 */
	public static String formatDate(String time) {
		return formatDate(Long.parseLong(time));
	}

	/**
	 * "yyyyMMddHHmmss" (the protocol's date time) to milliseconds as text. A text in another form,
	 * e.g. one already in milliseconds, is returned as it is.
	 */
	public static String convertMillisecond(String time) {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		format.setLenient(false);
		try {
			return String.valueOf(format.parse(time).getTime());
		} catch (ParseException e) {
			return time;
		}
	}

	/**
	 * "yyyy-MM-dd HH:mm:ss" to milliseconds as text; "0" when the text is not in that form.
	 */
	public static String convertMillisecondNew(String time) {
		try {
			return String.valueOf(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime());
		} catch (ParseException e) {
			return "0";
		}
	}
}
