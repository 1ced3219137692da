/*
 * Keeps rendered map tile bitmaps in memory under string keys and fills them in the background.
 * getTile, getCachedBitmap and handleImageView return what memory holds now; a missing or partial
 * tile is queued in pendingKeys and pendingTiles, and two worker threads take keys in order, try
 * the disk store behind the PNG writer, and otherwise render into a pooled bitmap with the
 * MapVectorRenderer. A render that leaves an entry in tmpSizes is partial: it is saved under key +
 * ".tmp" and requested again on next access, while a full render is saved under the key itself.
 * Each worker pass ends with checkMemory, which evicts tiles past the count limit.
 */
package com.ellaza.android.maps.vector.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.ellaza.android.common.DrawParams;
import com.ellaza.android.common.UpdateCallback;
import com.ellaza.android.maps.MapConfig;
import com.ellaza.android.maps.MapViewBase;
import com.ellaza.android.maps.util.BlankTiles;
import com.ellaza.android.maps.util.MapConfig2;
import com.ellaza.android.maps.util.TileCache;
import com.ellaza.android.maps.vector.BitmapCacheWriter;
import com.ellaza.android.maps.vector.BitmapPool;
import com.ellaza.android.maps.vector.CachedTile;
import com.ellaza.android.maps.vector.DiskCache;
import com.ellaza.android.maps.vector.TileId;
import com.ellaza.android.maps.vector.render.MapVectorRenderer;

import dalvik.system.VMRuntime;

import java.io.File;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class VectorTileCache implements TileCache, Runnable {
    private DiskCache diskCache = null;
    private Paint paint = new Paint();
    private Paint bgPaint = new Paint();
    private BitmapFactory.Options options = null;
    private boolean run = true;
    private int maxTileCount = 0;

    /**
     * Number of worker threads the constructor starts, each running run().
     */
    private int threadCount = 2;
    private Hashtable bitmaps = new Hashtable();
    /**
     * Keys whose bitmap is partial; any entry makes the tile be requested again on access.
     */
    private Hashtable tmpSizes = new Hashtable();
    /**
     * FIFO of keys awaiting a worker; pendingTiles maps the same keys to their TileId and blocks
     * duplicates.
     */
    private Vector pendingKeys = new Vector();
    private Hashtable pendingTiles = new Hashtable();
    private View view = null;
    private BitmapPool memoryCache = null;
    /**
     * One and a half times the maximum heap in megabytes, used as a tile count: a 64 MB heap gives
     * 96.
     */
    private static final int memoryBudgetMb = (int) (1.5 * (double) Runtime.getRuntime().maxMemory() / 1024 / 1024);
    private BitmapCacheWriter pngWriter = null;
    /**
     * Set by reset; workers wait an extra 100 ms while a reset is this recent.
     */
    private long lastResetTime = System.currentTimeMillis();
    private MapVectorRenderer renderer = null;
    private Vector listeners = new Vector();

    public VectorTileCache(File parentFile, String subDir, int cacheMaxSize, MapVectorRenderer renderer) {
        this.renderer = renderer;

        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        bgPaint.setColor(MapConfig.DEFAULT_BG_COLOR);
        options = new BitmapFactory.Options();
        options.inPreferredConfig = BitmapPool.bitmapConfig;

        // The larger figure bounds the in-memory tile count, e.g. max(96, 60) = 96.
        maxTileCount = Math.max(memoryBudgetMb, cacheMaxSize);
        memoryCache = new BitmapPool(maxTileCount);

        for (int i = 0; i < threadCount; i++) {
            Thread th = new Thread(this);
            th.setName("TileCache-" + (i + 1));
            th.setPriority(4);
            th.start();
        }

        try {
            diskCache = new DiskCache(parentFile, subDir + "TileCaches");

            // If DiskCache construction throws, the writer is not started.
            pngWriter = new BitmapCacheWriter(diskCache);
            Thread th = new Thread(pngWriter);
            th.setName("PngWriter");
            th.setPriority(4);
            th.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Bitmap getBitmap(String key) {
        Bitmap bitmap = null;
        CachedTile tile = (CachedTile) bitmaps.get(key);
        if (tile != null) {
            // Locking the tile keeps touch and the read from interleaving with putBitmap or
            // trimCache acting on the same tile.
            synchronized (tile) {
                tile.touch();
                bitmap = tile.bitmap;
            }
        }
        return bitmap;
    }
    
    public static BitmapPool getMemoryCache(VectorTileCache vectorTileCache) {
        return vectorTileCache.memoryCache;
    }
    
    public static BitmapCacheWriter getPngWriter(VectorTileCache vectorTileCache) {
        return vectorTileCache.pngWriter;
    }

    private void notifyListeners(String key) {
        try {
            // Each listener gets update(1, key) in registration order; an exception from one skips
            // the rest for this key.
            for (int i = 0; i < listeners.size(); i++) {
                UpdateCallback updater = (UpdateCallback) listeners.elementAt(i);
                updater.update(1, key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void requestTile(String key, int zoomLev, int x, int y) {
        try {
            // A key already pending is not queued again, so repeated requests add only one render
            // job.
            if (!pendingTiles.containsKey(key)) {
                TileId id = new TileId(zoomLev, x, y);
                pendingTiles.put(key, id);
                pendingKeys.addElement(key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void putBitmap(String key, Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        try {
            CachedTile tile = (CachedTile) bitmaps.get(key);
            // The existing entry is reused: recycle is called on it before it takes the new
            // bitmap.
            if (tile != null) {
                synchronized (tile) {
                    tile.recycle();
                    tile.bitmap = bitmap;
                    tile.touch();
                }
            } else {
                tile = new CachedTile(this, key, bitmap);
                bitmaps.put(key, tile);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing once destory has cleared run. The aggressive pass lowers the limit to three
     * quarters, e.g. 96 to 72.
     */
    private synchronized void trimCache(boolean aggressively) {
        if (!run) {
            return;
        }
        try {
            int maxCount = maxTileCount;
            if (aggressively) {
                maxCount = maxTileCount * 3 / 4;
            }
            if (bitmaps.size() > maxCount) {
                Vector tiles = new Vector();
                // Values are copied under the table's lock so sorting and eviction work on a
                // snapshot.
                synchronized (bitmaps) {
                    tiles.addAll(bitmaps.values());
                }

                try {
                    if (tiles.size() > maxCount) {
                        Collections.sort(tiles);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The list is trimmed from its end, so CachedTile's ordering decides which tiles
                // go first. A tile still pending leaves the list but stays in bitmaps, so the
                // table can remain above maxCount.
                while (tiles.size() > maxCount) {
                    CachedTile tile = (CachedTile) tiles.remove(tiles.size() - 1);
                    if (!pendingTiles.containsKey(tile.key)) {
                        bitmaps.remove(tile.key);
                        tmpSizes.remove(tile.key);
                        synchronized (tile) {
                            tile.recycle();
                        }
                    }
                }

                if (aggressively) {
                    System.gc();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean containsBitmap(String key) {
        return bitmaps.containsKey(key);
    }

    private boolean renderTile(String key, TileId id) {
        try {
            // A reset or clear may drop the key while the worker is busy, so pendingTiles is
            // checked again before rendering.
            if (!pendingTiles.containsKey(key)) {
                return false;
            }
            if (loadFromDisk(key)) {
                return true;
            }
            View targetView = view;
            // For a MapViewBase, tiles deeper than its current zoom level are skipped.
            if (targetView != null && targetView instanceof MapViewBase && id.zoom > ((MapViewBase) targetView).getZoomLevel()) {
                return false;
            }
            if (!pendingTiles.containsKey(key)) {
                return false;
            }
            if (renderer == null) {
                return false;
            }
            // The renderer may fill tmpSizes for this key to mark the result as partial.
            Bitmap origBitmap = memoryCache.obtain();
            
            Bitmap bitmap = renderer.drawTile(origBitmap, BlankTiles.blankTile, tmpSizes, key, id.zoom, id.x, id.y); 
            boolean done = false;
            if (bitmap != null) {
                boolean fullSize = true;
                if (tmpSizes.containsKey(key)) {
                    int size = ((Integer) tmpSizes.get(key)).intValue();
                    fullSize = false;
                }
                putBitmap(key, bitmap);
                notifyListeners(key);

                done = fullSize;

                // A tile that still has a ".tmp" entry is stored under that entry again
                try {
                    String tmpKey = key + ".tmp";
                    // A full tile replaces any partial copy on disk; a partial one is queued under
                    // the ".tmp" key.
                    if (fullSize) {
                        pngWriter.enqueue(key, bitmap);
                        pngWriter.evict(tmpKey);
                    } else {
                        pngWriter.enqueue(tmpKey, bitmap);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // When rendering yields nothing, the pooled bitmap goes back to the pool and any
                // partial mark is cleared.
                if (origBitmap != null) {
                    memoryCache.release(origBitmap);
                }
                if (tmpSizes.containsKey(key)) {
                    tmpSizes.remove(key);
                }
            }

            // True only for a full render; a partial tile returns false.
            return done;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean loadFromDisk(String key) {
        try {
            boolean loaded = false;
            Bitmap bitmap = null;

            // A bitmap already in memory means nothing is loaded, so false is returned.
            bitmap = getBitmap(key);
            if (bitmap != null) {
                return false;
            }

            String tmpKey = key + ".tmp";
            if (!containsBitmap(key)) {
                if (pngWriter.hasCached(key)) {
                    byte[] bytes = pngWriter.loadBytes(key);
                    if (bytes != null) {
                        bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
                        if (bitmap != null) {
                            putBitmap(key, bitmap);
                            loaded = true;
                        }
                    }
                }

                // The partial copy is used only when no full copy decoded; tmpSizes then gets
                // diskCache.getState for the ".tmp" key, so the tile is requested again for a full
                // render.
                if (!loaded && pngWriter.hasCached(tmpKey)) {
                    byte[] bytes = pngWriter.loadBytes(tmpKey);
                    if (bytes != null) {
                        bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
                        if (bitmap != null) {
                            putBitmap(key, bitmap);
                            int len = diskCache.getState(tmpKey);
                            tmpSizes.put(key, new Integer(len));
                            loaded = true;
                        }
                    }
                }

                return loaded;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        return false;
    }

    public Bitmap getCachedBitmap(View view, int x, int y, int zoomLev, boolean drawBlank) {
        String key = TileId.toKey(zoomLev, x, y);
        Bitmap bitmap = getBitmap(key);
        // A partial tile is returned as is but also queued for a fresh render.
        if (bitmap == null || tmpSizes.containsKey(key)) {
            requestTile(key, zoomLev, x, y);
        }

        // The blank tile is substituted only for an opaque MapViewBase (transparency mode 255)
        // with drawBlank set, and is never stored in bitmaps.
        if (view != null && view instanceof MapViewBase && bitmap == null && BlankTiles.blankTile != null && drawBlank
                && ((MapViewBase) view).getMapConfig().getTransparencyMode() == 255) {
            bitmap = BlankTiles.blankTile;
        }
        return bitmap;
    }

    @Override
    public void addListener(UpdateCallback callback) {
        if (!listeners.contains(callback)) {
            listeners.addElement(callback);
        }
    }

    public void checkMemory() {
        try {
            trimCache(false);

            long extraBytes = VMRuntime.getRuntime().getExternalBytesAllocated();
            long used = Runtime.getRuntime().totalMemory();
            // Exceeding the garbage threshold, or external plus heap bytes exceeding the maximum,
            // triggers the aggressive trim.
            if (extraBytes > BitmapPool.gcThresholdBytes || (extraBytes + used) > BitmapPool.maxHeapBytes) {
                trimCache(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        memoryCache.trimMemory();
    }

    @Override
    public void clear() {
        // Pending work and partial marks are dropped before the bitmaps are recycled.
        tmpSizes.clear();
        pendingTiles.clear();
        pendingKeys.clear();
        removeAll();
    }

    @Override
    public void clearCache() {
        try {
            diskCache.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean containsKey(String key) {
        return containsBitmap(key);
    }

    @Override
    public void destory() {
        try {
            // Clearing run ends both worker loops after their current pass and turns trimCache
            // into a no-op; with the renderer nulled, renderTile returns false afterwards.
            run = false;
            if (diskCache != null)
                diskCache.clearMemory();
            if (renderer != null) {
                renderer.release();
                renderer = null;
            }
            clear();
            if (memoryCache != null) {
                memoryCache.clear();
            }
            if (pngWriter != null) {
                pngWriter.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Bitmap getTile(View view, String key, int zoomLev, int x, int y, boolean load) {
        Bitmap bitmap = null;
        try {
            if (view != null && view != this.view) {
                this.view = view;
            }
            bitmap = getBitmap(key);
            // Disk is read synchronously only when load is true; otherwise the tile is just
            // queued.
            if (bitmap == null && load && loadFromDisk(key)) {
                bitmap = getBitmap(key);
            }
            if (bitmap == null) {
                requestTile(key, zoomLev, x, y);
            } else if (tmpSizes.containsKey(key)) {
                requestTile(key, zoomLev, x, y);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    @Override
    public boolean handleImageView(View view, Canvas canvas, int index, int x, int y, int w, int h, boolean immediately, String key, int tx, int ty, int zoomLev, boolean init, DrawParams params, boolean drawBlank) throws Exception {
        this.view = view;
        boolean loaded = false;
        // With MapConfig2.enabled false nothing is fetched or queued; only the blank tile is
        // drawn, under the same opaque and drawBlank conditions.
        if (!MapConfig2.enabled && BlankTiles.blankTile != null) {
            if (view instanceof MapViewBase && ((MapViewBase) view).getMapConfig().getTransparencyMode() == 255 && drawBlank) {
                canvas.drawBitmap(BlankTiles.blankTile, x, y, paint);
            }
        } else {
            Bitmap bitmap = getCachedBitmap(view, tx, ty, zoomLev, drawBlank);
            if (bitmap != null) {
                try {
                    if (!bitmap.isRecycled()) {
                        if (view instanceof MapViewBase) {
                            MapViewBase mapView = (MapViewBase) view;
                            paint.setAlpha(mapView.getMapConfig().getTransparencyMode());
                        }

                        // A cell width other than MapConfig2.resolution scales the source
                        // rectangle (resolution by currentResolution) into the w by h cell.
                        if (w != MapConfig2.resolution) {
                            Rect srcRect = new Rect(0, 0, MapConfig2.resolution, MapConfig2.currentResolution);
                            Rect destRect = new Rect(x, y, w + x, y + h);
                            canvas.drawBitmap(bitmap, srcRect, destRect, paint);
                        } else {
                            if (view instanceof MapViewBase) {
                                MapViewBase mapView = (MapViewBase) view;
                                MapConfig mapConfig = mapView.getMapConfig();
                                // Opaque views paint the background colour first, so transparent
                                // tile pixels show that colour.
                                if (mapConfig.getTransparencyMode() == 255) {
                                    bgPaint.setColor(mapConfig.getBackgroundColor());
                                    canvas.drawRect(new Rect(x, y, w + x, y + h), bgPaint);
                                }
                            }
                            canvas.drawBitmap(bitmap, x, y, paint);
                        }
                        // Also true when the bitmap drawn is the substituted blank tile.
                        loaded = true;
                    }
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return loaded;
    }

    @Override
    public void removeAll() {
        try {
            synchronized (bitmaps) {
                // Every tile is recycled under the table's lock before the table is emptied.
                Enumeration enu = bitmaps.keys();
                while (enu.hasMoreElements()) {
                    String key = (String) enu.nextElement();
                    CachedTile tile = (CachedTile) bitmaps.get(key);
                    if (tile != null) {
                        tile.recycle();
                    }
                }
                bitmaps.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void reset() {
        pendingKeys.clear();
        pendingTiles.clear();
        lastResetTime = System.currentTimeMillis();
    }

    // Worker loop; an exception from the sleeps or checkMemory ends the thread
    @Override
    public void run() {
        try {
            while (run) {
                // After a reset within the last 100 ms the worker sleeps an extra 100 ms before
                // taking work.
                if (System.currentTimeMillis() - lastResetTime < 100) {
                    Thread.sleep(100);
                }

                try {
                    if (pendingKeys != null && !pendingKeys.isEmpty()) {
                        String key = null;
                        TileId id = null;

                        // The emptiness test is repeated under the lock because the other worker
                        // may have taken the last key; Vector's own methods lock the same object,
                        // so requestTile's addElement waits too.
                        synchronized (pendingKeys) {
                            if (pendingKeys != null && !pendingKeys.isEmpty()) {
                                key = (String) pendingKeys.remove(0);
                                id = (TileId) pendingTiles.get(key);
                            }
                        }

                        if (key != null) {
                            try {
                                if (id != null) {
                                    renderTile(key, id);
                                }
                                // The key leaves pendingTiles whatever the outcome, so a failed or
                                // partial tile can be queued again by the next request.
                                pendingTiles.remove(key);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Each pass handles at most one tile and ends with a memory check and a 100 ms
                // sleep.
                checkMemory();
                Thread.sleep(100);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int size() {
        return bitmaps.size();
    }

    @Override
    public void touch(String key) {
        // Reading through getBitmap touches the tile, refreshing it without returning anything.
        getBitmap(key);
    }
}
