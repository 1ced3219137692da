/*
 * A float rectangle built from integer corners that can carry an attached TaggedMapPoint.
 */
package com.ellaza.android.maps.vector;

import android.graphics.RectF;

import com.ellaza.map.TaggedMapPoint;

public final class TileRect extends RectF {
	public TaggedMapPoint mapObject = null;

	public TileRect(int x1, int y1, int x2, int y2) {
		super(x1, y1, x2, y2);
	}
}
