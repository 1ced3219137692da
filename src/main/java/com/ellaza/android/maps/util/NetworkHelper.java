package com.ellaza.android.maps.util;

import android.content.Context;
import android.net.ConnectivityManager;

/**
 * One per process: gives the tasks the system's ConnectivityManager, from which they read the
 * active network to choose a proxy.
 */
public class NetworkHelper {
	private static NetworkHelper instance;

	private final ConnectivityManager connectivityManager;

	protected NetworkHelper(Context context) {
		connectivityManager = (ConnectivityManager) context.getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	public static synchronized NetworkHelper getInstance(Context context) {
		if (instance == null)
			instance = new NetworkHelper(context);
		return instance;
	}

	public ConnectivityManager getConnectivityManager() {
		return connectivityManager;
	}
}
