package com.fenvovel.doudouyou.android.autonavi.utils.gps;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;

/**
 * Started by DouDouYouApp.startGpsService. While it runs, every position that Android's
 * LocationManager reports (GPS and network) becomes the app's current position
 * (setCurrentGPS), converted to the map's coordinates as readLatestGPS does.
 */
public class LocationService extends Service {

	private static final long MIN_TIME = 60 * 1000;
	private static final float MIN_DISTANCE = 50;

	private LocationManager locationManager;

	private final LocationListener listener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			DouDouYouApp.getInstance().setCurrentGPS(
					Utils.wgtochinaDouble(location.getLatitude(), location.getLongitude()));
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		DouDouYouApp.getInstance().readLatestGPS();
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			try {
				if (locationManager.isProviderEnabled(provider)) {
					locationManager.requestLocationUpdates(provider, MIN_TIME, MIN_DISTANCE, listener);
				}
			} catch (SecurityException e) {
				// the location permission was refused: the last known position stays
			} catch (IllegalArgumentException e) {
				// the device has no such provider
			}
		}
	}

	@Override
	public void onDestroy() {
		locationManager.removeUpdates(listener);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
