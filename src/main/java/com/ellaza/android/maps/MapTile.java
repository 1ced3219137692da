package com.ellaza.android.maps;

import android.graphics.Bitmap;
import android.graphics.Rect;

/**
 * One tile as laid out for a draw: its grid index and map bounds, where it lands in the view, and
 * its bitmap once the cache has one. level is 0 for the current zoom, 1-3 for coarser fill-ins;
 * visible stays true unless the tile is a coarser one that fills no gap.
 */
public class MapTile {
	public int zm;
	public int[] tileXY;
	public Rect mapRect;
	public Rect viewRect;
	public Bitmap bmp;
	public String key;
	public int level;
	public boolean visible = true;
}
