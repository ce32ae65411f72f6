/*
 * Serializable holder for a picked place: longitude and latitude as doubles, plus a short and a
 * detailed address string.
 */
package com.zendetro.domain;

import java.io.Serializable;

/**
 * A place picked on the map, sent as a location message.
 */
public class LocationInfo implements Serializable {
	/**
	 * Fixed at 1 so that serialized instances keep reading back across builds with the same
	 * fields.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Unset doubles default to 0.0, so an unfilled instance reads as longitude 0, latitude 0
	 * rather than as null.
	 */
	private double longitude;
	private double latitude;
	private String address;
	private String addressDetail;

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getAddressDetail() {
		return addressDetail;
	}

	public void setAddressDetail(String addressDetail) {
		this.addressDetail = addressDetail;
	}
}
