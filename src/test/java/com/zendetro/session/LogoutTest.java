/*
 * Opens settings from the logged-in home screen and taps logout. It then checks the steps that
 * follow: a progress dialog showing 正在退出, the home screen finishing while the server drops user
 * 1001, a LoginActivity started with FLAG_ACTIVITY_CLEAR_TASK, IS_NOT_LOGIN set, and the
 * application's public client cleared.
 */
package com.zendetro.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.zendetro.AppTestSupport;
import com.zendetro.HomeTestBase;
import com.zendetro.LoginActivity;
import com.zendetro.R;
import com.zendetro.Screens;
import com.zendetro.SettingActivity;
import com.zendetro.app.MyApplication;
import com.zendetro.utils.ContentValues;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Job: log out from the settings screen back to the login screen. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest extends HomeTestBase {

	@Test
	public void logoutDisconnectsClearsDataAndReturnsToLogin() throws Exception {
		Screens.entry(home, "设置");
		ActivityController<SettingActivity> setting = Robolectric.buildActivity(SettingActivity.class,
				shadowOf(home).getNextStartedActivity()).setup();

		setting.get().findViewById(R.id.tv_detrusion).performClick();
		Dialog exiting = ShadowDialog.getLatestDialog();
		assertTrue(AppTestSupport.visibleTexts(exiting.getWindow().getDecorView()).contains("正在退出"));
		// Both conditions are polled together, since the finish and the server-side logout
		// complete asynchronously.
		assertTrue(AppTestSupport.pumpUntil(() -> home.isFinishing() && !server.isLoggedIn(1001), 10000));

		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// The flag is tested by bitmask because other flags may be set alongside it.
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		assertTrue(ContentValues.IS_NOT_LOGIN);
		assertNull(((MyApplication) home.getApplication()).getPublicClient());

		// Under Robolectric a recorded start does not clear the task, so the settings screen is
		// destroyed here by hand. The exit dialog must not outlive it.
		setting.destroy(); // ended with its task by the CLEAR_TASK start
		assertFalse(exiting.isShowing());
	}
}
