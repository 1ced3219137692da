/*
 * Two-level cache for serializable objects keyed by string. The memory layer comes from CacheBase,
 * and the disk layer is files under a cache root, each named by an MD5 hex digest of its key.
 * loadData checks memory first, then falls back to deserializing the file and putting the result
 * back into memory; saveData writes to both layers. One shared instance is created lazily by
 * getInstance and torn down by destory, and disk eviction follows a file-age policy.
 */
package com.ellaza.android.net.cache;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.MessageDigest;

public class HttpDataCache extends CacheBase<String, Object> {
	/**
	 * 86,400,000 ms is 24 × 60 × 60 × 1000, so the age limit the policy below compares against is
	 * one day.
	 */
	private static final int ONE_WEEK_IN_MILLIS = 86400000;
	private static final String TAG = HttpDataCache.class.getSimpleName();
	private static HttpDataCache instance;
	private static int MAX_CACHE_SIZE = 30;
	private static DiskCachePolicy policy;

	static {
		// A file is ejected when its lastModified is more than 86,400,000 ms before now; e.g. a
		// file written 25 hours ago is ejected, one written 23 hours ago is kept.
		policy = new DiskCachePolicy() {
			@Override
			public boolean eject(File file) {
				return System.currentTimeMillis() - file.lastModified() > ONE_WEEK_IN_MILLIS;
			}

		};
	}

	private HttpDataCache(File cacheRoot, DiskCachePolicy policy, int maxSize) {
		super(cacheRoot, policy, maxSize);
	}

	/**
	 * Later calls reuse the existing object and only hand it the new root through setCacheRoot, so
	 * every caller shares the same instance.
	 */
	public static HttpDataCache getInstance(File cacheRoot) {
		if (instance != null) {
			instance.setCacheRoot(cacheRoot);
		} else {
			instance = new HttpDataCache(cacheRoot, policy , MAX_CACHE_SIZE);
		}
		return instance;
	}

	/**
	 * Empties the cache through removeAll before dropping the reference, so the next getInstance
	 * builds a fresh instance.
	 */
	public static void destory() {
		if (instance != null) {
			instance.removeAll();
			instance = null;
		}
	}

	/**
	 * Each digest byte is hex-encoded with toHexString over the key's bytes in the platform
	 * default charset, giving a file name made only of hex characters.
	 */
	protected static synchronized String md5(String s) throws Exception {
		MessageDigest messagedigest = MessageDigest.getInstance("MD5");
		messagedigest.update(s.getBytes());
		byte[] bytes = messagedigest.digest();
		StringBuffer result = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			result.append(Integer.toHexString(0xFF & bytes[i]));
		}
		return result.toString();
	}

	public static File buildCachedPath(File root, String key) throws Exception {
		File cachedPath = new File(root, md5(key));
		return cachedPath;
	}

	@Override
	public int getStatus(String key) {
		int result = super.getStatus(key);
		// 3: not in memory cache; 2: available on disk
		if (result == 3 && getCacheRoot() != null) {
			try {
				File cache = buildCachedPath(key);
				if (cache.exists()) {
					result = 2;
				}
			} catch (Throwable t) {
				Log.e(TAG, "Exception getting cache status", t);
			}
		}
		return result;
	}

	public File buildCachedPath(String key) throws Exception {
		// Yields null without a root, which is why callers check getCacheRoot before using the
		// result.
		return getCacheRoot() == null ? null : buildCachedPath(getCacheRoot(), key);
	}

	public Object loadData(String key) {
		Object data = get(key);
		// On a miss the file is deserialized and put back into memory, so the next call for the
		// same key hits memory; an unreadable file leaves data null.
		if (data == null && getCacheRoot() != null) {
			try {
				File cache = buildCachedPath(key);
				if (cache.exists()) {
					data = loadDataFromFile(cache);
					if (data != null) {
						put(key, data); // Cache the loaded data.
					}
				}
			} catch (Throwable t) {
				Log.e(TAG, "Exception loading data.", t);
			}
		}
		return data;
	}

	public void saveData(String key, Object data) {
		// Null data is ignored entirely. Memory is updated before the disk write, so a failed
		// write still leaves the value readable from memory.
		if (data != null) {
			put(key, data); // Cache the data for some time so that faster
			// access.
			if (getCacheRoot() != null) {
				try {
					File cache = buildCachedPath(key);
					saveDataToFile(data, cache);
				} catch (Throwable t) {
					Log.e(TAG, "Exception saving data.", t);
				}
			}
		}
	}

	private void saveDataToFile(Object data, File cache) {
		if (getCacheRoot() != null && data != null) {
			ObjectOutputStream stream = null;
			try {
				stream = new ObjectOutputStream(new FileOutputStream(cache));
				stream.writeObject(data);
			} catch (Exception e) {
				// ignored: the data simply is not written to disk
			} finally {
				if (stream != null) {
					try {
						stream.close();
					} catch (Exception e) {
						// do nothing
					}
				}
			}
		}

	}

	/**
	 * Any read or deserialization error returns null, which loadData treats as a miss.
	 */
	private Object loadDataFromFile(File cache) {
		ObjectInputStream in = null;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(cache);
			in = new ObjectInputStream(fis);
			return in.readObject();
		} catch (Exception e) {
			return null;
		} finally {
			// Closing the ObjectInputStream also closes fis; fis is closed directly only when the
			// ObjectInputStream constructor failed after the file had opened.
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					// do nothing
				}
			} else if (fis != null) {
				try {
					fis.close();
				} catch (Exception e) {
					// do nothing
				}
			}
		}
	}

}
