package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

/*
 * Stand-in for the Baidu map SDK's BaiduMap: keeps the map status, the overlays added and the
 * my-location layer in memory; nothing is drawn.
 */
public class BaiduMap {
	private MapStatus mapStatus = new MapStatus(null, 12f);
	private final List<OverlayOptions> overlays = new ArrayList<OverlayOptions>();
	private boolean myLocationEnabled;
	private MyLocationConfiguration myLocationConfiguration;
	private MyLocationData myLocationData;

	BaiduMap() {
	}

	public void setMapStatus(MapStatusUpdate update) {
		mapStatus = update.apply(mapStatus);
	}

	/** No animation in the stand-in: the status changes at once. */
	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	public MapStatus getMapStatus() {
		return mapStatus;
	}

	public void addOverlay(OverlayOptions options) {
		overlays.add(options);
	}

	/** Stand-in accessor (not in the SDK): the overlays added, in order. */
	public List<OverlayOptions> getOverlays() {
		return overlays;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}

	public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
		myLocationConfiguration = configuration;
	}

	public void setMyLocationData(MyLocationData data) {
		myLocationData = data;
	}

	public MyLocationData getLocationData() {
		return myLocationData;
	}
}
