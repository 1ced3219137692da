/*
 * Builds the list of map tiles covering the camera's view, for a TileRenderer to draw. A
 * background thread started by the constructor calls loadTiles every 100 ms, and fetchTiles may
 * also reload on the caller's thread when the camera has moved. loadTiles computes the grid of
 * tile keys around the map center and looks each tile up in a lazily created VectorTileCache. Gaps
 * at the current zoom are filled with tiles from up to three coarser zooms. Results are published
 * with lastCamera under tilesLock, and updateLock serialises loading with stop.
 */
package com.ellaza.android.maps.vector;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.ellaza.android.maps.Camera3D;
import com.ellaza.android.maps.GeoPoint;
import com.ellaza.android.maps.MapTile;
import com.ellaza.android.maps.MapViewBase;
import com.ellaza.android.maps.util.MapConfig2;
import com.ellaza.android.maps.util.TileCache;
import com.ellaza.android.maps.vector.cache.VectorTileCache;
import com.ellaza.android.maps.vector.config.MapDataConfig;
import com.ellaza.android.maps.vector.render.MapVectorRenderer;
import com.ellaza.map.MapPoint;
import com.ellaza.map.TileKey;

import java.io.File;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

public final class MapTileProvider implements Runnable {
    private MapViewBase mapView = null;
    /**
     * Recomputed from the view size the first time getTileCache runs.
     */
    private int tileCount = 12;
    private int cacheSize = tileCount;
    private TileCache tileCache = null;
    private TileCache spareTileCache = null;
    private Camera3D camera = null;
    private Vector visibleTiles = new Vector();
    /**
     * Guards visibleTiles and lastCamera so readers always see a matching pair.
     */
    private Object tilesLock = new Object();
    /**
     * Held for a whole load and by stop, so the cache is never destroyed in the middle of a load.
     */
    private Object updateLock = new Object();
    private Camera3D lastCamera = null;
    private boolean running = true;
    /**
     * Set while a load runs; during one, fetchTiles skips its own reload unless the zoom changed.
     */
    private boolean updating = false;
    private TileRenderer renderer = null;
    private MapVectorRenderer vectorRenderer = null;

    public MapTileProvider(MapViewBase mapview, Camera3D camera, TileRenderer _renderer) {
        new Vector();
        lastCamera = null;
        renderer = null;
        vectorRenderer = null;
        this.camera = camera;
        lastCamera = this.camera.snap();
        this.mapView = mapview;
        renderer = _renderer;
        vectorRenderer = new MapVectorRenderer(this.mapView, camera);
        (new Thread(this, "MapTileProvider")).start();
    }

    /**
     * Creates the cache on first call. Example: a 480 by 800 view with resolution 256 gives
     * (1+2)*(3+2) = 15 tiles, and the final cacheSize assignment sizes the cache to that count. On
     * an exception the field stays null and the next call tries again.
     */
    private TileCache getTileCache() {
        if (tileCache == null)
            try {
                tileCount = (camera.getImageWidth() / MapConfig2.resolution + 2)
                        * (camera.getImageHeight() / MapConfig2.resolution + 2);
                cacheSize = tileCount << 1;
                cacheSize = tileCount * 3 / 2;
                cacheSize = tileCount;
                File dir = new File(mapView.getContext().getCacheDir(), "vmap");
                if (dir.exists()) {
                    // A plain file named "vmap" is removed so a directory can take its place.
                    if (!dir.isDirectory()) {

                        dir.delete();
                        dir.mkdirs();
                    }
                } else {
                    dir.mkdirs();
                }
                tileCache = new VectorTileCache(dir, MapConfig2.defaultStyle, cacheSize, vectorRenderer);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        return tileCache;
    }

    /**
     * For each grid key, steps stepX and stepY from the center to a map position and wraps the
     * longitude. The tile is placed on screen at origin plus key times tile size. Tiles found go
     * to loaded and the rest to missing; an exception skips only that key.
     */
    private void addTiles(Camera3D snapshot, TreeSet keys, int zoom, int stepX, int stepY, int tileWidth, int tileHeight, Point origin, Vector loaded, Vector missing, int level, boolean force) {
        GeoPoint center = snapshot.getMapCenter();
        int centerX = center.getLongitudeE6() / 10;
        int centerY = center.getLatitudeE6() / 10;
        TileKey tileKey;
        for (Iterator iterator = keys.iterator(); iterator.hasNext(); ) {
            tileKey = (TileKey) iterator.next();
            int x = MapPoint.standardizeLongitude(centerX + tileKey.x * stepX);
            // Rows grow downward on screen, so latitude decreases as the row increases.
            int y = centerY - tileKey.y * stepY;
            int[] tileXY = TileKey.tileIndexAt(zoom, x, y);
            String name = TileKey.tileName(x, y, zoom, tileXY);
            int left = tileKey.x * tileWidth + origin.x;
            int top = tileKey.y * tileHeight + origin.y;
            try {
                String key = TileKey.tileUrl(name);
                MapTile maptile = new MapTile();
                maptile.zm = zoom;
                maptile.tileXY = tileXY;
                maptile.mapRect = TileKey.tileBounds(zoom, maptile.tileXY);
                maptile.viewRect = new Rect(left, top, left + tileWidth, top + tileHeight);
                maptile.key = key;
                maptile.level = level;
                if (renderer != null) {
                    // A tile whose texture the renderer already holds counts as loaded without a
                    // cache lookup, so its bmp stays null.
                    if (!renderer.hasTexture(key)) {
                        maptile.bmp = getTileCache().getTile((View) mapView, key, zoom, x, y, force);
                        if (maptile.bmp == null)
                            missing.addElement(maptile);
                        else
                            loaded.addElement(maptile);
                    } else {
                        loaded.addElement(maptile);
                    }
                } else if (maptile.bmp == null)
                    missing.addElement(maptile);
                else
                    loaded.addElement(maptile);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Builds the grid for a coarser zoom, scaled against the base zoom's units, and adds its
     * loaded tiles to levelTiles. It nulls each uncovered entry whose map bounds overlap one of
     * those tiles, and adds the overlapping tiles to covering, flagged visible. Because covered
     * entries are nulled, a later, coarser level only fills gaps that are still open.
     */
    private int fillLevel(Camera3D snapshot, TreeSet keys, Vector loaded, Vector missing, Vector levelTiles, Vector uncovered,
                          Vector covering, int zoom, float baseMeters, float baseMetersAlt, Point origin, boolean async, int level) {
        int count = 0;
        try {
            loaded.clear();
            missing.clear();
            keys.clear();
            int meters = MapConfig2.getScaleMeters(zoom);
            int metersAlt = MapConfig2.getScaleMetersAlt(zoom);
            // Example: if this zoom's meters are twice baseMeters, a tile spans 2 * resolution
            // pixels on screen.
            int tileWidth = (int) ((float) meters / baseMeters * MapConfig2.resolution);
            int tileHeight = (int) (MapConfig2.currentResolution * (metersAlt / baseMetersAlt));
            computeTileGrid(snapshot, keys, zoom, tileWidth, tileHeight, origin);
            if (keys.isEmpty())
                return 0;
            // Forced loading is requested only on the background pass, and only at zooms flagged
            // in FORCED_ZOOM_LEVELS.
            boolean force = async && MapDataConfig.FORCED_ZOOM_LEVELS[zoom];
            addTiles(snapshot, keys, zoom, meters, metersAlt, tileWidth, tileHeight, origin, loaded, missing, level, force);
            levelTiles.addAll(loaded);
            if (uncovered.isEmpty())
                return 0;
            if (loaded.isEmpty())
                return 0;
            // Each loaded tile of this level stands in for the missing tiles it overlaps
            for (int i = 0; i < loaded.size(); i++) {
                MapTile maptile = (MapTile) loaded.elementAt(i);
                count = 0;
                boolean covers = false;
                for (int j = 0; j < uncovered.size(); j++) {
                    MapTile other = (MapTile) uncovered.elementAt(j);
                    if (other != null) {
                        if (Rect.intersects(maptile.mapRect, other.mapRect)) {
                            uncovered.setElementAt(null, j);
                            covers = true;
                        } else {
                            count++;
                        }
                    }
                }
                if (covers)
                    covering.addElement(maptile);
                maptile.visible = covers;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return count;
    }

    /**
     * Finds the screen position of the grid cell holding the map center and collects the column
     * and row keys of every cell that overlaps the view. Example: width 480, tile width 256, step
     * 1000 and center x 12500 give gridX 12000, with the center 500 units in, which is 128 pixels.
     * So originX is 240 - 128 = 112, and columns run from floor(-112/256) = -1 to floor(368/256) =
     * 1.
     */
    private static void computeTileGrid(Camera3D camera, TreeSet treeset, int zoom, int tileWidth, int tileHeight, Point origin) {
        try {
            treeset.clear();
            GeoPoint center = camera.getMapCenter();
            int imageWidth = camera.getImageWidth();
            int imageHeight = camera.getImageHeight();
            new RectF(0.0F, 0.0F, imageWidth, imageHeight);
            RectF viewRect = new RectF(0.0F, 0.0F, imageWidth + 0.0F, imageHeight + 0.0F);
            int centerX = center.getLongitudeE6() / 10;
            int centerY = center.getLatitudeE6() / 10;
            int stepX = MapConfig2.getScaleMeters(zoom);
            int stepY = MapConfig2.getScaleMetersAlt(zoom);
            // Math.floor keeps the grid aligned for negative coordinates, where integer division
            // alone would round toward zero.
            int gridX = (int) Math.floor((float) centerX / stepX) * stepX;
            int gridY = (int) Math.floor((float) centerY / stepY) * stepY;
            float originX = imageWidth / 2 - (centerX - gridX) % stepX * tileWidth / stepX;
            int halfHeight = imageHeight / 2 - tileHeight;
            int offsetY = (centerY - gridY) % stepY * tileHeight / stepY + halfHeight;
            float originY = MapConfig2.getScaleOffset(zoom) + offsetY;
            origin.x = (int) originX;
            origin.y = (int) originY;
            Matrix matrix = camera.getMatrix();
            float marginY = 0.0F;
            RectF visible;
            float marginX;
            if (camera != null && camera.is3DView()) {
                // Widen the grid by the part of the tilted view that falls outside the screen
                visible = new RectF(0.0F, 0.0F, imageWidth, imageHeight);
                camera.getInverseMatrix().mapRect(visible);
                marginX = Math.max(Math.abs(visible.left - imageWidth / 2), Math.abs(visible.right - imageWidth / 2)) - imageWidth / 2;
                marginY = Math.max(Math.abs(visible.top - imageHeight / 2), Math.abs(visible.bottom - imageHeight / 2)) - imageHeight / 2;
                // Below an elevation of 50, each margin is capped at half the gap between the
                // screen diagonal and that screen side.
                if (camera.getElevation() < 50) {
                    float diagonal = (float) Math.sqrt(imageWidth * imageWidth + imageHeight * imageHeight);
                    marginX = Math.min((diagonal - imageWidth) / 2.0F, marginX);
                    marginY = Math.min((diagonal - imageHeight) / 2.0F, marginY);
                }
            } else {
                marginX = 0.0F;
                visible = null;
            }
            float right = imageWidth - originX + marginX;
            float top = -originY - marginY;
            float bottom = imageHeight - originY + marginY;
            int minColumn = (int) Math.floor((-originX - marginX) / tileWidth);
            int maxColumn = (int) Math.floor(right / tileWidth);
            int minRow = (int) Math.floor(top / tileHeight);
            int maxRow = (int) Math.floor(bottom / tileHeight);
            RectF cell = new RectF(0.0F, 0.0F, 0.0F, 0.0F);
            for (int column = minColumn; column <= maxColumn; column++) {
                for (int row = minRow; row <= maxRow; row++) {
                    if (camera != null && camera.is3DView()) {
                        cell.set(column * tileWidth + originX, row * tileHeight + originY, (column + 1) * tileWidth + originX, (row + 1) * tileHeight + originY);
                        if (visible == null || RectF.intersects(visible, cell)) {
                            matrix.mapRect(cell);
                            RectF.intersects(viewRect, cell);
                        }
                    }
                    treeset.add(new TileKey(column, row));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs one full load under updateLock and returns at once after stop. It copies the live
     * camera into snapshot, resets the cache, and loads the base zoom at full tile size into
     * levelTiles and missingTiles, then lets coarser levels fill missingTiles. Async loads publish
     * every loaded tile (levelTiles). Synchronous loads publish allTiles: the base tiles plus only
     * those coarser tiles that cover a gap.
     */
    private void loadTiles(Camera3D snapshot, Vector loaded, Vector missing, TreeSet keys, boolean async) {
        try
        {
            synchronized (updateLock) {
                if (!running)
                    return;
                updating = true;
                Vector allTiles = new Vector();
                Vector levelTiles = new Vector();
                Vector missingTiles = new Vector();
                Point origin = new Point();
                snapshot.assign(camera);
                getTileCache().reset();
                int zoom = snapshot.getZoomLevel();
                keys.clear();
                computeTileGrid(snapshot, keys, zoom, MapConfig2.resolution, MapConfig2.currentResolution, origin);
                if (!keys.isEmpty()) {
                    new StringBuffer();
                    int meters = MapConfig2.getScaleMeters(zoom);
                    int metersAlt = MapConfig2.getScaleMetersAlt(zoom);

                    if (!keys.isEmpty()) {
                        addTiles(snapshot, keys, zoom, meters, metersAlt, MapConfig2.resolution, MapConfig2.currentResolution,
                                origin, levelTiles, missingTiles, 0, async);
                        allTiles.addAll(levelTiles);
                    }
                    // Fill gaps with tiles from up to three coarser levels
                    int parentZoom = zoom - 1;
                    // Coarser zooms come from UPPER_ZOOM_LEVELS, where a negative entry means
                    // none, and the level number records how far above the base a tile comes from.
                    // Example: if UPPER_ZOOM_LEVELS[zoom] equals zoom - 1, the second pass is
                    // skipped and the next pass still uses level 2.
                    int upperZoom = MapDataConfig.UPPER_ZOOM_LEVELS[zoom];
                    if (parentZoom >= 0 && upperZoom >= 0) {
                        fillLevel(snapshot, keys, loaded, missing, levelTiles, missingTiles, allTiles, parentZoom, meters, metersAlt, origin, async, 1);

                        int level = 2;
                        if (upperZoom != parentZoom) {
                            fillLevel(snapshot, keys, loaded, missing, levelTiles, missingTiles, allTiles, upperZoom, meters, metersAlt, origin, async, 2);
                            level++;
                        }
                        int nextZoom = MapDataConfig.UPPER_ZOOM_LEVELS[upperZoom];
                        if (nextZoom >= 0)
                            fillLevel(snapshot, keys, loaded, missing, levelTiles, missingTiles, allTiles, nextZoom, meters, metersAlt, origin, async, level);
                    }
                }
                if (!levelTiles.isEmpty()) {
                    for (int k = levelTiles.size() - 1; k >= 0; k--) {
                        MapTile mapTile = (MapTile) levelTiles.elementAt(k);
                        // Touches base-zoom tiles that have bitmaps, walking each list in reverse,
                        // so the cache records them as used.
                        if (mapTile.zm == zoom && mapTile.bmp != null)
                            getTileCache().touch(mapTile.key);
                    }

                    for (int k = allTiles.size() - 1; k >= 0; k--) {
                        MapTile mapTile = (MapTile) allTiles.elementAt(k);
                        if (mapTile.zm == zoom && mapTile.bmp != null)
                            getTileCache().touch(mapTile.key);
                    }

                }
                boolean changed = false;
                // Compared with the previous publish: the camera moved or the tile count differs.
                if (!lastCamera.equals(camera) || visibleTiles.size() != levelTiles.size())
                    changed = true;
                synchronized (tilesLock) {
                    visibleTiles = levelTiles;
                    if (!async)
                        visibleTiles = allTiles;
                    lastCamera.assign(snapshot);
                }
                // Only the background pass posts an invalidate; a synchronous load comes from
                // fetchTiles, whose caller reads the result at once.
                if (changed && async)
                    mapView.postInvalidate();
            }
            updating = false;
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Gives the screen offset of geoPoint from the camera center at the current zoom. Example: a
     * longitude difference of 1000 E6 units is 100 grid units; with resolution 256 and 1000 meters
     * that is 25.6, rounded to 26 pixels. Latitude is negated because screen y grows downward.
     */
    private void toScreenPoint(GeoPoint geoPoint, Point point) {
        try {
            int zoom = camera.getZoomLevel();
            GeoPoint center = camera.getMapCenter();
            int meters = MapConfig2.getScaleMeters(zoom);
            int metersAlt = MapConfig2.getScaleMetersAlt(zoom);
            point.x = Math.round((geoPoint.getLongitudeE6() - center.getLongitudeE6()) / 10.0F
                    * MapConfig2.resolution / meters);
            point.y = -Math.round((geoPoint.getLatitudeE6() - center.getLatitudeE6()) / 10.0F
                    * MapConfig2.currentResolution / metersAlt);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private void refreshTiles() {
        loadTiles(camera.snap(), new Vector(), new Vector(), new TreeSet(), false);
    }

    /**
     * Clearing running before taking updateLock lets any load in progress finish before the cache
     * is destroyed. No later load starts, since loadTiles checks running inside the same lock.
     */
    public final void stop() {
        running = false;
        synchronized (updateLock) {
            if (this.tileCache != null) {
                this.tileCache.destory();
                this.tileCache = null;
            }
        }
    }

    /**
     * Reloads on this thread when the camera has moved since the last publish and either the zoom
     * changed or no background load is running, then copies the published tiles. target receives
     * the camera those tiles were built for, and point the offset of that camera's center from the
     * current one.
     */
    public final void fetchTiles(Camera3D target, Vector tiles, Point point) {
        if (tiles != null && point != null) {
            System.currentTimeMillis();
            if (!lastCamera.equals(camera))
                if (camera.getZoomLevel() != lastCamera.getZoomLevel() || !updating)
                    refreshTiles();
            synchronized (tilesLock) {
                tiles.addAll(visibleTiles);
                target.assign(lastCamera);
                toScreenPoint(lastCamera.getMapCenter(), point);
            }
        }
    }

    /**
     * Reuses one snapshot and one set of buffers for every pass. An exception in a pass is
     * printed, and the loop goes on until stop clears running.
     */
    public final void run() {
        try {
            Camera3D snapshot = camera.snap();
            Vector loaded = new Vector();
            Vector missing = new Vector();
            TreeSet keys = new TreeSet();

            while (running)
                try {
                    loadTiles(snapshot, loaded, missing, keys, true);
                    Thread.sleep(100L);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
