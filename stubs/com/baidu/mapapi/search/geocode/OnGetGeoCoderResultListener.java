package com.baidu.mapapi.search.geocode;

/*
 * Stand-in for the Baidu map SDK's OnGetGeoCoderResultListener: receives GeoCoder answers on the
 * main thread.
 */
public interface OnGetGeoCoderResultListener {

	void onGetGeoCodeResult(GeoCodeResult result);

	void onGetReverseGeoCodeResult(ReverseGeoCodeResult result);
}
