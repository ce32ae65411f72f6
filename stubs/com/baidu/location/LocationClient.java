package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/*
 * Stand-in for the Baidu location SDK's LocationClient: after start() it reports the device
 * location from Android's LocationManager (the newest last-known location of the enabled
 * providers; GPS only with setOpenGps(true)) to its listeners on the main thread. With no
 * last-known location it waits for the first update of those providers. A scan span of 1000 ms
 * or more repeats the report at that interval; below that there is one fix per start(), as in the SDK.
 */
public class LocationClient {
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable fix = new Runnable() {
		public void run() {
			if (!started) {
				return;
			}
			Location location = lastKnownLocation();
			if (location != null) {
				report(location);
			} else {
				waitForUpdate();
			}
			if (started && option.getScanSpan() >= 1000) {
				handler.postDelayed(this, option.getScanSpan());
			}
		}
	};

	private final LocationListener update = new LocationListener() {
		public void onLocationChanged(Location location) {
			locationManager().removeUpdates(this);
			if (started) {
				report(location);
			}
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onProviderDisabled(String provider) {
		}
	};

	public LocationClient(Context context) {
		this.context = context.getApplicationContext();
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (started) {
			return;
		}
		started = true;
		handler.post(fix);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(fix);
		locationManager().removeUpdates(update);
	}

	private LocationManager locationManager() {
		return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	private List<String> providers() {
		List<String> providers = new ArrayList<String>(locationManager().getProviders(true));
		if (!option.isOpenGps()) {
			providers.remove(LocationManager.GPS_PROVIDER);
		}
		return providers;
	}

	private Location lastKnownLocation() {
		Location best = null;
		for (String provider : providers()) {
			try {
				Location l = locationManager().getLastKnownLocation(provider);
				if (l != null && (best == null || l.getTime() > best.getTime())) {
					best = l;
				}
			} catch (SecurityException e) {
				e.printStackTrace();
			}
		}
		return best;
	}

	private void waitForUpdate() {
		for (String provider : providers()) {
			try {
				locationManager().requestLocationUpdates(provider, 0, 0, update, Looper.getMainLooper());
			} catch (SecurityException e) {
				e.printStackTrace();
			}
		}
	}

	private void report(Location location) {
		BDLocation bd = new BDLocation();
		bd.setLatitude(location.getLatitude());
		bd.setLongitude(location.getLongitude());
		bd.setRadius(location.getAccuracy());
		for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
			l.onReceiveLocation(bd);
		}
	}
}
