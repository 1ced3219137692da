/*
 * Pools mutable bitmaps, each resolution by currentResolution pixels, so tiles can reuse them
 * instead of allocating new ones. obtain moves a bitmap from the free list to the in-use list,
 * creating one when none is free. release puts it back, or recycles it once the pool holds more
 * than poolSize. Both lists are guarded by poolLock. Every release, and every allocation that
 * throws an Error, ends in trimMemory, which empties the free list under memory pressure.
 */
package com.ellaza.android.maps.vector;

import android.graphics.Bitmap;

import com.ellaza.android.maps.util.MapConfig2;

import dalvik.system.VMRuntime;

import java.util.ArrayList;

public final class BitmapPool {
    /**
     * ARGB_4444 uses two bytes per pixel, so changing the config changes the memory each pooled
     * bitmap holds.
     */
    public static Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_4444;
    /**
     * Example: with a 64 MB max heap, maxHeapBytes is 60 MB and gcThresholdBytes is 40 MB.
     */
    public static long maxHeapBytes = Runtime.getRuntime().maxMemory() * 15L / 16;
    public static long gcThresholdBytes = maxHeapBytes * 2L / 3L;
    /**
     * Static, so each new pool overwrites the limit seen by every instance and by getPoolSize.
     */
    private static int poolSize = 0;
    private Object poolLock = new Object();
    private ArrayList freeBitmaps = new ArrayList();
    private ArrayList inUseBitmaps = new ArrayList();

    public BitmapPool(int size) {
        // Only half the limit is allocated up front, e.g. size 9 gives 4 bitmaps; obtain creates
        // the rest on demand.
        poolSize = size;
        for (int j = 0; j < poolSize / 2; j++)
            freeBitmaps.add(createBitmap());
    }

    public static int getPoolSize() {
        return poolSize;
    }

    /**
     * Empties the list from the front and recycles each live bitmap; nulls and already recycled
     * entries are just dropped. Holds both the class lock and the list's lock.
     */
    private static synchronized void recycleAll(ArrayList list) {
        try {
            synchronized (list) {
                while (!list.isEmpty()) {
                    Bitmap bitmap = (Bitmap) list.remove(0);
                    if (bitmap != null)
                        if (!bitmap.isRecycled())
                            recycleBitmap(bitmap);
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Exceptions return null at once, while Errors such as OutOfMemoryError fall through to
     * trimMemory before null is returned.
     */
    private synchronized Bitmap createBitmap() {
        Bitmap bitmap = null;

        try
        {
            bitmap = Bitmap.createBitmap(MapConfig2.resolution, MapConfig2.currentResolution, bitmapConfig);
            return bitmap;
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
            return null;
        }
        catch (Error error)
        {
            error.printStackTrace();
        }
        trimMemory();
        return null;
    }

    private static void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled())
            synchronized (bitmap) {
                bitmap.recycle();
            }

    }

    /**
     * Returns null when the free list is empty and creation fails: the null from createBitmap is
     * added, then removed and recorded as in use, so callers must handle null.
     */
    public final synchronized Bitmap obtain() {
        Bitmap bitmap = null;
        synchronized (poolLock) {
            if (freeBitmaps.isEmpty()) {
                Bitmap created = createBitmap();
                freeBitmaps.add(created);
            }
            if (!freeBitmaps.isEmpty()) {
                bitmap = (Bitmap) freeBitmaps.remove(0);
                inUseBitmaps.add(bitmap);
            }

        }
        return bitmap;
    }

    public final void clear() {
        try {
            synchronized (poolLock) {
                recycleAll(freeBitmaps);
                recycleAll(inUseBitmaps);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Handles three cases: a live mutable bitmap returns to the pool, an immutable one is
     * recycled, and an already recycled one is only dropped from the in-use list.
     */
    public final synchronized void release(Bitmap bitmap) {
        boolean recycle = false;
        Bitmap target = bitmap;
        if (bitmap != null) {
            if (bitmap.isMutable() && !bitmap.isRecycled()) {
                synchronized (poolLock) {
                    inUseBitmaps.remove(bitmap);
                    // Keep the bitmap only while the pool is within its size
                    if (freeBitmaps.size() + inUseBitmaps.size() > poolSize) {
                        // Example: with poolSize 4, two free and three in use after removal, 5
                        // exceeds 4, so the bitmap is recycled; it is kept only when the free list
                        // is empty.
                        if (freeBitmaps.isEmpty())
                            freeBitmaps.add(bitmap);
                        else
                            recycle = true;
                    } else {
                        freeBitmaps.add(bitmap);
                    }
                }
            } else if (!bitmap.isMutable()) {
                recycle = true;
            } else if (bitmap.isRecycled()) {
                try {
                    synchronized (poolLock) {
                        inUseBitmaps.remove(bitmap);
                        target = null;
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                    target = bitmap;
                }
            }
        }
        if (recycle)
            try {
                recycleBitmap(target);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        // Runs after every release, whichever case applied.
        trimMemory();
    }

    /**
     * Reads native bitmap memory from VMRuntime. When it passes gcThresholdBytes, or it plus the
     * Java heap passes maxHeapBytes, the free bitmaps are recycled and a collection is requested.
     * In-use bitmaps are left alone.
     */
    public final void trimMemory() {
        try {
            long externalBytes = VMRuntime.getRuntime().getExternalBytesAllocated();
            long totalMemory = Runtime.getRuntime().totalMemory();
            if ((externalBytes > gcThresholdBytes || externalBytes + totalMemory > maxHeapBytes) && !freeBitmaps.isEmpty()) {
                synchronized (poolLock) {
                    recycleAll(freeBitmaps);
                }
                System.gc();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

}
