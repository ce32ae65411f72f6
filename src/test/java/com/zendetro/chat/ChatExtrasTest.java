/*
 * Exercises chat features beyond plain text against the loopback server: sending and opening
 * locations, shaking a colleague, copying and forwarding, and searching history on the server.
 * Each test opens the chat with 1002 through the base's phone helper and taps a control. When the
 * app starts another activity, the test builds it from the recorded intent and hands its result
 * back to the chat with receiveResult, because Robolectric does not launch activities on its own.
 * Incoming traffic comes from peer.say or peer.send, and the test waits for it with phone.pump and
 * a condition plus a time budget.
 */
package com.zendetro.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zendetro.AppTestSupport;
import com.zendetro.ChatNewActivity1;
import com.zendetro.IMSearchActivity;
import com.zendetro.LocationActivity;
import com.zendetro.PtmPeer;
import com.zendetro.R;
import com.zendetro.ShowMapActivity;
import com.zendetro.TranspondActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ChatExtrasTest extends ChatTestBase {

	/** The phone's geocoding service: every point is on 中关村大街. */
	@Implements(Geocoder.class)
	public static class Zhongguancun {
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int max) {
			Address a = new Address(Locale.CHINA);
			a.setThoroughfare("中关村大街");
			a.setAddressLine(0, "北京市海淀区中关村大街27号");
			return Collections.singletonList(a);
		}
	}

	/**
	 * Waits for the adapter to grow past the old count, then inflates the row at index before,
	 * which is the first row added. With before 5 it builds position 5. A null convertView gives a
	 * fresh view.
	 */
	private View newRow(ListView lv, int before) throws Exception {
		assertTrue(phone.pump(() -> lv.getAdapter().getCount() > before, 5000));
		return lv.getAdapter().getView(before, null, lv);
	}

	@Test
	@Config(shadows = Zhongguancun.class)
	public void sendMyLocationAndOpenOne() throws Exception {
		// The same fixed point comes back on the sent message, where the latitude is checked to
		// within 1e-9.
		AppTestSupport.gpsAt(39.983424, 116.322987);
		ChatNewActivity1 chat = phone.open("1002");
		chat.findViewById(R.id.tv_location).performClick();
		// Tapping the location control only records an intent. The map activity is built from it,
		// and its result is delivered to the chat by hand, which makes the chat send.
		Intent request = phone.next(ShowMapActivity.class);
		ShowMapActivity map = Robolectric.buildActivity(ShowMapActivity.class, request).setup().get();
		TextView street = (TextView) map.findViewById(R.id.tv_address);
		assertTrue(phone.pump(() -> "中关村大街".equals(street.getText().toString()), 5000));
		map.findViewById(R.id.tv_send).performClick();
		shadowOf(chat).receiveResult(request, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
		// Type 4 with the shadow's address line as the detail shows that the sent text came from
		// the geocoder.
		JSONObject sent = phone.message(peer);
		assertEquals(4, sent.getInt("type"));
		assertEquals("北京市海淀区中关村大街27号", sent.getString("addressdetail"));
		assertEquals(39.983424, sent.getDouble("latitude"), 1e-9);

		ListView lv = (ListView) chat.findViewById(R.id.lv_chat);
		int before = lv.getAdapter().getCount();
		// In this incoming payload the coordinates are strings, while the sent message was read
		// with getDouble. The bubble and LocationActivity are checked with this string form.
		peer.say("1001", "{\"type\":4,\"longitude\":\"121.4737\",\"latitude\":\"31.2304\",\"address\":\"南京东路\",\"addressdetail\":\"上海市黄浦区南京东路1号\"}");
		View bubble = newRow(lv, before);
		assertTrue(AppTestSupport.visibleTexts(bubble).contains("上海市黄浦区南京东路1号"));
		bubble.findViewById(R.id.ll_location_info).performClick();
		LocationActivity shown = Robolectric.buildActivity(LocationActivity.class, phone.next(LocationActivity.class)).setup().get();
		assertEquals("南京东路", ((TextView) shown.findViewById(R.id.tv_address)).getText().toString());
	}

	@Test
	public void shakeColleague() throws Exception {
		ChatNewActivity1 chat = phone.open("1002");
		chat.findViewById(R.id.tv_vibrator).performClick();
		// The first tap reaches the peer with uid 1001. A second tap right after it is refused
		// with the frequency toast, so the two taps must stay in this order.
		assertEquals(1001, phone.await(peer, 0x10002).getInt("uid"));
		assertTrue(phone.chatTexts().contains("您发送了一个震动"));
		chat.findViewById(R.id.tv_vibrator).performClick();
		assertEquals("震动发送频率不能太频繁", AppTestSupport.latestToast());

		// The incoming shake uses the same command and the same uid payload that the phone sent.
		peer.send(0x10002, "{\"uid\":1001}");
		assertTrue(phone.pump(() -> phone.chatTexts().contains("对方向您发送了一个震动"), 5000));
	}

	@Test
	public void copyAndForward() throws Exception {
		// A second peer, 1003, gives the forward a target other than the open chat.
		// try-with-resources closes it even when an assertion fails.
		try (PtmPeer wang = new PtmPeer(server, 1003, "abc123")) {
			peer.say("1001", "{\"type\":1,\"text\":\"下午三点开会\"}");
			wang.say("1001", "{\"type\":1,\"text\":\"收到\"}");
			// Both messages must show in the recent list first, so the history already holds them
			// when the chat opens.
			assertTrue(phone.pump(() -> phone.recentTexts().contains("下午三点开会") && phone.recentTexts().contains("收到"), 10000));
			ChatNewActivity1 chat = phone.open("1002");
			ListView lv = (ListView) chat.findViewById(R.id.lv_chat);

			// Each long press opens a fresh menu, so the row is looked up and pressed again for
			// copy and for forward.
			Phone.click(Phone.longPress(lv, Phone.position(lv, "下午三点开会")), "复制");
			ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
			assertEquals("下午三点开会", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

			// 转发 -> 最近联系人 -> 从组织架构选择 -> 王强
			Phone.click(Phone.longPress(lv, Phone.position(lv, "下午三点开会")), "转发");
			Intent request = phone.next(TranspondActivity.class);
			TranspondActivity recent = Robolectric.buildActivity(TranspondActivity.class, request).setup().get();
			recent.findViewById(R.id.ll_select_all_struct).performClick();
			// Choosing from the org structure returns to the chat, which then shows its own person
			// list in ll_select. The row click and the dialog's send then forward the message to
			// 1003 with from set to 1001.
			shadowOf(chat).receiveResult(request, shadowOf(recent).getResultCode(), shadowOf(recent).getResultIntent());
			ListView people = (ListView) chat.findViewById(R.id.lv_select_person);
			assertEquals(View.VISIBLE, chat.findViewById(R.id.ll_select).getVisibility());
			int wangRow = Phone.position(people, "王强");
			people.performItemClick(null, wangRow, wangRow);
			ShadowDialog.getLatestDialog().findViewById(R.id.tv_send).performClick();
			JSONObject forwarded = phone.await(wang, 0x01000009);
			assertEquals("1001", forwarded.getString("from"));
			assertEquals("下午三点开会", forwarded.getJSONArray("message").getJSONObject(0).getString("text"));
			// After forwarding, the chat's title becomes the receiver, so the next long press
			// works on that chat's history, which holds the reply.
			assertTrue(phone.pump(() -> "王强".equals(((TextView) chat.findViewById(R.id.tv_chat_title)).getText().toString()), 5000));

			// in the chat with 王强: 转发 his message to 李娜 from the recent list
			Phone.click(Phone.longPress(lv, Phone.position(lv, "收到")), "转发");
			request = phone.next(TranspondActivity.class);
			recent = Robolectric.buildActivity(TranspondActivity.class, request).setup().get();
			ListView recents = (ListView) recent.findViewById(R.id.lv_select_person_new);
			((EditText) recent.findViewById(R.id.et_select_key_new)).setText("娜");
			assertEquals(1, recents.getAdapter().getCount());
			recents.performItemClick(null, 0, 0);
			ShadowDialog.getLatestDialog().findViewById(R.id.tv_send).performClick();
			// This time the result is delivered after the dialog's send, and the forwarded text
			// reaches the first peer.
			shadowOf(chat).receiveResult(request, shadowOf(recent).getResultCode(), shadowOf(recent).getResultIntent());
			assertEquals("收到", phone.message(peer).getString("text"));
			assertTrue(phone.pump(() -> "李娜".equals(((TextView) chat.findViewById(R.id.tv_chat_title)).getText().toString()), 5000));
		}
	}

	@Test
	public void searchHistoryOnServer() throws Exception {
		// Sending and waiting for the peer to receive the message puts an entry for today on the
		// server before the history screen opens.
		ChatNewActivity1 chat = phone.open("1002");
		((EditText) chat.findViewById(R.id.et_chat)).setText("明天见");
		chat.findViewById(R.id.bn_send).performClick();
		phone.await(peer, 0x01000009);

		chat.findViewById(R.id.tv_chat_record).performClick();
		IMSearchActivity search = Robolectric.buildActivity(IMSearchActivity.class, phone.next(IMSearchActivity.class)).setup().get();
		ListView results = (ListView) search.findViewById(R.id.im_search_lv);
		View loading = search.findViewById(R.id.loading_data_wait_ll);
		// The history screen first loads without a filter, and loading turning GONE marks the
		// fetch done. The meeting line already sits in the server's data, apart from the message
		// just sent.
		assertTrue(phone.pump(() -> loading.getVisibility() == View.GONE, 5000));
		assertTrue(Phone.texts(results).contains("下午的会议改到三点。"));
		assertTrue(Phone.texts(results).contains("明天见"));

		((EditText) search.findViewById(R.id.im_etSearch)).setText("会议");
		search.findViewById(R.id.im_btnSearch).performClick();
		// The keyword query matches only the meeting line. Waiting for a non-empty adapter as well
		// as GONE avoids reading the list before the new results arrive.
		assertTrue(phone.pump(() -> loading.getVisibility() == View.GONE && results.getAdapter().getCount() > 0, 5000));
		assertTrue(Phone.texts(results).contains("下午的会议改到三点。"));
		assertFalse(Phone.texts(results).contains("明天见"));

		// from today on (the picker opens on today)
		search.findViewById(R.id.im_ivDeleteText).performClick();
		// Clearing the keyword reloads the unfiltered history, which must finish before the date
		// picker is used.
		assertTrue(phone.pump(() -> loading.getVisibility() == View.GONE, 5000));
		search.findViewById(R.id.im_start_time_btn).performClick();
		search.findViewById(com.dalvetix.pickerview.R.id.btnSubmit).performClick();
		// Submitting the picker unchanged keeps today. The expected label is formatted with
		// IMSearchActivity.getTime itself rather than written out.
		assertEquals(IMSearchActivity.getTime(new java.util.Date()), ((TextView) search.findViewById(R.id.im_start_time_btn)).getText().toString());
		search.findViewById(R.id.im_btnSearch).performClick();
		assertTrue(phone.pump(() -> loading.getVisibility() == View.GONE && results.getAdapter().getCount() > 0, 5000));
		// A start date of today keeps today's message and drops the older meeting line.
		assertTrue(Phone.texts(results).contains("明天见"));
		assertFalse(Phone.texts(results).contains("下午的会议改到三点。"));
	}
}
