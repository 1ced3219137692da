/*
 * Holds a point as integer longitude and latitude in units of 1e-5 degree. The int constructors,
 * copy constructor and setters wrap longitude into [0, 36000000) and clamp latitude to ±9000000.
 * The double constructors scale degrees by 100000 and send them through the util CoordTransform
 * and the local converter, and getDoublePoint sends the stored values back through toOffset.
 */
package com.ellaza.map;

import android.app.PendingIntent;

/**
 * 一个坐标点。提供了坐标相互转换、和默认坐标系的接口。
 */
public class MapPoint {

	private int longitude;
	private int latitude;

	public MapPoint(int latitude, int longitude) {
		this.latitude = clampLatitude(latitude);
		this.longitude = standardizeLongitude(longitude);
	}

	public MapPoint(MapPoint p) {
		this.latitude = clampLatitude(p.latitude);
		this.longitude = standardizeLongitude(p.longitude);
	}

	/**
	 * 根据默认坐标系统来指定坐标。
	 */
	public MapPoint(double longitude, double latitude) {

		// Degrees become 1e-5 units, latitude first, for fromOffset. Elements 0 and 1 of its
		// result go to convert as longitude and latitude, and convert's element 0 is stored as
		// longitude and element 1 as latitude.
		double[] offsetPoint = com.ellaza.android.maps.util.CoordTransform
				.fromOffset((int) (latitude * 100000),
						(int) (longitude * 100000));
		double[] doublePoint = CoordTransform
				.convert(offsetPoint[0], offsetPoint[1]);
		this.longitude = (int) (doublePoint[0] * 100000);
		this.latitude = (int) (doublePoint[1] * 100000);
	}

	/**
	 * 仅当目标包属于 com.ellaza.android 时才转换并指定坐标。
	 */
	public MapPoint(double longitude, double latitude, PendingIntent pi) {
		// With a null PendingIntent or any other target package, both fields keep their default of
		// zero.
		if (pi != null && pi.getTargetPackage().startsWith("com.ellaza.android")) {
			double[] doublePoint = CoordTransform.convert(longitude,
					latitude);
			this.longitude = (int) (doublePoint[0] * 100000);
			this.latitude = (int) (doublePoint[1] * 100000);
		}
	}

	/**
	 * The stored integers are passed longitude first, and toOffset's array is returned as is.
	 */
	public double[] getDoublePoint() {
		double[] point = com.ellaza.android.maps.util.CoordTransform.toOffset(
				longitude, latitude);
		return point;
	}

	public int getLatitude() {
		return latitude;
	}

	public void setLatitude(int latitude) {
		this.latitude = clampLatitude(latitude);
	}

	public int getLongitude() {
		return longitude;
	}

	public void setLongitude(int longitude) {
		this.longitude = standardizeLongitude(longitude);
	}
	
	@Override
	public String toString(){
	    StringBuilder sb=new StringBuilder();
	    sb.append(longitude).append(",").append(latitude);
	    return sb.toString();
	}
	
	@Override
	public boolean equals(Object obj){
	    boolean result=false;
	    if (obj != null) {
            if (obj instanceof MapPoint) {
                MapPoint p1 = (MapPoint) obj;
                // Only the two integers are compared, so a subclass with extra fields, such as a
                // tag, equals a plain MapPoint at the same spot.
                result = this.longitude == p1.longitude && this.latitude == p1.latitude;
            }
        }
	    return result;
	}

	@Override
	public int hashCode() {
		// This uses the same two fields as equals, so equal points hash alike.
		return 31 * longitude + latitude;
	}

	/**
	 * 把经度标准化到地理经度范围 [0, 360)。
	 */
	public static int standardizeLongitude(int longitude) {
		// Adding 36000000 before the second modulo wraps negatives, e.g. -100000 gives (-100000 +
		// 36000000) % 36000000 = 35900000, which is 359 degrees.
		return (longitude % 36000000 + 36000000) % 36000000;
	}

	/**
	 * 把纬度标准化到地理纬度范围 [-90, 90]。
	 */
	private static int clampLatitude(int latitude) {
		// Values beyond the poles are pinned to the nearest bound, e.g. 9500000 becomes 9000000.
		return Math.min(90 * 100000, Math.max(-90 * 100000, latitude));
	}
}
