package com.baidu.mapapi.search.geocode;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.io.IOException;
import java.util.List;

/*
 * Stand-in for the Baidu map SDK's GeoCoder: answers reverse and forward geocode requests from
 * android.location.Geocoder (on a worker thread, with the context noted by SDKInitializer) and
 * hands the result to the listener on the main thread. Coordinates are passed through as given
 * (no bd09ll conversion).
 */
public class GeoCoder {
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener listener;

	private GeoCoder() {
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	/** Returns false when the request cannot be made (SDK not initialised, no point). */
	public boolean reverseGeoCode(final ReverseGeoCodeOption option) {
		final Context context = SDKInitializer.getContext();
		if (context == null || option == null || option.getLocation() == null) {
			return false;
		}
		new Thread() {
			public void run() {
				final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
				LatLng point = option.getLocation();
				result.location = point;
				try {
					List<Address> list = new Geocoder(context).getFromLocation(point.latitude, point.longitude, 1);
					if (list == null || list.isEmpty()) {
						result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
					} else {
						Address a = list.get(0);
						ReverseGeoCodeResult.AddressComponent detail = new ReverseGeoCodeResult.AddressComponent();
						detail.province = a.getAdminArea();
						detail.city = a.getLocality();
						detail.district = a.getSubLocality();
						detail.street = a.getThoroughfare();
						detail.streetNumber = a.getSubThoroughfare();
						result.addressDetail = detail;
						result.address = oneLine(a);
					}
				} catch (IOException e) {
					result.error = SearchResult.ERRORNO.NETWORK_ERROR;
				}
				mainHandler.post(new Runnable() {
					public void run() {
						if (listener != null) {
							listener.onGetReverseGeoCodeResult(result);
						}
					}
				});
			}
		}.start();
		return true;
	}

	/** Returns false when the request cannot be made (SDK not initialised, no option). */
	public boolean geocode(final GeoCodeOption option) {
		final Context context = SDKInitializer.getContext();
		if (context == null || option == null) {
			return false;
		}
		new Thread() {
			public void run() {
				final GeoCodeResult result = new GeoCodeResult();
				try {
					List<Address> list = new Geocoder(context).getFromLocationName(option.city + option.address, 1);
					if (list == null || list.isEmpty() || !list.get(0).hasLatitude()) {
						result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
					} else {
						Address a = list.get(0);
						result.location = new LatLng(a.getLatitude(), a.getLongitude());
						result.address = oneLine(a);
					}
				} catch (IOException e) {
					result.error = SearchResult.ERRORNO.NETWORK_ERROR;
				}
				mainHandler.post(new Runnable() {
					public void run() {
						if (listener != null) {
							listener.onGetGeoCodeResult(result);
						}
					}
				});
			}
		}.start();
		return true;
	}

	/** The first address line, or else the parts from province down to street number. */
	private static String oneLine(Address a) {
		if (a.getMaxAddressLineIndex() >= 0 && a.getAddressLine(0) != null) {
			return a.getAddressLine(0);
		}
		StringBuilder sb = new StringBuilder();
		for (String part : new String[] { a.getAdminArea(), a.getLocality(), a.getSubLocality(),
				a.getThoroughfare(), a.getSubThoroughfare() }) {
			if (part != null) {
				sb.append(part);
			}
		}
		return sb.toString();
	}

	public void destroy() {
		listener = null;
	}
}
