package com.zendetro.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.zendetro.packet.CityAddress;
import com.zendetro.packet.controller.PtmPushManager;
import com.zendetro.packet.utils.PacketUtils;
import com.zendetro.utils.Logger;
import com.zendetro.utils.UserInfo;

/**
 * 上报地理位置：UserInfo.UPLOAD_LOCATION 允许时定时定位，反查出省、市、区，
 * 与服务器已确认的 lastCity 不同时用 PacketUtils.uploadLocation 上报。
 * 服务器回复 0x800c0000 时 PacketUtils 把 sheng/shi/qu 记入 lastCity
 */
public class MyUploadLocationService extends Service {

	private static final String TAG = "MyUploadLocationService";
	/** 定位间隔 */
	private static final int SCAN_SPAN = 10 * 60 * 1000;

	/** 服务器已确认的上次位置 */
	public static CityAddress lastCity = new CityAddress();
	/** 最近一次上报的省、市、区 */
	public static String sheng;
	public static String shi;
	public static String qu;

	private LocationClient mLocationClient;
	private GeoCoder mGeoCoder;

	private BDLocationListener locationListener = new BDLocationListener() {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (!UserInfo.UPLOAD_LOCATION) {
				stopSelf();
				return;
			}
			if (location == null) {
				return;
			}
			mGeoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(new LatLng(location.getLatitude(), location
					.getLongitude())));
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	};

	private OnGetGeoCoderResultListener geoListener = new OnGetGeoCoderResultListener() {
		@Override
		public void onGetGeoCodeResult(GeoCodeResult result) {
		}

		@Override
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR || result.getAddressDetail() == null) {
				Logger.e(TAG, "没有解析出地址");
				return;
			}
			String province = nonNull(result.getAddressDetail().province);
			String city = nonNull(result.getAddressDetail().city);
			String district = nonNull(result.getAddressDetail().district);
			if (province.equals(lastCity.getSheng()) && city.equals(lastCity.getShi()) && district.equals(lastCity.getQu())) {
				return;
			}
			if (TextUtils.isEmpty(UserInfo.userId)) {
				return;
			}
			sheng = province;
			shi = city;
			qu = district;
			Logger.e(TAG, "位置变化，上报:" + sheng + shi + qu);
			PtmPushManager.sendRequest(MyUploadLocationService.this,
					PacketUtils.uploadLocation(UserInfo.userId, sheng, shi, qu));
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		if (!UserInfo.UPLOAD_LOCATION) {
			stopSelf();
			return;
		}
		mGeoCoder = GeoCoder.newInstance();
		mGeoCoder.setOnGetGeoCodeResultListener(geoListener);
		mLocationClient = new LocationClient(this);
		mLocationClient.registerLocationListener(locationListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setScanSpan(SCAN_SPAN);
		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mLocationClient != null) {
			mLocationClient.unRegisterLocationListener(locationListener);
			mLocationClient.stop();
		}
		if (mGeoCoder != null) {
			mGeoCoder.destroy();
		}
	}

	private static String nonNull(String s) {
		return s == null ? "" : s;
	}
}
