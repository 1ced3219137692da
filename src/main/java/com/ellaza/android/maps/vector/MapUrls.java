/*
 * Builds request URLs for the map data server. A static initializer fills URL slots 0 and 2 with
 * the path prefix plus the product, client, language and protocol parameters, and slot 2 also adds
 * a 3D flag. versionUrl and tileUrl put MapConfig2.imageHost in front of a slot and append their
 * own query parameters.
 */
package com.ellaza.android.maps.vector;

import com.ellaza.android.maps.util.MapConfig2;

import java.util.Locale;

public final class MapUrls {

	public static String pathPrefix = "/kvf/";
	/**
	 * Read once when the class loads, for example "en_US", so a later change of the default locale
	 * is not reflected.
	 */
	public static String language = Locale.getDefault().toString();
	public static String clientType = "0";
	public static String protocolVersion = "5";
	public static String[] urls = new String[5];

	static {
		// Runs after the field initializers above because they come first in the source; moving
		// this block above them would make it read those fields while still null.
		urls[0] = new StringBuilder(pathPrefix).append("?&s=")
				.append(MapConfig2.productCode).append("&c=").append(clientType)
				.append("&l=").append(language).append("&v=")
				.append(protocolVersion).toString();
		urls[2] = new StringBuilder(pathPrefix).append("?&s=")
				.append(MapConfig2.productCode).append("&c=").append(clientType)
				.append("&l=").append(language).append("&v=")
				.append(protocolVersion).append("&t=3d").toString();
		int[] levels = { 0, 1, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 6 };
	}

	public static String versionUrl() {
		return new StringBuilder(String.valueOf(MapConfig2.imageHost))
				.append(urls[0])
				.append("&q=ver&r=")
				.append(System.currentTimeMillis() / 86400000L).toString();
	}

	public static String tileUrl(int zoom, int x, int y) {
		return tileUrl(zoom, x, y, 0);
	}

	/**
	 * urlIndex selects the prefix slot (0 in the three-argument form). It is followed by the data
	 * id from CacheManager and by the zoom and tile coordinates that zoomQuery builds.
	 */
	public static String tileUrl(int zoom, int x, int y,
			int urlIndex) {
		StringBuffer buffer = new StringBuffer(MapConfig2.imageHost);
		buffer.append(urls[urlIndex])
				.append("&d=" + CacheManager.dataId)
				.append(zoomQuery(zoom, x, y));
		return buffer.toString();
	}

	private static String zoomQuery(int zoom, int x, int y) {
		// zoom is passed through TileData.standardZoom before it goes into zm, while x and y are
		// appended unchanged.
		StringBuffer buffer = new StringBuffer("&zm="
				+ TileData.standardZoom(zoom));
		buffer.append("&x=" + x).append(
				"&y=" + y);
		return buffer.toString();
	}
}
