/*
 * A location overlay that filters fixes before they reach the map. Fixes from the "network"
 * provider are dropped. Fixes from the GPS provider are shifted by a cached offset. Each published
 * fix is written to static ResultContainer fields before the overlay's own handler and
 * MapViewActivity.onLocationChanged run. getGPSOffset fetches the offset over HTTP when a fix
 * drifts more than 0.1 degree from the point the offset was last computed for. It keeps the offset
 * in ResultContainer and in the default shared preferences. onStatusChanged clears the published
 * location when the "cell" provider becomes unavailable. Once isShowTip is set, each update hides
 * the location tip.
 */
package com.ellaza.android.pad.mapbarmap;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.ellaza.android.maps.MapView;
import com.ellaza.android.maps.MyLocationOverlay;
import com.ellaza.android.net.HttpConnectionListener;
import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.pad.datamodel.PositionAnalysis;
import com.ellaza.android.pad.mapbarmap.net.MapHttpHandler;

public class MyLocation extends MyLocationOverlay {
	private MapViewActivity mMapViewActivity;
	private String mLocationCity;
	private boolean isShowTip;

	public MyLocation(Context context, MapView mapView,
			MapViewActivity mapViewActivity) {
		super(context, mapView);
		mMapViewActivity = mapViewActivity;
		isShowTip = false;
		mLocationCity = null;
	}

	public void setShowTip(boolean bShow) {
		isShowTip = bShow;
	}

	@Override
	protected boolean dispatchTap() {
		mMapViewActivity.showLocationTip(true);
		isShowTip = true;
		return super.dispatchTap();
	}

	@Override
	public void onLocationChanged(Location location) {
		if (null != location && isMyLocationEnabled()) // 如果有位置且当前的定位没有无效
		{
			// 网络定位的结果不处理
			if (!"network".equals(location.getProvider())) {
				double lat = location.getLatitude();
				double lon = location.getLongitude();
				// Example: if the offset was computed at lat 39.90 and a fix arrives at 40.05, the
				// gap of 0.15 is over 0.1, so a new offset is requested. The request runs
				// asynchronously, so this fix still uses the old offset values.
				if (Math.abs(ResultContainer.mGPSLat - lat) > 0.1
						|| Math.abs(ResultContainer.mGPSLon - lon) > 0.1) {
					getGPSOffset(lon, lat);
				}
				Bundle bundle = location.getExtras();
				if (null != bundle) {
					mLocationCity = bundle.getString("city");
				} else {
					mLocationCity = null;
				}
				// Only GPS-provider fixes are shifted; fixes from any other provider besides
				// network are published as they arrive.
				if (LocationManager.GPS_PROVIDER.equalsIgnoreCase(location
						.getProvider())) {
					// A-GPS离线定位的经纬度是WGS84的，不属于国测局的。
					location.setLatitude(ResultContainer.mGPSOffsetLat + lat);
					location.setLongitude(ResultContainer.mGPSOffsetLon + lon);
				}

				ResultContainer.myLocationCity = mLocationCity;
				// Coordinates are stored as ints in 1e-5 degree units, truncated, so 39.908127
				// becomes 3990812.
				ResultContainer.myLocationLat = (int) (location.getLatitude() * 100000.0);
				ResultContainer.myLocationLon = (int) (location.getLongitude() * 100000.0);
				super.onLocationChanged(location);
				mMapViewActivity.onLocationChanged(location);
			}

		} else {
			// A null fix, or one that arrives while my-location is disabled, clears every
			// published location field.
			DebugManager.println("MyLocation", "onLocationChanged location=null");
			mLocationCity = null;
			ResultContainer.mgp = null;
			ResultContainer.myLocationCity = null;
			ResultContainer.myLocationLat = 0;
			ResultContainer.myLocationLon = 0;
		}
		// This runs after either branch, including for dropped network fixes.
		if (isShowTip) {
			mMapViewActivity.hideLocationTip();
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		// Only "cell" status changes touch state. isLocateWating is cleared on any cell status,
		// including AVAILABLE.
		if ("cell".equals(provider)) {
			if (status != LocationProvider.AVAILABLE) {
				mLocationCity = null;
				ResultContainer.mgp = null;
				ResultContainer.myLocationCity = null;
				ResultContainer.myLocationLat = 0;
				ResultContainer.myLocationLon = 0;

				DebugManager
						.println("MyLocation", "onStatusChanged status="
								+ status);
				if (isShowTip) {
					mMapViewActivity.hideLocationTip();
				}

				// A toast is shown only while a locate request is waiting and the overlay has no
				// fix. Other non-available statuses show nothing.
				if (ResultContainer.isLocateWating && getMyLocation() == null) {
					if (status == LocationProvider.OUT_OF_SERVICE) {
						Toast
								.makeText(
										mMapViewActivity,
										R.string.toast_net_interrupt_get_location_fail,
										Toast.LENGTH_SHORT).show();
					} else if (status == LocationProvider.TEMPORARILY_UNAVAILABLE) {
						Toast.makeText(mMapViewActivity,
								R.string.toast_location_fail,
								Toast.LENGTH_SHORT).show();
					}
				}
			}
			ResultContainer.isLocateWating = false;
		}

		super.onStatusChanged(provider, status, extras);
	}

	public String getLocationCity() {
		return mLocationCity;
	}

	public void setLocationCity(String city) {
		mLocationCity = city;
	}

	private void getGPSOffset(double lon, double lat) {
		// The raw point uses the same 1e-5 scaling, with x as longitude and y as latitude, and is
		// encoded as a single-point array.
		final int x = (int) (lon * 100000.0);
		final int y = (int) (lat * 100000.0);
		int[][] xy = { { x, y } };
		String s = PositionAnalysis.encode(xy);
		StringBuilder sb = new StringBuilder();
		sb.append("http://wireless.maps.example/")
				.append("search/?tp=35_3&ch=gbk&cp=").append(s)
				.append("&igb=1&ogb=2");

		HttpHandler http = new MapHttpHandler(mMapViewActivity, 3, 1);
		DebugManager.println("MyLocation", "url=" + sb);
		http.setRequestUrl(sb.toString());
		http.setHttpListener(new HttpConnectionListener() {

			@Override
			public void downloadEnd(HttpHandler http, Object data) {
				String s = (String) data;
				int[][] offset = PositionAnalysis.getWd2Cn(s);
				// The offset is applied only if the first entry has exactly two values. It is
				// scaled back to degrees, so 512 becomes 0.00512. mGPSLon and mGPSLat record the
				// raw point that the drift check compares against. The preferences keep the raw
				// ints.
				if (offset.length > 0) {
					int[] offsetXY = offset[0];
					if (offsetXY.length == 2) {
						ResultContainer.mGPSOffsetLon = offsetXY[0] / 100000.0;
						ResultContainer.mGPSOffsetLat = offsetXY[1] / 100000.0;
						ResultContainer.mGPSLon = lon;
						ResultContainer.mGPSLat = lat;
						DebugManager.println("MyLocation", "mGPSOffsetLon="
								+ ResultContainer.mGPSOffsetLon
								+ ", mGPSOffsetLat="
								+ ResultContainer.mGPSOffsetLat + ", mGPSLon="
								+ ResultContainer.mGPSLon + ", mGPSLat="
								+ ResultContainer.mGPSLat);

						SharedPreferences sp = PreferenceManager
								.getDefaultSharedPreferences(mMapViewActivity);
						SharedPreferences.Editor editor = sp.edit();
						editor.putInt("MAP_GPS_OFFSET_LON",
								offsetXY[0]);
						editor.putInt("MAP_GPS_OFFSET_LAT",
								offsetXY[1]);
						editor.putInt("MAP_GPS_LON", x);
						editor.putInt("MAP_GPS_LAT", y);
						editor.commit();
					}
				}
			}

		});
		http.execute();
	}
}
