/*
 * Maps coordinates in MapPoint's integer units to tile indices, tile bounds, relative tile names
 * and download URLs for each zoom level, using MapConfig2's tile width and height for that level.
 * tileName keeps the names it builds in one Hashtable per level, keyed by the packed index pair,
 * and empties that table once it holds more than 100 entries. Instances are plain x/y pairs
 * ordered by their distance from the origin.
 */
package com.ellaza.map;

import android.graphics.Rect;

import com.ellaza.android.maps.util.MapConfig2;

import java.util.Hashtable;

public class TileKey implements Comparable {
	public int x = 0;
	public int y = 0;

	public TileKey(int pX, int pY) {
		x = pX;
		y = pY;
	}

	/**
	 * There is one name cache for each zoom level 0 to 13, indexed directly by level.
	 */
	private static Hashtable[] tileCache = new Hashtable[14];

	/**
	 * 找出某点所处的地图瓦片的边界。
	 */
	public static Rect tileBoundsAt(int level, float x, float y) {
		int[] lonLatIndex = TileKey.tileIndexAt(level, x, y);

		Rect bounds = tileBounds(level, lonLatIndex);
		return bounds;
	}

	/**
	 * 返回指定索引的地图瓦片的边界。
	 */
	public static Rect tileBounds(int level, int[] lonLatIndex) {
		int scaleMeter = MapConfig2.getScaleMeters(level);
		int scaleMeterAlt = MapConfig2.getScaleMetersAlt(level);
		// Each edge is the index times the tile size. The second Rect argument (Rect.top) gets the
		// lower latitude edge, and the fourth gets that edge plus the tile height.
		int left = scaleMeter * lonLatIndex[0];
		int bottom = scaleMeterAlt * lonLatIndex[1];
		return new Rect(left, bottom, left + scaleMeter, bottom + scaleMeterAlt);
	}

	/**
	 * 根据地图瓦片名称获得单张地图瓦片的下载地址
	 */
	public static String tileUrl(String name) {
		String verparticle = MapConfig2.defaultStyle;
		StringBuilder url = new StringBuilder();
		// The result is mapBankPath + name + ".png?" + defaultStyle, so name is passed without an
		// extension.
		url.append(MapConfig2.mapBankPath).append(name).append(".png").append(
				"?").append(verparticle);
		return url.toString();
	}

	/**
	 * 根据指定的地图缩放级别和经纬度，返回对应的地图瓦片的索引。
	 */
	public static int[] tileIndexAt(int level, float x, float y) {
		// Only longitude is wrapped, and latitude is divided as given. floor puts negative values
		// in the tile below, e.g. y = -1 with a height of 1000 gives index -1.
		x = MapPoint.standardizeLongitude((int) x);
		int scaleMeter = MapConfig2.getScaleMeters(level);
		int scaleMeterAlt = MapConfig2.getScaleMetersAlt(level);
		int[] p = { (int) Math.floor(x / scaleMeter),
				(int) Math.floor(y / scaleMeterAlt) };
		return p;
	}

	/**
	 * 根据指定的地图经纬度和缩放级别， 返回对应的地图瓦片的名称。
	 */
	public static String tileName(int x, int y, int level) {
		return tileName(x, y, level, null);
	}

	public static synchronized String tileName(int x, int y, int level,
			int[] lonLatIndex) {
		if (tileCache[level] == null) {
			tileCache[level] = new Hashtable();
		}
		// Emptying the whole table keeps it small, and later calls rebuild any names they need.
		if (tileCache[level].size() > 100) {
			tileCache[level].clear();
		}
		x = MapPoint.standardizeLongitude(x);
		if (lonLatIndex == null) {
			lonLatIndex = tileIndexAt(level, x, y);
		}
		// The x index fills the high 32 bits and the y index is added below, which gives one key
		// for each index pair.
		Long key = new Long(((long) lonLatIndex[0] << 32) + lonLatIndex[1]);
		String cached = (String) tileCache[level].get(key);
		if (cached == null) {
			int xIdx = lonLatIndex[0];
			int yIdx = lonLatIndex[1];

			int pitchPixel = MapConfig2.getScaleMeters(level);
			int pitchPixelAlt = MapConfig2.getScaleMetersAlt(level);
			StringBuilder sb = new StringBuilder(level + "");

			// From level 5 on, folder names built from the raw coordinates come before the index
			// part. The spans are in hundredths of a degree. For x=11650000 and y=3990000, the
			// first folder is 11_4, the second (level 8+) is 6_9 (116%10, 49%10) and the third
			// (level 11+) is 5_8 (1165%10, 498%10).
			if (level >= 5) {
				// 采用最多三层文件夹来管理瓦片文件，最深一层的跨度决定索引取模的范围。

				// 第一层文件夹
				int firstLevelSpanX = 1000;
				int firstLevelSpanY = 800;
				int spanX = firstLevelSpanX;
				int spanY = firstLevelSpanY;
				int firstLevelXIdx = (int) Math.floor((x * 100.0f)
						/ firstLevelSpanX / 100000);
				int firstLevelYIdx = (int) Math.floor((y * 100.0f)
						/ firstLevelSpanY / 100000);
				sb.append("/" + firstLevelXIdx).append("_" + firstLevelYIdx);

				if (level >= 8) {
					// 第二层文件夹
					int secondLevelSpanX = 100;
					int secondLevelSpanY = 80;
					spanX = secondLevelSpanX;
					spanY = secondLevelSpanY;
					int secondLevelXIdx = (int) Math.floor((x * 100.0f)
							/ secondLevelSpanX / 100000);
					secondLevelXIdx %= 10;
					int secondLevelYIdx = (int) Math.floor((y * 100.0f)
							/ secondLevelSpanY / 100000);
					secondLevelYIdx %= 10;
					sb.append("/" + secondLevelXIdx)
							.append("_" + secondLevelYIdx);

					if (level >= 11) {
						// 第三层文件夹
						int thirdLevelSpanX = 10;
						int thirdLevelSpanY = 8;
						spanX = thirdLevelSpanX;
						spanY = thirdLevelSpanY;
						int thirdLevelXIdx = (int) Math.floor((x * 100.0f)
								/ thirdLevelSpanX / 100000);
						thirdLevelXIdx %= 10;
						int thirdLevelYIdx = (int) Math.floor((y * 100.0f)
								/ thirdLevelSpanY / 100000);
						thirdLevelYIdx %= 10;
						sb.append("/" + thirdLevelXIdx).append(
								"_" + thirdLevelYIdx);
					}
				}

				// Indices are reduced modulo the number of tiles across the deepest folder span.
				// For a span of 10 and a tile width of 1000, that is 10*100000/1000/100 = 10.
				xIdx %= spanX * 100000 / pitchPixel / 100;
				yIdx %= spanY * 100000 / pitchPixelAlt / 100;
			}
			sb.append("/" + xIdx).append("_" + yIdx);

			tileCache[level].put(key, sb.toString());

			cached = sb.toString();
		}
		return cached;
	}

	@Override
	public int compareTo(Object o) {
		int result = 0;
		// Keys are ordered by |x|+|y|, and ties are broken by x and then y. For example, (1,-2)
		// and (0,3) both have a sum of 3, so (1,-2) sorts after (0,3). Any object that is not a
		// TileKey compares as 0.
		if (o instanceof TileKey) {
			TileKey tk = ((TileKey) o);
			result = new Integer(Math.abs(x) + Math.abs(y))
					.compareTo(new Integer(Math.abs(tk.x) + Math.abs(tk.y)));
			if (result == 0) {
				result = x != tk.x ? new Integer(x).compareTo(new Integer(tk.x))
						: new Integer(y).compareTo(new Integer(tk.y));
			}
		}
		return result;
	}

	@Override
	public String toString() {
		return x + "," + y;
	}

}
