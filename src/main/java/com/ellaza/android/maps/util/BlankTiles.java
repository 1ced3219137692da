package com.ellaza.android.maps.util;

import android.graphics.Bitmap;

/**
 * The tile drawn where a cache has none; also the class the bundled /res/ files are read through.
 */
public class BlankTiles {
	public static Bitmap blankTile;
}
