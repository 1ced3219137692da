package com.ellaza.android.pad.mapbarmap;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Selection;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import com.ellaza.android.maps.GeoPoint;
import com.ellaza.android.maps.MapActivity;
import com.ellaza.android.maps.MapController;
import com.ellaza.android.maps.MapView;
import com.ellaza.android.maps.OnZoomChangeListener;
import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.pad.com.POIObject;
import com.ellaza.android.pad.com.Tools;
import com.ellaza.android.pad.datamodel.DataAnalysis;
import com.ellaza.android.pad.datamodel.SearchRoute_data;
import com.ellaza.android.pad.widget.SuggestView;
import com.ellaza.android.pad.widget.Suggestible;
import com.ellaza.android.pad.widget.lazyloading.DataResponseHandler;
import com.ellaza.android.pad.widget.lazyloading.DataResult;
import com.ellaza.android.pad.widget.lazyloading.SearchDataLoaderHandler;
import com.ellaza.android.tools.Utils;
import java.util.Vector;

public class MapViewActivity extends MapActivity 
		implements View.OnClickListener, View.OnTouchListener,
		OnZoomChangeListener, AdapterView.OnItemClickListener, Suggestible, ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupExpandListener,ExpandableListView.OnGroupClickListener ,DataResponseHandler<DataResult<POIObject>>{
	
	protected RelativeLayout layout_pop;//搜索提示消息层
	protected Button btn_start_city;//路径-起点-城市
	protected SuggestView sv_route_start;//路径-起点-单词
	protected Button btn_end_city;//路径-终点-城市
	protected SuggestView sv_route_end;//路径-终点-单词
	protected SuggestView et_search_key;//key 其中的加强类
    private RelativeLayout popLayout;
    
    protected MyLocation myLocationOverlay;
	protected GeoItemizedOverlay mGeoItemizedOverlay;
	protected LineItemizedOverlay mLineItemizedOverlay;
	private GeoItemizedOverlay mGeoItemizedOverlay_1;
	private GeoItemizedOverlay mGeoItemizedOverlay_2;
	private GeoItemizedOverlay mGeoItemizedOverlay_3;
	private GeoItemizedOverlay mGeoItemizedOverlay_4;
	private GeoItemizedOverlay mGeoItemizedOverlay_5;
	private GeoItemizedOverlay mGeoItemizedOverlay_6;
	private GeoItemizedOverlay mGeoItemizedOverlay_7;
	private GeoItemizedOverlay mGeoItemizedOverlay_8;
	private GeoItemizedOverlay mGeoItemizedOverlay_9;
	private GeoItemizedOverlay mGeoItemizedOverlay_10;
	protected TipItemizedOverlay mTipItemizedOverlay;

	protected MapUtil mapUtil;
	
	private Drawable mPoiIcon;
	private ProgressDialog mProgressDialog;
	public TipLabel tipLabel;
	
    MapView mMapView;
    MapController mMapController;
    private EditText btn_after_service_city;
    private ListView lv_after_service_list;
    protected PageableAdapter pageableAdapter;
    private int mSearchType = 3;
    protected int mPoiListPosition = 0;
    
    protected boolean bFromOutCall = false;
	
	private void setInfo_Route(int flag) {
		boolean hasSetStartInfo = false;
		boolean hasSetEndInfo = false;
		//需要设置默认值

		SearchRoute_data searchData = ResultContainer.searchRoute_data;
		if (searchData != null) {
			mSearchType = searchData.getSearchType();
			POIObject startPoi = searchData.getStartPoint();
			POIObject endPoi = searchData.getEndPoint();
			if (startPoi != null) {
				hasSetStartInfo = true;
				boolean hasStartLaLon = searchData.isPoiStart();
				// A real name wins. A point with only coordinates gets the generic geo-point
				// label, and with neither the field keeps its old text.
				if (Utils.isStrAvail(startPoi.getName())) {
					sv_route_start.setText(Utils.formatStr(startPoi.getName()));
				} else if (hasStartLaLon) {
					sv_route_start.setText(getResources().getString(R.string.geo_point)); 
				}
				String startCity = startPoi.getRegionName();
				if (Utils.isStrAvail(startCity)) {
					btn_start_city.setText(Utils.formatStr(startCity));
				}
				// Start coordinates are copied only when the data marks the start as a coordinate
				// point.
				if (hasStartLaLon) {
					ResultContainer.mSLat = startPoi.getLat();
					ResultContainer.mSLon = startPoi.getLon();
				}
			}
			if (endPoi != null) {
				hasSetEndInfo = true;
				boolean hasEndLaLon = searchData.isPoiEnd();
				if (Utils.isStrAvail(endPoi.getName())) {
					sv_route_end.setText(Utils.formatStr(endPoi.getName()));
				} else if (hasEndLaLon) {
					sv_route_end.setText(getResources().getString(R.string.geo_point));
				}
				String endCity = endPoi.getRegionName();
				if (Utils.isStrAvail(endCity)) {
					btn_end_city.setText(Utils.formatStr(endCity));
				}
				if (hasEndLaLon) {
					ResultContainer.mELat = endPoi.getLat();
					ResultContainer.mELon = endPoi.getLon();
				}
			}
		}
		PreferenceManager.getDefaultSharedPreferences(this);
		
		// The location fallback runs only when no start came from the stored search data and the
		// city label still reads 北京市.
		if( !hasSetStartInfo && "北京市".equals(btn_start_city.getText().toString().trim()) ){
			String lat = DataAnalysis.getEncryptNum(ResultContainer.myLocationLat);
			String lon = DataAnalysis.getEncryptNum(ResultContainer.myLocationLon);
			// The order is lon then lat, which matches setLocation reading index 0 as lon and
			// index 1 as lat.
			String ss = lon+","+lat;
			setLocation(ss,0);
		}
		if( !hasSetEndInfo && "北京市".equals(btn_end_city.getText().toString().trim()) ){
			String lat = DataAnalysis.getEncryptNum(ResultContainer.myLocationLat);
			String lon = DataAnalysis.getEncryptNum(ResultContainer.myLocationLon);
			String ss = lon+","+lat;
			setLocation(ss,1);
		}
		
		GeoPoint gp = ResultContainer.mgp;
		String startName = sv_route_start.getText().toString().trim();
		String endName = sv_route_end.getText().toString().trim();
		// This runs only with an empty start field and a known position; the second argument is 2
		// when the end field is also empty, and 0 otherwise.
		if("".equals(startName) && (gp != null)){
			if("".equals(endName)) {
				searchCurrentPiont(gp,2);
			}else {
				searchCurrentPiont(gp,0);
			}
		}
		boolean bSetEndPoint = false;
		boolean bSetStartPoint = false;
		// A flag of 1 focuses the end field and 0 the start field; any other value leaves focus
		// unchanged. The caret goes to position 0 of the text.
		if (flag == 1) {
			bSetEndPoint = true;
		} else if (flag == 0) {
			bSetStartPoint = true;
		}
		
		if (bSetEndPoint) {
			sv_route_end.requestFocus();
			Editable txt = sv_route_end.getEditableText();
			if (txt != null) {
				Selection.setSelection(txt, 0);
			}
		} else if (bSetStartPoint) {
			sv_route_start.requestFocus();
			Editable txt = sv_route_start.getEditableText();
			if (txt != null) {
				Selection.setSelection(txt, 0);
			}
		}
	}
	/**
	 * Expects "lon,lat". A string without a comma throws on str[1]. A flg of 0 writes the start
	 * point and any other value writes the end point.
	 */
	private void setLocation(String location,int flg){
		String[] str = location.split(",");
		int lat = DataAnalysis.getLocationNum(str[1]);
		int lon = DataAnalysis.getLocationNum(str[0]);
		if(flg == 0) {
			ResultContainer.mSLat = lat;
			ResultContainer.mSLon = lon;
		}else {
			ResultContainer.mELat = lat;
			ResultContainer.mELon = lon;
		}
		
	}
	//搜索 售后服务
	private void searchService(String city) {
		SearchDataLoaderHandler dataLoaderHandler = new SearchDataLoaderHandler(this, city, "", "", this);
		pageableAdapter = new PageableAdapter(
				lv_after_service_list, this, R.layout.loading, dataLoaderHandler);
		lv_after_service_list.setAdapter(pageableAdapter);
		lv_after_service_list.setOnScrollListener(pageableAdapter);
		String s = "";
		// A null or empty city searches nationwide and shows 全国 on the city button.
		if (city == null || "".equals(city)) {
			s = "全国";
		} else {
			s = city;
		}
		btn_after_service_city.setText(s);
	}
	private void searchDriver(POIObject startPoi, POIObject endPoi) {
		// Driving reads the drive type from the stored search data, so that data is required here,
		// unlike the walking search.
		if (ResultContainer.searchRoute_data == null) {
			return;
		}
		if (startPoi == null || endPoi == null) {
			return;
		}
		int driveType = ResultContainer.searchRoute_data.getDriveType();
		// The city comes from the end point. The query lists start then end, each as lon,lat,
		// separated by ';'.
		String city = endPoi.getRegionName();
		StringBuilder url =new StringBuilder();
		url.append("http://wireless.routes.example/")
			.append("route/?gb=02&")
			.append("&tp=6_1&st=")
			.append(driveType)
			.append("&ch=UTF-8&ct=")
			.append(Tools.encodeUTF8(city))
			.append("&q=")
			.append(DataAnalysis.getEncryptNum(startPoi.getLon())).append(",")
			.append(DataAnalysis.getEncryptNum(startPoi.getLat())).append(";")
			.append(DataAnalysis.getEncryptNum(endPoi.getLon())).append(",")
			.append(DataAnalysis.getEncryptNum(endPoi.getLat()))
			.append("&he=")
			.append(ResultContainer.screenHeight)
			.append("&wi=")
			.append(ResultContainer.screenWidth);
		DebugManager.println("searchDriverURL=",url.toString());
		mapUtil.getDataFromNet(url.toString(), 0, 0, 1609, getResources().getString(R.string.progress_title_wait_please), getResources().getString(R.string.progress_content_get_driveing_line), true);
	}
	private void searchFoot(POIObject startPoi, POIObject endPoi) {
		if (startPoi == null || endPoi == null) {
			return;
		}
		String city = endPoi.getRegionName();
		StringBuilder url =new StringBuilder();
		url.append("http://wireless.routes.example/")
			.append("route/?gb=02&")
			.append("&tp=6_1&st=3&ch=UTF-8&ct=")
			.append(Tools.encodeUTF8(city))
			.append("&q=")
			.append(DataAnalysis.getEncryptNum(startPoi.getLon())).append(",")
			.append(DataAnalysis.getEncryptNum(startPoi.getLat())).append(";")
			.append(DataAnalysis.getEncryptNum(endPoi.getLon())).append(",")
			.append(DataAnalysis.getEncryptNum(endPoi.getLat()))
			.append("&he=")
			.append(ResultContainer.screenHeight)
			.append("&wi=")
			.append(ResultContainer.screenWidth);
		DebugManager.println("searchFootURL=",url.toString());
		mapUtil.getDataFromNet(url.toString(), 0, 0, 1615, getResources().getString(R.string.progress_title_wait_please), getResources().getString(R.string.progress_content_get_walk_line), true);
	}

	private void searchBusList(POIObject startPoi, POIObject endPoi) {
		if (startPoi == null || endPoi == null) {
			return;
		}
		if (ResultContainer.searchRoute_data == null) {
			return;
		}
		// Bus routes take the city from the stored search data, not from the end point, and send
		// no screen size.
		String city = ResultContainer.searchRoute_data.getBusCity();
		int busType = ResultContainer.searchRoute_data.getBusType();
		StringBuffer url = new StringBuffer();
		url.append("http://wireless.routes.example/")
			.append("bus/?gb=02&")
			.append("&tp=7_1&mapbar=3.6T&ch=UTF-8&st=1&ltp=")
			.append(busType)
			.append("&ct=")
			.append(Tools.encodeUTF8(city))
			.append("&q=")
			.append(DataAnalysis.getEncryptNum(startPoi.getLon())).append(",")
			.append(DataAnalysis.getEncryptNum(startPoi.getLat())).append(";")
			.append(DataAnalysis.getEncryptNum(endPoi.getLon())).append(",")
			.append(DataAnalysis.getEncryptNum(endPoi.getLat()));
		DebugManager.println("searchBusListURL=",url.toString());
		mapUtil.getDataFromNet(url.toString(), 3, 0, 1618, getResources().getString(R.string.progress_title_wait_please), getResources().getString(R.string.progress_content_get_bus_line), true);
	}

	public void clean() {
		ResultContainer.detailPoiObject = null;
		ResultContainer.search_results = null;
		
		// The soft keyboard is hidden using the search field's window token.
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et_search_key.getWindowToken(), 0);
		
		layout_pop.setVisibility(View.GONE);
		popLayout.setVisibility(View.GONE);
		
		ResultContainer.search_results_count = 0;
		ResultContainer.mSearchUrl = null;
		
		if (this.myLocationOverlay != null) {
			this.myLocationOverlay.setShowTip(false);
		}
		if (mGeoItemizedOverlay != null) {
			DebugManager.println("MapViewActivity", "mGeoItemizedOverlay clean 1803");
			mGeoItemizedOverlay.clean();
		}
		// Each overlay is checked for null before it is cleared.
		if (mGeoItemizedOverlay_1 != null) mGeoItemizedOverlay_1.clean();
		if (mGeoItemizedOverlay_2 != null) mGeoItemizedOverlay_2.clean();
		if (mGeoItemizedOverlay_3 != null) mGeoItemizedOverlay_3.clean();
		if (mGeoItemizedOverlay_4 != null) mGeoItemizedOverlay_4.clean();
		if (mGeoItemizedOverlay_5 != null) mGeoItemizedOverlay_5.clean();
		
		if (mGeoItemizedOverlay_6 != null) mGeoItemizedOverlay_6.clean();
		if (mGeoItemizedOverlay_7 != null) mGeoItemizedOverlay_7.clean();
		if (mGeoItemizedOverlay_8 != null) mGeoItemizedOverlay_8.clean();
		if (mGeoItemizedOverlay_9 != null) mGeoItemizedOverlay_9.clean();
		if (mGeoItemizedOverlay_10 != null) mGeoItemizedOverlay_10.clean();
		if (mLineItemizedOverlay != null) {
			mLineItemizedOverlay.clean();
		}
		if (mTipItemizedOverlay != null) {
			mTipItemizedOverlay.clean();
		}
		// postInvalidate queues the redraw, so it also works off the UI thread.
		if (mMapView != null) {
			mMapView.postInvalidate();
		}
	}
	
	public void showProgressDialog(final HttpHandler http, String title, String msg) {
		// One dialog is reused across calls. With a null msg nothing is shown, and a blank title
		// keeps whatever title was set before.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
		}
		if (msg != null) {
			if (title != null && !"".equals(title.trim())) {
				mProgressDialog.setTitle(title);
			}
			mProgressDialog.setMessage(msg);
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setCancelable(true);
			// The listener is replaced on each call, so Back cancels the request passed in most
			// recently.
			mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
					boolean bDismiss = false;
					// Back returns false, so the cancelable dialog still closes after the request
					// is cancelled. Returning true for the search key consumes it.
					if (keyCode == KeyEvent.KEYCODE_BACK && event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
						if (bFromOutCall) {
							bFromOutCall = false;
							ResultContainer.mStateTarget = 32;
						}
						System.out.println("http="+http+";"+arg0+";"+keyCode+"; "+event);
						if (http != null) {
							http.cancel(true);
						}
					} else {
						bDismiss = (keyCode == KeyEvent.KEYCODE_SEARCH? true : false);
					}
					return bDismiss;
				}
			});
			mProgressDialog.show();
		}
	}
	public void dismissProgressDialog() {
		try {
			// Any exception from dismiss is ignored.
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		} catch (Exception e) {
		}
	}
	
	public void showLocationTip(boolean bMove) {
		GeoPoint gp = myLocationOverlay.getMyLocation();
		if (gp != null) {
			ResultContainer.mDetailTarget = 2;
			//精确度
			int accuracy = (int) myLocationOverlay.getLastFix().getAccuracy();
			//城市名
			String city = myLocationOverlay.getLocationCity();
			POIObject poi = new POIObject();
			poi.setRegionName(city);
			poi.setName(getResources().getString(R.string.mapview_my_location));
			// The precision suffix is added only for a non-negative accuracy.
			if (accuracy >= 0) {
				String precision = String.format(getResources().getString(R.string.mapview_precision), accuracy);
				poi.setName(getResources().getString(R.string.mapview_my_location)+"("+precision+")");
			}
			//加载地址
			poi.setAddress(getResources().getString(R.string.mapview_loading));
			// Dividing E6 degrees by 10 gives the units the POI and request use, e.g. 39915000
			// becomes 3991500.
			int lat = gp.getLatitudeE6() / 10;
			int lon = gp.getLongitudeE6() / 10;
			//搜索此我的位置上的附近资料
			StringBuilder url = new StringBuilder();
			url.append("http://wireless.routes.example/")
				.append("search/?gb=02&")
				.append("&ch=utf-8&tp=8&nq=1")
				.append("&q=")
				.append(DataAnalysis.getEncryptNum(lon)).append(",")
				.append(DataAnalysis.getEncryptNum(lat));
			mapUtil.getDataFromNet(url.toString(), 3, 0, 1104, null, null);
			poi.setName(getResources().getString(R.string.mapview_loading));
			poi.setLat(lat);
			poi.setLon(lon);
			tipLabel.onGeoLabel(poi);
			if (bMove) {
				this.mMapController.animateTo(gp);
			}
		}
	}
	
	protected void showTip(MMarker marker) {
		// Only one tip marker is shown at a time: the overlay is cleared before the new marker is
		// added.
		if (marker == null || marker.mPoi == null) {
			return;
		}
		String phone = marker.mPoi.getPhone();
		// The phone flag is only ever set to true here and never reset.
		if (phone != null && !"".equals(phone.trim())) {
			marker.mIsAvailPhone = true;
		}
		mTipItemizedOverlay.clean();
		mTipItemizedOverlay.addOverlay(marker);
		myLocationOverlay.setShowTip(false);
	}
	
	public void showTip(POIObject poi) {
		if (poi == null) {
			return;
		}
		tipLabel.onLabel(poi);
	}

	public void getGeoCoding(int x, int y) {
		if (this.mGeoItemizedOverlay != null 
				&& ResultContainer.searchRoute_data != null
				&& ResultContainer.mStateTarget == 32
				|| ResultContainer.OuterPoiList != null
			) {
			DebugManager.println("MapViewActivity", "mGeoItemizedOverlay clean 2532");
			this.mGeoItemizedOverlay.clean();
			ResultContainer.OuterPoiList = null;
		}
		//没有周边搜索功能
		this.tipLabel.bubble_more.setEnabled(false);
		// Screen pixels are converted to a map point before the same /10 scaling used for the POI
		// coordinates.
		GeoPoint gp = this.mMapView.getProjection().fromPixels(x, y);
		int lat = gp.getLatitudeE6() / 10;
		int lon = gp.getLongitudeE6() / 10;
		ResultContainer.lat = lat;
		ResultContainer.lon = lon;
		StringBuilder url = new StringBuilder();
		url.append("http://wireless.routes.example/")
			.append("search/?gb=02&")
			.append("&ch=utf-8&tp=8&nq=1")
			.append("&q=")
			.append(DataAnalysis.getEncryptNum(lon)).append(",")
			.append(DataAnalysis.getEncryptNum(lat));
		mapUtil.getDataFromNet(url.toString(), 3, 0, 1104, null, null);
		POIObject poi = new POIObject();
		poi.setName(getResources().getString(R.string.mapview_loading));
		poi.setLat(lat);
		poi.setLon(lon);
		tipLabel.onGeoLabel(poi);
		mMapController.animateTo(gp);
	}
	
	public void onLocationChanged(Location location) {
		if (myLocationOverlay != null) {
            ResultContainer.mgp  = myLocationOverlay.getMyLocation();
            // The map follows the position only in track mode; otherwise the position is just
            // recorded.
            if (ResultContainer.isTrackMode && this.mMapController != null) {
                mMapController.animateTo(ResultContainer.mgp);
            }
		}
	}
	
	public void hideLocationTip() {
		this.mTipItemizedOverlay.clean();
		this.mMapView.postInvalidate();
	}
	public void animateTo(GeoPoint pt) {
		this.mMapController.animateTo(pt);
	}
	/**
	 * The zoom state is refreshed after the controller changes the level so the zoom UI matches
	 * it.
	 */
	public void zoomIn() {
		this.mMapController.zoomIn();
		this.updateZoomState();
	}
	public void zoomOut() {
		this.mMapController.zoomOut();
		this.updateZoomState();
	}

	public void setListPosition(int position) {
		this.mPoiListPosition = position;
		//初始化列表当前项的位置
		getPoiInfo();
	}

	public void setRoutePosition(int position) {
		// The position is stored before the line is drawn so the shared index stays current.
		this.mPoiListPosition = position;
		viewRouteLine(false, this.mPoiListPosition);
	}
	private void updateListGuiderState(Vector<POIObject> vPOIs) {
	}
	
	private void updateLineGuiderState() {	
	}
	
	private void getPoiInfo() {
		boolean bShowOuterPoint = false;
		Vector<POIObject> vPOIs = null;
		POIObject curPoi = null;
		// Sources are tried in a fixed order: a non-empty outer list always wins over the
		// state-based lists, and the stored single object is the fallback.
		if (ResultContainer.OuterPoiList != null && ResultContainer.OuterPoiList.size() > 0) {
			vPOIs = ResultContainer.OuterPoiList;
			curPoi = getCurPoi(vPOIs, mPoiListPosition);
			bShowOuterPoint = true;
		} else if (ResultContainer.mStateTarget == 39) {
			vPOIs = ResultContainer.search_results_rt;
			curPoi = getCurPoi(vPOIs, mPoiListPosition);
		} else if (ResultContainer.mStateTarget == 1 
				|| ResultContainer.mStateTarget == 59
				|| (ResultContainer.mStateTarget == 46 && ResultContainer.mLocalDetailType == 1)
			) {
			vPOIs = ResultContainer.search_results;
			curPoi = getCurPoi(vPOIs, mPoiListPosition);
		} else {
			curPoi = ResultContainer.getMPoiObject();
		}
		// The map is centred on the point even when no marker is built, e.g. an outer point with
		// no name. Stored coordinates are a tenth of E6 units, so 3991500 becomes 39915000.
		if (curPoi != null) {
			GeoPoint ctrPt = new GeoPoint(curPoi.getLat() * 10, curPoi.getLon() * 10);
			MMarker curMarker = null;
			// Outer points need a name and show the phone in place of the address when one exists;
			// other points need only a name or an address.
			if (bShowOuterPoint) {
				if (Utils.isStrAvail(curPoi.getName())) {
					if (Utils.isStrAvail(curPoi.getPhone())) {
						curMarker = new MMarker(curPoi, curPoi.getName(), curPoi.getPhone());
					} else {
						curMarker = new MMarker(curPoi, curPoi.getName(), curPoi.getAddress());
					} 
				}
			} else {
				if (Utils.isStrAvail(curPoi.getName())||Utils.isStrAvail(curPoi.getAddress())) {
					curMarker = new MMarker(curPoi, curPoi.getName(), curPoi.getAddress());
				} 
			}
			
			// The index is set before showTip so the marker knows its position in the list being
			// browsed.
			if (curMarker != null) {
				curMarker.mIndex = mPoiListPosition;
				curMarker.setMarker(mPoiIcon);
				showTip(curMarker);
				mGeoItemizedOverlay.setFocus(curMarker);
				
			}
			mMapController.animateTo(ctrPt);
		}
		updateListGuiderState(vPOIs);
	}
}
