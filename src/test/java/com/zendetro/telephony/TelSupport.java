package com.zendetro.telephony;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.zendetro.AppTestSupport;
import com.zendetro.LinphoneManager;
import com.zendetro.MainFragmentActivity;
import com.zendetro.MyTelphonyActivity;
import com.zendetro.MyTelphonyLoginActivity;
import com.zendetro.R;
import com.zendetro.Screens;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Steps the telephony tests share: home screen -> dial screen, SIP login, the next screen started. */
final class TelSupport {

	private TelSupport() {
	}

	/** Logs in as 1001 (user 张伟) and returns the home screen. */
	static MainFragmentActivity home() throws Exception {
		MainFragmentActivity home = AppTestSupport.login("1001", "123456");
		// the login screen clears the SIP accounts once LinphoneService is up: let that pass first
		AppTestSupport.pumpUntil(() -> false, 300);
		return home;
	}

	/** The dial screen opened with the home screen's 拨号 button. */
	static MyTelphonyActivity dialScreen(MainFragmentActivity home) {
		Screens.entry(home, "拨号");
		return next(MyTelphonyActivity.class);
	}

	/** 注销 on the dial screen, then the SIP login screen with account and password; returns the new dial screen. */
	static MyTelphonyActivity sipLogin(MyTelphonyActivity dial, String account, String password) {
		dial.findViewById(R.id.logout).performClick();
		MyTelphonyLoginActivity login = next(MyTelphonyLoginActivity.class);
		((EditText) login.findViewById(R.id.et_sip_account)).setText(account);
		((EditText) login.findViewById(R.id.et_sip_password)).setText(password);
		login.findViewById(R.id.bn_sip_login).performClick();
		return next(MyTelphonyActivity.class);
	}

	/** A dial screen whose SIP account 8001 (张伟's) is registered. */
	static MyTelphonyActivity registered(MainFragmentActivity home) {
		MyTelphonyActivity dial = sipLogin(dialScreen(home), "8001", "8001pw");
		idle(100);
		if (!LinphoneManager.getLc().getDefaultProxyConfig().isRegistered()) {
			throw new AssertionError("SIP account not registered");
		}
		return dial;
	}

	/** Builds the most recently started activity, which must be of the given class. */
	static <T extends Activity> T next(Class<T> type) {
		Intent intent = nextIntent(type);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Skips started activities of other classes; the intent of the next one of this class. */
	static Intent nextIntent(Class<?> type) {
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
				return intent;
			}
		}
		throw new AssertionError("no " + type.getSimpleName() + " started");
	}

	/** The next started activity's intent, whatever it is (e.g. a tel: call). */
	static Intent nextIntent() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Runs the main looper for the given time (LinphoneManager iterates the core every 20 ms). */
	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}
}
