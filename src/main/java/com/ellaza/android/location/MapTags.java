package com.ellaza.android.location;

import android.content.Context;

/**
 * Identity values for the request headers. MAdDataManager fills IMEI, IMSI and MCC from the
 * TelephonyManager.
 */
public class MapTags {
	public static String MPATAG_IMEI;
	public static String MPATAG_IMSI;
	public static String MAPTAG_MCC;

	/**
	 * The value of the "maptag" header. It is one of the app's hidden strings and is not carried
	 * here, so there is none: HttpHandler then sends no maptag header.
	 */
	public static String pop(Context context) {
		return null;
	}
}
