package com.ellaza.android.maps.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.ellaza.android.common.DrawParams;
import com.ellaza.android.common.UpdateCallback;

/**
 * A cache of tile bitmaps: getTile answers from memory (or disk when load is set) and queues the
 * tile otherwise; listeners hear update(1, key) when a queued tile arrives.
 */
public interface TileCache {
	Bitmap getTile(View view, String key, int zoom, int x, int y, boolean load);

	void touch(String key);

	void reset();

	void addListener(UpdateCallback callback);

	void clear();

	void clearCache();

	void removeAll();

	void destory();

	boolean handleImageView(View view, Canvas canvas, int index, int x, int y, int w, int h,
			boolean immediately, String key, int tx, int ty, int zoom, boolean init,
			DrawParams params, boolean drawBlank) throws Exception;
}
