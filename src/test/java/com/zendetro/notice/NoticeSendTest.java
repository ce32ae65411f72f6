/*
 * Tests the notice composer and what gates it. As 1001, the app must reject a send without
 * recipients, then one without title or content. It uploads a gallery picture and a picked file as
 * soon as each is chosen, and sends a notice that a peer logged in as 1002 receives with both
 * files' md5 values. Two smaller tests check that client_function 0 hides the send button and that
 * the home screen opens the system-message screen.
 */
package com.zendetro.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.zendetro.AppTestBase;
import com.zendetro.AppTestSupport;
import com.zendetro.CreateSystemMessageActivity;
import com.zendetro.FileSelectActivity;
import com.zendetro.MainFragmentActivity;
import com.zendetro.PtmPeer;
import com.zendetro.R;
import com.zendetro.Screens;
import com.zendetro.SendSystemNoticeActivity;
import com.zendetro.ShowSystemNoticeActivity;
import com.zendetro.packet.utils.FileUtils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** Compose a notice with a recipient, a picture and a file; a colleague online receives it. */
@RunWith(RobolectricTestRunner.class)
public class NoticeSendTest extends AppTestBase {

	@Test
	public void noticeWithPictureAndFileReachesRecipient() throws Exception {
		MainFragmentActivity home = AppTestSupport.login("1001", "123456");
		// The picture and the report are written into the app's camera and files folders, where
		// the gallery result and the file picker find them. Their md5 values are later matched
		// against the server and the received packet.
		File picture = new File(FileUtils.CAMERA_PATH + "展台.png");
		ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "png", picture);
		File report = new File(FileUtils.FILES_PATH + "五月销售.pdf");
		Files.write(report.toPath(), "%PDF-1.4 五月".getBytes("UTF-8"));
		final String pictureMd5 = md5(picture), reportMd5 = md5(report);

		try (PtmPeer li = new PtmPeer(server, 1002, "123456")) {
			Screens.entry(home, "通知");
			ShowSystemNoticeActivity inbox = Screens.next(ShowSystemNoticeActivity.class);
			inbox.findViewById(R.id.iv_sender).performClick();
			final SendSystemNoticeActivity send = Screens.next(SendSystemNoticeActivity.class);
			final GridView grid = (GridView) send.findViewById(R.id.gv_image_select);
			// three "add picture" cells showing the add-image drawable
			assertTrue(AppTestSupport.pumpUntil(() -> grid.getChildCount() == 3
					&& ((ImageView) grid.getChildAt(0).findViewById(R.id.iv_image)).getDrawable() != null, 5000));
			// With nothing filled in, the send fails on recipients first. The title-or-content
			// check is only reached once a recipient is picked.
			send.findViewById(R.id.bn_send).performClick();
			assertEquals("请至少选择一个组或人", AppTestSupport.latestToast());

			// recipients: 总公司 > 技术部 > 李娜
			Screens.pickRecipient(send, "总公司", "技术部", "李娜");
			// The recipient field lists each pick as id(name) followed by a semicolon.
			assertEquals("1002(李娜);", ((EditText) send.findViewById(R.id.et_person)).getText().toString());
			send.findViewById(R.id.bn_send).performClick();
			assertEquals("请输入标题或内容", AppTestSupport.latestToast());

			// a picture from the gallery, uploaded at once
			grid.performItemClick(grid.getChildAt(0), 0, 0);
			Intent chooser = Screens.started();
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			// Answering the chooser with a file Uri and RESULT_OK returns the picture as if the
			// user had picked it.
			Shadows.shadowOf(send).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
			// a file from the file picker, uploaded at once
			send.findViewById(R.id.bn_add_file).performClick();
			Intent choose = Screens.started();
			// The picker is built from the intent the composer started, and its result is then
			// delivered back to the composer.
			FileSelectActivity files = Screens.open(FileSelectActivity.class, choose).get();
			ListView list = (ListView) files.findViewById(R.id.listview);
			Screens.tap(list, Screens.find(list, "五月销售.pdf"));
			Screens.result(send, choose, files);
			// Both uploads must reach the server, each keyed by the md5 computed locally, before
			// the notice is sent.
			assertTrue(AppTestSupport.pumpUntil(() -> server.data.file(pictureMd5) != null
					&& server.data.file(reportMd5) != null, 10000));

			((EditText) send.findViewById(R.id.et_title)).setText("五月销售总结");
			((EditText) send.findViewById(R.id.et_content)).setText("见附件");
			send.findViewById(R.id.bn_send).performClick();
			assertEquals("发送成功", AppTestSupport.latestToast());
			assertEquals(Activity.RESULT_OK, Shadows.shadowOf(send).getResultCode());
			// The server's notice count reaching 3 is taken to mean this notice was stored.
			assertTrue(AppTestSupport.pumpUntil(() -> server.data.notices().size() == 3, 5000));

			// The peer waits for the 0x4001 packet. Its JSON carries the sender as name:id, the
			// picture's md5, and the attachment's name and md5.
			JSONObject got = li.next(0x4001);
			assertEquals("五月销售总结", got.getString("title"));
			assertEquals("张伟:1001", got.getString("ofrom_name"));
			assertEquals(pictureMd5, got.getJSONArray("pictures").getJSONObject(0).getString("md5"));
			JSONObject file = got.getJSONArray("attachments").getJSONObject(0);
			assertEquals("五月销售.pdf", file.getString("file"));
			assertEquals(reportMd5, file.getString("md5"));
		}
	}

	@Test
	public void sendButtonHiddenWithoutNoticeFunction() throws Exception {
		// Set before login, so the session starts with notice sending turned off.
		server.data.conf.put("client_function", 0);
		Screens.entry(AppTestSupport.login("1001", "123456"), "通知");
		ShowSystemNoticeActivity inbox = Screens.next(ShowSystemNoticeActivity.class);
		assertEquals(View.INVISIBLE, inbox.findViewById(R.id.iv_sender).getVisibility());
	}

	/** CreateSystemMessageActivity has a layout only; the home screen reaches it. */
	@Test
	public void homeOpensSystemMessageScreen() throws Exception {
		Screens.entry(AppTestSupport.login("1001", "123456"), "系统消息");
		CreateSystemMessageActivity screen = Screens.next(CreateSystemMessageActivity.class);
		// Only the screen's title text is expected.
		assertEquals("系统消息\n", Screens.texts(screen));
	}

	private static String md5(File f) throws Exception {
		// Uses the app's own MD5 helper, so the values match what the app sends.
		return com.zendetro.utils.FileOpreateUtils.getFileMD5(f);
	}
}
