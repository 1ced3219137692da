package com.ellaza.android.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;

/**
 * Cell position source: takes the fixes of Android's network location provider and hands them,
 * on the main thread, to every added listener under the provider name "cell" (MyLocation skips
 * "network" fixes and watches the status of "cell").
 */
public class CellLocationProvider implements LocationListener {
	private static final String PROVIDER = "cell";
	private static final long MIN_TIME = 10000;

	private final LocationManager mLocationManager;
	private final ArrayList<LocationListener> mListeners = new ArrayList<LocationListener>();

	public CellLocationProvider(Context context) {
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void addLocationListener(LocationListener listener) {
		if (!mListeners.contains(listener))
			mListeners.add(listener);
	}

	public void clearLocationListener() {
		mListeners.clear();
	}

	/**
	 * Asking again while enabled replaces the earlier request.
	 */
	public void enableLocation() {
		mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME, 0,
				this, Looper.getMainLooper());
	}

	public void disableLocation() {
		mLocationManager.removeUpdates(this);
	}

	@Override
	public void onLocationChanged(Location location) {
		Location cell = new Location(location);
		cell.setProvider(PROVIDER);
		for (LocationListener listener : mListeners)
			listener.onLocationChanged(cell);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		for (LocationListener listener : mListeners)
			listener.onStatusChanged(PROVIDER, status, extras);
	}

	@Override
	public void onProviderEnabled(String provider) {
		for (LocationListener listener : mListeners)
			listener.onProviderEnabled(PROVIDER);
	}

	@Override
	public void onProviderDisabled(String provider) {
		for (LocationListener listener : mListeners)
			listener.onProviderDisabled(PROVIDER);
	}
}
