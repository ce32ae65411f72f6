package com.baidu.location;

/*
 * Stand-in for the Baidu location SDK's BDLocationListener (old API with onReceivePoi): receives
 * fixes from the stand-in LocationClient on the main thread.
 */
public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation poiLocation);
}
