package com.zendetro;

import org.junit.After;
import org.junit.Before;

import stubserver.StubServer;

/**
 * A test against the replacement server, started before each test with device binding off; after
 * the test the screens it opened, the app's services and the server are stopped.
 */
public abstract class AppTestBase {
	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		server = AppTestSupport.startServer();
		server.data.conf.put("bind_check", 2);
	}

	@After
	public void stopServer() throws Exception {
		Screens.closeAll();
		AppTestSupport.stopServices();
		server.stop();
	}
}
