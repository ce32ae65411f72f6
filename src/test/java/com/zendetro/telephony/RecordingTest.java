/*
 * Checks the recording area of call-log rows. A row inserted here with a recording size, but no
 * recording on the exchange, must answer its download button with a toast. An older recorded row
 * must download an 8044-byte wav file, show its play button, and start an animation when played.
 * ShadowMediaPlayer is given media info for every source so that playback can begin. recordingOf
 * polls the list's current rows until one shows the number.
 */
package com.zendetro.telephony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendetro.AppTestBase;
import com.zendetro.AppTestSupport;
import com.zendetro.CallLogListActivity;
import com.zendetro.MainFragmentActivity;
import com.zendetro.R;
import com.zendetro.Screens;
import com.zendetro.db.dao.CalllogDao;
import com.zendetro.domain.CallLogBean;
import com.zendetro.packet.utils.FileUtils;
import com.zendetro.ui.MyCallLogListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class RecordingTest extends AppTestBase {

	@Before
	public void setUp() throws Exception {
		// Every data source reports a 1000 ms duration and no preparation delay, so MediaPlayer
		// prepares without real audio.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	/** The recording area (download button, play button) of the row showing this number. */
	private static RelativeLayout recordingOf(MyCallLogListView list, String number) throws Exception {
		// The lambda stores its result in this one-element array, because a local variable it
		// captures must be effectively final.
		RelativeLayout[] found = new RelativeLayout[1];
		AppTestSupport.pumpUntil(() -> {
			// Only child views currently laid out are scanned, so a row off screen is found only
			// after scrolling, as at toBottom below.
			for (int i = 0; i < list.getChildCount(); i++) {
				TextView shown = (TextView) list.getChildAt(i).findViewById(R.id.tv_number);
				if (shown != null && number.equals(shown.getText().toString())) {
					found[0] = (RelativeLayout) list.getChildAt(i).findViewById(R.id.rl);
				}
			}
			return found[0] != null;
		}, 3000);
		// This is null when no row showed the number within 3000 ms, and the caller's getChildAt
		// then fails.
		return found[0];
	}

	@Test
	public void rowDownloadsRecordingAndPlaysItOrSaysItIsMissing() throws Exception {
		MainFragmentActivity home = TelSupport.home();
		CallLogBean noRecording = new CallLogBean();// listed with a recording the exchange does not hold
		noRecording.setMark("5002");
		noRecording.setPhoneNumber("8002");
		noRecording.setName("李娜");
		noRecording.setId("1002");
		noRecording.setDate("2024-05-06 14:02:11.0");
		noRecording.setRecsize("8044");
		new CalllogDao(home).insert(Collections.singletonList(noRecording));
		Screens.entry(home, "通话记录");
		CallLogListActivity screen = TelSupport.next(CallLogListActivity.class);
		MyCallLogListView list = (MyCallLogListView) screen.findViewById(R.id.lv_temp);

		// Child 0 of the recording area is the download button.
		recordingOf(list, "8002").getChildAt(0).performClick();
		assertTrue(AppTestSupport.pumpUntil(() -> "没有录音文件可下载".equals(AppTestSupport.latestToast()), 5000));

		CallLogListTest.toBottom(list);// older calls: 赵敏's, recorded
		RelativeLayout recording = recordingOf(list, "13700000101");
		assertEquals(View.VISIBLE, recording.getVisibility());
		recording.getChildAt(0).performClick();
		ImageView play = (ImageView) recording.getChildAt(1);
		assertTrue(AppTestSupport.pumpUntil(() -> play.getVisibility() == View.VISIBLE, 5000));
		// The downloaded file must be 5001.wav under RECORD_PATH, with the 8044 bytes given as the
		// row's size.
		assertEquals(8044, new File(FileUtils.RECORD_PATH, "5001.wav").length());
		play.performClick();
		// Playback is detected by the play icon's drawable becoming an AnimationDrawable within
		// 2000 ms.
		assertTrue(AppTestSupport.pumpUntil(() -> play.getDrawable() instanceof AnimationDrawable, 2000));// playing
	}
}
