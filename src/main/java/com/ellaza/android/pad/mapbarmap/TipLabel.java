/*
 * Drives an info bubble anchored to the map. The constructor finds the bubble's name, address and
 * phone fields and its buttons, sends the four buttons' clicks to the activity, adds the bubble to
 * the map view and registers for label callbacks. Each onLabel variant fills the fields, moves the
 * bubble's anchor point and pixel offset, and shows it; updateLabel only refreshes the text. The
 * "more" image swaps the bubble for the activity's full popup.
 */
package com.ellaza.android.pad.mapbarmap;

import android.graphics.Point;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellaza.android.maps.GeoPoint;
import com.ellaza.android.maps.MapView;
import com.ellaza.android.maps.MapViewBase;
import com.ellaza.android.pad.com.POIObject;

public class TipLabel implements MapViewBase.OnLabelListener{
	public final MapViewActivity activity;
	public final MapView mMapView;
	public final RelativeLayout bubbleLayout;
	public final TextView bubbleName;
	public final TextView bubbleAddress;
	public final TextView bubblePhone;
	public final Button bubble_nearby;
	public final Button bubble_route;
	public final Button bubble_favorite;
	public final Button bubble_share;
	public final ImageView bubble_more;
	/**
	 * The bubble is added with width 360 and no anchor point; the onLabel methods set the point
	 * before making it visible.
	 */
	public TipLabel(MapViewActivity activity, MapView mapView,RelativeLayout bubble)
	{
		this.activity = activity;
		mMapView = mapView;
		bubbleLayout = bubble;
		bubbleName = (TextView)bubble.findViewById(R.id.tv_poi_normal_name);
		bubbleAddress = (TextView)bubble.findViewById(R.id.tv_poi_normal_address);
		bubblePhone = (TextView)bubble.findViewById(R.id.tv_poi_normal_phone);
		bubble_nearby =(Button) bubble.findViewById(R.id.btn_pop_normal_nearby);
		bubble_route= (Button)bubble.findViewById(R.id.btn_pop_normal_route);
		bubble_favorite = (Button)bubble.findViewById(R.id.btn_pop_normal_favorite);
		bubble_share = (Button)bubble.findViewById(R.id.btn_pop_normal_share);
		// The activity handles these four clicks itself, which requires it to be a
		// View.OnClickListener.
		bubble_nearby.setOnClickListener(activity);
		bubble_route.setOnClickListener(activity);
		bubble_favorite.setOnClickListener(activity);
		bubble_share.setOnClickListener(activity);
		bubble_more=(ImageView)bubble.findViewById(R.id.iv_pop_normal_more);
		// Replaces the bubble with the activity's layout_pop. The anchor point is read from the
		// bubble's current layout params, so it is whatever the last onLabel call set.
		bubble_more.setOnClickListener(new View.OnClickListener() {
			
				@Override
				public void onClick(View v) {
					TipLabel.this.activity.showDetailPop();
					if(bubbleLayout != null){
						// When there is no detail POI, the bubble's own point is reverse geocoded;
						// getGeoCoding takes the point's screen pixels.
						if(ResultContainer.detailPoiObject==null){
							POIObject popPOIObj=new POIObject();
							MapView.LayoutParams geoLayoutParams = (MapView.LayoutParams)bubbleLayout
									.getLayoutParams();
								Point pt = mMapView.getProjection().toPixels(geoLayoutParams.point, null);
								TipLabel.this.activity.getGeoCoding(pt.x, pt.y);
						}
						bubbleLayout.setVisibility(View.GONE);
						TipLabel.this.activity.layout_pop.setVisibility(View.VISIBLE);
					}
				}
		});

		// 17: 居中对齐
		mMapView.addView(bubbleLayout, new MapView.LayoutParams(
				360, ViewGroup.LayoutParams.WRAP_CONTENT, null, 0,
				0, 17));
		mMapView.setOnLabelListener(this);
	}
	/**
	 * Anchors the bubble at the POI, whose coordinates are scaled by 10 into a GeoPoint, with a
	 * pixel offset of (0, -150). The more button keeps whatever enabled state it already had.
	 */
	public void onLabel(POIObject poi) {
		 bubbleName.setText(poi.getName());
		 bubbleAddress.setText(poi.getAddress());
		if(poi.getPhone() != null&&!poi.getPhone().equals("")){
			 bubblePhone.setVisibility(View.VISIBLE);
			 bubblePhone.setText("电话："+poi.getPhone());
		}else{
			// The phone row keeps its space in the layout.
			bubblePhone.setVisibility(View.INVISIBLE);

		}
		MapView.LayoutParams geoLayoutParams = (MapView.LayoutParams)bubbleLayout
		.getLayoutParams();
		GeoPoint ctrPt = new GeoPoint(poi.getLat()*10, poi.getLon()*10);
		geoLayoutParams.point = ctrPt;
		geoLayoutParams.x = 0;
		geoLayoutParams.y = -150;
		mMapView.updateViewLayout(bubbleLayout, geoLayoutParams);
		bubbleLayout.setVisibility(View.VISIBLE);
	}
	/**
	 * Same as onLabel(POIObject), but it disables the more button and uses an offset of (0, -100).
	 */
	public void onGeoLabel(POIObject poi){
		 bubble_more.setEnabled(false);
		 bubbleName.setText(poi.getName());
		 bubbleAddress.setText(poi.getAddress());
		if(poi.getPhone() != null&&!poi.getPhone().equals("")){
			 bubblePhone.setVisibility(View.VISIBLE);
			 bubblePhone.setText("电话："+poi.getPhone());
		}else{
			// Keeps the phone row's space in the layout, as in onLabel.
			bubblePhone.setVisibility(View.INVISIBLE);
		}
		
		MapView.LayoutParams geoLayoutParams = (MapView.LayoutParams)bubbleLayout
		.getLayoutParams();
		GeoPoint ctrPt = new GeoPoint(poi.getLat()*10, poi.getLon()*10);
		geoLayoutParams.point = ctrPt;
		geoLayoutParams.x = 0;
		geoLayoutParams.y = -100;
		mMapView.updateViewLayout(bubbleLayout, geoLayoutParams);
		bubbleLayout.setVisibility(View.VISIBLE);
	}
	/**
	 * Refreshes the text of a bubble that is already placed and re-enables the more button;
	 * position and visibility stay unchanged.
	 */
	public void updateLabel(POIObject poi){
		bubbleName.setText(poi.getName());
		 bubble_more.setEnabled(true);
		 bubbleAddress.setText(poi.getAddress());
		Log.e("tag", "poi.getPhone()="+poi.getPhone());
		if(poi.getPhone() != null&&!"".equals(poi.getPhone())){
			bubblePhone.setVisibility(View.VISIBLE);
			bubblePhone.setText("电话："+poi.getPhone());
		}else{
			bubblePhone.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Map label callback: shows only the name, with an empty address and no phone row, at offset
	 * (4, -80) from the given point. It hides the activity's full popup so only the bubble shows.
	 */
	@Override
	public void onLabel(GeoPoint geoPoint, String name, int type) {
		bubbleName.setText(name);
		bubbleAddress.setText("");
		bubblePhone.setVisibility(View.INVISIBLE);
		MapView.LayoutParams geoLayoutParams = (MapView.LayoutParams)bubbleLayout
				.getLayoutParams();
		geoLayoutParams.point = geoPoint;
		geoLayoutParams.x = 4;
		geoLayoutParams.y = -80;
		mMapView.updateViewLayout(bubbleLayout, geoLayoutParams);
		bubbleLayout.setVisibility(View.VISIBLE);
		activity.layout_pop.setVisibility(View.GONE);
	}
}
