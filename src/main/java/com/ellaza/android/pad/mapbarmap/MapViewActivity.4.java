package com.ellaza.android.pad.mapbarmap;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import com.ellaza.android.maps.MapActivity;
import com.ellaza.android.maps.OnZoomChangeListener;
import com.ellaza.android.pad.com.POIObject;
import com.ellaza.android.pad.datamodel.DataAnalysis;
import com.ellaza.android.pad.datamodel.SearchRoute_data;
import com.ellaza.android.pad.widget.Suggestible;
import com.ellaza.android.pad.widget.lazyloading.DataResponseHandler;
import com.ellaza.android.pad.widget.lazyloading.DataResult;

/**
 * Map screen; one object handles clicks, touches, zoom changes, list and group clicks, suggestions
 * and POI data results.
 */
public class MapViewActivity extends MapActivity implements View.OnClickListener,
		View.OnTouchListener, OnZoomChangeListener, AdapterView.OnItemClickListener,
		Suggestible, ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupExpandListener,
		ExpandableListView.OnGroupClickListener,
		DataResponseHandler<DataResult<POIObject>> {
	private boolean isShowDialog = false;
	private GestureDetector mPopGestureDetector;

	public void notifyRoute(MMarker marker) {
		DebugManager.println("MapViewActivity", "========notify RouteActivity========");

		// Route data is created on first use so the end point always has a holder.
		if (ResultContainer.searchRoute_data == null) {
			ResultContainer.searchRoute_data = new SearchRoute_data();
		}
		ResultContainer.searchRoute_data.setEndPoint(marker.mPoi);
		POIObject poi = marker.mPoi;
		if (poi != null) {
			// The POI is saved as both the end and the start keyword.
			ResultContainer.setMPoiObject(poi);
			setEndXmlData(poi.getRegionName(), poi.getLon(), poi.getLat());

			setXmlData(poi.getRegionName(), poi.getLon(), poi.getLat());

		}
		ResultContainer.mPointType = 0;
		Intent intentRoute = new Intent();
		intentRoute.putExtra("ROUTE_SEARCH_ACTION", marker.mPoi.getName());
		// Request code 3 identifies this launch when its result returns.
		startActivityForResult(intentRoute, 3);
	}

	/**
	 * Stored as "city@lon,lat", each coordinate passed through DataAnalysis.getEncryptNum.
	 */
	protected void setXmlData(String city, int lon, int lat) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("MAP_SEARCH_START_KEYWORD", city + "@"
				+ DataAnalysis.getEncryptNum(lon) + ","
				+ DataAnalysis.getEncryptNum(lat));
		// commit() writes synchronously, so the value is stored before the next screen reads it.
		editor.commit();
	}

	private void setEndXmlData(String city, int lon, int lat) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("MAP_SEARCH_END_KEYWORD", city + "@"
				+ DataAnalysis.getEncryptNum(lon) + ","
				+ DataAnalysis.getEncryptNum(lat));
		editor.commit();
	}

	private DialogInterface.OnClickListener mCancleClick = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int whichButton) {
			isShowDialog = false;
		}
	};

	private void showAlertForCheck(String word) {
		// Only one prompt at a time; the flag is cleared by the OK button or by cancelling.
		if (!isShowDialog) {
			isShowDialog = true;
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getResources().getString(R.string.mapbar_prompt));
			builder.setMessage(word);
			builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

				// Swallow the search key while the dialog is shown
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent evnet) {
					if (keyCode == KeyEvent.KEYCODE_SEARCH) {
						return true;
					}
					return false;
				}
			});
			builder.setNegativeButton(getString(R.string.button_text_ok),
					mCancleClick);
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					isShowDialog = false;
				}
			});
			builder.show();
		}
	}

	@Override
	public void onZoomChanged(int zoomLevel) {
		updateZoomState();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false lets the view still handle the event; the detector only observes it.
		mPopGestureDetector.onTouchEvent(event);
		return false;
	}
}
