package com.baidu.mapapi;

import android.content.Context;

/*
 * Stand-in for the Baidu map SDK's SDKInitializer (no registry serves the Baidu SDK). initialize
 * only notes the application context, which the stand-in GeoCoder uses for android.location.Geocoder.
 */
public class SDKInitializer {
	private static Context context;

	public static void initialize(Context ctx) {
		context = ctx.getApplicationContext();
	}

	/** The application context given to initialize, or null before it. */
	public static Context getContext() {
		return context;
	}
}
