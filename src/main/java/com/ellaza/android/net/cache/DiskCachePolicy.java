package com.ellaza.android.net.cache;

import java.io.File;

/**
 * Decides which files under a cache root are deleted.
 */
public interface DiskCachePolicy {
	boolean eject(File file);
}
