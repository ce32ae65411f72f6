package com.zendetro;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zendetro.utils.Server;

import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * Starts the replacement company server on loopback and points the app's "config" settings at it,
 * as the server settings screen does.
 */
public final class AppTestSupport {

	private AppTestSupport() {
	}

	public static StubServer startServer() throws Exception {
		StubServer server = StubServer.start(0, 0, Server.UPLOAD_PORT_NEW);
		Context context = RuntimeEnvironment.getApplication();
		context.getSharedPreferences("config", Context.MODE_PRIVATE).edit()
				.putBoolean("firstlogin", false)
				.putString("server_ip", "127.0.0.1")
				.putString("server_port", String.valueOf(server.getPtmPort()))
				.putString("http_ip", "127.0.0.1")
				.putString("http_port", String.valueOf(server.getHttpPort())).commit();
		Server.IP = "127.0.0.1";
		Server.PORT = server.getPtmPort();
		Server.HTTP = "http://127.0.0.1:" + server.getHttpPort();
		return server;
	}

	/** The text of the last toast, whether plain or with a custom view. */
	public static String latestToast() {
		android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
		if (toast == null) {
			return null;
		}
		String text = org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
		return text != null ? text : visibleTexts(toast.getView()).trim();
	}

	/** The texts of the visible TextViews (buttons and fields included) under a view. */
	public static String visibleTexts(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text.length() == 0) {
				text = ((TextView) view).getHint();
			}
			if (text != null && text.length() > 0) {
				sb.append(text).append('\n');
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), sb);
			}
		}
	}
}
