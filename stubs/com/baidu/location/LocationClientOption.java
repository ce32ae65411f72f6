package com.baidu.location;

/*
 * Stand-in for the Baidu location SDK's LocationClientOption. The stand-in LocationClient uses
 * openGps (whether the GPS provider counts) and scanSpan (below 1000 ms: one fix per start, as the
 * SDK does); the coordinate type is noted only (device coordinates are passed through).
 */
public class LocationClientOption {
	private boolean openGps;
	private String coorType = "gcj02";
	private int scanSpan;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public boolean isOpenGps() {
		return openGps;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public int getScanSpan() {
		return scanSpan;
	}
}
