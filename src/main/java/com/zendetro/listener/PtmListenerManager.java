package com.zendetro.listener;

import android.content.Context;

import java.util.ArrayList;

/**
 * Keeps the listeners that CustomPtmMessageReceiver hands PTM messages and connection events to,
 * in registration order.
 */
public class PtmListenerManager {

	private static ArrayList<OnPtmMessageListener> listeners = new ArrayList<OnPtmMessageListener>();

	/**
	 * Adds the listener at the end, once only.
	 */
	public static void registerMessageListener(OnPtmMessageListener listener, Context context) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public static void removeMessageListener(OnPtmMessageListener listener) {
		listeners.remove(listener);
	}

	/**
	 * The live list itself, not a copy.
	 */
	public static ArrayList<OnPtmMessageListener> getCIMListeners() {
		return listeners;
	}
}
