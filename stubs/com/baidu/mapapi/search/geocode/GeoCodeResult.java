package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

/*
 * Stand-in for the Baidu map SDK's GeoCodeResult: the point found for an address.
 */
public class GeoCodeResult extends SearchResult {
	LatLng location;
	String address;

	public LatLng getLocation() {
		return location;
	}

	public String getAddress() {
		return address;
	}
}
