package com.zendetro;

import org.junit.Before;

/** A test that starts on the home screen of user 1001 (张伟), logged in against the replacement server. */
public abstract class HomeTestBase extends AppTestBase {
	protected MainFragmentActivity home;

	@Before
	public void logIn() throws Exception {
		beforeLogin();
		home = AppTestSupport.login("1001", "123456");
	}

	/** What the phone or the server holds before the app starts. */
	protected void beforeLogin() throws Exception {
	}
}
