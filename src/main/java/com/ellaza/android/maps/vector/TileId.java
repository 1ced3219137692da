/*
 * Holds a zoom and tile x, y, and builds a tile's string key by passing its tile name through
 * TileKey.tileUrl.
 */
package com.ellaza.android.maps.vector;

import com.ellaza.map.TileKey;

public final class TileId {

	public int zoom = 0;
	public int x = 0;
	public int y = 0;

	public TileId(int zoom, int x, int y) {
		this.zoom = zoom;
		this.x = x;
		this.y = y;
	}
	
	public static String toKey(int zoom, int x, int y) {
		return TileKey.tileUrl(TileKey.tileName(x, y, zoom));
	}
}
