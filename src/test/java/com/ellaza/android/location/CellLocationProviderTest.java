/*
 * Checks that CellLocationProvider passes fixes from the platform's network provider to its
 * listener with the provider name changed to cell, and that disableLocation stops this. Fixes are
 * injected through Robolectric's ShadowLocationManager. The main looper is idled after each fix so
 * that listener callbacks queued there have run before the list is checked.
 */
package com.ellaza.android.location;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class CellLocationProviderTest {

	@Test
	public void deliversNetworkFixesAsCellUntilDisabled() {
		Context context = RuntimeEnvironment.getApplication();
		ShadowLocationManager shadow = shadowOf((LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE));
		final List<Location> got = new ArrayList<Location>();
		CellLocationProvider provider = new CellLocationProvider(context);
		provider.addLocationListener(new LocationListener() {
			public void onLocationChanged(Location location) {
				got.add(location);
			}

			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			public void onProviderEnabled(String provider) {
			}

			public void onProviderDisabled(String provider) {
			}
		});
		provider.enableLocation();

		shadow.simulateLocation(fix(39.9, 116.4));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, got.size());
		assertEquals("cell", got.get(0).getProvider());
		assertEquals(116.4, got.get(0).getLongitude(), 1e-9);

		// After disabling, a second fix must leave the list at one entry; a listener still
		// attached would make it two.
		provider.disableLocation();
		shadow.simulateLocation(fix(31.2, 121.5));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, got.size());
	}

	/**
	 * Builds a fix tagged with the network provider and the current time, so the cell tag seen by
	 * the listener must come from CellLocationProvider.
	 */
	private static Location fix(double lat, double lon) {
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		location.setTime(System.currentTimeMillis());
		return location;
	}
}
