package com.ellaza.android.pad.mapbarmap;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import com.ellaza.android.maps.GeoPoint;
import com.ellaza.android.maps.MapActivity;
import com.ellaza.android.maps.MapController;
import com.ellaza.android.maps.MapView;
import com.ellaza.android.maps.OnZoomChangeListener;
import com.ellaza.android.pad.com.POIObject;
import com.ellaza.android.pad.datamodel.BusDetail;
import com.ellaza.android.pad.widget.SuggestView;
import com.ellaza.android.pad.widget.Suggestible;
import com.ellaza.android.pad.widget.lazyloading.DataResponseHandler;
import com.ellaza.android.pad.widget.lazyloading.DataResult;
import java.util.Iterator;
import java.util.Vector;

public class MapViewActivity extends MapActivity implements View.OnClickListener,
        View.OnTouchListener, OnZoomChangeListener,
        AdapterView.OnItemClickListener, Suggestible, ExpandableListView.OnChildClickListener,
        ExpandableListView.OnGroupExpandListener, ExpandableListView.OnGroupClickListener,
        DataResponseHandler<DataResult<POIObject>> {

    MapView mMapView;
    MapController mMapController;

    protected ImageView iv_route_buslist_fast;
    protected RelativeLayout layout_route_buslist;
    protected TipItemizedOverlay mTipItemizedOverlay;
    protected LineItemizedOverlay mLineItemizedOverlay;
    /**
     * True while a tap on the map is expected to set a point.
     */
    protected boolean isGetMapPoint = false;
    /**
     * Which point a map tap sets: 0 start, 1 end, 2 center.
     */
    protected int pointToFlag = 1;
    /**
     * Traffic choice pending in the dialog until OK is pressed.
     */
    private boolean flg = false;
    protected ImageView btn_traffic;
    protected SuggestView sv_route_start;
    protected SuggestView sv_route_end;


    protected MapUtil mapUtil;

    private ListView mModelListView;

    private CommentPageableAdapter adapter;

    private Drawable mBusStationIcon;
    private Drawable mWalkIcon;
    private Drawable mGetoffIcon;
    private Drawable mGotonIcon;
    private Drawable mPoiIcon;
    private Drawable mStartIcon;
    private Drawable mEndIcon;

    private  ListView  getModelListView(){
        if (mModelListView == null){
            // Built once and cached, so the item listener is attached only once.
            mModelListView = (ListView)View.inflate(this,R.layout.dialog_list,null);
            mModelListView.setAdapter(new ResultAdapter(this));

            mModelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> adapter,
                                        View view, int position, long id) {

                    // Row 1 opens the system location settings with request code 45. Row 0 opens
                    // the traffic dialog.
                    if (position == 1) {
                        Intent i = new Intent(
                                Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        MapViewActivity.this.startActivityForResult(i, 45);

                    } else if (position == 0) {
                        String[] trafficOptions = {
                                getString(R.string.open_tmc),
                                getString(R.string.shut_tmc) };
                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                MapViewActivity.this);
                        builder.setTitle(getString(R.string.set_tmc));

                        int rid;
                        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode,
                                                 KeyEvent event) {

                                // 屏蔽搜索键
                                if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                                    // Returning true consumes the search key while this dialog is
                                    // open.
                                    return true;
                                }
                                return false;
                            }
                        });
                        // Preselects "open" (0) when traffic is currently shown, otherwise "shut"
                        // (1).
                        rid = mMapView.isTraffic() == true ? 0 : 1;

                        builder.setSingleChoiceItems(trafficOptions, rid,
                                new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {

                                        switch (whichButton) {

                                            case 0:
                                                // Only records the choice and the button look. The
                                                // map and the stored setting change only when OK is
                                                // pressed.
                                                flg = true;
                                                btn_traffic
                                                        .setBackgroundResource(R.drawable.btn_traffic_pressed);
                                                break;
                                            case 1:
                                                flg = false;
                                                btn_traffic
                                                        .setBackgroundResource(R.drawable.btn_traffic_normal);
                                                break;
                                            default:
                                                break;
                                        }

                                    }
                                });
                        builder.setPositiveButton(
                                getString(R.string.button_text_ok),
                                new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // Applies flg and stores it under MAP_CONFIGS_TMC.
                                        // commit() writes synchronously.
                                        mMapView.setTraffic(flg);

                                        SharedPreferences sp = PreferenceManager
                                                .getDefaultSharedPreferences(MapViewActivity.this);
                                        SharedPreferences.Editor editor = sp.edit();
                                        editor.putBoolean(
                                                "MAP_CONFIGS_TMC",
                                                flg);
                                        editor.commit();

                                    }
                                });
                        builder.setNegativeButton(
                                getString(R.string.button_text_cancel), null);
                        builder.show();
                    }
                    // Runs after every row click. dismissDialog throws if dialog 27 was never
                    // shown, so the exception is ignored.
                    try {
                        dismissDialog(27);
                    } catch (Exception e) {
                    }

                }
            });
        }
        return mModelListView;
    }


    /**
     * Highlights each non-empty name from ResultContainer.mRedPOIs in bold dark blue, first match
     * only, in the set's iteration order. Null input gives null. Example: "ABCD" with names B then
     * D builds "A<b>B</b>C<b>D</b>".
     */
    private Spanned formatHightLight(String strWord) {

        if (strWord == null) {
            return null;
        }

        StringBuilder sb = new StringBuilder();
        if (ResultContainer.mRedPOIs != null && ResultContainer.mRedPOIs.size() > 0) {
            Iterator<String> it = ResultContainer.mRedPOIs.iterator();
            while (it.hasNext()) {
                int len = strWord.length();
                String redName = it.next();
                // An empty name would match at index 0 and highlight nothing, so it is skipped.
                if ("".equals(redName))
                    continue;
                // Each search covers only the text left after the previous match, so a name that
                // occurs only before an earlier match is not highlighted.
                int index = strWord.indexOf(redName);
                if (index != -1) {
                    sb.append(strWord.substring(0, index));
                    sb.append("<font color=\"#000072\"><b>" + redName + "</b></font>");
                    // When a match reaches the end of the text, nothing is left to search and the
                    // remaining names are not checked. In "ABCD", D at index 3 plus length 1
                    // equals 4.
                    if (redName.length() + index < len) {
                        strWord = strWord.substring(redName.length() + index, len);
                    } else {
                        strWord = "";
                        break;
                    }
                }
            }
        }
        sb.append(strWord);
        return Html.fromHtml(sb.toString());
    }


    /**
     * 在地图上绘制公交路线
     */
    protected void drawPathLine(int poiListPosition, int poiBtn) {
        if (ResultContainer.mBusDetail != null) {
            if (poiBtn == 1) {
                viewRouteLine(true, poiListPosition);
            } else {
                mMapController.setZoom(ResultContainer.mBusDetail.getMZoomLevel());
                updateZoomState();
                // With poiBtn other than 1 the view jumps without animation. The setCenter below
                // then replaces the center set on the selected marker, so the route center wins.
                viewRouteLine(false, poiListPosition);
                // A lat of 0 means no route center is stored, so the view stays where
                // viewRouteLine put it.
                if (ResultContainer.mBusDetail.getMLat() != 0) {
                    DebugManager.println("MapViewActivity", "lat="
                            + ResultContainer.mBusDetail.getMLat() + "; lon="
                            + ResultContainer.mBusDetail.getMLon());
                    // GeoPoint takes the stored coordinates times 10. For example, a stored lat of
                    // 3990000 becomes 39900000.
                    GeoPoint pt = new GeoPoint(ResultContainer.mBusDetail.getMLat() * 10,
                            ResultContainer.mBusDetail.getMLon() * 10);
                    mMapController.setCenter(pt);
                }
            }
        }

    }



    /**
     * 显示路线
     */
    private void viewRouteLine(boolean isMoveShow, int selectedIndex) {

        // With no segments, the controls are hidden and old line markers are removed, so a stale
        // route is not left on the map.
        if (ResultContainer.mBusDetail == null
                || ResultContainer.mBusDetail.getSegInfos() == null
                || ResultContainer.mBusDetail.getSegInfos().isEmpty()) {

            this.showControls(false);
            if (mLineItemizedOverlay != null) {
                mLineItemizedOverlay.clean();
            }
            return;
        }
        GeoPoint ctrPt = null;
        this.showControls(true);
        clean();

        MMarker selectedMarker = null;
        Vector<BusDetail.SegInfo> vSegInfos = ResultContainer.mBusDetail
                .getSegInfos();
        int size = vSegInfos.size();
        // A marker is added only for segments that have an action point. mIndex keeps the segment
        // index, not the marker count.
        for (int i = 0; i < size; i++) {

            BusDetail.SegInfo segInfo = vSegInfos
                    .elementAt(i);

            // 添加marker
            if (null != segInfo.getActPoint()) {
                POIObject poi = new POIObject();
                poi.setLat(segInfo.getActPoint().y);
                poi.setLon(segInfo.getActPoint().x);
                poi.setName(segInfo.getInfo());
                MMarker marker = new MMarker(poi);
                marker.mFlag = 1000;
                marker.mIndex = i;
                // The first and last segments always get the start and end icons, whatever their
                // action. If the first segment has no action point, no start icon is drawn.
                if (i == 0)
                {
                    marker.setMarker(mStartIcon);
                }
                else if (i == size - 1)
                {
                    marker.setMarker(mEndIcon);
                }
                else
                {
                    // Middle segments by action: -1 station, 1 walk, 3 get off, 0 get on, anything
                    // else the POI icon. Action -1 leaves offsetY at its default.
                    if (segInfo.getAction() == -1)
                    {
                        marker.offsetX = 4;
                        marker.setMarker(mBusStationIcon);
                    }
                    else if (segInfo.getAction() == 1)
                    {
                        marker.offsetX = 4;
                        marker.offsetY = 0;
                        marker.setMarker(mWalkIcon);
                    }
                    else if (segInfo.getAction() == 3)
                    {
                        marker.offsetX = 4;
                        marker.offsetY = 0;
                        marker.setMarker(mGetoffIcon);
                    }
                    else if (segInfo.getAction() == 0)
                    {
                        marker.offsetX = 4;
                        marker.offsetY = 0;
                        marker.setMarker(mGotonIcon);
                    }
                    else
                    {
                        marker.setMarker(mPoiIcon);
                    }
                }

                marker.mIsDetailTip = false;
                mLineItemizedOverlay.addOverlay(marker);

                // selectedIndex is a segment index. If that segment has no action point, nothing
                // is focused and the view does not move.
                if (i == selectedIndex) {
                    mLineItemizedOverlay.setFocus(marker);
                    selectedMarker = marker;
                }
            }

        }

        /*
         * 根据选中的位置，弹出tip
         */
        if (null != selectedMarker) {
            POIObject curPoi = selectedMarker.mPoi;
            GeoPoint ctrPt_ = new GeoPoint(curPoi.getLat() * 10,
                    curPoi.getLon() * 10);
            ctrPt = ctrPt_;

            // The tip is shown on a separate marker that copies the offsets of the focused one.
            MMarker curMarker = new MMarker(curPoi);
            curMarker.offsetX = selectedMarker.offsetX;
            curMarker.offsetY = selectedMarker.offsetY;
            curMarker.mFlag = 1000;
            curMarker.mIsDetailTip = false;

            // 显示tip
            showTip(curMarker);

            // isMoveShow animates to the point; otherwise the view jumps.
            if (isMoveShow) {
                mMapController.animateTo(ctrPt);
            } else {
                mMapController.setCenter(ctrPt);
            }

        }
    }

    /**
     * 显示选点方式对话框
     */
    private void showChoseDialog(final int flag) {

        // flag 1 means end, 2 means center, and any other value, including 0, means start.
        String str = "";
        switch (flag) {
            case 1:
                str = getResources().getString(R.string.choose_end_point);
                break;
            case 2:
                str = getResources().getString(R.string.choose_center_point);
                break;
            default:
                str = getResources()
                        .getString(R.string.choose_start_point);
                break;
        }
        final String strTitle = str;
        final String[] arrs = {
                getResources().getString(R.string.route_my_location),
                getResources().getString(R.string.route_geo_point),
                getResources().getString(R.string.route_my_collection) };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(strTitle);
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                    return true;
                }

                return false;
            }
        });
        builder.setItems(arrs, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Set to 3 whichever item is chosen.
                ResultContainer.mStateTarget = 3;

                switch (which) {
                    case 0:

                        // For flag 2, pointToFlag and mPointType are left unchanged.
                        if (flag == 0) {
                            pointToFlag = 0;
                            ResultContainer.mPointType = 0;
                        } else if (flag == 1) {
                            pointToFlag = 1;
                            ResultContainer.mPointType = 1;
                        }

                        isGetMapPoint = false;
                        mTipItemizedOverlay.setGetMapPoint(isGetMapPoint);
                        // The center choice resolves a name for the fix with request 1305, while
                        // start and end search around it. A missing fix only shows a toast.
                        if (flag == 2) {
                            // 获取定位数据
                            GeoPoint gp = ResultContainer.mgp;
                            if (gp != null) {

                                // 获取当前位置数据
                                mapUtil.getPointName(gp, 1305);
                            } else {
                                Toast.makeText(MapViewActivity.this,
                                        R.string.toast_location_fail, Toast.LENGTH_SHORT)
                                        .show();
                            }
                        } else {
                            // 获取定位数据
                            GeoPoint gp = ResultContainer.mgp;
                            if (gp != null) {

                                // 获取当前位置数据
                                searchCurrentPiont(gp, flag);

                            } else {
                                Toast.makeText(MapViewActivity.this,
                                        R.string.toast_location_fail, Toast.LENGTH_SHORT)
                                        .show();
                            }
                        }
                        break;
                    case 1:

                        if (flag == 0) {
                            pointToFlag = 0;
                            ResultContainer.mPointType = 0;
                        } else if (flag == 1) {
                            pointToFlag = 1;
                            ResultContainer.mPointType = 1;
                        }
                        routeToMapActivity(3, flag);

                        break;
                    case 2:
                        // Choosing from the collection turns off map-tap picking before the
                        // favorites open.
                        isGetMapPoint = false;
                        mTipItemizedOverlay
                                .setGetMapPoint(isGetMapPoint);
                        MapViewActivity.this.showFavorite(flag);
                        break;

                    default:

                        break;
                }

            }
        });
        builder.setNegativeButton(getString(R.string.button_text_cancel),
                null);

        builder.show();

    }

    /**
     * 显示公交列表或跳入地图选点
     */
    protected void routeToMapActivity(int flag, int selectFlag) {
        // flag 1 shows the bus list, flag 3 starts picking a point on the map, and other values do
        // nothing.
        switch (flag) {
            case 1:

                // Clears result containers 2 and 1 before the bus list is filled.
                ResultContainer.destroy(2);
                ResultContainer.destroy(1);

                layout_route_buslist.setVisibility(View.VISIBLE);
                setInfo_Route_BusList();

                iv_route_buslist_fast.setSelected(true);

                break;
            case 3:

                GeoPoint p = null;
                if (selectFlag == 0) {
                    pointToFlag = 0;

                    // A zero lat or lon counts as unset, so the view falls back to the detail POI.
                    // If that is also null, the view stays put.
                    if (ResultContainer.mSLat != 0
                            && ResultContainer.mSLon != 0) {
                        p = new GeoPoint(ResultContainer.mSLat * 10,
                                ResultContainer.mSLon * 10);

                        mMapController.setCenter(p);
                    } else {
                        POIObject pt = ResultContainer.detailPoiObject;

                        if (pt != null) {
                            p = new GeoPoint(pt.getLat() * 10, pt.getLon() * 10);
                            mMapController.setCenter(p);
                        }
                    }
                } else if (selectFlag == 2) {
                    // The center choice also uses the start coordinates, but falls back to
                    // getMPoiObject instead of detailPoiObject.
                    pointToFlag = 2;
                    if (ResultContainer.mSLat != 0
                            && ResultContainer.mSLon != 0) {
                        p = new GeoPoint(ResultContainer.mSLat * 10,
                                ResultContainer.mSLon * 10);

                        mMapController.setCenter(p);
                    } else {
                        POIObject pt = ResultContainer.getMPoiObject();

                        if (pt != null) {
                            p = new GeoPoint(pt.getLat() * 10, pt.getLon() * 10);
                            mMapController.setCenter(p);
                        }
                    }
                } else {
                    pointToFlag = 1;
                    if (ResultContainer.mELat != 0
                            && ResultContainer.mELon != 0) {
                        p = new GeoPoint(ResultContainer.mELat * 10,
                                ResultContainer.mELon * 10);

                        mMapController.setCenter(p);
                    } else {
                        POIObject pt = ResultContainer.detailPoiObject;

                        if (pt != null) {
                            p = new GeoPoint(pt.getLat() * 10, pt.getLon() * 10);
                            mMapController.setCenter(p);
                        }
                    }
                }

                // Raises the zoom to at least 12 and never zooms out.
                if (mMapView.getZoomLevel() < 12) {

                    mMapController.setZoom(12);
                }

                isGetMapPoint = true;
                // From here pointToFlag equals selectFlag and picks the toast: 1 end, 2 center,
                // anything else start.
                pointToFlag = selectFlag;

                String thisObjString = getResources()
                        .getString(R.string.mapview_toast_click_start_point);

                if (pointToFlag == 1)
                    thisObjString = getResources().getString(
                            R.string.mapview_toast_click_end_point);

                if (pointToFlag == 2)
                    thisObjString = getResources()
                            .getString(R.string.mapview_toast_get_center_location);

                Toast.makeText(
                                MapViewActivity.this,
                                thisObjString,
                                Toast.LENGTH_SHORT).show();

                // Existing tips are cleared before tap picking is switched on.
                mTipItemizedOverlay.clean();

                mTipItemizedOverlay.setGetMapPoint(isGetMapPoint);
                break;

            default:

                break;
        }
    }

    /**
     * @return 输入框文字与起点（终点）名称一致时直接返回该点，否则返回 null；
     *         文字既不是我的位置也不是地图选点时，清除已保存的起点（终点）
     */
    private POIObject isSetPoiToNull(boolean isStart, POIObject startPoi, POIObject endPoi) {

        // Matching text returns the stored point. "My location" or geo-point text returns null and
        // keeps the stored point. Any other text clears the stored start or end point. A null
        // point returns null and clears nothing.
        if (isStart) {
            if (startPoi != null) {

                if (sv_route_start.getText().toString().equals(startPoi.getName()))
                    return startPoi;

                if (getResources().getString(R.string.mapview_my_location)
                        .equals(sv_route_start.getText().toString())
                        || getResources().getString(R.string.geo_point).equals(sv_route_start.getText().toString())
                        )
                    return null;
                else
                    ResultContainer.searchRoute_data.setStartPoint(null);
            }
        } else {
            if (endPoi != null) {
                if (sv_route_end.getText().toString().equals(
                        endPoi.getName())) {
                    return endPoi;
                }
                if (getResources().getString(R.string.mapview_my_location)
                        .equals(sv_route_end.getText().toString())
                        || getResources().getString(R.string.geo_point).equals(sv_route_end.getText().toString()))
                    return null;
                else
                    ResultContainer.searchRoute_data.setEndPoint(null);
            }
        }
        return null;
    }

}
