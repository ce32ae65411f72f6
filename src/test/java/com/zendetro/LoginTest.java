/*
 * Drives the login screens against the replacement server that AppTestBase starts with device
 * binding off. The tests cover a successful login, refusals for empty fields and no network, a
 * wrong password at each of two check stages, and teardown during the animated variant. Most tests
 * act on views and then pump the looper and started services until a toast or a new screen
 * appears.
 */
package com.zendetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zendetro.utils.ContentValues;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestBase {

	@Test
	public void loginOpensHomeScreenWithDirectory() throws Exception {
		MainFragmentActivity home = AppTestSupport.login("1001", "123456");
		assertFalse(ContentValues.IS_NOT_LOGIN);
		// Checks the server side too: user 1001 holds a PTM session there.
		assertTrue(server.isLoggedIn(1001));
		assertEquals("张伟", ((TextView) home.findViewById(R.id.tv_main_username)).getText().toString());
		ListView directory = (ListView) home.findViewById(R.id.lv_main_structure);
		assertTrue(directory.getAdapter().getCount() > 0);
	}

	@Test
	public void animatedLoginLeftDuringItsSpinnerDoesNotCrash() throws Exception {
		org.robolectric.android.controller.ActivityController<LoginFragmentActivity> screen =
				org.robolectric.Robolectric.buildActivity(LoginFragmentActivity.class).setup();
		// Lets the screen's opening steps run before the form is used.
		ShadowLooper.idleMainLooper(1300, TimeUnit.MILLISECONDS);
		((EditText) screen.get().findViewById(R.id.et_username)).setText("1001");
		screen.get().findViewById(R.id.bn_login).performClick();
		ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);// the form has faded; the spinner turns
		// Tears the screen down while its delayed steps are still queued.
		screen.pause().stop().destroy();
		// Runs the remaining delayed steps; the test passes if none of them throws.
		ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
	}

	@Test
	public void emptyFieldsAndNoNetworkAreRefused() throws Exception {
		LoginActivity login = AppTestSupport.openLogin();
		login.findViewById(R.id.bn_login).performClick();
		assertEquals("用户名或密码不能为空", AppTestSupport.latestToast());
		// A null active network means no connection, so on this second attempt only the network
		// check can refuse.
		shadowOf((ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		AppTestSupport.type(login, "1001", "123456");
		login.findViewById(R.id.bn_login).performClick();
		assertEquals("您尚未开启网络", AppTestSupport.latestToast());
	}

	@Test
	public void wrongPasswordAtDeviceCheckStaysOnLoginScreen() throws Exception {
		// Turns device binding on, so the wrong password is caught at the device check before any
		// PTM login.
		server.data.conf.put("bind_check", 1);
		LoginActivity login = AppTestSupport.openLogin();
		AppTestSupport.type(login, "1001", "wrong");
		((EditText) login.findViewById(R.id.et_password)).onEditorAction(EditorInfo.IME_ACTION_GO);
		assertTrue(AppTestSupport.pumpUntil(() -> "登陆密码错误".equals(AppTestSupport.latestToast()), 10000));
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void wrongPasswordAtPtmLoginStaysOnLoginScreen() throws Exception {
		LoginActivity login = AppTestSupport.openLogin();
		AppTestSupport.type(login, "1001", "wrong");
		login.findViewById(R.id.bn_login).performClick();
		assertTrue(AppTestSupport.pumpUntil(() -> "用户名或密码错误".equals(AppTestSupport.latestToast()), 10000));
		// With binding off, the password reaches the PTM login, and the server rejects it there.
		assertFalse(server.isLoggedIn(1001));
		assertNull(shadowOf(login).getNextStartedActivity());
	}
}
