package com.zendetro;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zendetro.utils.Server;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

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

	private static final java.util.Map<String, org.robolectric.android.controller.ServiceController<?>> services = new java.util.HashMap<>();

	/**
	 * Plays the Android system for the given time or until the condition holds: runs the main
	 * looper and hands each started service its start command, as the system would.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static boolean pumpUntil(java.util.function.BooleanSupplier done, long timeoutMs) throws Exception {
		android.app.Application app = RuntimeEnvironment.getApplication();
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			org.robolectric.shadows.ShadowLooper.idleMainLooper();
			android.content.Intent started;
			while ((started = org.robolectric.Shadows.shadowOf(app).getNextStartedService()) != null) {
				String name = started.getComponent().getClassName();
				org.robolectric.android.controller.ServiceController controller = services.get(name);
				if (controller == null) {
					controller = org.robolectric.Robolectric.buildService((Class) Class.forName(name), started).create();
					services.put(name, controller);
				}
				controller.withIntent(started).startCommand(0, 1);
				if (org.robolectric.Shadows.shadowOf((android.app.Service) controller.get()).isStoppedBySelf()) {
					controller.destroy(); // the system ends a service that stopped itself
					services.remove(name);
				}
			}
			if (done.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			Thread.sleep(20);
		}
	}

	/**
	 * Starts the app from the splash as a returning user, logs in through the login screen and
	 * returns the home screen it opens. The server must let this device in (binding off or bound).
	 */
	public static MainFragmentActivity login(String userId, String password) throws Exception {
		final LoginActivity login = openLogin();
		type(login, userId, password);
		login.findViewById(R.id.bn_login).performClick();
		return awaitHome(login);
	}

	/** Fills in the login screen's user and password fields. */
	public static void type(LoginActivity login, String userId, String password) {
		((android.widget.EditText) login.findViewById(R.id.et_username)).setText(userId);
		((android.widget.EditText) login.findViewById(R.id.et_password)).setText(password);
	}

	/** Plays the system until the login screen opens the home screen, and returns that screen. */
	public static MainFragmentActivity awaitHome(final LoginActivity login) throws Exception {
		final android.content.Intent[] next = new android.content.Intent[1];
		if (!pumpUntil(() -> (next[0] = org.robolectric.Shadows.shadowOf(login).getNextStartedActivity()) != null
				&& next[0].getComponent().getClassName().equals(MainFragmentActivity.class.getName()), 20000)) {
			throw new AssertionError("login did not reach the home screen: " + latestToast());
		}
		return org.robolectric.Robolectric.buildActivity(MainFragmentActivity.class, next[0]).setup().get();
	}

	/** Starts the app from the splash as a returning user and returns the login screen it opens. */
	public static LoginActivity openLogin() {
		SplashActivity splash = org.robolectric.Robolectric.buildActivity(SplashActivity.class).setup().get();
		return org.robolectric.Robolectric.buildActivity(LoginActivity.class,
				org.robolectric.Shadows.shadowOf(splash).getNextStartedActivity()).setup().get();
	}

	/**
	 * Ends the services started through pumpUntil and the app's connection, so that the next test
	 * starts as a new app process would: not connected, not logged in, no screen listening.
	 */
	public static void stopServices() {
		for (org.robolectric.android.controller.ServiceController<?> controller : services.values()) {
			try {
				controller.destroy();
			} catch (RuntimeException e) {
				// already stopped by the app
			}
		}
		services.clear();
		com.zendetro.packet.controller.PtmConnectorManager.getInstance(RuntimeEnvironment.getApplication()).destroy();
		com.zendetro.utils.ContentValues.IS_NOT_LOGIN = true;
		com.zendetro.listener.PtmListenerManager.getCIMListeners().clear();
		// resends of messages a failed test left unacknowledged end with the process too
		java.util.Map<String, java.util.Timer> timers = org.robolectric.util.ReflectionHelpers.getField(
				com.zendetro.domain.TimerManager.getInstance(), "map");
		for (java.util.Timer timer : timers.values()) {
			timer.cancel();
		}
		timers.clear();
		// singletons that keep the context they were made with: a new process makes them anew
		org.robolectric.util.ReflectionHelpers.setStaticField(com.zendetro.packet.utils.FileUpLoad.class, "upLoad", null);
		org.robolectric.util.ReflectionHelpers.setStaticField(com.zendetro.db.MustSentDBOpenHelper.class, "helper", null);
	}

	/** Location allowed and the GPS on, its last fix at this point. */
	public static void gpsAt(double latitude, double longitude) {
		android.app.Application app = RuntimeEnvironment.getApplication();
		Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(latitude);
		here.setLongitude(longitude);
		here.setTime(System.currentTimeMillis());
		Shadows.shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Shadows.shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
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
