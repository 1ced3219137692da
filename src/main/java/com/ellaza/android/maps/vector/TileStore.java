/*
 * Keeps loaded tiles in six hashtables, choosing the table through GRID_DATA_LEVELS and keying
 * each entry by the tile key. putTile keeps the first tile stored under a key, lookupTile
 * refreshes the loadTime of any tile it finds, and sweep evicts and releases tiles that are older
 * than 30 s and not in the caller's pending table. Sweeps run at most once a second, and a garbage
 * collection is requested at most once every 30 s after an eviction.
 */
package com.ellaza.android.maps.vector;

import com.ellaza.android.maps.vector.config.MapDataConfig;

import java.util.Enumeration;
import java.util.Hashtable;

public final class TileStore {
	private Hashtable[] levels = new Hashtable[6];
	private long createdTime = System.currentTimeMillis();
	private long lastSweepTime = System.currentTimeMillis();
	private boolean gcPending = false;

	public TileStore() {
		for (int i = 0; i < this.levels.length; i++)
			if (this.levels[i] == null)
				this.levels[i] = new Hashtable();
	}

	public final TileData lookupTile(int paramInt1, int paramInt2, int paramInt3) {
		Long localLong = TileData.makeKey(paramInt1, paramInt2, paramInt3);
		TileData localTileData = null;
		int i = MapDataConfig.GRID_DATA_LEVELS[paramInt1];

		if ((i < this.levels.length) && (this.levels[i].containsKey(localLong))) {
			localTileData = (TileData) this.levels[i].get(localLong);
			if (localTileData != null) {
				synchronized (localTileData) {
					localTileData.markLoaded();
				}
			}
		}
		return localTileData;
	}

	public final void clearLevels() {
		for (int i = 0; i < this.levels.length; i++)
			if (this.levels[i] != null)
				this.levels[i].clear();
	}

	/**
	 * Every level other than the current one has threshold 0 and is always swept; the current
	 * level is swept only when it holds at least BitmapPool.getPoolSize tiles, so a pool size of
	 * 20 keeps a level of 15 tiles, and if it is the last level the threshold is the largest int,
	 * so it is never swept.
	 */
	public final void sweep(Hashtable paramHashtable, int paramInt) {
		if (System.currentTimeMillis() - this.lastSweepTime > 1000L) {
			int j = 0;
			int m = MapDataConfig.GRID_DATA_LEVELS[paramInt];
			this.lastSweepTime = System.currentTimeMillis();
			int n = BitmapPool.getPoolSize();
			for (int i1 = 0; i1 < this.levels.length; i1++)
				if ((this.levels[i1] != null) && (!this.levels[i1].isEmpty())) {
					j = i1 == m ? n : 0;
					if ((i1 == m) && (m == this.levels.length - 1))
						j = 2147483647;
					if (this.levels[i1].size() >= j) {
						try {
							synchronized (this.levels[i1]) {
								Enumeration localEnumeration = this.levels[i1]
										.keys();
								while (localEnumeration.hasMoreElements()) {
									Long localLong = (Long) localEnumeration
											.nextElement();
									TileData localTileData = (TileData) this.levels[i1]
											.get(localLong);
									// Tiles still listed in the pending table, or used within the
									// last 30000 ms, are kept.
									if ((paramHashtable.containsKey(localLong))
											|| (localTileData == null)
											|| (localTileData.getAge() <= 30000L))
										continue;
									this.levels[i1].remove(localLong);
									synchronized (localTileData) {
										localTileData.release();
									}
									this.gcPending = true;
								}
							}
						} catch (Exception localException) {
							localException.printStackTrace();
						}
					}
				}
		}
		// createdTime acts as the time of the last requested collection, so System.gc runs at most
		// once per 30 s window.
		if ((this.gcPending)
				&& (System.currentTimeMillis() - this.createdTime > 30000L)) {
			this.gcPending = false;
			this.createdTime = System.currentTimeMillis();
			System.gc();
		}
	}

	public final boolean putTile(TileData tile) {
		boolean flag = false;
		if (tile != null) {
			Long key = tile.getKey();
			int i = MapDataConfig.GRID_DATA_LEVELS[tile.zoomLevel];
			if ((i < this.levels.length) && (!this.levels[i].containsKey(key))) {
				this.levels[i].put(tile.getKey(), tile);
				flag = true;
			}
		}
		return flag;
	}
}
