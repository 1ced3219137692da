/*
 * Draws a bus route from ResultContainer.mBusDetail, plus its step markers. First comes the full
 * line path as a translucent embossed stroke. Next, each segment is drawn over it, with walking
 * segments dashed and grey. The markers are drawn last, on top. Lines appear only when this
 * overlay has markers and mBusDetail is set. Paths are rebuilt from stored points through the
 * current projection on every draw, so they follow panning and zooming. Tapping a marker selects
 * that route step and moves the map to it.
 */
package com.ellaza.android.pad.mapbarmap;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.EmbossMaskFilter;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import com.ellaza.android.maps.GeoPoint;
import com.ellaza.android.maps.ItemizedOverlay;
import com.ellaza.android.maps.MapView;
import com.ellaza.android.maps.Projection;
import com.ellaza.android.pad.datamodel.BusDetail;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Draws the bus route lines and their markers.
 */
public class LineItemizedOverlay extends ItemizedOverlay<MMarker> {

    private ArrayList<MMarker> mOverlays = new ArrayList<MMarker>();

    private Drawable marker = null;

    private MapViewActivity mMapViewActivity;

    private Paint mPaint;

    private Paint mWalkPaint;

    private MaskFilter mEmboss;

    public LineItemizedOverlay(Drawable defaultMarker, MapViewActivity activity) {
        super(defaultMarker);

        this.marker = defaultMarker;
        this.mMapViewActivity = activity;

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        // An alpha of 0x5f out of 0xff makes the route stroke translucent, so the map shows
        // through.
        mPaint.setARGB(0x5f, 0x24, 0x20, 0xfd);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(7);

        // The light comes from direction (1,1,1), with ambient 0.4, specular 6 and blur radius
        // 3.5, which gives the line a raised look.
        mEmboss = new EmbossMaskFilter(new float[] { 1, 1, 1 }, 0.4f, 6, 3.5f);
        mPaint.setMaskFilter(mEmboss);

        mWalkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mWalkPaint.setAntiAlias(true);
        mWalkPaint.setDither(true);
        mWalkPaint.setStyle(Paint.Style.STROKE);
        // The walking stroke is a translucent grey without emboss.
        mWalkPaint.setARGB(100, 0xa, 0xa, 0xa);
        mWalkPaint.setStrokeWidth(7);
        // The dash pattern is 5 pixels drawn and 2 skipped, starting at phase 0.
        PathEffect effects = new DashPathEffect(new float[] { 5, 2 }, 0);
        mWalkPaint.setPathEffect(effects);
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

    public void addOverlay(MMarker overlay) {
        mOverlays.add(overlay);
        populate();
    }

    public void clean() {
        mOverlays.clear();

        setLastFocusedIndex(-1);
        populate();
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {

        // Both are needed: with no markers, or no route detail, only the base markers are drawn.
        if ((size() != 0) && (ResultContainer.mBusDetail != null)) {

            ArrayList<Point> fullline = ResultContainer.mBusDetail
                    .getLinePath();
            if (fullline != null && fullline.size() > 0) {
                Path mPath = new Path();
                Projection prj = mapView.getProjection();
                for (int i = 0; i < fullline.size(); i++) {
                    // Stored points keep latitude in y and longitude in x, each scaled by 10; for
                    // example, x=1163000 and y=399000 give GeoPoint(3990000, 11630000).
                    GeoPoint point = new GeoPoint(
                            fullline.get(i).y * 10,
                            fullline.get(i).x * 10);
                    Point p1 = prj.toPixels(point, null);

                    // The first point starts the path, and each later one is joined to the
                    // previous one with a straight line.
                    if (i == 0) {
                        mPath.moveTo(p1.x, p1.y);
                        continue;
                    }
                    mPath.lineTo(p1.x, p1.y);
                }

                Path path = mPath;
                canvas.drawPath(path, mPaint);
            }

            // Segments are drawn after the full line, so their strokes lie on top of it.
            Vector<BusDetail.SegInfo> vSegInfos = ResultContainer.mBusDetail
                    .getSegInfos();
            if (vSegInfos != null && vSegInfos.size() > 0) {
                Projection prj = mapView.getProjection();
                for (int j = 0; j < vSegInfos.size(); j++) {
                    BusDetail.SegInfo seg = vSegInfos.get(j);
                    ArrayList<Point> line = seg.getPath();
                    if (line != null && line.size() > 0) {
                        Path mPath = new Path();
                        for (int i = 0; i < line.size(); i++) {
                            GeoPoint point = new GeoPoint(
                                    line.get(i).y * 10,
                                    line.get(i).x * 10);
                            Point p1 = prj.toPixels(point, null);
                            if (i == 0) {
                                mPath.moveTo(p1.x, p1.y);
                                continue;
                            }
                            mPath.lineTo(p1.x, p1.y);
                        }
                        Path path = mPath;

                        // action 1 is a walking segment
                        if (seg.getAction() == 1) {
                            canvas.drawPath(path, mWalkPaint);
                        } else {
                            canvas.drawPath(path, mPaint);
                        }

                    }
                }

            }

            // Drawing the markers after the lines keeps them on top.
            super.draw(canvas, mapView, shadow);
            boundCenterBottom(marker);
        } else {
            super.draw(canvas, mapView, shadow);
        }

    }

    @Override
    protected boolean onTap(int i) {

        MMarker mMarker = mOverlays.get(i);

        GeoPoint geoPoint = new GeoPoint(
                mMarker.mPoi.getLat() * 10,
                mMarker.mPoi.getLon() * 10);
        // The marker's mIndex selects the route step in the activity, and the map then moves to
        // the marker, using the same ×10 scaling as the lines.
        mMapViewActivity.setRoutePosition(mMarker.mIndex);
        mMapViewActivity.animateTo(geoPoint);
        return true;
    }

}
