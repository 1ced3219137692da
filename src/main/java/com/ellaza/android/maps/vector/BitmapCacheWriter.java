package com.ellaza.android.maps.vector;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;

import java.io.ByteArrayOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

public final class BitmapCacheWriter implements Runnable {
	
	/**
	 * Keys are bitmaps and values are slots. A bitmap is queued at most once, and the first slot
	 * it was given is kept.
	 */
	private Hashtable pending = new Hashtable();
	private DiskCache store = null;
	private boolean running = true;
	
	public BitmapCacheWriter(DiskCache cache) {
		store = cache;
	}

	public synchronized void stop() {
		running = false;
		pending.clear();
	}
	
	/**
	 * <p>Discards a queued bitmap so that it is not written to disk.</p>
	 * @param bitmap
	 */
	public void discard(Bitmap bitmap) {
		try {
			if (bitmap != null) {
				// This takes the same bitmap lock that run holds while removing and compressing. A
				// discard either waits for an ongoing write or prevents the write.
				synchronized (bitmap) {
					pending.remove(bitmap);
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * <p>Thread safely removes an element for specified slot.</p>
	 * @param slot
	 */
	public synchronized void evict(String slot) {
		store.remove(slot);
	}
	
	/**
	 * <p>Enqueues a bitmap to wait for writing to file. Identifies bitmap by
	 * it's slot, concurrent thread would dequeue and write it to the slot. </p>
	 * @param slot
	 * @param bitmap
	 */
	public synchronized void enqueue(String slot, Bitmap bitmap) {
		if (!pending.containsKey(bitmap)) {
			pending.put(bitmap, slot);
		}
	}
	
	/**
	 * <p>Returns a boolean value Thread safely specifying whether specifed
	 * slot is stored.</p>
	 * @param slot
	 * @return
	 */
	public synchronized boolean hasCached(String slot) {
		// Entries of 445 bytes or less are treated as unusable. loadBytes evicts them and run
		// never writes them.
		return store.contains(slot, 445);
	}
	
	/**
	 * <p>Thread safely returns the stored bytes of the assigned slot; a too
	 * small entry is evicted and null is returned.</p>
	 * @param slot
	 * @return
	 */
	public synchronized byte[] loadBytes(String slot) {
		byte[] bytes = store.get(slot);
		if (bytes.length <= 445) {
			evict(slot);
			bytes = null;
		}
		return bytes;
	}
	
	@Override
	public final void run() {
		try {
			Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
			// At most one bitmap is written per 200 ms pass.
			while (running) {
				if (!pending.isEmpty()) {
					Enumeration enumeration = pending.keys();
					if (enumeration.hasMoreElements()) {
						Bitmap bitmap = (Bitmap) enumeration.nextElement();
						String key = null;
						if (bitmap != null && !bitmap.isRecycled()) {
							boolean compressed = false;
							ByteArrayOutputStream baos = new ByteArrayOutputStream();
							if (!bitmap.isRecycled()) {
								synchronized (bitmap) {
									// A null key here means the bitmap was discarded after it was
									// picked, so it is skipped.
									key = (String)pending.remove(bitmap);
									if (key != null && !bitmap.isRecycled()) {
										bitmap.compress(CompressFormat.PNG, 100, baos);
										compressed = true;
									}
								}
							}
							// The disk write happens outside the bitmap lock.
							if (compressed && key != null && baos.size() > 445) {
								store.put(key, baos.toByteArray());
							}
							baos.close();
						} else if (bitmap != null) {
							pending.remove(bitmap);
						}
					}
				}
				Thread.sleep(200L);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
