package com.ellaza.android.maps.vector;

import android.content.Context;
import android.os.Environment;

import com.ellaza.android.maps.util.HttpTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Vector;

/**
 * Keeps the map data version. init asks the server for it once (VersionDownloadListener); when the
 * version differs from the one the caches were filled with, every registered disk cache is
 * cleared. dataId is the version that tile URLs ask for (&d=).
 */
public final class CacheManager {
	private static CacheManager instance = null;

	public static int version = 0;

	public static int dataId = 0;

	public boolean ready = false;

	private Vector caches = new Vector();

	public static synchronized CacheManager getInstance() {
		if (instance == null) {
			instance = new CacheManager();
		}
		return instance;
	}

	/**
	 * Makes the next idle pass of the tile loader ask for the version again.
	 */
	public static void reset() {
		getInstance().ready = false;
	}

	public final void register(DiskCache cache) {
		if (!caches.contains(cache)) {
			caches.addElement(cache);
		}
	}

	/**
	 * Reads the version last saved in version.bin (creating the file the first time), then asks
	 * versionUrl for the current one.
	 */
	public final void init(Context context, String versionUrl) {
		ready = true;
		try {
			if (StorageUtils.isMounted()) {
				File file = new File(Environment.getExternalStorageDirectory(), "mapbar/cache/version.bin");
				if (file.exists()) {
					BufferedReader reader = new BufferedReader(new FileReader(file));
					String line = reader.readLine();
					reader.close();
					version = Integer.parseInt(line.trim());
					dataId = version;
				} else {
					// VersionDownloadListener keeps the version in this file once it exists.
					file.getParentFile().mkdirs();
					file.createNewFile();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpTask task = new HttpTask(context, 3, 1, false);
		task.setDownloadListener(new VersionDownloadListener(this));
		task.setUrl(versionUrl);
		task.execute();
	}

	public final synchronized void setVersion(int newVersion) {
		if (newVersion == dataId) {
			return;
		}
		dataId = newVersion;
		for (int i = 0; i < caches.size(); i++) {
			((DiskCache) caches.elementAt(i)).clear();
		}
	}
}
