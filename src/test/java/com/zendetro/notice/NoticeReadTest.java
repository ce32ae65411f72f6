/*
 * Drives a received notice end to end. A peer logged in as 1003 uploads a PNG and a text file and
 * sends 1001 a notice carrying both. The app is expected to post a notification and a tip dot, and
 * to open the inbox from the notification's own intent. It must then show the notice text, fetch
 * the picture for the gallery, and download the attachment before handing it to a viewer
 * registered with the shadow package manager.
 */
package com.zendetro.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zendetro.AppTestSupport;
import com.zendetro.FileInfoNoticActivity;
import com.zendetro.HomeTestBase;
import com.zendetro.ImageLoadActivity;
import com.zendetro.NoticAccessoryActivity;
import com.zendetro.PtmPeer;
import com.zendetro.R;
import com.zendetro.Screens;
import com.zendetro.ShowSystemNoticeActivity;
import com.zendetro.SystemNoticeActivity;
import com.zendetro.domain.FileInfo;
import com.zendetro.packet.utils.FileUtils;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Collections;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** A notice pushed to the home screen, read with its picture and attachment. */
@RunWith(RobolectricTestRunner.class)
public class NoticeReadTest extends HomeTestBase {

	@Test
	public void pushedNoticeShowsTextPictureAndAttachment() throws Exception {
		// A blank 40 by 30 RGB image written as PNG gives real image bytes for the upload and the
		// gallery.
		BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		byte[] agenda = "9:00 开场\n10:00 销售总结".getBytes("UTF-8");
		FileInfo picture;
		// The peer is closed once the notice is sent. Everything after this relies on the notice
		// and files the server stored.
		try (PtmPeer wang = new PtmPeer(server, 1003, "abc123")) {
			picture = wang.upload("会场.png", png.toByteArray());
			FileInfo file = wang.upload("agenda.txt", agenda);
			wang.sendNotice("季度会议", "会议安排见附件", 1001, Collections.singletonList(picture),
					Collections.singletonList(file));
		}

		// on the home screen the push becomes a notification that opens the inbox
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// A one-element array lets the lambda pass the matching notification out of pumpUntil.
		final Notification[] shown = new Notification[1];
		assertTrue(AppTestSupport.pumpUntil(() -> (shown[0] = Shadows.shadowOf(nm).getAllNotifications().stream()
				.filter(n -> "季度会议".equals(n.extras.getString("android.title"))).findFirst().orElse(null)) != null, 10000));
		// and a tip on the notices' row of the home screen's entries, gone once that row opens the list
		assertEquals(View.VISIBLE, noticeTip());
		Screens.entry(home, "通知");
		// The entry is checked only by the activity it asks to start. The inbox itself is then
		// built from the notification's content intent, so both routes are covered.
		assertEquals(ShowSystemNoticeActivity.class.getName(), Screens.started().getComponent().getClassName());
		assertEquals(View.INVISIBLE, noticeTip());
		Intent open = Shadows.shadowOf(shown[0].contentIntent).getSavedIntent();
		ShowSystemNoticeActivity inbox = Screens.open(ShowSystemNoticeActivity.class, open).get();
		final ListView lv = (ListView) inbox.findViewById(R.id.lv);
		// Row 0 is the list's pull-down header, so the first notice sits at position 1.
		assertTrue(AppTestSupport.pumpUntil(() -> Screens.find(lv, "季度会议") == 1, 10000));

		Screens.tap(lv, 1);
		SystemNoticeActivity notice = Screens.next(SystemNoticeActivity.class);
		String texts = Screens.texts(notice);
		// Only the first two digits of the year are checked, so the assertion holds whatever day
		// the notice was sent.
		assertTrue(texts, texts.contains("季度会议\n发布人: 王强\n日期： 20") && texts.contains("会议安排见附件"));

		// the thumbnail comes from the server and opens the gallery, which fetches the picture
		final ImageView thumb = (ImageView) ((LinearLayout) notice.findViewById(R.id.ll_container_image)).getChildAt(0);
		// Waits until the thumbnail has a click listener before tapping it.
		assertTrue(AppTestSupport.pumpUntil(thumb::hasOnClickListeners, 10000));
		thumb.performClick();
		ImageLoadActivity gallery = Screens.next(ImageLoadActivity.class);
		final TextView pages = (TextView) gallery.findViewById(R.id.id_pagers);
		assertTrue(AppTestSupport.pumpUntil(() -> "1/1".equals(pages.getText().toString()), 10000));
		// The gallery saves the picture under IMAGE_PATH, named by its md5 plus .png. A length
		// equal to the uploaded one shows the whole file arrived.
		assertEquals(picture.getLength(), new File(FileUtils.IMAGE_PATH + picture.getMd5() + ".png").length());
		assertEquals(View.VISIBLE, gallery.findViewById(R.id.id_viewpager).getVisibility());

		// the attachment: listed, downloaded, then opened with a viewer
		notice.findViewById(R.id.iv_accessory).performClick();
		NoticAccessoryActivity files = Screens.next(NoticAccessoryActivity.class);
		assertTrue(Screens.texts(files).contains("共 1 个附件\nagenda.txt"));
		// The attachment list has no header row, so the only file is at position 0.
		Screens.tap((ListView) files.findViewById(R.id.lv_file_select), 0);
		FileInfoNoticActivity info = Screens.next(FileInfoNoticActivity.class);
		final File local = new File(FileUtils.FILES_PATH + "agenda.txt");
		// The first tap on tv_download fetches the file into FILES_PATH under its own name. The
		// wait compares its byte count with that of the agenda that was sent.
		info.findViewById(R.id.tv_download).performClick();
		assertTrue(AppTestSupport.pumpUntil(() -> local.length() == agenda.length, 10000));

		Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(local), "text/*");
		ResolveInfo viewer = new ResolveInfo();
		viewer.activityInfo = new ActivityInfo();
		viewer.activityInfo.packageName = "com.example.viewer";
		viewer.activityInfo.name = "com.example.viewer.TextViewer";
		// Registering a resolver for exactly this view intent lets the next tap find an app that
		// can open the downloaded file.
		Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(view, viewer);
		// Now that the file is on disk, the same button is expected to start an ACTION_VIEW
		// activity for it rather than download it again.
		info.findViewById(R.id.tv_download).performClick();
		Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals(Uri.fromFile(local), started.getData());
	}

	/** The tip dot of the home screen's notices row (CommonView: logo, title, tip, arrow). */
	private int noticeTip() {
		ListView entries = (ListView) home.findViewById(R.id.lv_main_other);
		// getView with a null convertView inflates a fresh row, so the visibility read reflects
		// the adapter's state at this moment, not a recycled view.
		return ((ViewGroup) entries.getAdapter().getView(2, null, entries)).getChildAt(2).getVisibility();
	}
}
