package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

/*
 * Stand-in for the Baidu map SDK's ReverseGeoCodeResult: the address found for a point.
 */
public class ReverseGeoCodeResult extends SearchResult {
	LatLng location;
	String address;
	AddressComponent addressDetail;

	public LatLng getLocation() {
		return location;
	}

	/** The whole address on one line. */
	public String getAddress() {
		return address;
	}

	public AddressComponent getAddressDetail() {
		return addressDetail;
	}

	public static class AddressComponent {
		public String province;
		public String city;
		public String district;
		public String street;
		public String streetNumber;
	}
}
