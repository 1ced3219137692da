/*
 * Reads the downloaded text as an integer version number and, when it differs from the static
 * CacheManager.version, stores the new value and rewrites version.bin in a fixed cache folder on
 * mounted external storage, creating the folders first. The file is written only if it already
 * exists. setVersion is then called on the manager whether or not the number changed; a download
 * that does not parse as an integer is printed and skips setVersion.
 */
package com.ellaza.android.maps.vector;

import android.os.Environment;

import com.ellaza.android.maps.util.DownloadListener;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

public final class VersionDownloadListener implements DownloadListener {
	public final CacheManager versionManager;

	public VersionDownloadListener(CacheManager paramCacheManager) {
		this.versionManager = paramCacheManager;
	}

	public final void downloadEnd(Object paramObject) {
		try {
			if (paramObject != null) {
				String str = (String) paramObject;
				int i = Integer.parseInt(str.trim());
				boolean bool = false;
				if (i != CacheManager.version) {
					bool = true;
				}
				CacheManager.version = i;
				if (bool) {
					try {
						if (StorageUtils.isMounted()) {
							File localFile1 = Environment.getExternalStorageDirectory();
							File localFile2 = new File(localFile1, "mapbar");
							if (!localFile2.exists())
								localFile2.mkdir();
							File localFile3 = new File(localFile2, "cache");
							if (!localFile3.exists())
								localFile3.mkdir();

							File localFile4 = new File(localFile3, "version.bin");
							if (localFile4.exists()) {
								BufferedWriter localBufferedWriter = new BufferedWriter(
										new FileWriter(localFile4));
								try {
									localBufferedWriter.write(CacheManager.version
											+ "\n");
								} finally {
									localBufferedWriter.close();
								}
							}
						}
					} catch (Exception localException2) {
						localException2.printStackTrace();
					}
				}
				this.versionManager.setVersion(CacheManager.version);
			}
		} catch (Exception localException1) {
			localException1.printStackTrace();
		}
	}
}
