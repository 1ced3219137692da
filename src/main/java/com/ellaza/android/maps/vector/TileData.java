/*
 * Describes one grid cell of map data at a zoom level, with its grid position, a per-level array
 * of raw byte slots and a lazily created VectorTile parser. Loaders write slot 0 with setData,
 * then prepareReader and prepareDecodedReader parse it into the reader in two passes whose flags
 * stop repeated work. loadTime is refreshed on load, lookup and data arrival, and getAge measures
 * from it for eviction, while getKey caches the Long key built by makeKey.
 */
package com.ellaza.android.maps.vector;

import com.ellaza.android.maps.vector.config.MapDataConfig;
import com.ellaza.map.TaggedMapPoint;

public final class TileData {
	public static int defaultCapacity = 250;

	public int gridSize = 1000;

	/**
	 * setData only ever fills slot 0; release sets the whole array to null, after which setData
	 * and both prepare methods return without doing anything.
	 */
	private byte[][] tileData = new byte[LevelFlags.levelCount][];

	public int gridY = 0;

	public int gridX = 0;

	public int zoomLevel = 3;

	public VectorTile reader = null;

	public long loadTime = System.currentTimeMillis();
	private Long cachedKey = null;

	/**
	 * The first argument is an index into STD_VIEW_ZOOM_LEVELS rather than a zoom level, and the x
	 * index is wrapped into that index's longitude range.
	 */
	public TileData(int paramInt1, int paramInt2, int paramInt3) {
		this.zoomLevel = MapDataConfig.STD_VIEW_ZOOM_LEVELS[paramInt1];
		this.gridY = paramInt2;
		this.gridX = findLongitudeGridIndex(paramInt1, paramInt3);
		this.gridSize = gridSizeFor(this.zoomLevel);
	}

	public static int standardZoom(int paramInt) {
		if (paramInt < 0) {
			paramInt = 1;
		} else if (paramInt >= MapDataConfig.STD_VIEW_ZOOM_LEVELS.length) {
			paramInt = MapDataConfig.STD_VIEW_ZOOM_LEVELS.length - 1;
		}
		return MapDataConfig.STD_VIEW_ZOOM_LEVELS[paramInt];
	}

	/*
	 * (gridX % maxLonRange + maxLonRange) % maxLonRange
	 */
	private static int findLongitudeGridIndex(int paramInt1, int paramInt2) {
		// With a range of 8 and x = -3: (-3 % 8 + 8) % 8 = 5, so negative indices wrap to the far
		// side of the range.
		return (paramInt2 % MapDataConfig.MAX_LON_RANGE[paramInt1] + MapDataConfig.MAX_LON_RANGE[paramInt1])
				% MapDataConfig.MAX_LON_RANGE[paramInt1];
	}

	public static Long makeKey(int paramInt1, int paramInt2, int paramInt3) {
		int j = findLongitudeGridIndex(paramInt1, paramInt3);

		int k = paramInt2 < 0 ? -1 : 1;
		int m = Math.abs(paramInt2);

		// With S the scale factor at the first argument, the sum is the wrapped x plus S/10*S plus
		// |y|*S, and y's sign is then applied to the whole sum; with S = 100, x = 5 and y = -2
		// that is 5 + 1000 + 200 = 1205, giving -1205.
		long l1 = j + MapDataConfig.SCALE_FACTORS[paramInt1] / 10L
						* MapDataConfig.SCALE_FACTORS[paramInt1] + (long) m * MapDataConfig.SCALE_FACTORS[paramInt1];
		
		l1 = k * l1;
		
		return new Long(l1);
	}

	public static int gridSizeFor(int paramInt) {
		// The configured grid size is scaled by 100000 and truncated, so a size of 0.05 becomes
		// 5000.
		return (int)(MapDataConfig.GRID_SIZES[paramInt] * 100000.0D);
	}

	public final long getAge() {
		return System.currentTimeMillis() - this.loadTime;
	}

	public final Long getKey() {
		if (this.cachedKey == null)
			this.cachedKey = makeKey(this.zoomLevel, this.gridY, this.gridX);
		return this.cachedKey;
	}

	public final void markLoaded() {
		this.loadTime = System.currentTimeMillis();
	}

	/**
	 * Offsets are fractions of defaultCapacity: gridY 3, gridSize 1000 and a second float of 125
	 * give latitude 3000 + 1000 * 125 / 250 = 3500; the first float feeds longitude the same way.
	 */
	public final void fillCoordinates(TaggedMapPoint paramTaggedMapPoint,
			float paramFloat1, float paramFloat2) {
		try {
			paramTaggedMapPoint
					.setLatitude((int) (this.gridY * this.gridSize + this.gridSize
							* paramFloat2 / defaultCapacity));

			paramTaggedMapPoint.setLongitude((int) (this.gridX * this.gridSize + this.gridSize
							* paramFloat1 / defaultCapacity));
		} catch (Exception localException) {
			localException.printStackTrace();
		}
	}

	public final synchronized void setData(byte[] paramArrayOfByte) {
		try {
			if (this.tileData != null) {
				this.tileData[0] = paramArrayOfByte;
				this.loadTime = System.currentTimeMillis();
			}
		} catch (Exception localException) {
			localException.printStackTrace();
		}
	}

	public final boolean isReaderReady() {
		if ((this.reader != null) && (this.reader.secondaryParsed))
			return true;
		return false;
	}

	/**
	 * Indices outside 0..levelCount-1 count as empty, so callers never see an out-of-bounds error
	 * from this check.
	 */
	public final boolean isSlotEmpty(int paramInt) {
		if ((paramInt >= 0) && (paramInt < LevelFlags.levelCount))
			return this.tileData[paramInt] == null;
		return true;
	}

	public final byte[] getData(int paramInt) {
		if ((paramInt >= 0) && (paramInt < LevelFlags.levelCount))
			return this.tileData[paramInt];
		return null;
	}

	public final void release() {
		this.tileData = null;
		if (this.reader != null)
			this.reader.release();
		this.reader = null;
	}

	public final boolean isWriterBusy() {
		if ((this.reader != null) && (this.reader.primaryParsed))
			return true;
		return false;
	}

	/**
	 * Runs the first parse pass with false and is skipped once the reader reports primaryParsed;
	 * it also returns quietly when there is no slot-0 data.
	 */
	public final void prepareReader() throws Exception {
		if (isWriterBusy())
			return;
		if (this.tileData == null)
			return;
		if (this.tileData[0] == null)
			return;

		if (this.reader == null)
			synchronized (this.tileData) {
				this.reader = new VectorTile(this);
			}
		this.reader.parse(this.tileData[0], false);
	}

	/**
	 * Only a present, zero-length slot 0 counts; a missing slot is not reported as empty data.
	 */
	public final boolean isEmptyData() {
		if ((this.tileData != null) && (this.tileData[0] != null) && (this.tileData[0].length == 0))
			return true;
		return false;
	}

	/**
	 * Same steps as prepareReader but parses with true and is skipped once secondaryParsed is set.
	 */
	public final void prepareDecodedReader() throws Exception {
		if (isReaderReady())
			return;
		if (this.tileData == null)
			return;
		if (this.tileData[0] == null)
			return;

		if (this.reader == null)
			synchronized (this.tileData) {
				this.reader = new VectorTile(this);
			}
		this.reader.parse(this.tileData[0], true);
	}

	public final boolean isBaseEmpty() {
		return isSlotEmpty(0);
	}

	public final String toString() {
		return this.zoomLevel + "@" + this.gridX + "," + this.gridY;
	}
}
