/*
 * Covers two settings flows. The first builds SettingActivity without a login, flips two switches
 * and reads them back from shared preferences, and checks the server-settings intent. It then
 * creates one file and one image in the cache folders and cleans only files through
 * CleanCacheActivity's confirm dialog. The second logs in with the password saved, turns on
 * auto-login, and changes the password through UpdatePwd. It then logs out and checks that the
 * login screen, prefilled with the new password, logs in by itself.
 */
package com.zendetro.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.zendetro.AppTestBase;
import com.zendetro.AppTestSupport;
import com.zendetro.CleanCacheActivity;
import com.zendetro.LoginActivity;
import com.zendetro.MainFragmentActivity;
import com.zendetro.R;
import com.zendetro.Screens;
import com.zendetro.SettingActivity;
import com.zendetro.SettingServerActivity;
import com.zendetro.UpdatePwd;
import com.zendetro.domain.TreeNode;
import com.zendetro.packet.utils.FileUtils;
import com.zendetro.utils.SharedPreferencesUtils;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Job: the settings screen: switches, server settings, clean cache, change password. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTestBase {

	@Test
	public void switchesAndCleanCache() throws Exception {
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		Context app = setting.getApplicationContext();
		// sw1 is read back as uploadcalllog and sw2 as isAutoLogin. Both are read with a false
		// default, so true shows each click turned its switch on.
		setting.findViewById(R.id.setting_sw1).performClick();
		setting.findViewById(R.id.setting_sw2).performClick();
		assertEquals(true, SharedPreferencesUtils.getParam(app, "uploadcalllog", false));
		assertEquals(true, SharedPreferencesUtils.getParam(app, "isAutoLogin", false));

		setting.findViewById(R.id.setting_item3).performClick();
		Intent server = shadowOf(setting).getNextStartedActivity();
		// Only the target class and a flag extra equal to setting are checked; the server-settings
		// screen itself is never created.
		assertEquals(SettingServerActivity.class.getName(), server.getComponent().getClassName());
		assertEquals("setting", server.getStringExtra("flag"));

		File file = new File(FileUtils.FILES_PATH, "a.txt");
		File image = new File(FileUtils.IMAGE_PATH, "b.jpg");
		// mkdirs creates the cache folders if they are missing. createNewFile returns false when
		// the file already exists, which would fail the assertion.
		file.getParentFile().mkdirs();
		image.getParentFile().mkdirs();
		assertTrue(file.createNewFile() && image.createNewFile());
		setting.findViewById(R.id.setting_clean_cache).performClick();
		CleanCacheActivity clean = Robolectric.buildActivity(CleanCacheActivity.class,
				shadowOf(setting).getNextStartedActivity()).setup().get();
		// With only the file box ticked, the image must survive the clean.
		clean.findViewById(R.id.clean_cache_file).performClick(); // tick files only
		clean.findViewById(R.id.start_rl).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定清楚地缓存么？", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper for three seconds lets delayed posts run before the toast is
		// read.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals("清理完成", AppTestSupport.latestToast());
		// The file's absence is polled for up to five seconds rather than checked once.
		assertTrue(AppTestSupport.pumpUntil(() -> !file.exists(), 5000));
		assertTrue(image.exists());
	}

	@Test
	public void changedPasswordIsUsedByTheNextAutoLogin() throws Exception {
		LoginActivity login = AppTestSupport.openLogin();
		AppTestSupport.type(login, "1001", "123456");
		((CheckBox) login.findViewById(R.id.cb_save)).setChecked(true);
		login.findViewById(R.id.bn_login).performClick();
		MainFragmentActivity home = AppTestSupport.awaitHome(login);
		Screens.entry(home, "设置");
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		// Auto-login is switched on after the login, so the stored settings drive the next start
		// of the login screen.
		setting.findViewById(R.id.setting_sw2).performClick(); // auto-login on

		setting.findViewById(R.id.setting_uppwd_rl).performClick();
		UpdatePwd update = Robolectric.buildActivity(UpdatePwd.class, shadowOf(setting).getNextStartedActivity())
				.setup().get();
		((EditText) update.findViewById(R.id.old_pwd_et)).setText("123456");
		((EditText) update.findViewById(R.id.new_pwd_et)).setText("654321");
		((EditText) update.findViewById(R.id.new_pwd_again_et)).setText("654321");
		update.findViewById(R.id.update_pwd_sure).performClick();
		assertTrue(AppTestSupport.pumpUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000));
		assertEquals("密码修改成功，请重新登录",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The stub server's user record is read directly, confirming the new password reached the
		// server, not just the dialog.
		assertEquals("654321", server.data.user(1001).getString("password"));

		setting.findViewById(R.id.tv_detrusion).performClick(); // log out, then log in again by itself
		assertTrue(AppTestSupport.pumpUntil(() -> home.isFinishing() && !server.isLoggedIn(1001), 10000));
		// The intent that home started while finishing is replayed into a new LoginActivity,
		// playing the app's next start.
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class, shadowOf(home).getNextStartedActivity())
				.setup().get();
		// The field holding 654321 shows the saved password was replaced. awaitHome below, with no
		// click, shows auto-login used it.
		assertEquals("654321", ((EditText) again.findViewById(R.id.et_password)).getText().toString());
		MainFragmentActivity home2 = AppTestSupport.awaitHome(again);
		assertTrue(server.isLoggedIn(1001));
		// the client lists were stored with the server's marks, so they come from the phone this time
		ListView clients = (ListView) home2.findViewById(R.id.lv_main_public);
		assertEquals("合作伙伴", ((TreeNode) clients.getAdapter().getItem(0)).getName());
	}
}
