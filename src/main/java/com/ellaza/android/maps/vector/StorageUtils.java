package com.ellaza.android.maps.vector;

import android.os.Environment;

/**
 * Checks on the external storage that the caches and style files live on.
 */
public final class StorageUtils {

	public static boolean isMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean isExternalStorageAvailable() {
		return isMounted();
	}

	/**
	 * Mounted and writable, so caches may be put there.
	 */
	public static boolean hasExternalStorage() {
		return isMounted() && Environment.getExternalStorageDirectory().canWrite();
	}
}
