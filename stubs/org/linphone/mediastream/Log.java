package org.linphone.mediastream;

/*
 * Stand-in for linphone's org.linphone.mediastream.Log: joins its arguments into one line of the
 * Android log under the tag "Linphone".
 */
public final class Log {
	private static final String TAG = "Linphone";

	private Log() {
	}

	public static void i(Object... objects) {
		android.util.Log.i(TAG, join(objects));
	}

	public static void d(Object... objects) {
		android.util.Log.d(TAG, join(objects));
	}

	private static String join(Object... objects) {
		StringBuilder sb = new StringBuilder();
		for (Object o : objects) {
			sb.append(o);
		}
		return sb.toString();
	}
}
