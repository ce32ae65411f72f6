/*
 * Covers media in chat: album and camera pictures, files picked from storage, and voice clips
 * recorded and played back. Each test seeds the emulated storage with real bytes and sends them
 * through the app's own screens. It then compares the bytes the loopback server stores under each
 * message's md5 with the source file. The peer then returns the same payload, and the test follows
 * the download and viewing screens. setUp runs before each test, making Wi-Fi the active network
 * and marking external storage mounted.
 */
package com.zendetro.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;

import com.zendetro.AppTestSupport;
import com.zendetro.ChatNewActivity1;
import com.zendetro.ExDialog;
import com.zendetro.FileInfoActivity;
import com.zendetro.FileManagerActivity;
import com.zendetro.ImageLookActivity;
import com.zendetro.ImageViewerActivity;
import com.zendetro.LocalAlbumActivity;
import com.zendetro.LocalImageActivity;
import com.zendetro.PhoneProvider;
import com.zendetro.R;
import com.zendetro.packet.utils.FileUtils;
import com.zendetro.utils.FileOpreateUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChatMediaTest extends ChatTestBase {

	/** The phone's media store: the pictures on the device. */
	public static class Pictures extends PhoneProvider {
		/**
		 * Static, so the test fills the list before the provider is created and every query reads
		 * the same rows.
		 */
		static final List<String> paths = new ArrayList<>();

		/**
		 * Ignores uri, projection, selection and sort, and returns one DATA column with each path
		 * in list order. Four DCIM paths give the album screen its DCIM(4) entry.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			for (String p : paths) {
				c.addRow(new Object[] { p });
			}
			return c;
		}

		/** MediaStore.scanFile (the system calls it for the camera's file): the file stays where it is. */
		@Override
		public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
			// Puts the requested path back as a file Uri under EXTRA_STREAM, so a scan reports the
			// camera's file where it already is.
			android.os.Bundle out = new android.os.Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}
	}

	@Before
	public void setUp() throws Exception {
		// on Wi-Fi (the default test network is 2G, where the app warns before sending files)
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
				android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true,
				android.net.NetworkInfo.State.CONNECTED));
		// The storage state is set as mounted for any code that checks external storage before
		// reading or writing.
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Writes a blank JPEG with the desktop ImageIO encoder, after creating the parent folders.
	 * Width and height both equal size, so p1 is 41 pixels wide, as the final viewer check
	 * expects.
	 */
	static File picture(File file, int size) throws Exception {
		file.getParentFile().mkdirs();
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(size, size, java.awt.image.BufferedImage.TYPE_INT_RGB);
		javax.imageio.ImageIO.write(img, "jpg", file);
		return file;
	}

	@Test
	public void sendPicturesFromAlbumAndCameraAndViewOne() throws Exception {
		File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
		// Sizes 41 to 44 make the files' bytes differ, so each md5 matches exactly one picture.
		for (int i = 1; i <= 4; i++) {
			Pictures.paths.add(picture(new File(dcim, "p" + i + ".jpg"), 40 + i).getAbsolutePath());
		}
		// Creating the provider under the media authority sends the app's MediaStore queries to
		// Pictures.
		Robolectric.buildContentProvider(Pictures.class).create("media");
		ChatNewActivity1 chat = phone.open("1002");

		// album -> DCIM -> four ticked, the fourth refused, three sent
		chat.findViewById(R.id.tv_photos).performClick();
		Intent albumIntent = phone.next(LocalAlbumActivity.class);
		LocalAlbumActivity album = Robolectric.buildActivity(LocalAlbumActivity.class, albumIntent).setup().get();
		GridView albums = (GridView) album.findViewById(R.id.gv_album);
		assertTrue(phone.pump(() -> albums.getAdapter() != null, 5000));
		assertTrue(AppTestSupport.visibleTexts(albums.getAdapter().getView(0, null, albums)).contains("DCIM(4)"));
		albums.performItemClick(null, 0, 0);
		Intent imagesIntent = phone.next(LocalImageActivity.class);
		LocalImageActivity images = Robolectric.buildActivity(LocalImageActivity.class, imagesIntent).setup().get();
		GridView grid = (GridView) images.findViewById(R.id.gv_image);
		// Ticking all four in turn hits the limit on the fourth, whose refusal is the latest
		// toast. Only three messages then follow.
		for (View row : Phone.rows(grid)) {
			((CheckBox) row.findViewById(R.id.checkbox)).setChecked(true);
		}
		assertEquals("目前图片最大发送个数为3个", AppTestSupport.latestToast());
		images.findViewById(R.id.tv_send).performClick();
		// Results go back in launch order: the grid's result to the album first, then the album's
		// result to the chat.
		shadowOf(album).receiveResult(imagesIntent, shadowOf(images).getResultCode(), shadowOf(images).getResultIntent());
		shadowOf(chat).receiveResult(albumIntent, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
		for (int i = 1; i <= 3; i++) {
			JSONObject picture = phone.message(peer);
			assertEquals(3, picture.getInt("type"));
			// Each message names a DCIM file and an md5. The server's bytes for that md5 must
			// equal that file on disk. The messages are taken in arrival order.
			assertArrayEquals(Files.readAllBytes(new File(dcim, picture.getString("filename")).toPath()),
					server.data.file(picture.getString("md5")));
		}

		// camera: the photo lands where the app asked
		chat.findViewById(R.id.tv_camera).performClick();
		// The camera intent is found by its action. The test writes the photo to the path the app
		// put in EXTRA_OUTPUT and returns RESULT_OK with no data.
		Intent camera = phone.next(i -> MediaStore.ACTION_IMAGE_CAPTURE.equals(i.getAction()), "camera");
		File shot = picture(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 60);
		shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);
		JSONObject photo = phone.message(peer);
		assertArrayEquals(Files.readAllBytes(shot.toPath()), server.data.file(photo.getString("md5")));

		// 李娜 sends the first picture back: thumbnail, full screen, 查看原图
		String md5 = FileOpreateUtils.getFileMD5(new File(dcim, "p1.jpg"));
		long size = new File(dcim, "p1.jpg").length();
		peer.say("1001", "{\"type\":3,\"UUID\":\"back1\",\"size\":\"" + size + "\",\"filename\":\"p1.jpg\",\"extentype\":\".jpg\",\"md5\":\"" + md5 + "\"}");
		ListView lv = (ListView) chat.findViewById(R.id.lv_chat);
		int before = lv.getAdapter().getCount();
		assertTrue(phone.pump(() -> lv.getAdapter().getCount() == before + 1, 5000));
		View thumb = lv.getAdapter().getView(before, null, lv).findViewById(R.id.piv);
		// The tap waits, up to 10000, until the thumbnail has a click listener.
		assertTrue(phone.pump(() -> shadowOf(thumb).getOnClickListener() != null, 10000));
		thumb.performClick();
		ImageLookActivity look = Robolectric.buildActivity(ImageLookActivity.class, phone.next(ImageLookActivity.class)).setup().get();
		// The download is saved under the image folder as its UUID plus the extension, so back1
		// becomes back1.jpg. Its length must equal p1's.
		File original = new File(FileUtils.IMAGE_PATH + "back1.jpg");
		assertTrue(phone.pump(() -> look.findViewById(R.id.id_viewpager).getVisibility() == View.VISIBLE, 10000));
		assertEquals(size, original.length());
		look.findViewById(R.id.iv_menu).performClick();
		Phone.clickInDialog("查看原图");
		Intent full = phone.next(ImageViewerActivity.class);
		assertEquals(original.getAbsolutePath(), full.getData().getPath());
		android.widget.ImageView viewer = (android.widget.ImageView) Robolectric.buildActivity(ImageViewerActivity.class, full)
				.setup().get().findViewById(R.id.iv_viewer);
		assertTrue(phone.pump(() -> viewer.getDrawable() instanceof android.graphics.drawable.BitmapDrawable, 10000));
		// 41 is p1's width, so the viewer shows the full original.
		assertEquals(41, ((android.graphics.drawable.BitmapDrawable) viewer.getDrawable()).getBitmap().getWidth());
	}

	/** Picks a file of the phone's storage in the file chooser the chat opened. */
	private void pick(ChatNewActivity1 chat, String name) throws Exception {
		// Clicks each entry equal to name, then passes the chooser's result to the chat. If
		// nothing matches, that result still goes back without a click.
		Intent request = phone.next(ExDialog.class);
		ExDialog chooser = Robolectric.buildActivity(ExDialog.class, request).setup().get();
		ListView files = (ListView) chooser.findViewById(R.id.lv_files);
		for (int i = 0; i < files.getAdapter().getCount(); i++) {
			if (name.equals(files.getAdapter().getItem(i))) {
				files.performItemClick(null, i, i);
			}
		}
		shadowOf(chat).receiveResult(request, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
	}

	@Test
	public void sendFileThatPeerOpensAndDeletes() throws Exception {
		File sd = Environment.getExternalStorageDirectory();
		try (java.io.RandomAccessFile big = new java.io.RandomAccessFile(new File(sd, "big.zip"), "rw")) {
			// 51 MiB, set with setLength, is over the limit in the toast. The first pick is
			// refused, so the next message the peer gets is the text file.
			big.setLength(51 * 1024 * 1024);
		}
		File doc = new File(sd, "周报.txt");
		Files.write(doc.toPath(), "本周完成了聊天功能。".getBytes("UTF-8"));
		ChatNewActivity1 chat = phone.open("1002");
		chat.findViewById(R.id.tv_file).performClick();
		pick(chat, "big.zip");
		assertEquals("目前只支持小于50MB的文件", AppTestSupport.latestToast());
		chat.findViewById(R.id.tv_file).performClick();
		pick(chat, "周报.txt");
		JSONObject sent = phone.message(peer);
		assertEquals("周报.txt", sent.getString("filename"));
		assertArrayEquals(Files.readAllBytes(doc.toPath()), server.data.file(sent.getString("md5")));

		// 李娜 sends it back: download, open, then find it in the file manager and delete it
		sent.put("UUID", "doc1");
		peer.say("1001", sent.toString());
		ListView lv = (ListView) chat.findViewById(R.id.lv_chat);
		int before = lv.getAdapter().getCount();
		assertTrue(phone.pump(() -> lv.getAdapter().getCount() == before + 1, 5000));
		View bubble = lv.getAdapter().getView(before, null, lv);
		assertTrue(AppTestSupport.visibleTexts(bubble).contains("周报.txt"));
		bubble.findViewById(R.id.file_content).performClick();
		FileInfoActivity info = Robolectric.buildActivity(FileInfoActivity.class, phone.next(FileInfoActivity.class)).setup().get();
		assertEquals("周报.txt", ((android.widget.TextView) info.findViewById(R.id.tv_name)).getText().toString());
		info.findViewById(R.id.tv_download).performClick();
		// A one-element array lets the lambda hand the found file out. The saved name ends in _
		// plus the original name. There must be exactly one such file, at full length, with the
		// progress view no longer visible.
		File[] saved1 = new File[1];
		assertTrue(phone.pump(() -> {
			File[] f = new File(FileUtils.FILES_PATH).listFiles((d, n) -> n.endsWith("_周报.txt"));
			return f.length == 1 && (saved1[0] = f[0]).length() == doc.length()
					&& info.findViewById(R.id.mypd).getVisibility() != View.VISIBLE;
		}, 10000));
		File saved = saved1[0];
		// Once a text viewer resolves for the saved file, the second tap on the same button starts
		// a view intent for that path.
		Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(saved), "text/*");
		android.content.pm.ResolveInfo reader = new android.content.pm.ResolveInfo();
		reader.activityInfo = new android.content.pm.ActivityInfo();
		reader.activityInfo.packageName = "com.example.reader";
		reader.activityInfo.name = "Reader";
		shadowOf(info.getPackageManager()).addResolveInfoForIntent(view, reader);
		info.findViewById(R.id.tv_download).performClick();
		assertEquals(saved.getPath(), phone.next(i -> Intent.ACTION_VIEW.equals(i.getAction()), "viewer").getData().getPath());

		// A second document with an upper-case extension must also appear in the file manager's
		// list.
		Files.copy(doc.toPath(), new File(FileUtils.FILES_PATH, "季报.PDF").toPath());// named in capitals
		info.findViewById(R.id.tv_filemanager).performClick();
		FileManagerActivity manager = Robolectric.buildActivity(FileManagerActivity.class, phone.next(FileManagerActivity.class)).setup().get();
		ListView documents = (ListView) manager.findViewById(R.id.listview);
		assertTrue(Phone.texts(documents).contains("周报.txt") && Phone.texts(documents).contains("季报.PDF"));
		android.view.ViewGroup menu = (android.view.ViewGroup) Phone.longPress(documents, Phone.position(documents, "周报.txt"));
		// The first item of the long-press menu deletes: the file leaves both the disk and the
		// list.
		menu.getChildAt(0).performClick();
		assertFalse(saved.exists());
		assertFalse(Phone.texts(documents).contains("周报.txt"));
	}

	/** Holds the talk button for the given time; the microphone fills the app's voice file. */
	private void talk(ChatNewActivity1 chat, long ms, byte[] sound) throws Exception {
		View button = chat.findViewById(R.id.bn_audio);
		// ACTION_DOWN starts a recording whose name the chat keeps in its private recordname
		// field. The test reads that name by reflection and writes the sound into the .amr file of
		// that name.
		button.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
		java.lang.reflect.Field name = ChatNewActivity1.class.getDeclaredField("recordname");
		name.setAccessible(true);
		Files.write(new File(FileUtils.VOICE_PATH + name.get(chat) + ".amr").toPath(), sound);
		// The hold is measured in real time: pump runs until ms have passed, with one second of
		// slack, then ACTION_UP follows.
		long end = System.currentTimeMillis() + ms;
		phone.pump(() -> System.currentTimeMillis() > end, ms + 1000);
		button.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 0, 0, 0));
	}

	@Test
	public void recordVoiceThatPeerPlays() throws Exception {
		byte[] sound = "#!AMR\n voice of 张伟".getBytes("UTF-8");
		ChatNewActivity1 chat = phone.open("1002");
		// A 300 ms hold is refused as too short. The 1300 ms hold is sent with a length of at
		// least 1.
		talk(chat, 300, sound);
		assertTrue(AppTestSupport.latestToast().contains("时间太短"));
		talk(chat, 1300, sound);
		JSONObject voice = phone.message(peer);
		assertEquals(".amr", voice.getString("extentype"));
		assertTrue(voice.getInt("length") >= 1);
		assertArrayEquals(sound, server.data.file(voice.getString("md5")));

		// 李娜 sends a clip back: it is fetched, then played on a tap
		org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(2000, 0));
		voice.put("UUID", "voice1").put("length", "2");
		peer.say("1001", voice.toString());
		ListView lv = (ListView) chat.findViewById(R.id.lv_chat);
		int before = lv.getAdapter().getCount();
		assertTrue(phone.pump(() -> lv.getAdapter().getCount() == before + 1, 5000));
		// The row is built once, then the test waits until voice1.amr holds the full clip. It is
		// built again for the checks, which expect the length label 2''.
		lv.getAdapter().getView(before, null, lv);
		File clip = new File(FileUtils.VOICE_PATH + "voice1.amr");
		assertTrue(phone.pump(() -> clip.length() == sound.length, 10000));
		View bubble = lv.getAdapter().getView(before, null, lv);
		assertTrue(AppTestSupport.visibleTexts(bubble).contains("2''"));
		bubble.findViewById(R.id.ll_voice_info).performClick();
		android.widget.ImageView icon = (android.widget.ImageView) bubble.findViewById(R.id.iv_voice_content);
		// Playback shows as a running AnimationDrawable on the voice icon.
		assertTrue(phone.pump(() -> icon.getDrawable() instanceof android.graphics.drawable.AnimationDrawable
				&& ((android.graphics.drawable.AnimationDrawable) icon.getDrawable()).isRunning(), 3000));
	}

}
