package com.ellaza.android.maps;

/**
 * Told by MapView after its zoom level changed.
 */
public interface OnZoomChangeListener {
	void onZoomChanged(int zoomLevel);
}
