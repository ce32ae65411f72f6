package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;

/*
 * Stand-in for the Baidu map SDK's ReverseGeoCodeOption: the point to turn into an address.
 */
public class ReverseGeoCodeOption {
	private LatLng location;

	public ReverseGeoCodeOption location(LatLng location) {
		this.location = location;
		return this;
	}

	public LatLng getLocation() {
		return location;
	}
}
