/*
 * Stores byte arrays as files named by the key's hash inside a folder per subDir, with in-memory
 * hit and miss sets that answer existence checks without touching the disk. The constructor builds
 * the folder, then reads or creates version.txt, whose hex timestamp gates cleanExpired. put and
 * remove keep the miss set in step with the files, and contains fills both sets lazily from the
 * file system. Failures are printed and swallowed, so callers see false, null or no effect.
 */
package com.ellaza.android.maps.vector;

import android.os.Environment;

import com.ellaza.android.maps.util.MapConfig2;
import com.ellaza.android.maps.util.StringUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.HashSet;

public final class DiskCache {
    private File dir = null;
    /**
     * Starts at construction time; loadVersion overwrites it when version.txt holds a nonblank
     * line.
     */
    private long versionTime = System.currentTimeMillis();
    /**
     * Keys known to exist and keys known to be absent; contains clears either set wholesale once
     * it passes 200 entries.
     */
    private HashSet hitKeys = new HashSet();
    private HashSet missKeys = new HashSet();

    public DiskCache(File parentDir, String subDir) {
        // The folder must exist before loadVersion reads or writes version.txt inside it.
        dir = createDir(parentDir, subDir);
        loadVersion();
        CacheManager.getInstance().register(this);
    }

    private static File createDir(File parentDir, String subDir) {
        File dir = null;
        try {
            // When external storage is present the given parentDir is ignored and the tree is
            // built under the external storage root. If an exception is thrown, the last File
            // assigned is returned.
            if (StorageUtils.hasExternalStorage()) {
                parentDir = Environment.getExternalStorageDirectory();
            }

            dir = new File(parentDir, "mapbar");
            if (!dir.exists()) {
                dir.mkdir();
            }
            dir = new File(dir, "cacheV5" + MapConfig2.productCode);
            if (!dir.exists()) {
                dir.mkdir();
            }
            dir = new File(dir, subDir);
            if (!dir.exists()) {
                dir.mkdir();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dir;
    }

    // Negative hashes get a "B" prefix in the file name
    private static String hashName(String key) {
        int hash = key.hashCode();
        String name = Long.toString(hash);
        // A hash of -42 becomes "B-42" and 42 stays "42"; keys with equal hashCode share one file.
        if (hash < 0) {
            name = "B" + name;
        }
        return name;
    }
    
    private boolean hasEntry(String key) {
        return contains(key, 0);
    }

    private void loadVersion() {
        try {
            File idxFile = new File(dir, "version.txt");
            if (idxFile.exists()) {
                BufferedReader reader = new BufferedReader(new FileReader(idxFile));
                // Every nonblank line is parsed as hex, so the last one wins.
                for (; ; ) {
                    String line = reader.readLine();
                    if (line == null) {
                        break;
                    }
                    if (StringUtil.isNotBlank(line)) {
                        versionTime = Long.parseLong(line, 16);
                    }
                }
                reader.close();
            } else {
                // A fresh folder records the current time, so expiry cleaning waits a full week
                // from first use.
                saveVersion();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void saveVersion() {
        try {
            File idxFile = new File(dir, "version.txt");
            BufferedWriter br = new BufferedWriter(new FileWriter(idxFile));
            try {
                br.write(Long.toHexString(versionTime));
            } finally {
                br.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 2 when a nonempty file exists for the key and 0 otherwise.
     */
    public int getState(String key) {
        return (hasEntry(key) ? 2 : 0);
    }

    public synchronized void clear() {
        try {
            hitKeys.clear();
            missKeys.clear();

            // Every file in the folder is deleted, version.txt included.
            File[] files = dir.listFiles();
            for (int i = 0; i < files.length; i++) {
                if (files[i] != null) {
                    files[i].delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void remove(String key) {
        try {
            // Marking the key as a miss lets later contains calls answer false without a disk
            // check.
            missKeys.add(key);
            hitKeys.remove(key);
            File file = new File(dir, hashName(key));
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void put(String key, byte[] bytes) {
        if (bytes != null && bytes.length > 0) {
            try {
                // Only the miss mark is dropped; the key is not added to hitKeys, so the next
                // contains checks the file. Null or empty input leaves any existing file alone.
                missKeys.remove(key);
                File file = new File(dir, hashName(key));
                BufferedOutputStream bous = new BufferedOutputStream(new FileOutputStream(file));
                try {
                    bous.write(bytes);
                } finally {
                    bous.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public boolean contains(String key, int minSize) {
        boolean exists = false;
        try {
            // Cached answers ignore minSize, so the first answer for a key holds for any minSize
            // until the set is cleared.
            if (hitKeys.contains(key)) {
                exists = true;
            } else if (missKeys.contains(key)) {
                exists = false;
            } else {
                File file = new File(dir, hashName(key));
                if (file.exists() && file.length() > minSize) {
                    exists = true;
                } else {
                    exists = false;
                }
                if (exists) {
                    hitKeys.add(key);
                } else {
                    missKeys.add(key);
                }
            }

            if (hitKeys.size() > 200) {
                hitKeys.clear();
            }
            if (missKeys.size() > 200) {
                missKeys.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return exists;
    }

    public byte[] get(String key) {
        try {
            File file = new File(dir, hashName(key));
            if (file.exists() && file.length() > 0) {
                BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file), 8192);
                byte[] bytes = new byte[(int) file.length()];
                bis.read(bytes);
                bis.close();
                return bytes;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void cleanExpired() {
        // 7 * 24 * 3600 * 1000 is 604,800,000 ms, one week, which fits in an int.
        if (System.currentTimeMillis() - versionTime >= 7 * 24 * 3600 * 1000) {
            try {
                // Priority is lowered for the scan and restored in the finally block even if a
                // deletion throws.
                int priority = Thread.currentThread().getPriority();
                Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
                try {
                
                File[] files = dir.listFiles();
                for (int i = 0; i < files.length; i++) {
                    // A file goes when last modified a week or more ago, otherwise when it is
                    // empty.
                    if (files[i] != null && files[i].exists()
                            && (System.currentTimeMillis() - files[i].lastModified()) >= 7 * 24 * 3600 * 1000) {
                        files[i].delete();
                    } else if (files[i] != null && files[i].length() == 0) {
                        files[i].delete();
                    }
                }
                
                } finally {
                    Thread.currentThread().setPriority(priority);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // version.txt sits in the same folder and may have been deleted by the loop, so it is
            // written again here.
            saveVersion();
        }
    }

    public void clearMemory() {
        // Only the memo sets are cleared; the files stay.
        hitKeys.clear();
        missKeys.clear();
    }
}
