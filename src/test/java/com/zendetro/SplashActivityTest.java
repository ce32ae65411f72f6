/*
 * Checks the splash flow and the server settings screen without starting a server, steering each
 * case through the "config" preferences. With no firstlogin entry the app treats the launch as a
 * first run and shows guide pages; with firstlogin false it treats the user as returning.
 * Assertions read both the stored preferences and the static Server fields the screens fill from
 * them.
 */
package com.zendetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.zendetro.utils.Server;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	/**
	 * Uses the same private file name as the app's settings helper, so tests see what the screens
	 * stored.
	 */
	private SharedPreferences config() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE);
	}

	@Test
	public void firstRunShowsGuidePagesAndLeavingTheLastOpensLogin() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertEquals(View.VISIBLE, splash.findViewById(R.id.fl_splash).getVisibility());
		// A first run writes a default server port before any settings are entered.
		assertEquals("8222", config().getString("server_port", ""));
		ViewPager pager = (ViewPager) splash.findViewById(R.id.viewPager);
		assertEquals(5, pager.getAdapter().getCount());
		pager.setCurrentItem(1);
		// Pages count from 0 and dots from 1, so showing page 1 highlights dot2.
		assertEquals(R.drawable.dot_pressed, shadowOf(((android.widget.ImageView) splash.findViewById(R.id.dot2))
				.getDrawable()).getCreatedFromResId());

		pager.setCurrentItem(4);
		// Clicks the pager's last child view while the last page is current; this must start login
		// and finish the splash.
		pager.getChildAt(pager.getChildCount() - 1).performClick();
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void nextWithoutNetworkShowsToastAndStays() {
		config().edit().putBoolean("firstlogin", false).commit();
		ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class,
				new Intent().putExtra("flag", true));
		SplashActivity splash = controller.setup().get();
		ConnectivityManager cm = (ConnectivityManager) splash.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The shadow reports no connection through a null active network.
		shadowOf(cm).setActiveNetworkInfo(null);
		splash.findViewById(R.id.bn_next).performClick();
		assertEquals("您尚未开启网络", AppTestSupport.latestToast());
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void returningUserGoesStraightToLogin() {
		config().edit().putBoolean("firstlogin", false).putString("server_ip", "127.0.0.1")
				.putString("server_port", "18222").putString("http_ip", "127.0.0.1")
				.putString("http_port", "18080").commit();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
		assertEquals(18222, Server.PORT);
		assertEquals("http://127.0.0.1:18080", Server.HTTP);
	}

	@Test
	public void serverSettingsAreSavedAndABadPortIsRefused() {
		SettingServerActivity settings = Robolectric.buildActivity(SettingServerActivity.class).setup().get();
		((EditText) settings.findViewById(R.id.et_server_ip)).setText("127.0.0.1");
		((EditText) settings.findViewById(R.id.et_server_port)).setText("82a");
		((EditText) settings.findViewById(R.id.et_http_ip)).setText("127.0.0.1");
		((EditText) settings.findViewById(R.id.et_http_port)).setText("9090");
		settings.findViewById(R.id.bn_save).performClick();
		assertEquals("端口号必须是数字", AppTestSupport.latestToast());
		// The refused form stored nothing.
		assertEquals("", config().getString("server_port", ""));

		((EditText) settings.findViewById(R.id.et_server_port)).setText("9222");
		settings.findViewById(R.id.bn_save).performClick();
		assertEquals("9222", config().getString("server_port", ""));
		// Saving also updates Server.HTTP at once, not only the stored settings.
		assertEquals("http://127.0.0.1:9090", Server.HTTP);
		assertTrue(settings.isFinishing());
	}
}
