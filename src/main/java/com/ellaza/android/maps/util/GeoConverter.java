package com.ellaza.android.maps.util;

/**
 * Turns a point of the default coordinate system, {lat, lon} in degrees, into the map's
 * coordinates, returned as {lon, lat} in degrees.
 */
public class GeoConverter {
	public static double[] convert(double[] latLon) {
		double[] shifted = CoordTransform.toOffset((int) (latLon[1] * 100000),
				(int) (latLon[0] * 100000));
		return new double[] { shifted[1], shifted[0] };
	}
}
