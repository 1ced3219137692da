package com.ellaza.android.net;

import android.content.Context;
import android.content.Intent;

/**
 * Told of connectivity broadcasts (ConnectivityManager.CONNECTIVITY_ACTION).
 */
public interface ConnectionListener {
	void onReceive(Context context, Intent intent);
}
