package com.ellaza.android.maps.util;

/**
 * Device values that HttpTask sends in its headers and user agent.
 */
public class DeviceInfo {
	public static String imei;
	public static String mapVersion;
	public static String serialNumber;
}
