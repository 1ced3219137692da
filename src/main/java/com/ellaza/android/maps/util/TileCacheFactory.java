/*
 * Creates the picture-tile cache. getTile looks first in an access-ordered map in memory, then,
 * when load is set, in a file under dir; failing both, it starts one HttpTask download per key and
 * records the key in pending. The download callback runs on the worker thread: it decodes the
 * reply, writes its bytes to disk, stores the bitmap under the cache's lock, then notifies
 * listeners and invalidates the view, so the next draw finds the tile in memory. handleImageView
 * is the draw path built on getTile.
 */
package com.ellaza.android.maps.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.ellaza.android.common.DrawParams;
import com.ellaza.android.common.UpdateCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Builds the cache of picture tiles (the traffic layer), whose keys are paths on the tile host.
 */
public class TileCacheFactory {

	/**
	 * With capacity 0, each put is evicted at once: getTile still returns the bitmap it just
	 * decoded, but memory keeps nothing.
	 */
	public static TileCache create(Context context, File dir, int capacity) {
		return new PictureTileCache(context, dir, capacity);
	}

	/**
	 * Fetches each PNG tile once from MapConfig2.imageHost + key with HttpTask, keeps its bytes
	 * under dir and the last capacity bitmaps in memory, and redraws the view when one arrives.
	 */
	private static final class PictureTileCache implements TileCache {
		private final Context context;
		private final File dir;
		private final Map<String, Bitmap> bitmaps;
		/**
		 * Keys whose download is in flight. A key stays here until its callback runs or reset or
		 * clear empties the set, so each tile is requested only once at a time.
		 */
		private final HashSet<String> pending = new HashSet<String>();
		/**
		 * A Vector is synchronized itself, so addListener and the callback's loop need no lock of
		 * the cache.
		 */
		private final Vector<UpdateCallback> listeners = new Vector<UpdateCallback>();
		/**
		 * Bitmap filtering smooths the scaling when a tile is stretched into the w by h rectangle
		 * of handleImageView.
		 */
		private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

		PictureTileCache(Context context, File dir, final int capacity) {
			this.context = context;
			this.dir = dir;
			// Access order (true) moves an entry to the end on each get, so the eldest entry is
			// the least recently used. For example, with capacity 2: put A, put B, get A, put C
			// evicts B.
			bitmaps = new LinkedHashMap<String, Bitmap>(16, 0.75f, true) {
				@Override
				protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
					return size() > capacity;
				}
			};
		}

		/**
		 * Turns the key into a single file name inside dir; for example "a/b.png" becomes
		 * "a_b.png".
		 */
		private File fileOf(String key) {
			return new File(dir, key.replace('/', '_'));
		}

		@Override
		public synchronized Bitmap getTile(View view, String key, int zoom, int x, int y,
				boolean load) {
			// Lookup order is memory, then disk, then network. The disk read happens under the
			// cache's lock, and only when load is true.
			Bitmap bitmap = bitmaps.get(key);
			if (bitmap == null && load && fileOf(key).exists()) {
				// A file that fails to decode yields null, and the key then falls through to a
				// download.
				bitmap = BitmapFactory.decodeFile(fileOf(key).getPath());
				if (bitmap != null) {
					bitmaps.put(key, bitmap);
				}
			}
			// HashSet.add returns false for a key already pending, which stops duplicate requests;
			// the caller gets null until the tile arrives.
			if (bitmap == null && pending.add(key)) {
				download(view, key);
			}
			return bitmap;
		}

		private void download(final View view, final String key) {
			HttpTask task = new HttpTask(context, 0, 1, true);
			task.setUrl(MapConfig2.imageHost + key);
			task.setDownloadListener(new DownloadListener() {
				@Override
				public void downloadEnd(Object result) {
					Bitmap bitmap = null;
					// A null result (failure or non-200 reply) or any other type leaves bitmap
					// null.
					if (result instanceof byte[]) {
						byte[] bytes = (byte[]) result;
						bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
						// Only bytes that decode are written to disk. A failed write is logged and
						// ignored, and the bitmap is still kept in memory.
						if (bitmap != null) {
							try {
								FileOutputStream out = new FileOutputStream(fileOf(key));
								try {
									out.write(bytes);
								} finally {
									out.close();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					// Taking the cache's lock keeps the pending and bitmaps updates atomic with
					// respect to getTile. The key leaves pending even on failure, so a later
					// getTile starts a new download.
					synchronized (PictureTileCache.this) {
						pending.remove(key);
						if (bitmap != null) {
							bitmaps.put(key, bitmap);
						}
					}
					// Listeners and the view are told only on success, and outside the lock.
					// postInvalidate is used because this runs off the UI thread.
					if (bitmap != null) {
						for (int i = 0; i < listeners.size(); i++) {
							listeners.elementAt(i).update(1, key);
						}
						if (view != null) {
							view.postInvalidate();
						}
					}
				}
			});
			task.execute();
		}

		@Override
		public boolean handleImageView(View view, Canvas canvas, int index, int x, int y, int w,
				int h, boolean immediately, String key, int tx, int ty, int zoom, boolean init,
				DrawParams params, boolean drawBlank) {
			// load is true, so the draw path also reads from disk. A false return lets the caller
			// draw something else in that spot while the download runs.
			Bitmap bitmap = getTile(view, key, zoom, tx, ty, true);
			if (bitmap == null) {
				return false;
			}
			// The whole bitmap is scaled into the target rectangle, whatever the bitmap's own
			// size.
			canvas.drawBitmap(bitmap, null, new Rect(x, y, x + w, y + h), paint);
			return true;
		}

		@Override
		public synchronized void touch(String key) {
			// The value is discarded; the get only marks the key as most recently used, so it is
			// evicted last. A missing key changes nothing.
			bitmaps.get(key);
		}

		@Override
		public synchronized void reset() {
			// In-flight downloads are forgotten, so getTile may start them again. Downloads
			// already running still finish and store their tile.
			pending.clear();
		}

		@Override
		public void addListener(UpdateCallback callback) {
			listeners.addElement(callback);
		}

		@Override
		public synchronized void clear() {
			// Clears both memory and the pending set; the files on disk remain, so tiles can
			// reload from there.
			pending.clear();
			bitmaps.clear();
		}

		@Override
		public void clearCache() {
			// Deletes only the files in dir; bitmaps in memory stay. listFiles returns null when
			// dir is missing or is not a folder, and the result of delete is ignored.
			File[] files = dir.listFiles();
			if (files != null) {
				for (File f : files) {
					f.delete();
				}
			}
		}

		@Override
		public synchronized void removeAll() {
			// Clears memory only; pending is kept, so downloads already running are not requested
			// twice.
			bitmaps.clear();
		}

		@Override
		public void destory() {
			// Same as clear: memory and pending are emptied, disk files stay.
			clear();
		}
	}
}
