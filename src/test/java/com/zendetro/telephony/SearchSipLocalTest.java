/*
 * Opens the local search screen from the dial screen. Choosing SIP dialling for a colleague must
 * call her SIP account, and choosing direct dialling for a client must call the client's phone
 * number. Clearing the search text must empty the results. dialFirst types the keyword and taps
 * search, then clicks the first result and presses a button in the popup that this opens.
 */
package com.zendetro.telephony;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.zendetro.AppTestBase;
import com.zendetro.LinphoneManager;
import com.zendetro.MyTelphonyActivity;
import com.zendetro.R;
import com.zendetro.SearchSIPLocal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.LinphoneCore;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchSipLocalTest extends AppTestBase {

	/** Searches for the keyword, taps the first result and presses a button of its popup. */
	private static void dialFirst(SearchSIPLocal screen, String keyword, int button) {
		((EditText) screen.findViewById(R.id.sip_callog_etSearch)).setText(keyword);
		screen.findViewById(R.id.sip_callog_btnSearch).performClick();
		ListView list = (ListView) screen.findViewById(R.id.sip_callog_to_show_lv);
		// A click with a null view, position 0 and id 0 still reaches the list's item-click
		// listener for the first result.
		list.performItemClick(null, 0, 0);
		// The popup opened by the item click is the application's most recent popup window.
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		popup.findViewById(button).performClick();
	}

	@Test
	public void findsColleaguesAndClientsToDial() throws Exception {
		MyTelphonyActivity dial = TelSupport.registered(TelSupport.home());
		dial.findViewById(R.id.dail_search_iv).performClick();
		dial.findViewById(R.id.callog_temp_etSearch).performClick();
		SearchSIPLocal screen = TelSupport.next(SearchSIPLocal.class);
		LinphoneCore lc = LinphoneManager.getLc();

		dialFirst(screen, "李娜", R.id.calog_pop_sipcall);// 拨打SIP号: her SIP account
		assertEquals("8002", lc.getCurrentCall().getRemoteAddress().getUserName());
		// Ending every call before the next search means getCurrentCall then returns only the
		// newly placed call.
		lc.terminateAllCalls();

		dialFirst(screen, "赵敏", R.id.calog_pop_call);// SIP直接拨打: the client's phone number
		assertEquals("13700000101", lc.getCurrentCall().getRemoteAddress().getUserName());
		lc.terminateAllCalls();

		((EditText) screen.findViewById(R.id.sip_callog_etSearch)).setText("");
		// Search is not pressed again here, so clearing the text alone must empty the adapter.
		assertEquals(0, ((ListView) screen.findViewById(R.id.sip_callog_to_show_lv)).getAdapter().getCount());
	}
}
