/*
 * Marker overlay for search-result points, backed by a list of MMarker items. The base class reads
 * the items through size and createItem. populate runs after each change to the list so the base
 * class picks up the new contents. Tapping a marker asks MapViewActivity to show a popup for that
 * marker's point.
 */
package com.ellaza.android.pad.mapbarmap;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.ellaza.android.maps.GeoPoint;
import com.ellaza.android.maps.ItemizedOverlay;
import com.ellaza.android.maps.MapView;

import java.util.ArrayList;

/**
 * 地图标注
 */
public class GeoItemizedOverlay extends ItemizedOverlay<MMarker> {

    private ArrayList<MMarker> mOverlays = new ArrayList<MMarker>();

    private Drawable markerIcon = null;
    
    private MapViewActivity mMapViewActivity;
    
    public GeoItemizedOverlay(Drawable defaultMarker,MapViewActivity mapViewActivity) {
        super(defaultMarker);
        this.markerIcon = defaultMarker;
        this.mMapViewActivity = mapViewActivity;
        populate();
    }

    @Override
    protected MMarker createItem(int i) {
        return mOverlays.get(i);
    }

    @Override
    public int size() {
        return mOverlays.size();
    }

    /**
     * Each add calls populate again, so adding many markers repeats that work for each one.
     */
    public void addOverlay(MMarker overlay) {
        mOverlays.add(overlay);
        populate();
    }

    public void clean() {
        DebugManager.println("GeoItemizedOverlay", "GeoItemizedOverlay clean");
        mOverlays.clear();

        // The focused index is reset before populate so that no stale index points past the
        // now-empty list.
        setLastFocusedIndex(-1);
        populate();
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {

        // The shadow pass draws nothing, so markers appear only in the normal pass.
        if (!shadow) {
            super.draw(canvas, mapView, shadow);
            if (size() != 0) {
                // Bounds are set so the icon's bottom centre sits on its point; this takes effect
                // for the draws that follow.
                boundCenterBottom(markerIcon);
            }
        }

    }


    @Override
    protected boolean onTap(int i) {

        MMarker mMarker = mOverlays.get(i);

        GeoPoint geoPoint = new GeoPoint(
                mMarker.mPoi.getLat() * 10,
                mMarker.mPoi.getLon() * 10);
        // The popup receives the tapped marker's point, looked up by the index the base class
        // passes in.
        mMapViewActivity.showPop(mMarker.mPoi);
        return true;
    }

}
