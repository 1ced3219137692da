package com.ellaza.android.maps;

import android.graphics.Point;

import com.ellaza.android.maps.util.MapConfig2;

/**
 * Converts between GeoPoints and view pixels the way MapTileRenderer lays out tiles: the map
 * centre sits at the middle of the image, and a tile of MapConfig2.resolution pixels spans
 * getScaleMeters(zoom) by getScaleMetersAlt(zoom) units of 1E5 degrees.
 */
public class Projection {
	private final Camera3D camera;

	Projection(Camera3D camera) {
		this.camera = camera;
	}

	public Point toPixels(GeoPoint in, Point out) {
		if (out == null) {
			out = new Point();
		}
		int zoom = camera.getZoomLevel();
		GeoPoint center = camera.getMapCenter();
		out.x = camera.getImageWidth() / 2
				+ Math.round((in.getLongitudeE6() - center.getLongitudeE6()) / 10f
						* MapConfig2.resolution / MapConfig2.getScaleMeters(zoom));
		out.y = camera.getImageHeight() / 2 + MapConfig2.getScaleOffset(zoom)
				- Math.round((in.getLatitudeE6() - center.getLatitudeE6()) / 10f
						* MapConfig2.currentResolution / MapConfig2.getScaleMetersAlt(zoom));
		return out;
	}

	public GeoPoint fromPixels(int x, int y) {
		int zoom = camera.getZoomLevel();
		GeoPoint center = camera.getMapCenter();
		double lon = (x - camera.getImageWidth() / 2) * 10.0 * MapConfig2.getScaleMeters(zoom)
				/ MapConfig2.resolution;
		double lat = (camera.getImageHeight() / 2 + MapConfig2.getScaleOffset(zoom) - y) * 10.0
				* MapConfig2.getScaleMetersAlt(zoom) / MapConfig2.currentResolution;
		return new GeoPoint(center.getLatitudeE6() + (int) Math.round(lat),
				center.getLongitudeE6() + (int) Math.round(lon));
	}

	/**
	 * One unit of 1E5 degrees is 1.111 m (GeoPoint's 0.1111 m per E6 unit).
	 */
	public float metersToEquatorPixels(float meters) {
		return meters / 1.111f * MapConfig2.resolution
				/ MapConfig2.getScaleMeters(camera.getZoomLevel());
	}
}
