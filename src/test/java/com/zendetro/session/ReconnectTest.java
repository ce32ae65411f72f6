/*
 * Stops the stub server under a logged-in home screen and waits for the net-state banner to show
 * the retry text. It then starts a new server on the same ports and fires every repeating alarm.
 * The test passes once user 1001 is logged in again and the banner is hidden.
 */
package com.zendetro.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zendetro.AppTestSupport;
import com.zendetro.HomeTestBase;
import com.zendetro.R;
import com.zendetro.utils.Server;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import stubserver.StubServer;

/** Job: stay connected: the heartbeat reconnects and logs in again after the server comes back. */
@RunWith(RobolectricTestRunner.class)
public class ReconnectTest extends HomeTestBase {

	@Test
	public void heartbeatReconnectsAndLogsInAgainAfterServerRestart() throws Exception {
		final TextView state = (TextView) home.findViewById(R.id.tv_main_net_state);
		// The ports are saved before the stop, so the new server listens where the app already
		// connects.
		int ptmPort = server.getPtmPort(), httpPort = server.getHttpPort();

		server.stop();
		assertTrue(AppTestSupport.pumpUntil(() -> state.getVisibility() == View.VISIBLE, 10000));
		assertEquals("服务器连接失败，正在重试……", state.getText().toString());

		server = StubServer.start(ptmPort, httpPort, Server.UPLOAD_PORT_NEW);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) home.getSystemService(Context.ALARM_SERVICE));
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			// Only alarms with a repeat interval are fired. One-shot alarms are left unfired.
			if (alarm.interval > 0) {
				alarms.fireAlarm(alarm); // the heartbeat is due
			}
		}
		assertTrue(AppTestSupport.pumpUntil(() -> server.isLoggedIn(1001) && state.getVisibility() == View.GONE, 10000));
	}
}
