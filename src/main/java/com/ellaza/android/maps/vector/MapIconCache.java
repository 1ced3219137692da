/*
 * Loads point-of-interest icons once from a zip resource into a table keyed by numeric id. It also
 * keeps three 64-slot tables of Paints that callers fill and read by index. getInstance creates
 * the single instance under the class lock, so the archive is read only on first use.
 */
package com.ellaza.android.maps.vector;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;

import com.ellaza.android.maps.util.BlankTiles;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class MapIconCache {
    private static MapIconCache instance = null;
    /**
     * Indexes must be 0 to 63 in all three tables; slots never set return null.
     */
    private Paint[] textPaints = new Paint[64];
    private Paint[] fillPaints = new Paint[64];
    private Paint[] linePaints = new Paint[64];
    private Hashtable icons = null;

    private MapIconCache() {
        try {
            if (this.icons != null) return;
            System.currentTimeMillis();
            this.icons = new Hashtable<Object, Object>();

            // The icon archive is a zip whose entries are named "<id>.png"
            InputStream input = BlankTiles.class.getResourceAsStream("/res/poi_icons.png");
            // When the resource is absent the table stays empty, and every getIcon returns null.
            if (input == null) {
                return;
            }
            ZipInputStream zip = new ZipInputStream(input);
            while (true) {
                ZipEntry entry = zip.getNextEntry();
                if (entry == null) {
                    break;
                }
                String name = entry.getName();
                if (name != null && name.length() != 0 && name.indexOf(".png") > 0) {
                    try {
                        // Example: entry "12.png" gives key 12. A name with a non-numeric prefix
                        // throws NumberFormatException, and that entry is skipped.
                        int id = Integer.parseInt(name.substring(0, name.indexOf(".png")));
                        // decodeStream reads the current entry's bytes. If it yields null,
                        // Hashtable.put throws, and the catch skips the entry.
                        this.icons.put(new Integer(id), BitmapFactory.decodeStream(zip));
                        zip.closeEntry();
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            }
            zip.close();
            input.close();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public synchronized static MapIconCache getInstance() {
        if (null == instance)
            instance = new MapIconCache();
        return instance;
    }


    /**
     * Returns null for ids not found in the archive.
     */
    public final Bitmap getIcon(int id) {
        Integer key = new Integer(id);
        return (Bitmap) icons.get(key);
    }

    public final Paint getLinePaint(int index) {
        return linePaints[index];
    }

    public final void setLinePaint(Paint paint, int index) {
        linePaints[index] = paint;
    }

    public final Paint getFillPaint(int index) {
        return fillPaints[index];
    }

    public final void setFillPaint(Paint paint, int index) {
        fillPaints[index] = paint;
    }

    public final Paint getTextPaint(int index) {
        return textPaints[index];
    }

    public final void setTextPaint(Paint paint, int index) {
        textPaints[index] = paint;
    }
}
