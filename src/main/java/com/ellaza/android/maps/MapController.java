package com.ellaza.android.maps;

/**
 * Moves and zooms its MapView.
 */
public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		mapView.moveTo(point);
	}

	/**
	 * Moves at once; there is no animation.
	 */
	public void animateTo(GeoPoint point) {
		mapView.moveTo(point);
	}

	public void setZoom(int zoomLevel) {
		mapView.zoomTo(zoomLevel);
	}

	public void zoomIn() {
		mapView.zoomTo(mapView.getZoomLevel() + 1);
	}

	public void zoomOut() {
		mapView.zoomTo(mapView.getZoomLevel() - 1);
	}
}
