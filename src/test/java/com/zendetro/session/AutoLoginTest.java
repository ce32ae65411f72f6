/*
 * Drives the login screen through three simulated app starts against the stub server. In the
 * first, a manual login saves the password and sets auto-login. In the second, the saved settings
 * log user 1001 in with no click. In the third, the server advertises version 2.0, so an update
 * dialog shows and no next activity starts. Each restart is simulated by stopping the app's
 * services before a fresh login screen is opened.
 */
package com.zendetro.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;
import android.widget.EditText;

import com.zendetro.AppTestBase;
import com.zendetro.AppTestSupport;
import com.zendetro.LoginActivity;
import com.zendetro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job: remember the password, log in by itself at the next start, after the version check. */
@RunWith(RobolectricTestRunner.class)
public class AutoLoginTest extends AppTestBase {

	@Test
	public void rememberedUserLogsInAtNextStartUnlessAnUpdateIsOffered() throws Exception {
		LoginActivity login = AppTestSupport.openLogin();
		AppTestSupport.type(login, "1001", "123456");
		((CheckBox) login.findViewById(R.id.cb_save)).setChecked(true);
		((CheckBox) login.findViewById(R.id.cb_auto_login)).setChecked(true);
		login.findViewById(R.id.bn_login).performClick();
		AppTestSupport.awaitHome(login);

		// Stopping services ends the running session, so the login screen opened next starts as if
		// the app were launched anew.
		AppTestSupport.stopServices(); // the app is started again: same version on the server
		login = AppTestSupport.openLogin();
		assertEquals("1001", ((EditText) login.findViewById(R.id.et_username)).getText().toString());
		assertTrue(((CheckBox) login.findViewById(R.id.cb_auto_login)).isChecked());
		// No button is clicked here, so reaching the home screen can only come from the saved
		// auto-login settings.
		AppTestSupport.awaitHome(login);
		assertTrue(server.isLoggedIn(1001));

		AppTestSupport.stopServices(); // started again: the server offers another version
		// The value is set before the login screen opens, so the version check made during this
		// start sees it.
		server.data.conf.put("app_version", "2.0");
		final LoginActivity again = AppTestSupport.openLogin();
		AppTestSupport.pumpUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
		assertEquals("升级提醒", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// The condition never holds, so this pumps for the full second; any delayed auto-login has
		// that time to start the home screen before the null assertion below.
		AppTestSupport.pumpUntil(() -> false, 1000);
		assertEquals(null, shadowOf(again).getNextStartedActivity());
	}
}
