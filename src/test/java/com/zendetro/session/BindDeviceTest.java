/*
 * Turns on the server's bind check, logs user 1001 in, and works the bind dialog that the login
 * brings up. The dialog shows the account line, requests an SMS code, rejects a wrong code with a
 * toast, and on the right code completes the login to the home screen. The code is read from the
 * stub server's data, not from an SMS.
 */
package com.zendetro.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.zendetro.AppTestBase;
import com.zendetro.AppTestSupport;
import com.zendetro.LoginActivity;
import com.zendetro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job: bind this phone to the account by an SMS code, then log in. */
@RunWith(RobolectricTestRunner.class)
public class BindDeviceTest extends AppTestBase {

	@Test
	public void bindByCodeThenLogIn() throws Exception {
		server.data.conf.put("bind_check", 1); // binding on; user 1001 has no phone bound yet
		LoginActivity login = AppTestSupport.openLogin();
		AppTestSupport.type(login, "1001", "123456");
		login.findViewById(R.id.bn_login).performClick();
		// The wait needs the bind button and a showing dialog, so an earlier or unrelated dialog
		// cannot satisfy it.
		AppTestSupport.pumpUntil(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.bn_bind) != null
				&& ShadowDialog.getLatestDialog().isShowing(), 10000);
		Dialog bind = ShadowDialog.getLatestDialog();
		assertEquals("手机号后4位：1001", ((TextView) bind.findViewById(R.id.et_affirm_account)).getText().toString());

		bind.findViewById(R.id.bt_getauthcode).performClick();
		assertTrue(AppTestSupport.pumpUntil(() -> "发送成功".equals(AppTestSupport.latestToast()), 10000));
		// This is read only after the success toast, by which point the server has issued the
		// code.
		String code = server.data.validateCode(1001);

		((EditText) bind.findViewById(R.id.et_account)).setText("x" + code);
		// The x prefix guarantees a mismatch, which triggers the invalid-code toast while the
		// dialog stays open for the second try.
		bind.findViewById(R.id.bn_bind).performClick();
		assertTrue(AppTestSupport.pumpUntil(() -> "验证码无效！".equals(AppTestSupport.latestToast()), 10000));

		((EditText) bind.findViewById(R.id.et_account)).setText(code);
		bind.findViewById(R.id.bn_bind).performClick();
		AppTestSupport.awaitHome(login);
		assertEquals("账号绑定成功！", AppTestSupport.latestToast());
		assertTrue(server.isLoggedIn(1001));
	}
}
