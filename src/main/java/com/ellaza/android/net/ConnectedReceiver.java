package com.ellaza.android.net;

import android.content.Context;

import com.ellaza.android.maps.util.NetworkHelper;

/**
 * NetworkHelper under the name the net package uses, plus stopUsingNetworkFeature.
 */
public class ConnectedReceiver extends NetworkHelper {
	private static ConnectedReceiver instance;

	private ConnectedReceiver(Context context) {
		super(context);
	}

	public static synchronized ConnectedReceiver getInstance(Context context) {
		if (instance == null)
			instance = new ConnectedReceiver(context);
		return instance;
	}

	/**
	 * The app starts no network feature (ConnectivityManager.startUsingNetworkFeature), so there
	 * is none to stop.
	 */
	public void stopUsingNetworkFeature() {
	}
}
