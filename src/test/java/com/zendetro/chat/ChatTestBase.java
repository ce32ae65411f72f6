package com.zendetro.chat;

import com.zendetro.AppTestBase;
import com.zendetro.PtmPeer;

import org.junit.After;
import org.junit.Before;

/** This phone logged in as 1001 (张伟) and 李娜 (1002) online on another phone. */
public abstract class ChatTestBase extends AppTestBase {
	protected Phone phone;
	protected PtmPeer peer;

	@Before
	public void openPhones() throws Exception {
		phone = new Phone("1001", "123456");
		peer = new PtmPeer(server, 1002, "123456");
	}

	@After
	public void closePhones() throws Exception {
		peer.close();
		phone.close();
	}
}
