/*
 * A map overlay item tied to a POI; it carries a drawing offset, a rank index, tip and phone
 * flags, and a free mFlag marker that defaults to -1.
 */
package com.ellaza.android.pad.mapbarmap;

import com.ellaza.android.maps.GeoPoint;
import com.ellaza.android.maps.OverlayItem;
import com.ellaza.android.pad.com.POIObject;

public class MMarker extends OverlayItem {

	// 图标中心点与实际位置(图标最底部中心点)有一个偏移
	public int offsetX;
	public int offsetY = -24; // 默认是-24
	// 此Item所在的View则在地图中的 名次
	public int mIndex;
	// 对应的POI
	public POIObject mPoi;
	// 是否显示含详细信息的提示框,默认显示
	public boolean mIsDetailTip = true;
	// 是否可以拨打电话
	public boolean mIsAvailPhone = false;

	// 标记
	public int mFlag = -1;

	public MMarker(POIObject poi) {
		// POI latitude and longitude are each multiplied by 10 before the GeoPoint is built; a
		// stored 3990000 becomes 39900000.
		super(new GeoPoint(poi.getLat() * 10, poi.getLon() * 10), poi.getName(),
				poi.getAddress());
		mPoi = poi;
	}

	public MMarker(POIObject poi, String title, String desc) {
		super(new GeoPoint(poi.getLat() * 10, poi.getLon() * 10), title, desc);
		mPoi = poi;
	}
}
