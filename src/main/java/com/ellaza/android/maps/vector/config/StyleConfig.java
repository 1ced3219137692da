/*
 * Keeps a single cache of MapStyleTable objects keyed by name, with one current style. Tables are
 * read on demand from a zip archive. The archive is the external-storage file
 * mapdata/cfg/map_styles.png when that file exists, and a bundled classpath resource otherwise.
 * setStyle loads the requested table if it is not cached and makes it current, falling back to the
 * default table. It also copies the chosen name into MapConfig2.defaultStyle.
 */
package com.ellaza.android.maps.vector.config;

import android.os.Environment;

import com.ellaza.android.maps.util.BlankTiles;
import com.ellaza.android.maps.util.MapConfig2;
import com.ellaza.android.maps.vector.MapStyleTable;
import com.ellaza.android.maps.vector.StorageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class StyleConfig {

    /**
     * Created when the class loads, so the default style is registered and its archive entry is
     * read before any static method runs.
     */
    private static StyleConfig INSTANCE = new StyleConfig();
    
    /**
     * Keys are entry names spelled as they appear in the archive, and also the names they were
     * requested under. Lookups are case-sensitive.
     */
    private Hashtable styles = new Hashtable();
    /**
     * Returned by getStyle for any name that is not cached; it is never replaced.
     */
    private MapStyleTable defaultStyle;
    private MapStyleTable currentStyle;
    
    private StyleConfig() {
        defaultStyle = new MapStyleTable();
        currentStyle = defaultStyle;
        try {
            // Registered before loading, so a fallback exists even when the archive or its entry
            // is missing.
            styles.put(defaultStyle.name, defaultStyle);
            loadStyle(defaultStyle.name);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 取得当前显示样式
     */
    public synchronized static MapStyleTable getCurrentStyle() {
        return INSTANCE.currentStyle;
    }
    
    /**
     * 获取名称对应的样式，不存在时返回默认样式
     */
    private static MapStyleTable getStyle(String name) {
        MapStyleTable style = (MapStyleTable) INSTANCE.styles.get(name);
        // Unknown names, including null, resolve to the default table rather than null.
        return (style == null) ? INSTANCE.defaultStyle : style;
    }
    
    private static InputStream openStyleStream() {
        InputStream in = null;
        try {
            if (StorageUtils.isExternalStorageAvailable()) {
                File parent = Environment.getExternalStorageDirectory();
                // The .png file is read as a zip archive; this external copy takes precedence over
                // the bundled one.
                File file = new File(parent, "mapdata/cfg/map_styles.png");
                if (file.exists()) {
                    in = new FileInputStream(file);
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        try {
            // Used when external storage is unavailable, the file is absent, or opening it failed.
            if (in == null) {
                in = BlankTiles.class.getResourceAsStream("/res/map_styles.png");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // May be null; loadStyle owns the stream and closes it.
        return in;
    }
    
    private synchronized void loadStyle(String name) {
        // Null or empty names are ignored, which leaves the cache unchanged.
        if (name == null || name.length() == 0) {
            return;
        }
        InputStream in = null;
        ZipInputStream zin = null;
        try {
            in = openStyleStream();
            if (in == null) {
                return;
            }
            zin = new ZipInputStream(in);
            for (ZipEntry entry; (entry = zin.getNextEntry()) != null; ) {
                String entryName = entry.getName();
                if (entryName == null || entryName.length() == 0) {
                    continue;
                }
                // index > 0 requires a non-empty base name. The first ".cfg" is used, so
                // "night.cfg" and "night.cfg.bak" both give "night".
                int index = entryName.indexOf(".cfg");
                if (index > 0) {
                    try {
                        String filename = entryName.substring(0, entryName.indexOf(".cfg"));
                        // Matching ignores case, so a request for "Night" matches the entry
                        // "night.cfg".
                        if (!name.equalsIgnoreCase(filename)) {
                            zin.closeEntry();
                            continue;
                        }
                        // An existing table is reused, so reloading refreshes the same object that
                        // callers may already hold.
                        MapStyleTable style = (MapStyleTable) styles.get(filename);
                        if (style == null) {
                            style = new MapStyleTable(filename);
                        }
                        style.load(zin);
                        styles.put(filename, style);
                        // Also stored under the requested spelling; with "Night" and "night", both
                        // keys map to one table, which lets setStyle's containsKey check succeed.
                        styles.put(name, style);
                        zin.closeEntry();
                        // Only the first matching entry is loaded. An exception while reading an
                        // entry skips to the next entry.
                        break;
                    } catch (Exception e) {
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            try {
                if (zin != null) {
                    zin.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
            }
        }
    }
    
    public static String getCurrStyleName() {
        return INSTANCE.currentStyle.name;
    }

    /**
     * 设置当前样式
     */
    public synchronized static boolean setStyle(String newStyle){
        // Stays true when the name is already current (ignoring case) or is already cached.
        boolean isSwitch = true;
        if (!INSTANCE.currentStyle.name.equalsIgnoreCase(newStyle)) { // 当前与新样式不同
            if(!INSTANCE.styles.containsKey(newStyle)) {
                INSTANCE.loadStyle(newStyle);
                // False when the archive had no matching entry; the switch below still happens, to
                // the default table.
                isSwitch = INSTANCE.styles.containsKey(newStyle);
            }
            INSTANCE.currentStyle = getStyle(newStyle);
            // Records the actual table name, which is the default's name when loading failed.
            MapConfig2.defaultStyle = INSTANCE.currentStyle.name;
        }
        return isSwitch;
    }

}
