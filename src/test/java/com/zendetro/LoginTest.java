package com.zendetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.zendetro.utils.ContentValues;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = AppTestSupport.startServer();
		server.data.conf.put("bind_check", 2);
	}

	@After
	public void tearDown() throws Exception {
		AppTestSupport.stopServices();
		server.stop();
	}

	@Test
	public void loginOpensHomeScreenWithDirectory() throws Exception {
		MainFragmentActivity home = AppTestSupport.login("1001", "123456");
		assertFalse(ContentValues.IS_NOT_LOGIN);
		assertTrue(server.isLoggedIn(1001));
		assertEquals("张伟", ((TextView) home.findViewById(R.id.tv_main_username)).getText().toString());
		ListView directory = (ListView) home.findViewById(R.id.lv_main_structure);
		assertTrue(directory.getAdapter().getCount() > 0);
	}
}
