/*
 * Shows the device's position on a map that fills three quarters of the screen height, and turns
 * each location fix into a street address for the caller. The location client feeds
 * MyLocationListener, which stores coordinates in locationInfo, moves the marker and starts a
 * reverse geocode. onGetReverseGeoCodeResult then fills the two address views and the rest of
 * locationInfo. The send button returns that object to the starting activity with result code 1,
 * but only once a successful geocode has set location. SDKReceiver turns the map SDK's key and
 * network error broadcasts into toasts.
 */
package com.zendetro;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.zendetro.domain.LocationInfo;
import com.zendetro.utils.ViewUtils;

public class ShowMapActivity extends Activity implements OnGetGeoCoderResultListener{
	private final String TAG = ShowMapActivity.class.getSimpleName();
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private GeoCoder mSearch;
	private MyLocationConfiguration.LocationMode mCurrentMode;
	private BitmapDescriptor mCurrentMarker;
	private MyLocationListener mLocationListener;
	private LocationClient mLocationClient;
	private ImageView iv_back;
	private TextView tv_send;
	/**
	 * Last reverse-geocoded address, or the not-found text on failure. It stays null until the
	 * first geocode answers, and the send button treats null as no result.
	 */
	private String location; //详细地址
	private TextView tv_address; //地址
	private TextView tv_address_detail;//详细地址
	private WindowManager wm;
	/**
	 * Builds up the result returned to the caller: coordinates from each fix, and street and full
	 * address from each successful geocode.
	 */
	private LocationInfo locationInfo;
	
	/**
	 * Cleared by the first fix so the camera is centered only once; later fixes move just the
	 * marker and leave panning to the user.
	 */
	private boolean isFirstLoc = true;// 是否首次定位
	private SDKReceiver baiduSDKReceiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_map_view);
		locationInfo = new LocationInfo();
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_address_detail = (TextView) findViewById(R.id.tv_address_detail);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_send = (TextView) findViewById(R.id.tv_send);
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		int height = wm.getDefaultDisplay().getHeight();//h
		// Integer division happens before the multiply, so a 1920 px display gives 480*3 = 1440,
		// and a 1001 px display gives 250*3 = 750.
		int mapHeigt = (height/4)*3;//取手机屏幕的3/4来显示地图
		
		mMapView = (MapView) findViewById(R.id.mMapView);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mapHeigt);
		mMapView.setLayoutParams(params);
		
		mBaiduMap = mMapView.getMap();
		
		mSearch = GeoCoder.newInstance();//创建搜索模块，并注册搜索事件监听
		// Reverse geocode answers come back to this activity's onGetReverseGeoCodeResult.
		mSearch.setOnGetGeoCodeResultListener(this);
		
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Both registrations made here are paired with the teardown in onDestroy;
		// registerLocationListener also starts location updates.
		registerMapReceiver();
		registerLocationListener();
		
		tv_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both the unset case and the failure text block sending, so the result is
				// returned only after at least one successful reverse geocode.
				if(TextUtils.isEmpty(location) || "未查询到结果".equals(location)){
					ViewUtils.showToast(ShowMapActivity.this, "未能获取到结果");
				}else{
					Intent intent = new Intent();
					intent.putExtra("location", locationInfo);
					// The caller receives result code 1 with the LocationInfo under the extra key
					// location.
					setResult(1, intent);
					finish();
				}
			}
		});
	}
	
	/**
	 * Configures the map first (zoom 16, my-location layer in normal mode with the me drawable),
	 * then creates, configures and starts the location client that drives MyLocationListener.
	 */
	private void registerLocationListener(){
		//设置地图缩放比例
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(16.0f);
		mBaiduMap.setMapStatus(msu);
		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);
		mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
		mCurrentMarker = BitmapDescriptorFactory.fromResource(R.drawable.me);
		mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(mCurrentMode, true, mCurrentMarker));
		
		// 定位初始化
		mLocationClient = new LocationClient(this);
		mLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mLocationListener);
		
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		// Fixes are requested in bd09ll so they can be passed straight to LatLng and
		// MyLocationData without conversion.
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setScanSpan(10);//设置定位请求间隔
		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}
	
	private void registerMapReceiver(){
		//注册广播监听
		baiduSDKReceiver = new SDKReceiver();
		IntentFilter iFilter = new IntentFilter();
		// SDKReceiver compares against these same action strings, so the two lists must stay in
		// step.
		iFilter.addAction("permission check error");
		iFilter.addAction("network error");
		registerReceiver(baiduSDKReceiver, iFilter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Teardown mirrors setup: stop updates and drop the listener, then the map layer and view,
		// then the geocoder and the receiver. Setting mMapView to null is what makes late location
		// callbacks return early.
		super.onDestroy();
		// 退出时销毁定位
		mLocationClient.stop();
		mLocationClient.unRegisterLocationListener(mLocationListener);
		// 关闭定位图层
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		mMapView = null;
		mSearch.destroy();
		unregisterReceiver(baiduSDKReceiver);
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// A null or failed result stores only the not-found text and leaves the views and
		// locationInfo as the last success left them.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			location = "未查询到结果";
		}else{
			location = result.getAddress();
			// The street is applied only when present, so an empty street keeps the previous
			// street in tv_address and locationInfo.
			if(!TextUtils.isEmpty(result.getAddressDetail().street)){
				tv_address.setText(result.getAddressDetail().street);
				locationInfo.setAddress(result.getAddressDetail().street);
			}
			tv_address_detail.setText(location);
			locationInfo.setAddressDetail(location);
		}
	}
	
	/**
	 * Maps the two SDK error actions registered in registerMapReceiver to toasts; any other action
	 * is ignored.
	 */
	public class SDKReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String s = intent.getAction();
			if (s.equals("permission check error")) {
				ViewUtils.showToast(ShowMapActivity.this, "key 验证出错! 请在 AndroidManifest.xml 文件中检查 key 设置");
			} else if (s.equals("network error")) {
				ViewUtils.showToast(ShowMapActivity.this, "网络出错");
			}
		}
	}
	
	/**
	 * 定位SDK监听函数
	 */
	private class MyLocationListener implements BDLocationListener {
		private String latitude;
		private String longitude;
		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null){
				return;
			}
			locationInfo.setLongitude(location.getLongitude());
			locationInfo.setLatitude(location.getLatitude());

			longitude = String.valueOf(location.getLongitude());
			latitude =  String.valueOf(location.getLatitude());
			LatLng latlng = new LatLng(location.getLatitude(), location.getLongitude());
			 // Every fix starts a new reverse geocode, so the address follows the latest position;
			 // answers arrive asynchronously and can trail the marker.
			 mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(latlng));
			 
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())//精度
					.direction(0)// 此处设置开发者获取到的方向信息，顺时针0-360
					.latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
			if (isFirstLoc) {
				isFirstLoc = false;
				LatLng ll = new LatLng(location.getLatitude(),location.getLongitude());
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				mBaiduMap.animateMapStatus(u);
			}

		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}

	}
}
