/*
 * Checks location reporting. With uploads switched on and a GPS fix set in beforeLogin, this
 * phone's city must reach the server. Colleagues' cities must show in their directory rows and
 * change when a colleague reports a new one. Geocoding is replaced by a shadow that answers every
 * point with the same Shanghai address.
 */
package com.zendetro.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.location.Address;
import android.location.Geocoder;
import android.widget.ListView;

import com.zendetro.AppTestSupport;
import com.zendetro.PtmPeer;
import com.zendetro.R;
import com.zendetro.packet.utils.PacketUtils;
import com.zendetro.utils.UserInfo;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CityTest.ShanghaiGeocoder.class)
public class CityTest extends ContactsTestBase {

	/** The device's geocoder: every point is in 上海市浦东新区. */
	@Implements(Geocoder.class)
	public static class ShanghaiGeocoder {
		/**
		 * The coordinates and maxResults are ignored and one address is always returned; the
		 * district the test expects, 浦东新区, comes from the sub-locality.
		 */
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			Address a = new Address(Locale.CHINA);
			a.setAdminArea("上海市");
			a.setLocality("上海市");
			a.setSubLocality("浦东新区");
			return Collections.singletonList(a);
		}
	}

	@Override
	protected void beforeLogin() {
		UserInfo.UPLOAD_LOCATION = true; // as in a new app process; the server allows it (is_locate 1)
		// The exact coordinates do not matter, since the shadow geocoder maps any point to 浦东新区.
		AppTestSupport.gpsAt(31.23, 121.5);
	}

	@Test
	public void myCityIsReportedAndColleaguesCitiesShow() throws Exception {
		// Waits up to 10 s for the server to hold a city for 1001, then checks its district field.
		assertTrue(AppTestSupport.pumpUntil(() -> server.data.city(1001) != null, 10000));
		assertEquals("浦东新区", server.data.city(1001).getString("district"));

		home.findViewById(R.id.tv_tab_structure).performClick();
		final ListView list = (ListView) home.findViewById(R.id.lv_main_structure);
		// Both levels, 总公司 and then 技术部, must be expanded before 李娜's row is in the list.
		tap(list, "总公司");
		tap(list, "技术部");
		PtmPeer lina = new PtmPeer(server, 1002, "123456");
		// Once 1002 is online the row shows 北京市北京市海淀区. After 李娜 uploads 天津市/天津市/河西区, the row must
		// show those three parts joined with no separator.
		assertTrue(AppTestSupport.pumpUntil(() -> rowText(list, "李娜").contains("北京市北京市海淀区"), 10000));
		lina.send(PacketUtils.uploadLocation("1002", "天津市", "天津市", "河西区"));
		assertTrue(AppTestSupport.pumpUntil(() -> rowText(list, "李娜").contains("天津市天津市河西区"), 10000));
		lina.close();
	}
}
