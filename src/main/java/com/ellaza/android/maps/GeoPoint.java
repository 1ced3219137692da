/*
 * Stores a position in millionths of a degree, clamping latitude and wrapping longitude on every
 * construction so that equivalent inputs compare equal. It converts to an android Point and to
 * MapPoint, which holds tenths of these units, and offers an approximate planar distance and a
 * compass heading between coordinates. equals and hashCode both derive from the two integers.
 */
package com.ellaza.android.maps;

import android.graphics.Point;

import com.ellaza.map.MapPoint;

/**
 * 地图坐标点的封装类，纬度限制在 [-90, 90] * 1E6 之内，经度规范到 [0, 360) * 1E6 之内。
 */
public class GeoPoint {

	/**
	 * Meters per millionth of a degree, from roughly 111.1 km per degree of latitude.
	 */
	private static double metersPerUnit = 0.1111;

	private int latitudeE6, longitudeE6;

	/**
	 * 使用整数路径点创建一个新的路径点，所有地理地址坐标都应扩大1E6倍。
	 * 
	 * @param latitudeE6
	 *            纬度，北纬为正，南纬为负
	 * @param longitudeE6
	 *            经度，东经为正，西经为负
	 */
	public GeoPoint(int latitudeE6, int longitudeE6) {
		this.latitudeE6 = standardizeLatitude(latitudeE6);
		this.longitudeE6 = standardizeLongitude(longitudeE6);
	}

	/**
	 * 使用以度为单位的浮点坐标创建一个新的路径点。
	 * 
	 * @param latitude
	 *            纬度，北纬为正，南纬为负
	 * @param longitude
	 *            经度，东经为正，西经为负
	 */
	GeoPoint(double latitude, double longitude) {
		// The cast truncates toward zero, so 39.9234509 becomes 39923450.
		this((int) (latitude * 1E6), (int) (longitude * 1E6));
	}

	/**
	 * 使用MapPoint创建一个新的路径点
	 * 
	 * @param mapPoint
	 *            坐标点
	 */
	public GeoPoint(MapPoint mapPoint) {
		// MapPoint values are multiplied by 10 to reach E6; getMapPoint divides back, dropping the
		// last digit.
		this(mapPoint.getLatitude() * 10, mapPoint.getLongitude() * 10);
	}

	/**
	 * 取得纬度坐标。
	 * 
	 * @return 纬度坐标
	 */
	public int getLatitudeE6() {
		return latitudeE6;
	}

	/**
	 * 取得经度坐标。
	 * 
	 * @return 经度坐标
	 */
	public int getLongitudeE6() {
		return longitudeE6;
	}

	/**
	 * 将经度地址规范到 [0, 360000000) 范围之内。
	 * 
	 * @param longitudeE6
	 *            要转化的经度地址
	 * @return 有效范围之内的经度地址
	 */
	public static int standardizeLongitude(int longitudeE6) {
		// Adding 360000000 after the first % turns a negative remainder positive: -1000000 becomes
		// 359000000, and 360000000 becomes 0.
		return (longitudeE6 % 360000000 + 360000000) % 360000000;
	}

	/**
	 * 保证地图的纬度地址在有效范围之内，过小的变为-90000000，过大的变为90000000。
	 * 
	 * @param latitudeE6
	 *            要转化的纬度地址
	 * @return 有效范围之内的纬度地址
	 */
	private static int standardizeLatitude(int latitudeE6) {
		return Math.min(90000000, Math.max(-90000000, latitudeE6));
	}

	/**
	 * 由这个地址点的经度纬度组成坐标点。
	 * 
	 * @return 由这个地址点的经度纬度组成坐标点
	 * */
	public Point getPoint() {
		return new Point(longitudeE6, latitudeE6);
	}

	/**
	 * 转换为MapPoint，经度纬度除以10。
	 * 
	 * @return
	 */
	public MapPoint getMapPoint() {
		return new MapPoint(latitudeE6 / 10, longitudeE6 / 10);
	}

	/**************************************************************************
	 * 经纬度地图距离
	 * 
	 * @param gp2
	 * @return
	 */
	public int distance(GeoPoint gp2) {
		// Shrinks the longitude difference by the cosine of the mean latitude, then takes the
		// Euclidean length. Two points 1000000 apart in latitude only give 111100 meters.
		int xDff = longitudeE6 - gp2.longitudeE6;
		int latBar = (latitudeE6 + gp2.latitudeE6) / 2;
		double xDffF = xDff
				* Math.cos(Math.toRadians((double) latBar / (double) 1000000));
		double d = (latitudeE6 - gp2.latitudeE6);
		return (int) Math.round((Math.sqrt(xDffF * xDffF + d * d) * metersPerUnit));
	}

	public static int toHeadingAngle(int latS, int lonS, int latE, int lonE,
			boolean isCorrect) {
		double nDiffLon = lonE - lonS;
		double angle = 0.0D;

		if (isCorrect) {
			// Scales the east-west difference by 0.8 before the angle is taken.
			nDiffLon *= 0.8D;
		}

		angle = Math.atan2(latE - latS, nDiffLon);
		// atan2 measures counterclockwise from east, and negating it makes the angle clockwise in
		// whole degrees. The 90-degree shift below puts north first: east gives 90, south 180,
		// west 270, northeast 45, and due north gives 360 rather than 0.
		angle = -(int) (angle / 3.1415926535897931D * 180.0D);
		int nRes = angle % 360.0D >= 0.0D ? (int) (angle % 360.0D)
				: (int) (360.0D + angle % 360.0D);

		if (nRes > 270.0D) {
			nRes -= 270.0D;
		} else {
			nRes += 90.0D;
		}
		return nRes;
	}

	@Override
	public int hashCode() {
		// Hashing the toString text stays consistent with equals, since that text depends only on
		// the two fields equals compares.
		return toString().hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof GeoPoint)) {
			return false;
		}
		GeoPoint other = (GeoPoint) obj;
		return latitudeE6 == other.latitudeE6
				&& longitudeE6 == other.longitudeE6;
	}

	@Override
	public String toString() {
		return "GeoPoint: " + "Latitude: " + latitudeE6 + ", Longitude: "
				+ longitudeE6;
	}
}
