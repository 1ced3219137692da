package com.ellaza.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.ellaza.android.maps.util.TileCache;
import com.ellaza.map.TaggedMapPoint;

import java.util.Vector;

/**
 * The view side that the SDK's renderers and caches talk to: a View with a zoom level and a
 * MapConfig.
 */
public abstract class MapViewBase extends ViewGroup {

	/**
	 * Draws the map of a view and answers which labels lie under a point.
	 */
	public interface Renderer {
		boolean drawMap(Canvas canvas, boolean paintLabel);

		TileCache getMapCache();

		void setMapStyle(String style);

		void clearTraffic();

		void clear();

		void destory();

		Vector<TaggedMapPoint> checkHitLabels(float x, float y);
	}

	/**
	 * Told when a tap hits a label of the map: its point, text and POI type.
	 */
	public interface OnLabelListener {
		void onLabel(GeoPoint point, String name, int type);
	}

	public MapViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public abstract int getZoomLevel();

	public abstract MapConfig getMapConfig();
}
