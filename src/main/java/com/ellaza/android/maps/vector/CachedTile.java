/*
 * Holds one rendered tile bitmap under a string key for VectorTileCache, stamped with its last-use
 * time on creation and on each touch, so tiles can be sorted by recency and their bitmaps handed
 * back on recycle.
 */
package com.ellaza.android.maps.vector;

import android.graphics.Bitmap;
import android.os.SystemClock;

import com.ellaza.android.maps.vector.cache.VectorTileCache;

public final class CachedTile implements Comparable {

	public final VectorTileCache cache;

	public String key = null;

	public long lastUsedTime;

	public Bitmap bitmap = null;

	public CachedTile(VectorTileCache cache, String paramString, Bitmap paramBitmap) {
		this.cache = cache;
		this.lastUsedTime = SystemClock.uptimeMillis();
		this.key = paramString;
		this.bitmap = paramBitmap;
	}

	public final void touch() {
		this.lastUsedTime = SystemClock.uptimeMillis();
	}

	/**
	 * The bitmap is first discarded from the cache's PNG writer and then released to its memory
	 * cache, both reached through static accessors on VectorTileCache.
	 */
	public final void recycle() {
		VectorTileCache.getPngWriter(this.cache).discard(this.bitmap);
		VectorTileCache.getMemoryCache(this.cache).release(this.bitmap);
	}

	/**
	 * Negating both times reverses the order: times 200 and 100 compare as -200 < -100, so the
	 * later-used tile sorts first; any other object compares equal.
	 */
	public final int compareTo(Object paramObject) {
		if ((paramObject instanceof CachedTile)) {
			return new Long(-lastUsedTime).compareTo(new Long(-((CachedTile) paramObject).lastUsedTime));
		}
		return 0;
	}

	public final String toString() {
		return "[time]" + lastUsedTime;
	}
}
