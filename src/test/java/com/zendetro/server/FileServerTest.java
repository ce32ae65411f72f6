/*
 * Uploads a 40000-byte file through FileUpLoad as the notice composer does, then downloads it
 * again through BreakPointFileLoader and compares the bytes. Each callback writes into a
 * one-element array that pumpUntil polls. The download uses the md5 and uuid held in the same
 * FileInfo, so the upload must finish first.
 */
package com.zendetro.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zendetro.AppTestBase;
import com.zendetro.AppTestSupport;
import com.zendetro.domain.FileInfo;
import com.zendetro.packet.utils.BreakPointFileLoader;
import com.zendetro.packet.utils.FileUpLoad;
import com.zendetro.utils.UserInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The file service on 8555, through the app's FileUpLoad and BreakPointFileLoader. */
@RunWith(RobolectricTestRunner.class)
public class FileServerTest extends AppTestBase {

	@Test
	public void uploadedFileDownloadsEqual() throws Exception {
		UserInfo.userId = "1001";
		File dir = RuntimeEnvironment.getApplication().getCacheDir();
		byte[] bytes = new byte[40000]; // three chunks: 16384, 16384, 7232
		// A fixed seed gives the same payload on every run.
		new Random(7).nextBytes(bytes);
		File source = new File(dir, "report.pdf");
		Files.write(source.toPath(), bytes);

		// as SendSystemNoticeActivity uploads a notice attachment
		final FileInfo info = new FileInfo();
		info.setPath("file://" + source.getAbsolutePath());
		info.setLastName(".pdf");
		info.setUuid("u1");
		final int[] uploaded = { 0 };
		FileUpLoad.getFileUpLoad(RuntimeEnvironment.getApplication()).UpLoadFileInfoExecutor(info, 9, new FileUpLoad.FileCallback() {
			public void onSusscess(int flag) {
				uploaded[0] = flag;
			}

			public void onError(String key, int type) {
				// Errors store the negated type, so they cannot be mistaken for a chunk count.
				uploaded[0] = -type;
			}

			public void onInit(int oldProgesss) {}

			public void onstart() {}
		});
		// The pump result is ignored. On a timeout uploaded stays 0, and the next assertion fails.
		AppTestSupport.pumpUntil(() -> uploaded[0] != 0, 10000);
		assertEquals("2 = chunks sent and stored; negative = onError code", 2, uploaded[0]);

		// as FileInfoNoticActivity downloads it
		final File target = new File(dir, "down/report.pdf");
		final File[] loaded = { null };
		final int[] error = { 0 };
		// The md5 is read from info after the upload, so the download depends on the upload having
		// filled it in.
		BreakPointFileLoader.getFileLoad().loadFile(info.getMd5(), info.getUuid(), target.getAbsolutePath(),
				new BreakPointFileLoader.ImageCallback() {
					public void onstart() {}

					public void onChangeSc(int pos, long len) {}

					public void onLoaded(File file) {
						loaded[0] = file;
					}

					public void onError(int errorType) {
						error[0] = errorType;
					}

					public void onInit(int i) {}
				});
		AppTestSupport.pumpUntil(() -> loaded[0] != null || error[0] != 0, 10000);
		// loaded stays null on a timeout as well as on an error, and in that case the message
		// shows 0.
		assertTrue("download error " + error[0], loaded[0] != null);
		assertArrayEquals(bytes, Files.readAllBytes(loaded[0].toPath()));
	}
}
