package com.ellaza.android.maps;

/**
 * Drawing settings of one map view: the background colour and the tile alpha (255 = opaque, in
 * which case the background is filled before the tiles are drawn).
 */
public class MapConfig {
	public static int DEFAULT_BG_COLOR = 0xFFF2EFE9;

	private int transparencyMode = 0xFF;
	private int backgroundColor = DEFAULT_BG_COLOR;

	public int getTransparencyMode() {
		return transparencyMode;
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}
}
