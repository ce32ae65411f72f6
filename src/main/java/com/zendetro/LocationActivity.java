/*
 * Shows one location on a Baidu map with its address text, all taken from string extras of the
 * starting intent. onCreate sizes the map to three quarters of the screen height, centres it on
 * the parsed coordinates at zoom 18 and adds a marker. The reverse-geocode callback can later
 * replace both address lines. The map view's resume, pause and destroy follow the activity's own,
 * and the geocoder is destroyed with it.
 */
package com.zendetro;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

public class LocationActivity extends Activity implements
		OnGetGeoCoderResultListener, View.OnClickListener {

	private MapView mMapView;
	private ImageView iv_back;
	private BaiduMap map;
	private WindowManager wm;
	private int mapHeigt;
	private TextView tv_address, tv_address_detail;
	private GeoCoder mSearch;
	private String location, sLongitude, sLatitude;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_location_view);
		wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		int height = wm.getDefaultDisplay().getHeight();
		// Division comes first, so the remainder is dropped: 1920 gives 480 * 3 = 1440, and 1001
		// gives 250 * 3 = 750.
		mapHeigt = (height / 4 * 3);
		mMapView = (MapView) findViewById(R.id.location_mapview);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, mapHeigt);
		mMapView.setLayoutParams(params);
		map = mMapView.getMap();
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_address_detail = (TextView) findViewById(R.id.tv_address_detail);
		sLongitude = getIntent().getStringExtra("longitude");
		sLatitude = getIntent().getStringExtra("latitude");
		String address = getIntent().getStringExtra("address");
		String addressdetail = getIntent().getStringExtra("addressdetail");
		tv_address.setText(address);
		tv_address_detail.setText(addressdetail);

		mSearch = GeoCoder.newInstance();

		iv_back.setOnClickListener(this);
		mSearch.setOnGetGeoCodeResultListener(this);
		try {
			double longitude = Double.parseDouble(sLongitude);
			double latitude = Double.parseDouble(sLatitude);
			// LatLng takes latitude first, which is the reverse of the order in which the extras
			// are read.
			LatLng cenpt = new LatLng(latitude, longitude);
			MapStatus mMapStatus = new MapStatus.Builder().target(cenpt).zoom(18)
					.build();
			MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
					.newMapStatus(mMapStatus);
			map.setMapStatus(mMapStatusUpdate);
			BitmapDescriptor mBitMap = BitmapDescriptorFactory
					.fromResource(R.drawable.point);
			OverlayOptions overlay = new MarkerOptions().position(cenpt).icon(
					mBitMap);
			map.addOverlay(overlay);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult arg0) {

	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// A null or failed result puts a fixed not-found message in the detail line. The street
		// line is replaced only when a non-empty street comes back; otherwise the text from the
		// intent stays.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			location = "未查询到结果";
		} else {

			location = result.getAddress();
		}
		if (result != null && result.getAddressDetail() != null
				&& !TextUtils.isEmpty(result.getAddressDetail().street)) {
			tv_address.setText(result.getAddressDetail().street);
		}
		tv_address_detail.setText(location);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		// The map is paused and destroyed before super, the mirror of onResume, where the map
		// follows super.
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		mSearch.destroy();
		mMapView.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		}
	}
}
