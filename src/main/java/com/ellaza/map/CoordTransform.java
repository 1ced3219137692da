/*
 * Passes longitude and latitude to GeoConverter swapped into latitude-first order.
 */
package com.ellaza.map;

import com.ellaza.android.maps.util.GeoConverter;

public class CoordTransform {
	protected static double[] convert(double longitude, double latitude) {
		return GeoConverter.convert(new double[] { latitude, longitude });
	}
}
