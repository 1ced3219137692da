/*
 * Fetches map search and route data over HTTP for MapViewActivity and turns each response into UI
 * changes on that activity through Android Handler messages. A caller builds a request URL and
 * passes a numeric data type to getDataFromNet, getBusListDataFromNet or getMyDataFromNet. That
 * method shows an optional progress dialog and runs a MapHttpHandler. Its downloadEnd callback
 * parses the body with DataAnalysis, stores results in ResultContainer's static fields and posts a
 * message code, which mHandler or mMyHandler turns into panel changes, toasts or activity calls.
 * The class also switches which side panel of the activity is shown and fills the search,
 * nearby-type and "more" lists through its inner adapters.
 */
package com.ellaza.android.pad.mapbarmap;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.android.maps.GeoPoint;
import com.ellaza.android.net.HttpConnectionListener;
import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.net.HttpHandlerStateListener;
import com.ellaza.android.pad.com.POIObject;
import com.ellaza.android.pad.com.SearchResult;
import com.ellaza.android.pad.com.Tools;
import com.ellaza.android.pad.datamodel.BusLineObject;
import com.ellaza.android.pad.datamodel.DataAnalysis;
import com.ellaza.android.pad.datamodel.InfoTypeObject;
import com.ellaza.android.pad.datamodel.SearchKey_data;
import com.ellaza.android.pad.map.provider.SuggestionProviderUtil;
import com.ellaza.android.pad.mapbarmap.net.MapHttpHandler;
import com.ellaza.android.pad.rsfmanage.RsfManager;
import com.ellaza.android.tools.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * Keeps a reference to the activity plus a few lists of its own; most parsed results go into
 * ResultContainer statics, so they are shared with the rest of the map screen and outlive a single
 * request.
 */
public class MapUtil {
	/**
	 * Created lazily and reused by every request, so a later request overwrites the message and
	 * key listener of the same dialog; a blank title leaves the previous title in place.
	 */
	private ProgressDialog mProgressDialog;
	
	private MapViewActivity mapViewActivity;
	/**
	 * Message codes chosen from dataType inside getDataFromNet's callback just before a result is
	 * posted; both stay -1 until the first response arrives, and getMyDataFromNet uses local
	 * constants of the same names instead.
	 */
	protected int okFlag = -1;
	protected int errFlag = -1;
	
	/**
	 * City remembered by LoadHotTypeData and read back when the 1202 response arrives, to pick
	 * that city's hot keywords.
	 */
	private String searchCity = null;
	/**
	 * Rebuilt from scratch by showMoreList and read by MoreListAdapter for its count and rows.
	 */
	protected Vector<DataItem> vDatas;// 更多数据列表
	/**
	 * Filled by the 1634 and 1635 responses; whether it is empty decides between the
	 * station-choice messages and the failure toasts.
	 */
	protected Vector<POIObject> tmp_search_route_results;//临时路线收索列表
	/**
	 * Last keyword list built by getHotKeyword; it is also published as
	 * ResultContainer.mType_groupData, which the search-list adapter reads.
	 */
	private ArrayList<String> vGroupData;
	
	
	/**
	 * Package-private, so only code in the same package, such as the activity, constructs it; both
	 * Handlers below are created here too and bind to this thread's looper.
	 */
	MapUtil(MapViewActivity activity){
		this.mapViewActivity = activity;
	}

	/**
	 * Shows nothing when msg is null, so callers that pass null content get no dialog. The dialog
	 * is cancelable, and its key listener returns false for back so the default cancel still
	 * closes it after the running request is cancelled. It returns true for the search key, which
	 * consumes that key.
	 */
	public void showProgressDialog(final HttpHandler http, String title,
			String msg) {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(mapViewActivity);
		}
		if (msg != null) {
			if (title != null && !"".equals(title.trim())) {
				mProgressDialog.setTitle(title);
			}
			mProgressDialog.setMessage(msg);
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setCancelable(true);

			mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface arg0, int keyCode,
						KeyEvent event) {
					boolean bRe = false;
					if (keyCode == KeyEvent.KEYCODE_BACK && event != null
							&& event.getAction() == KeyEvent.ACTION_DOWN) {
						//bFromOutCall? recovery:normal
						if(mapViewActivity.bFromOutCall) {
							mapViewActivity.bFromOutCall = false;
							ResultContainer.mStateTarget = 32;
						}
						System.out.println("http="+http
								+";"+arg0+";"+keyCode+"; "+event);
						if (http != null) {
							http.cancel(true);
						}
						bRe = false;
					} else if(keyCode == KeyEvent.KEYCODE_SEARCH) {
						bRe = true;
					}
					return bRe;
				}
			});
			
			mProgressDialog.show();
		}
	}

	/**
	 * Works whether or not a dialog was ever created; any exception raised while dismissing is
	 * swallowed, so a late network callback cannot crash here.
	 */
	public void dismissProgressDialog() {
		try {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Shorthand overloads forward to the private getDataFromNet with no map center, and with
	 * caching on unless a bUseCache argument says otherwise.
	 */
	protected void getDataFromNet(final String url, final int resultType,
			final int methodType, final int dataType,String progressTitle,String progressContent) {
		getDataFromNet(url, resultType, methodType, dataType, progressTitle, progressContent, null, true);
	}
	protected void getDataFromNet(final String url, final int resultType,
			final int methodType, final int dataType,String progressTitle,String progressContent, boolean bUseCache) {
		getDataFromNet(url, resultType, methodType, dataType, progressTitle, progressContent, null,bUseCache);
	}
	/**
	 * Passing ptCenter makes the geocoding branches overwrite the parsed POI's coordinates with
	 * that point, scaled from E6 by dividing by 10.
	 */
	protected void getDataFromNet(final String url, final int resultType,
			final int methodType, final int dataType,String progressTitle,String progressContent,GeoPoint ptCenter) {
		getDataFromNet(url, resultType, methodType, dataType, progressTitle, progressContent, ptCenter,true);
	}
	/**
	 * Requests one bus-change detail. The String body is parsed into ResultContainer.mBusDetail,
	 * the caller's dis is stored on it, and mHandler then gets 1613 to show the detail panel, 1614
	 * when parsing yields null, or -1000 when no body arrived.
	 */
	protected void getBusListDataFromNet(final String url,
			final int resultType, final int methodType,final double dis,String progressTitle,String progressContent) {
		final HttpHandler http = new MapHttpHandler(mapViewActivity, resultType,
				methodType);
		DebugManager.println("RouteListResultActivity",url);
		// The dialog appears only when both title and content are given; requests made with nulls
		// run silently.
		if(progressTitle != null && progressContent != null) {
			showProgressDialog(http,progressTitle,progressContent);
		}
		http.setRequestUrl(url);
		// Records the HTTP status on the activity; the failure cases in mHandler test it against
		// 200 to choose a data-failure text over the connection-failure text.
		http.setHttpHandlerListener(new HttpHandlerStateListener(){

			@Override
			public void setHttpResponseState(HttpHandler handler, int state) {
				mapViewActivity.currentHttpState = state;
					DebugManager
							.println("RouteListResultActivity", "currentHttpState="
									+ mapViewActivity.currentHttpState);
			}
			
		});
		http.setHttpListener(new HttpConnectionListener() {
			@Override
			public void downloadEnd(HttpHandler http, Object data) {
				// Dismisses inline rather than through dismissProgressDialog, with the same
				// swallowing of exceptions.
				try {
					if (mProgressDialog !=null && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
				} catch (Exception e) {
				} 
				if (data != null) {
					ResultContainer.mBusDetail = DataAnalysis.getREQ_BUSCHANGE_DETAIL2((String)data);
					DebugManager.println("RouteListResultActivity","ResultContainer.mBusDetail="+ResultContainer.mBusDetail);
					if(ResultContainer.mBusDetail != null) {
						ResultContainer.mBusDetail.setDis(dis);
						mHandler.sendEmptyMessage(1613);
					} else {
						mHandler.sendEmptyMessage(1614);
					}
				} else {
					mHandler.sendEmptyMessage(-1000);
				}
			}
		});
		http.execute();
	}

	/**
	 * Reverse-geocodes a route endpoint. The body goes through getGeoCoding, the POI takes the
	 * caller's lat and lon, and mMyHandler receives what 5 with arg1 = dataType, or what 3 when
	 * the body is missing or unparsed. The local okFlag and errFlag shadow the fields, so these
	 * codes stay 5 and 3 whatever getDataFromNet last set.
	 */
	protected void getMyDataFromNet(final int lat,final int lon,final String url, final int resultType,
			final int methodType, final int dataType,String progressTitle,String progressContent) {
		final int okFlag = 5;
		final int errFlag = 3;
		
		final HttpHandler http = new MapHttpHandler(mapViewActivity, resultType,
				methodType);
		DebugManager.println("RouteActivity",url);
		if(progressTitle != null && progressContent != null) {
			showProgressDialog(http,progressTitle,progressContent);
		}
		http.setRequestUrl(url);
		http.setHttpListener(new HttpConnectionListener() {
			@Override
			public void downloadEnd(HttpHandler http, Object data) {
				Message msg = Message.obtain();
				POIObject poi = data != null ? DataAnalysis.getGeoCoding((String)data) : null;
				if (poi != null) {
					// The caller's coordinates replace whatever the geocoder returned, so the POI
					// stays at the point the request was made for.
					poi.setLat(lat);
					poi.setLon(lon);
						
					msg.what = okFlag;
					msg.arg1 = dataType;
					msg.obj = poi;
					mMyHandler.sendMessage(msg);
				} else {
					msg.what = errFlag;
					mMyHandler.sendMessage(msg);
				}
			}
		});
		http.execute();
	}

	/**
	 * Central request path. It builds a MapHttpHandler with the cache flag, optionally shows the
	 * cancelable dialog and tracks HTTP state. In downloadEnd it first maps dataType to okFlag and
	 * errFlag, then parses the body by dataType and posts the resulting code to mHandler. A null
	 * body posts 28, which mHandler shows as a connection-failure toast.
	 */
	private void getDataFromNet(final String url, final int resultType,
			final int methodType, final int dataType,String progressTitle,String progressContent, final GeoPoint ptCenter, boolean bUseCache) {
		final HttpHandler http = new MapHttpHandler(mapViewActivity, resultType,
				methodType,bUseCache);
		DebugManager.println("MapViewActivity","url="+url);
		if(progressTitle != null && progressContent != null) {
			showProgressDialog(http,progressTitle,progressContent);
		}
		http.setRequestUrl(url);
		
		http.setHttpHandlerListener(new HttpHandlerStateListener(){

			@Override
			public void setHttpResponseState(HttpHandler handler, int state) {
				mapViewActivity.currentHttpState = state;
					DebugManager
							.println("MapViewActivity", "currentHttpState="
									+ mapViewActivity.currentHttpState);
			}
			
		});
		http.setHttpListener(new HttpConnectionListener() {
			@Override
			public void downloadEnd(HttpHandler http, Object data) {
				dismissProgressDialog();
				// Types not listed here (1202, 1204, 1601 and the other 16xx route types) leave
				// okFlag and errFlag as the previous request set them; their branches below post
				// fixed codes instead. For example, dataType 46 yields 12 on success and 15 on
				// failure.
				switch(dataType) {
				case 2: {
					okFlag = 5;
					errFlag = 3;
					break;
				}
				case 39:
					okFlag = 7;
					errFlag = 9;
					break;
				case 46: // 搜索公交点
				{
					okFlag = 12;
					errFlag = 15;
					break;
				}
				case 47: // 搜索公交线路
				{
					okFlag = 13;
					errFlag = 16;
					break;
				}
				// Types 54 and 55 share codes 2 and 3, which mHandler's cases 2 and 3 handle; arg1
				// keeps the dataType so those cases can tell the two apart.
				case 54:
				case 55: {	
					okFlag = 2;
					errFlag = 3;
					break;
				}
				case 56:
				case 58: {
					okFlag = 0;
					errFlag = 1;
					break;
				}
				case 57: {
					okFlag = 0;
					errFlag = 8;
					break;
				}
				case 59: {
					okFlag = 19;
					errFlag = 1;
					break;
				}
				// The success code equals the type, so mHandler's case 1104 runs first and then
				// falls into case 2.
				case 1104: {
					okFlag = 1104;
					errFlag = 3;
					break;
				}
				// Success code 6 routes the geocoded point to mHandler's case 6, which makes it
				// the center of the nearby search.
				case 1305: {
					okFlag = 6;
					errFlag = 3;
					break;
				}
			}
			
			if (data != null) {
			Message msg = null;
				switch(dataType) {
				// Reverse-geocode result for types 2, 54 and 1305. With a ptCenter, the POI's
				// coordinates become the center's E6 values divided by 10; for example, a latitude
				// of 39,900,000 E6 becomes 3,990,000. The POI is stored as both the current and
				// the detail POI before the success message is posted.
				case 2:
				case 54:
				case 1305:
				{
					POIObject poi = DataAnalysis.getGeoCoding((String)data);
					if (poi == null) {
						msg = Message.obtain();
						msg.what = errFlag;
						msg.arg1 = dataType;
						if (mHandler != null) {
							mHandler.sendMessage(msg);
						}
						break;
					}
					if(ptCenter != null) {
						poi.setLon(ptCenter.getLongitudeE6()/10);
						poi.setLat(ptCenter.getLatitudeE6()/10);
					}
					ResultContainer.setMPoiObject(poi);
					ResultContainer.mDetailPoiObject = poi;
					msg = Message.obtain();
					msg.what = okFlag;
					msg.arg1 = dataType;
					msg.obj = poi;
					if (mHandler != null) {
						mHandler.sendMessage(msg);
					}
					break;
				}
				case 46: { // 搜索公交点
					msg = Message.obtain();
					// The city is the part before "@" in the stored start-keyword preference; a
					// built-in default value is used when the preference is missing.
					String city = PreferenceManager
					.getDefaultSharedPreferences(mapViewActivity).getString(
							"MAP_SEARCH_START_KEYWORD",
							"北京市@bbkfhbna,fhhanhk").split("@")[0];
					SearchResult busPontResult = DataAnalysis.getREQ_BUS_POINT_LIST((String)data,city);
					if (busPontResult != null) {
						// Total pages are the ceiling of count / 10: with 23 results, 23 / 10 = 2
						// full pages, and the remainder 3 adds one, giving 3 pages.
						ResultContainer.mTotalCount = DataAnalysis.getCount((String)data);
						ResultContainer.mTotalPage = ResultContainer.mTotalCount / 10;
						if (ResultContainer.mTotalCount % 10 > 0) {
							ResultContainer.mTotalPage = ResultContainer.mTotalPage + 1;
						}
						msg.what = okFlag;
						msg.arg1 = dataType;
						msg.obj = busPontResult;
						if (mHandler != null) {
							mHandler.sendMessage(msg);
						}
					}else {
						msg.what = errFlag;
						msg.arg1 = dataType;
						if (mHandler != null) {
							mHandler.sendMessage(msg);
						}
					}
					break;
				}	
				case 47: { // 搜索公交线路
					msg = Message.obtain();
					// When a POI list is already loaded, the body is parsed as the detail of the
					// line at the activity's current list position, and arg1 becomes 20 rather
					// than the dataType. With no list, it is parsed as a paged line list in the
					// same way as case 46.
					if(ResultContainer.search_results != null){
						POIObject busPoint = mapViewActivity.getCurPoi(ResultContainer.search_results,
								mapViewActivity.mPoiListPosition);
						if(busPoint != null) {
							// A line name already chosen in ResultContainer overrides the bus
							// point's own before the detail is parsed.
							if(ResultContainer.mlineName != null && !"".equals(ResultContainer.mlineName)) {
								busPoint.setLineName(ResultContainer.mlineName);
							}
							BusLineObject obj = DataAnalysis.getREQ_BUS_LINE_DETAIL((String)data,busPoint);
							msg.what = okFlag;
							msg.arg1 = 20;
							msg.obj = obj;
							if (mHandler != null) {
								mHandler.sendMessage(msg);
							}
						}
						
						
					}else{
						SearchResult busLineResult = DataAnalysis.getREQ_BUS_LINE_LIST((String)data);
						if (busLineResult != null) {
							ResultContainer.mTotalCount = DataAnalysis
									.getCount((String)data);
							ResultContainer.mTotalPage = ResultContainer.mTotalCount
									/ 10;
							if (ResultContainer.mTotalCount % 10 > 0) {
								ResultContainer.mTotalPage = ResultContainer.mTotalPage + 1;
							}
							msg.what = okFlag;
							msg.arg1 = dataType;
							msg.obj = busLineResult;
							if (mHandler != null) {
								mHandler.sendMessage(msg);
							}
						} else {
							msg.what = errFlag;
							msg.arg1 = dataType;
							if (mHandler != null) {
								mHandler.sendMessage(msg);
							}
						}
					}
					
					break;
				}
				// Same geocoding as type 54, but the POI is only posted and not stored in
				// ResultContainer; mHandler's case 2 decides what to keep.
				case 55: {
					POIObject poi = DataAnalysis.getGeoCoding((String)data);
					if (poi != null) {
						msg = Message.obtain();
						msg.what = okFlag;
						msg.arg1 = dataType;
						msg.obj = poi;
						if (mHandler != null) {
							mHandler.sendMessage(msg);
						}
					} else {
						msg = Message.obtain();
						msg.what = errFlag;
						msg.arg1 = dataType;
						if (mHandler != null) {
							mHandler.sendMessage(msg);
						}
					}
					break;
				}
				// The parsed POI is stored even when null, which clears any previous detail
				// object. On success it takes ResultContainer.lat and lon instead of the server's
				// coordinates.
				case 1104: {
					POIObject poi = DataAnalysis.getGeoCoding((String)data);
					ResultContainer.detailPoiObject=poi;
					if (poi != null) {
						ResultContainer.detailPoiObject.setLat(ResultContainer.lat);
						ResultContainer.detailPoiObject.setLon(ResultContainer.lon);
						msg = Message.obtain();
						msg.what = okFlag;
						msg.arg1 = dataType;
						msg.obj = poi;
						if (mHandler != null) {
							mHandler.sendMessage(msg);
						}
					} else {
						msg = Message.obtain();
						msg.what = errFlag;
						msg.arg1 = dataType;
						if (mHandler != null) {
							mHandler.sendMessage(msg);
						}
					}
					break;
				}
				// Parses the per-city keyword map into ResultContainer.mCityTypeKey, then builds
				// the list for the city saved by LoadHotTypeData. mHandler's case 1202 attaches a
				// fresh SearchListAdapter over it.
				case 1202: // 显示查询列表
				{
					msg = Message.obtain();
					int key = 1202;
					/** 从网络取得查询类别 **/
					ResultContainer.mCityTypeKey = DataAnalysis
							.getREQ_MAPBARKEY((String)data);
					vGroupData = getHotKeyword(ResultContainer.mCityTypeKey,
							searchCity);
					ResultContainer.mType_groupData = vGroupData;
					if (ResultContainer.mType_groupData == null) {
						key = 28;
					}
					msg.what = key;
					if (mHandler != null) {
						mHandler.sendMessage(msg);
					}
					break;
				}
				// A null parse result turns the message into 28, the failure toast; otherwise
				// mHandler's case 1204 rebuilds the nearby type list through setList.
				case 1204: {// 显示查询列表
					msg = Message.obtain();
					int key = 1204;
					if (data != null) {
						ResultContainer.mInfoTypeList = DataAnalysis.getREQ_MAPBARHOT((String)data);
						if (ResultContainer.mInfoTypeList == null) {
							key = 28;
						}
					}
					msg.what = key;
					if (mHandler != null) {
						mHandler.sendMessage(msg);
					}
					break;
				}
				// 公交
				case 1601:

				{
					// An empty transfer list counts as a failure (1607), just like a null one.
					ResultContainer.bus_list_results = DataAnalysis
							.getREQ_BUSCHANGE_LIST((String)data);
					if (ResultContainer.bus_list_results != null
							&& !ResultContainer.bus_list_results.isEmpty()) {
						mHandler.sendEmptyMessage(1606);
					} else {
					    mHandler.sendEmptyMessage(1607);	
					}
					break;
				}
				case 1609: {
					// This branch and the other drive-detail branches cast the body to byte[],
					// unlike the String casts elsewhere; ResultContainer.mRouteType tells the
					// parser which kind of route it holds.
					ResultContainer.mBusDetail = DataAnalysis.getREQ_DRIVE_DETAIL((byte[])data,ResultContainer.mRouteType);
					if (ResultContainer.mBusDetail != null) {
						mHandler.sendEmptyMessage(1610);
					} else {
						if (ResultContainer.mBusDetail == null) {
							mHandler.sendEmptyMessage(1611);
						}
					}
					break;
				}
				case 1615: {
					ResultContainer.mBusDetail = DataAnalysis.getREQ_DRIVE_DETAIL((byte[])data,ResultContainer.mRouteType);
					if (ResultContainer.mBusDetail != null) {
						mHandler.sendEmptyMessage(1616);
					} else {
						if (ResultContainer.mBusDetail == null) {
							mHandler.sendEmptyMessage(1617);
						}
					}
					break;
				}
				// Test order matters: a distance of zero or less always posts 1632 first. Then
				// route type 6 over 10 posts 1604, type 2 posts 1628, and type 6 at 10 or less
				// posts 1630. For example, type 6 at 8 posts 1630, at 12 posts 1604, and any other
				// route type with a positive distance posts nothing.
				case 1602:
				case 1603:{
					ResultContainer.mBusDetail = DataAnalysis.getREQ_DRIVE_DETAIL((byte[])data,ResultContainer.mRouteType);
					if (ResultContainer.mBusDetail != null) {
						if (ResultContainer.mBusDetail.getDis() <= 0) {
							mHandler.sendEmptyMessage(1632);
						} else if(ResultContainer.mRouteType == 6 &&ResultContainer.mBusDetail.getDis() > 10){
							mHandler.sendEmptyMessage(1604);
						} else if(ResultContainer.mRouteType == 2){
							mHandler.sendEmptyMessage(1628);
						} else if(ResultContainer.mRouteType == 6 && ResultContainer.mBusDetail.getDis() <= 10) {
							mHandler.sendEmptyMessage(1630);
						}
					} else {
						// A failed parse posts a different error per request type: 1608 for 1602
						// and 1605 for 1603.
						if(dataType == 1602) {
							mHandler.sendEmptyMessage(1608);
						} else if(dataType == 1603) {
							mHandler.sendEmptyMessage(1605);
						}
					}
					break;
				}
				case 1618: {
					// Same parse as 1601, but success posts 1619, which only refills the list and
					// does not switch panels.
					ResultContainer.bus_list_results = DataAnalysis.getREQ_BUSCHANGE_LIST((String)data);
					if (ResultContainer.bus_list_results != null && !ResultContainer.bus_list_results.isEmpty()) {
						mHandler.sendEmptyMessage(1619);
					} else {
					    mHandler.sendEmptyMessage(1620);	
					}
					break;
				}
				// Station lookup for the start (1634) or end (1635). A non-empty list posts 1636
				// or 1638, which ask the activity to let the user choose a station; an empty or
				// null list posts 1637 or 1639, which show toasts.
				case 1634:
					//请求站点收索列表起始点
				case 1635:
				//请求站点收索列表终点
					tmp_search_route_results = DataAnalysis.getREQ_STATION_LIST((String)data);
					if (tmp_search_route_results != null && !tmp_search_route_results.isEmpty()) {
						if(dataType == 1634){
							mHandler.sendEmptyMessage(1636);
						} else if(dataType == 1635){
							mHandler.sendEmptyMessage(1638);
						}
					} else {
						if(dataType == 1634){
							//起点获取列表为空
							mHandler.sendEmptyMessage(1637);
						} else if(dataType == 1635){
							//终点获取列表为空
							mHandler.sendEmptyMessage(1639);
						}
					}
					break;
				}
			} else {
				Message msg = Message.obtain();
				msg.what = 28;
				if (mHandler != null) {
					mHandler.sendMessage(msg);
				}
			}
		}
	});
	http.execute();
}

	
	/**
	 * Stores "city@lon,lat" under a preference key, with both coordinates passed through
	 * DataAnalysis.getEncryptNum; commit writes synchronously before returning.
	 */
	public void setSearchXmlData(String city, int lon, int lat) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(mapViewActivity);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(
				"MAP_SEARCH_KEYWORD",
				city + "@"
						+ DataAnalysis.getEncryptNum(lon)
						+ ","
						+ DataAnalysis.getEncryptNum(lat));
		editor.commit();
	}
	
	/**
	 * Records the city before the request, so the 1202 branch can pick its keywords when the
	 * response arrives. Title and content are null, so no dialog appears; result type 3 and method
	 * 0 are the values passed by every request built in this class.
	 */
	public void LoadHotTypeData(String city) {
		searchCity = city;

		StringBuffer url = new StringBuffer();
		url.append("http://wireless.maps.example/").append("search/?gb=02&").append("&ch=utf-8&tp=1_10");

		DebugManager.println("LoadHotTypeData","url="+url);
		getDataFromNet(url.toString(),
				3, 0, 1202,
				null,null);
	}

	/**
	 * Always returns a new list, never null: the city's keywords first, then the "common" ones.
	 * For example, a city with [a, b] and common [c] gives [a, b, c]; an unknown city gives [c];
	 * null data gives an empty list.
	 */
	public ArrayList<String> getHotKeyword(
			HashMap<String, ArrayList<String>> data, String strCity) {
		ArrayList<String> list = new ArrayList<String>();
		if (data != null) {
			ArrayList<String> cityList = data.get(strCity);
			if (cityList != null) {
				list.addAll(cityList);
			}
			ArrayList<String> commonList = data.get("common");
			if (commonList != null) {
				list.addAll(commonList);
			}
		}
		return list;

	}

	/**
	 * Rebuilds the keyword list from the cached map with no network request, and attaches a fresh
	 * adapter so the list view reflects the new city.
	 */
	public void setDataInList(String strCity) {
		mapViewActivity.et_search_city.setText(strCity);
		vGroupData = getHotKeyword(ResultContainer.mCityTypeKey, strCity);
		ResultContainer.mType_groupData = vGroupData;
		mapViewActivity.lv_search_typelist.setAdapter(new SearchListAdapter());
	}

	/**
	 * Saves a non-empty keyword as a type-0 suggestion and the city field as type 1. The city gets
	 * a location only when it equals the city in the start-keyword preference: a stored "X@p" with
	 * city X gives location "p", and any other city gives null.
	 */
	public void saveSuggest(String keyword) {
		if (Utils.isStrAvail(keyword)) {
			SuggestionProviderUtil.insertSuggestion(mapViewActivity, keyword,
					0, null);
		}

		String city = mapViewActivity.et_search_city.getText().toString();
		if (Utils.isStrAvail(city)) {
			String location = null;
			String value = PreferenceManager.getDefaultSharedPreferences(
					mapViewActivity).getString(

					"MAP_SEARCH_START_KEYWORD",
					"北京市@bbkfhbna,fhhanhk");

			if (Utils.isStrAvail(value)) {
				String[] ss = value.split("@");
				if (ss.length > 1 && ss[0].equals(city)) {
					location = ss[1];
				}
			}
			SuggestionProviderUtil.insertSuggestion(mapViewActivity, city, 1,
					location);
		}
	}
	
	/**
	 * Returns 0 while the keyword list has not been built, so the adapter shows an empty list
	 * instead of failing.
	 */
	public int getListCount() {
		int count = 0;
		if (ResultContainer.mType_groupData != null) {
			count = ResultContainer.mType_groupData.size();
		}
		return count;
	}

	/**
	 * Assumes ResultContainer.mType_groupData is set; copies it into an array in the same order.
	 */
	public String[] getKeys() {
		String[] keys;
		int size = ResultContainer.mType_groupData.size();
		keys = new String[size];
		for (int i = 0; i < size; i++) {
			keys[i] = ResultContainer.mType_groupData.get(i);
		}
		return keys;
	}
	
	/**
	 * Opening a side panel narrows rl_lp_content's width by 360 and selects its button; the
	 * matching hide method restores the full screen width. The helper pairs below differ only in
	 * the layout and button they touch.
	 */
	private void showSearch() {
		mapViewActivity.layout_search.setVisibility(View.VISIBLE); // 查询面板显示
		mapViewActivity.rl_lp_content.width = ResultContainer.screenWidth
				- 360; // 调整viewmap位置
		mapViewActivity.btn_search.setSelected(true);
	}

	private void hidenSearch() {
		mapViewActivity.layout_search.setVisibility(View.GONE);
		mapViewActivity.rl_lp_content.width = ResultContainer.screenWidth; // 调整viewmap位置
		mapViewActivity.btn_search.setSelected(false);
	}

	private void showSearchNear() {
		mapViewActivity.layout_search_nearby.setVisibility(View.VISIBLE);
		mapViewActivity.rl_lp_content.width = ResultContainer.screenWidth
		- 360; // 调整viewmap位置
		mapViewActivity.btn_nearby_search.setSelected(true);
	}

	private void hidenSearchNear() {
		mapViewActivity.layout_search_nearby.setVisibility(View.GONE);
		mapViewActivity.rl_lp_content.width = ResultContainer.screenWidth; // 调整viewmap位置
		mapViewActivity.btn_nearby_search.setSelected(false);
	}

	private void hidenMore() {
		mapViewActivity.layout_more.setVisibility(View.GONE);
		mapViewActivity.rl_lp_content.width = ResultContainer.screenWidth; // 调整viewmap位置
		mapViewActivity.btn_more.setSelected(false);
	}

	private void showRoute() {
		mapViewActivity.layout_route.setVisibility(View.VISIBLE);
		mapViewActivity.rl_lp_content.width = ResultContainer.screenWidth
				- 360; // 调整viewmap位置
		mapViewActivity.btn_route.setSelected(true);
	}

	private void hidenRoute() {
		mapViewActivity.layout_route.setVisibility(View.GONE);
		mapViewActivity.rl_lp_content.width = ResultContainer.screenWidth; // 调整viewmap位置
		mapViewActivity.btn_route.setSelected(false);
	}

	private void showAfterService() {
		mapViewActivity.layout_after_service.setVisibility(View.VISIBLE);
		mapViewActivity.rl_lp_content.width = ResultContainer.screenWidth
				- 360; // 调整viewmap位置
		mapViewActivity.btn_service.setSelected(true);
	}

	private void hidenAfterService() {
		mapViewActivity.layout_after_service.setVisibility(View.GONE);
		mapViewActivity.rl_lp_content.width = ResultContainer.screenWidth; // 调整viewmap位置
		mapViewActivity.btn_service.setSelected(false);
	}
	
	/**
	 * Shows one panel group, selects and disables its button and enables the other four. The id
	 * picks it: 1303 layout_search, 1403 layout_search_nearby, 1704 layout_after_service, 1502
	 * layout_more, 1624 layout_route; any other id hides every panel and enables all buttons.
	 * Map-point picking on the tip overlay is turned off first in every case.
	 */
	public void setUIControl(int id) {
		mapViewActivity.mTipItemizedOverlay.setGetMapPoint(false);
		switch (id) {
		case 1303: {

			mapViewActivity.layout_search.setVisibility(View.VISIBLE);// SEARCH
			mapViewActivity.rl_lp_content.width = ResultContainer.screenWidth
					- 360;
			mapViewActivity.btn_search.setSelected(true);

			mapViewActivity.layout_search_nearby.setVisibility(View.GONE);
			mapViewActivity.btn_nearby_search.setSelected(false);
			mapViewActivity.layout_more.setVisibility(View.GONE);
			mapViewActivity.btn_more.setSelected(false);
			mapViewActivity.layout_after_service.setVisibility(View.GONE);
			mapViewActivity.btn_service.setSelected(false);
			mapViewActivity.layout_route.setVisibility(View.GONE);
			mapViewActivity.layout_route_buslist.setVisibility(View.GONE);
			mapViewActivity.layout_route_bus_detail.setVisibility(View.GONE);
			mapViewActivity.layout_route_driver.setVisibility(View.GONE);
			mapViewActivity.layout_route_foot.setVisibility(View.GONE);
			mapViewActivity.btn_route.setSelected(false);
			mapViewActivity.btn_search.setEnabled(false);
			mapViewActivity.btn_nearby_search.setEnabled(true);
			mapViewActivity.btn_route.setEnabled(true);
			mapViewActivity.btn_service.setEnabled(true);
			mapViewActivity.btn_more.setEnabled(true);

			// Flag 1 shows the keyword type list with its header text and flag 2 shows the result
			// list; any other value leaves both lists as they were.
			if (mapViewActivity.nSearchLayerFlag == 1) {
				mapViewActivity.setDefaultInfo();
				mapViewActivity.tv_search_count.setText("热点类别");
				mapViewActivity.lv_search.setVisibility(View.GONE);
				mapViewActivity.lv_search_typelist.setVisibility(View.VISIBLE);
			} else if (mapViewActivity.nSearchLayerFlag == 2) {
				mapViewActivity.lv_search.setVisibility(View.VISIBLE);
				mapViewActivity.lv_search_typelist.setVisibility(View.GONE);
			}
			
			break;
		}
		case 1403: {

			mapViewActivity.layout_search_nearby.setVisibility(View.VISIBLE);
			mapViewActivity.rl_lp_content.width = ResultContainer.screenWidth
					- 360;
			mapViewActivity.btn_nearby_search.setSelected(true);
			mapViewActivity.layout_search.setVisibility(View.GONE);
			mapViewActivity.btn_search.setSelected(false);
			mapViewActivity.layout_more.setVisibility(View.GONE);
			mapViewActivity.btn_more.setSelected(false);
			mapViewActivity.layout_after_service.setVisibility(View.GONE);
			mapViewActivity.btn_service.setSelected(false);
			mapViewActivity.layout_route.setVisibility(View.GONE);
			mapViewActivity.btn_route.setSelected(false);
			mapViewActivity.layout_route_buslist.setVisibility(View.GONE);
			mapViewActivity.layout_route_bus_detail.setVisibility(View.GONE);
			mapViewActivity.layout_route_driver.setVisibility(View.GONE);
			mapViewActivity.layout_route_foot.setVisibility(View.GONE);
			mapViewActivity.btn_search.setEnabled(true);
			mapViewActivity.btn_nearby_search.setEnabled(false);
			mapViewActivity.btn_route.setEnabled(true);
			mapViewActivity.btn_service.setEnabled(true);
			mapViewActivity.btn_more.setEnabled(true);
			// Same two-layer choice as the search panel, driven by the nearby panel's own flag.
			if (mapViewActivity.nNearbySearchLayerFlag == 1) {
				mapViewActivity.tv_search_nearby_count.setText("热点类别");
				mapViewActivity.lv_search_nearby.setVisibility(View.GONE);
				mapViewActivity.lv_search_nearby_typelist.setVisibility(View.VISIBLE);
			} else if (mapViewActivity.nNearbySearchLayerFlag == 2) {
				mapViewActivity.lv_search_nearby.setVisibility(View.VISIBLE);
				mapViewActivity.lv_search_nearby_typelist.setVisibility(View.GONE);
			}
		
			break;
		}
		case 1704: {

			mapViewActivity.layout_after_service.setVisibility(View.VISIBLE);
			mapViewActivity.btn_service.setSelected(true);
			mapViewActivity.rl_lp_content.width = ResultContainer.screenWidth
					- 360;

			mapViewActivity.layout_more.setVisibility(View.GONE);
			mapViewActivity.btn_more.setSelected(false);
			mapViewActivity.layout_search.setVisibility(View.GONE);
			mapViewActivity.btn_search.setSelected(false);
			mapViewActivity.layout_search_nearby.setVisibility(View.GONE);
			mapViewActivity.btn_nearby_search.setSelected(false);
			mapViewActivity.layout_route.setVisibility(View.GONE);
			mapViewActivity.btn_route.setSelected(false);
			mapViewActivity.layout_route_buslist.setVisibility(View.GONE);
			mapViewActivity.layout_route_bus_detail.setVisibility(View.GONE);
			mapViewActivity.layout_route_driver.setVisibility(View.GONE);
			mapViewActivity.layout_route_foot.setVisibility(View.GONE);
			mapViewActivity.btn_search.setEnabled(true);
			mapViewActivity.btn_nearby_search.setEnabled(true);
			mapViewActivity.btn_route.setEnabled(true);
			mapViewActivity.btn_service.setEnabled(false);
			mapViewActivity.btn_more.setEnabled(true);
			break;
		}
		case 1502: {

			mapViewActivity.layout_more.setVisibility(View.VISIBLE);
			mapViewActivity.rl_lp_content.width = ResultContainer.screenWidth
					- 360;
			mapViewActivity.btn_more.setSelected(true);

			mapViewActivity.layout_search.setVisibility(View.GONE);
			mapViewActivity.btn_search.setSelected(false);
			mapViewActivity.layout_search_nearby.setVisibility(View.GONE);
			mapViewActivity.btn_nearby_search.setSelected(false);
			mapViewActivity.layout_after_service.setVisibility(View.GONE);
			mapViewActivity.btn_service.setSelected(false);
			mapViewActivity.layout_route.setVisibility(View.GONE);
			mapViewActivity.btn_route.setSelected(false);
			mapViewActivity.layout_route_buslist.setVisibility(View.GONE);
			mapViewActivity.layout_route_bus_detail.setVisibility(View.GONE);
			mapViewActivity.layout_route_driver.setVisibility(View.GONE);
			mapViewActivity.layout_route_foot.setVisibility(View.GONE);
			mapViewActivity.btn_search.setEnabled(true);
			mapViewActivity.btn_nearby_search.setEnabled(true);
			mapViewActivity.btn_route.setEnabled(true);
			mapViewActivity.btn_service.setEnabled(true);
			mapViewActivity.btn_more.setEnabled(false);
			break;
		}
		case 1624: {

			mapViewActivity.layout_route.setVisibility(View.VISIBLE);
			mapViewActivity.btn_route.setSelected(true);
			mapViewActivity.rl_lp_content.width = ResultContainer.screenWidth
					- 360;
			mapViewActivity.layout_more.setVisibility(View.GONE);
			mapViewActivity.btn_more.setSelected(false);
			mapViewActivity.layout_search.setVisibility(View.GONE);
			mapViewActivity.btn_search.setSelected(false);
			mapViewActivity.layout_search_nearby.setVisibility(View.GONE);
			mapViewActivity.btn_nearby_search.setSelected(false);
			mapViewActivity.layout_after_service.setVisibility(View.GONE);
			mapViewActivity.btn_service.setSelected(false);
			// Restores the route sub-panel that mHandler last opened: 1 shows layout_route_driver
			// (set by 1628), 2 layout_route_buslist (1606), 3 layout_route_foot (1630), 4
			// layout_route_bus_detail (1613). Any other value leaves layout_route visible. Every
			// case except 2 shows the controls and redraws the path line.
			int flag = ResultContainer.showRouteLayout;
			if(1 == flag) {
				mapViewActivity.showControls(true);
				mapViewActivity.drawPathLine(0,0);
				mapViewActivity.layout_route.setVisibility(View.GONE);
				mapViewActivity.layout_route_driver.setVisibility(View.VISIBLE);
			} else if(2 == flag) {
				mapViewActivity.layout_route.setVisibility(View.GONE);
				mapViewActivity.layout_route_buslist.setVisibility(View.VISIBLE);
			} else if(3 == flag) {
				mapViewActivity.showControls(true);
				mapViewActivity.drawPathLine(0,0);
				mapViewActivity.layout_route.setVisibility(View.GONE);
				mapViewActivity.layout_route_foot.setVisibility(View.VISIBLE);
			} else if(4 == flag) {
				mapViewActivity.showControls(true);
				mapViewActivity.drawPathLine(0,0);
				mapViewActivity.layout_route.setVisibility(View.GONE);
				mapViewActivity.layout_route_buslist.setVisibility(View.GONE);
				mapViewActivity.layout_route_bus_detail.setVisibility(View.VISIBLE);
			}
			mapViewActivity.btn_search.setEnabled(true);
			mapViewActivity.btn_nearby_search.setEnabled(true);
			mapViewActivity.btn_route.setEnabled(false);
			mapViewActivity.btn_service.setEnabled(true);
			mapViewActivity.btn_more.setEnabled(true);
			break;
		}
		default: {
				mapViewActivity.btn_search.setEnabled(true);
				mapViewActivity.btn_nearby_search.setEnabled(true);
				mapViewActivity.btn_route.setEnabled(true);
				mapViewActivity.btn_service.setEnabled(true);
				mapViewActivity.btn_more.setEnabled(true);
				hidenSearch();
				hidenSearchNear();
				hidenMore();
				hidenRoute();
				hidenAfterService();
			break;
		}
		}
	}

	/**
	 * Reverse-geocodes a map point. The E6 coordinates are divided by 10 and encoded into q, and
	 * gp is passed on as ptCenter so the result keeps the point's own coordinates. TState becomes
	 * the dataType and so selects the parse branch and message codes; 1305, for example, ends in
	 * mHandler's case 6, which calls setNearInfo.
	 */
	public void getPointName(GeoPoint gp,final int TState) {
		final int lat = gp.getLatitudeE6() / 10;
		final int lon = gp.getLongitudeE6() / 10;
		
		StringBuilder url = new StringBuilder();
		url.append("http://wireless.maps.example/");
		url.append("search/?");
		url.append("gb=02").append("&");
		url.append("&ch=utf-8&tp=8&nq=1");
		url.append("&q=").append(DataAnalysis.getEncryptNum(lon)).append(",")
				.append(DataAnalysis.getEncryptNum(lat));
		DebugManager.println("NearBy>>>getPointName","url="+url);
		getDataFromNet(url.toString(), 3,
				0, TState,mapViewActivity.getResources().getString(R.string.progress_title_wait_please),
				mapViewActivity.getResources().getString(R.string.progress_content_searching),gp);
	}
	
	/**
	 * Labels the nearby panel with the POI's name and, when present, its region; with no POI it
	 * shows the city from the start-keyword preference. The POI is stored as the search center
	 * even when it is null.
	 */
	public void setNearInfo(POIObject poi) {
		String centerName = null;
		if (poi != null) {
			if (poi.getRegionName() == null|| poi.getRegionName().trim().length() == 0) {
				centerName = "中心点: " + poi.getName();
			}  else {
				centerName = "中心点: "+poi.getName() + "("
				+ poi.getRegionName() + ")";
			}
		} else {
			String city = PreferenceManager
			.getDefaultSharedPreferences(mapViewActivity).getString(
					"MAP_SEARCH_START_KEYWORD",
					"北京市@bbkfhbna,fhhanhk").split("@")[0];
			centerName = city;
		}
		if(ResultContainer.searchKey_data == null) {
			ResultContainer.searchKey_data = new SearchKey_data();
		} 
		ResultContainer.searchKey_data.setPoi(poi);
		
		mapViewActivity.et_search_nearby_city.setText(centerName);
		mapViewActivity.et_search_nearby_city.setOnClickListener(mapViewActivity);
		// Uses the cached type list when present; otherwise loadData fetches it, and setList runs
		// later from mHandler's case 1204.
		if (ResultContainer.mInfoTypeList != null) {
			setList();
		} else {
			loadData();
		}
		if(ResultContainer.searchKey_data != null) {
			// -1 means no group was chosen before; any other position is re-expanded with force,
			// so it is never toggled closed here.
			int groupPosition = ResultContainer.searchKey_data.getGroupPosition();
			if(groupPosition != -1) {
				performGroupClick(groupPosition, true);
			}
		}
	}

	/**
	 * Fetches the nearby type tree without a dialog; the 1204 branch parses it into
	 * ResultContainer.mInfoTypeList.
	 */
	public void loadData() {
		StringBuilder url = new StringBuilder();
		url.append("http://wireless.maps.example/");
		url.append("search/?");
		url.append("gb=02").append("&");
		url.append("&tp=2_1").append("&").append("ch=utf-8");
		
		DebugManager.println("LoadNearHotTypeData","url="+url);
		getDataFromNet(url.toString(), 3,
				0, 1204,
				null,null);
	}
	
	/**
	 * Attaches a new adapter, then opens groups whose expand flag is "1" without force. Because
	 * performGroupClick collapses the previous group, flagged groups 1 and 3 end with only group 3
	 * expanded and currentGroup set to 3.
	 */
	public void setList() {
		mapViewActivity.lv_search_nearby_typelist.setAdapter(new MyExpandableListAdapter(mapViewActivity));
		if (ResultContainer.mInfoTypeList != null) {
			for (int i = 0; i < ResultContainer.mInfoTypeList.size(); i++) {
				if ("1".equals(ResultContainer.mInfoTypeList.get(i).getExpandFlag())) {
					performGroupClick(i, false);
				}
			}
		}
	}

	/**
	 * Keeps at most one group open through mapViewActivity.currentGroup. A different group
	 * collapses the current one and takes its place; the same group toggles, unless bForchExpand
	 * is set, in which case it only expands. For example, with current 2, clicking 5 collapses 2
	 * and expands 5; clicking 5 again collapses it while currentGroup stays 5.
	 */
	public void performGroupClick(int groupPosition,boolean bForchExpand) { 
		if(groupPosition != mapViewActivity.currentGroup) {
			if(mapViewActivity.currentGroup != -1) {	
				mapViewActivity.lv_search_nearby_typelist.collapseGroup(mapViewActivity.currentGroup);
			}
			mapViewActivity.lv_search_nearby_typelist.expandGroup(groupPosition);
			mapViewActivity.currentGroup = groupPosition;
		} else {
			if(groupPosition != -1) {
				if(mapViewActivity.lv_search_nearby_typelist.isGroupExpanded(groupPosition) && !bForchExpand) {
					mapViewActivity.lv_search_nearby_typelist.collapseGroup(groupPosition);
				} else {
					mapViewActivity.lv_search_nearby_typelist.expandGroup(groupPosition);
				}
			}
		}
	}
	
	/**显示更多内容**/
	public void showMoreList() {
		// Rebuilds the entries from resources on every call, so the data-management title reflects
		// the current RsfManager task counts. A pending upgrade adds a red bold note; failing
		// that, a paused download does. The title goes through Html.fromHtml and is kept as a
		// CharSequence, so the styling survives into the list row.
		if (vDatas != null) {
			vDatas.clear();
			vDatas = null;
		}
		vDatas = new Vector<DataItem>();
		DataItem it;
		
		// 我的收藏
		it = new DataItem();
		it.setTitle(mapViewActivity.getResources().getString(R.string.my_favorites_list_title));
		it.setDetail(mapViewActivity.getResources().getString(R.string.my_favorites_list_tip));
		it.setActivityType(1504);
						
		
		vDatas.add(it);
		
		// 更多服务
		it = new DataItem();
		it.setTitle(mapViewActivity.getResources().getString(R.string.mapbar_service));
		it.setDetail(mapViewActivity.getResources().getString(R.string.menu_text_service));
		it.setActivityType(1510);
		vDatas.add(it);
		
		// 关于
		it = new DataItem();
		it.setTitle(mapViewActivity.getResources().getString(R.string.my_version_list_title));
		it.setDetail(mapViewActivity.getResources().getString(R.string.my_version_list_tip));
		it.setActivityType(1506);
		
		vDatas.add(it);
		
		// 软件升级
		it = new DataItem();
		it.setTitle(mapViewActivity.getResources().getString(R.string.my_soft_update_title));
		it.setDetail(mapViewActivity.getResources().getString(R.string.my_soft_update_tip));
		it.setActivityType(1507);
		
		vDatas.add(it);
		
		// 数据管理
		String title = mapViewActivity.getResources().getString(R.string.my_data_manage_title);
		if(RsfManager.getUpgradeTaskCount()>0) {
			title += "<font color=\"#FF0000\"><b> "+mapViewActivity.getResources().getString(R.string.my_data_manage_update)+"</b></font>";
		} else if(RsfManager.getPauseTaskCount()>0) {
			title += "<font color=\"#FF0000\"><b> "+mapViewActivity.getResources().getString(R.string.my_data_manage_pause_download)+"</b></font>";
		}
		it = new DataItem();
		it.setTitle(Html.fromHtml(title));
		it.setDetail(mapViewActivity.getResources().getString(R.string.my_data_manage_tip));
		it.setActivityType(1508);
		
		vDatas.add(it);
		
		// 账号服务
		it = new DataItem();
		it.setTitle(mapViewActivity.getResources().getString(R.string.my_account_title));
		it.setDetail(mapViewActivity.getResources().getString(R.string.my_account_manage_tip));
		it.setDrawable(mapViewActivity.getResources().getDrawable(R.drawable.ic_account_item));
		it.setActivityType(1509);
		vDatas.add(it);
		
		mapViewActivity.lv_more_list.setAdapter(new MoreListAdapter());
	
	}
	
	/**
	 * Builds a first-page search URL for 10 results, appending the UTF-8-encoded link right after
	 * pn=1 with no separator. When ResultContainer.mgp is set, its position (E6 divided by 10,
	 * then encoded) is added as cp, longitude first.
	 */
	protected String getUrl(String link) {
		StringBuffer url = new StringBuffer();
		String add_url = "gb=02"+"&";
		url.append("http://wireless.maps.example/").append("search/?").append(add_url);
		url.append("&ch=utf-8"+"&fd=4"+"&rn=10" +
				"&pn=1");
		url.append(Tools.encodeUTF8(link));
		GeoPoint pt = ResultContainer.mgp;
		if(pt != null) {
			url.append("&cp=").append(DataAnalysis.getEncryptNum(pt.getLongitudeE6()/10))
			.append(",").append(DataAnalysis.getEncryptNum(pt.getLatitudeE6()/10));
		}
		return url.toString();
	}
	
	/**
	 * Receives only getMyDataFromNet results, so the dialog is dismissed here rather than in the
	 * network callback. For code 5, arg1 0 and 1 call setRouteInfo with second argument true and
	 * false respectively; 2 makes both calls, the second with third argument true. Code 3 shows
	 * the location-failure toast.
	 */
	private Handler mMyHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
			} catch (Exception e) {
			}
			super.handleMessage(msg);
			switch (msg.what) {
			case 5: {
				if(msg.obj != null) {
					switch(msg.arg1) {
					case 0: {
						POIObject poi = (POIObject)msg.obj;
						mapViewActivity.setRouteInfo(poi, true, false);
						break;
					}
					case 1: {
						POIObject poi = (POIObject)msg.obj;
						mapViewActivity.setRouteInfo(poi, false, false);	
						break;
					}
					case 2: {
							POIObject poi = (POIObject)msg.obj;
							mapViewActivity.setRouteInfo(poi, true, false);	
							mapViewActivity.setRouteInfo(poi, false, true);	
							break;
						}
					}
				}	
				break;
			}
			case 3: {
				Toast.makeText(mapViewActivity, R.string.location_fail,
				Toast.LENGTH_SHORT).show();	
				break;
			}
			}

		};
	};
	
	/**
	 * Dispatches message codes from the request methods in this class and from elsewhere in the
	 * activity. Each case either updates panels and ResultContainer or shows a toast, and txt
	 * starts as the connection-failure text for the toast cases.
	 */
	protected Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String txt = mapViewActivity.getString(R.string.connect_service_fail);
			switch (msg.what) {
			case -1000: {
				Toast.makeText(mapViewActivity, txt, Toast.LENGTH_SHORT).show();	
				break;	
			}
			case 1104: {
				POIObject poi = (POIObject)msg.obj;
				if(poi != null) {
					mapViewActivity.tipLabel.updateLabel(poi);
					mapViewActivity.layout_pop.setVisibility(View.GONE);
				}
			}
			// 无break，继续执行下一分支
			case 2: {
				POIObject poi;
				MMarker marker =  mapViewActivity.mTipItemizedOverlay.getCurrentMarker();
				if(marker != null) {
					int what = msg.arg1;
					if((what == 54 || what == 55) && marker.mFlag == 1000) {
						poi = (POIObject)msg.obj;
						if((Utils.isStrAvail(poi.getName()) && !"地图上的点".equals(poi.getName().trim())) 
							|| Utils.isStrAvail(poi.getRegionName())){
							if(marker.mPoi != null) {
								poi.setLat(marker.mPoi.getLat());
								poi.setLon(marker.mPoi.getLon());
							}
							ResultContainer.setMPoiObject(poi);
							MMarker curMarker = new MMarker(poi);
							curMarker.offsetX = 2;
							curMarker.offsetY = 0;
							mapViewActivity.showTip(curMarker);
							mapViewActivity.mMapView.postInvalidate();
							if(ResultContainer.mStateTarget != 21) {
								if(what == 54) {
									mapViewActivity.showDetail(poi);	
								} 
							}
						} else {
							poi.setName(mapViewActivity.getResources().getString(R.string.mapview_get_address_fail));
							if(marker.mPoi != null) {
								poi.setLat(marker.mPoi.getLat());
								poi.setLon(marker.mPoi.getLon());
							}
							MMarker curMarker = new MMarker(poi);
							curMarker.offsetX = 2;
							curMarker.offsetY = 0;
							curMarker.mFlag = 1000;
							curMarker.mIsDetailTip = false;
							mapViewActivity.showTip(curMarker);
							mapViewActivity.mMapView.postInvalidate();
						}
					}
			
					// For type 55 on an ordinary marker, the marker keeps its own name and the
					// geocoded name becomes the address, or the failure text when neither name nor
					// region is usable. The tip uses a different offset from the flag-1000 case.
					if(msg.arg1 == 55 && marker.mFlag != 1000) {
						poi = (POIObject)msg.obj;
						if(marker.mPoi != null) {
							poi.setLat(marker.mPoi.getLat());
							poi.setLon(marker.mPoi.getLon());
							if((Utils.isStrAvail(poi.getName()) && !"地图上的点".equals(poi.getName().trim()))
									|| (Utils.isStrAvail(poi.getRegionName()))){
								poi.setAddress(poi.getName());
							} else {
								poi.setAddress(mapViewActivity.getResources().getString(R.string.mapview_get_address_fail));
							}
							poi.setName(marker.mPoi.getName());
						}
						ResultContainer.setMPoiObject(poi);
						MMarker curMarker = new MMarker(poi);
						curMarker.offsetX = 5;
						curMarker.offsetY = -7;
						
						mapViewActivity.showTip(curMarker);
						mapViewActivity.mMapView.postInvalidate();
					}
				}
				break;
			}
			case 3: {
				// A status of 200 means the server answered but the data was unusable, so the
				// data-failure text replaces the connection text. A temporary flag-1000 marker
				// from a 54 or 55 request is then removed from the overlay.
				if(mapViewActivity.currentHttpState == 200) {
					txt = mapViewActivity.getString(R.string.get_data_fail);
				}
				Toast.makeText(mapViewActivity, txt, Toast.LENGTH_SHORT).show();
				
				MMarker marker =  mapViewActivity.mTipItemizedOverlay.getCurrentMarker();
				if(marker != null) {
					int what = msg.arg1;
					
					if((what == 54 || what == 55) && marker.mFlag == 1000) {
						mapViewActivity.mTipItemizedOverlay.clean();
						mapViewActivity.mMapView.postInvalidate();
					} 
				}
				break;
			}
			case 4: {
				mapViewActivity.updateZoomState();
				break;
			}
			case 6: {
				// Reached by the 1305 geocode: the point becomes the nearby-search center and
				// setNearInfo relabels and reloads the nearby panel.
				if(msg.arg1 == 1305 && msg.obj != null) {
					POIObject poi = (POIObject)msg.obj;
					if(ResultContainer.searchKey_data == null) {
						ResultContainer.searchKey_data = new SearchKey_data();
					}
					ResultContainer.searchKey_data.setPoi(poi);
					setNearInfo(poi);
				}
				break;
			}
			case 11: {
				// Takes the current map center, scaled from E6 by dividing by 10, as the POI's
				// position, and uses its region name as the search city.
				GeoPoint gp = mapViewActivity.mMapView.getMapCenter();
				if (msg.obj != null) {
					POIObject poi = (POIObject) msg.obj;
					poi.setLat(gp.getLatitudeE6()/10);
					poi.setLon(gp.getLongitudeE6()/10);
					if(ResultContainer.searchKey_data == null) {
						ResultContainer.searchKey_data = new SearchKey_data();
					} 
					ResultContainer.searchKey_data.setPoi(poi);
					ResultContainer.searchKey_data.setCity(poi.getRegionName());
				}

				break;
			}
			case 17: {
				GeoPoint gp = (GeoPoint) msg.obj;
				if (gp != null) {
					mapViewActivity.getMyLocationCity(gp);
				}
				break;
			}
			case 18: {
				mapViewActivity.showButtonTip(false);
				break;
			}
			case 19: {
				// Sets the state and detail targets, then shows the POI list from its first entry.
				ResultContainer.mStateTarget = 59;
				ResultContainer.mDetailTarget = 3;
				mapViewActivity.mPoiListPosition = 0;
				mapViewActivity.showPois(false);
				break;
			}
			case 28: {
				Toast.makeText(mapViewActivity, txt, Toast.LENGTH_SHORT).show();
				break;
			}
			case 32: {
				mapViewActivity.showDialog(32);
				break;
			}
			case 1101: {
				mapViewActivity.showMap();
				break;
			}
			case 1102: {
				mapViewActivity.afterShowMap();
				break;
			}
			case 1202: {// 显示查询列表
				mapViewActivity.lv_search_typelist.setAdapter(new SearchListAdapter());
				mapViewActivity.tv_search_count.setText("热点类别");
				break;
			}
			case 1204: {// 显示查询列表
				setList();
				if(mapViewActivity.nNearbySearchLayerFlag == 1) {
					mapViewActivity.tv_search_nearby_count.setText("热点类别");
				}
				break;
			}	
			case 1604:
			{
				// Each failure toast in this range follows the same rule as case 3: the specific
				// message only when the HTTP status was 200.
				if(mapViewActivity.currentHttpState == 200) {
					txt = mapViewActivity.getString(R.string.foot_fail);
				}
				Toast.makeText(mapViewActivity, txt, Toast.LENGTH_SHORT).show();
				break;
			}
			case 1605: {
				if(mapViewActivity.currentHttpState == 200) {
					txt = mapViewActivity.getString(R.string.foot_fail1);
				}
				Toast.makeText(mapViewActivity, txt, Toast.LENGTH_SHORT).show();
				break;
			}
			case 1606: {
				// Records layout 2 so setUIControl(1624) can restore the bus list, clears two
				// ResultContainer slots, preselects the fast option and swaps the route entry
				// panel for the list.
				ResultContainer.showRouteLayout = 2;
				ResultContainer.destroy(2);
				ResultContainer.destroy(1);
				mapViewActivity.iv_route_buslist_lesschange.setSelected(false);
				mapViewActivity.iv_route_buslist_fast.setSelected(true);
				mapViewActivity.iv_route_buslist_lessfoot.setSelected(false);
				mapViewActivity.layout_route_buslist.setVisibility(View.VISIBLE);			
				mapViewActivity.layout_route.setVisibility(View.GONE);
				mapViewActivity.setInfo_Route_BusList();
				break;
			}
			case 1607: {
				if(mapViewActivity.currentHttpState == 200) {
					txt = mapViewActivity.getString(R.string.bus_info_fail);
				}
				Toast.makeText(mapViewActivity, txt, Toast.LENGTH_SHORT).show();
				break;
			}
			case 1608: {
				if(mapViewActivity.currentHttpState == 200) {
					txt = mapViewActivity.getString(R.string.driver_fail);
				}
				Toast.makeText(mapViewActivity, txt, Toast.LENGTH_SHORT).show();
				break;
			}
			case 1610: {
				mapViewActivity.setInfo_Route_Driver();
				break;
			}
			case 1611:
			case 1617:
			case 1620: {
				// Uses its own text variable, but picks between the same two texts by the same
				// HTTP-state rule.
				String txt1 = mapViewActivity.getString(R.string.connect_service_fail);
				if(mapViewActivity.currentHttpState == 200) {
					txt1 = mapViewActivity.getString(R.string.get_data_fail);
				}
				Toast.makeText(mapViewActivity, txt1, Toast.LENGTH_SHORT).show();
				break;
			}
			case 1612: {
				txt = mapViewActivity.getString(R.string.driver_fail);
				Toast.makeText(mapViewActivity, txt, Toast.LENGTH_SHORT).show();
				break;
			}
			case 1613: {
				// Records layout 4 and replaces the bus list with the detail panel that
				// getBusListDataFromNet's result fills.
				ResultContainer.showRouteLayout = 4;
				mapViewActivity.layout_route_bus_detail.setVisibility(View.VISIBLE);
				mapViewActivity.layout_route_buslist.setVisibility(View.GONE);
				mapViewActivity.setInfo_Route_BusDetail();
				break;
			}
			case 1614: {
				txt = mapViewActivity.getString(R.string.get_data_fail);
				Toast.makeText(mapViewActivity, txt, Toast.LENGTH_SHORT).show();
				break;
			}
			case 1616: {
				mapViewActivity.setInfo_Route_Foot();
				break;
			}
			case 1619: {
				mapViewActivity.setInfo_Route_BusList();
				break;
			}
			case 1628: {
				// Driving counterpart of 1606: records layout 1, clears the same slots, preselects
				// the fast option and shows the driver panel.
				ResultContainer.showRouteLayout = 1;
				ResultContainer.destroy(2);
				ResultContainer.destroy(1);
				mapViewActivity.iv_route_driver_fast.setSelected(true);
				mapViewActivity.iv_route_driver_short.setSelected(false);
				mapViewActivity.iv_route_driver_economy.setSelected(false);
				mapViewActivity.layout_route_driver.setVisibility(View.VISIBLE);
				mapViewActivity.layout_route.setVisibility(View.GONE);
				mapViewActivity.setInfo_Route_Driver();
				break;
			}
			case 1630: {
				// Records layout 3 and shows the foot panel after clearing the same two slots.
				ResultContainer.showRouteLayout = 3;
				ResultContainer.destroy(2);
				ResultContainer.destroy(1);
				mapViewActivity.layout_route_foot.setVisibility(View.VISIBLE);
				mapViewActivity.layout_route.setVisibility(View.GONE);
				mapViewActivity.setInfo_Route_Foot();
				break;
			}
			case 1632: {
				Toast.makeText(mapViewActivity, "起点与终点距离太近，请重新选择", Toast.LENGTH_SHORT).show();
				break;
			}
			case 1636: {
				//起点确认
				mapViewActivity.selectStation(mapViewActivity.getString(R.string.route_prompt), mapViewActivity.getString(R.string.start_poi),0);
				break;
			}
			case 1637: {
				if(mapViewActivity.currentHttpState == 200) {
					txt = mapViewActivity.getString(R.string.start_poi_fail);
				}
				Toast.makeText(mapViewActivity, txt, Toast.LENGTH_SHORT).show();
				break;
			}
			case 1638: {
				//终点确认
				mapViewActivity.selectStation(mapViewActivity.getString(R.string.route_prompt), mapViewActivity.getString(R.string.end_poi),1);
				break;
			}
			case 1639: {
				if(mapViewActivity.currentHttpState == 200) {
					txt = mapViewActivity.getString(R.string.end_poi_fail);
				}
				Toast.makeText(mapViewActivity, txt, Toast.LENGTH_SHORT).show();
				break;
			}
				
			}
		}
	};

			/**
			 * Rows come from ResultContainer.mType_groupData, and the count comes from
			 * getListCount, so a null list shows no rows. getItem and getItemId both return the
			 * position itself.
			 */
			public class SearchListAdapter extends BaseAdapter {
				
				@Override
				public int getCount() {
					return getListCount();
				}

				@Override
				public Object getItem(int position) {
					return position;
				}

				@Override
				public long getItemId(int position) {
					return position;
				}

				@Override
				public View getView(int position, View convertView,
						ViewGroup parent) {
					ViewHolder holder;
					// Inflates a row only when no recycled view is given, and caches the title
					// view in a holder on the view's tag for reuse.
					if (convertView == null) {
						convertView = LayoutInflater.from(mapViewActivity).inflate(
								R.layout.search_list_item, null);

						holder = new ViewHolder();
						holder.item_title = (TextView) convertView
								.findViewById(R.id.search_type_key);

						convertView.setTag(holder);
					} else {
						holder = (ViewHolder) convertView.getTag();
					}
					if (ResultContainer.mType_groupData != null) {
						String name = ResultContainer.mType_groupData.get(position);
						System.out.println("positio>>>>>>>>>>>>>>>>" + position);
						if (name != null && !"".equals(name.trim())) {
							holder.item_title.setText(name);
						}
					}
					convertView.setId(position);
					
					return convertView;
				}

				class ViewHolder {
					TextView item_title;
					TextView item_key;
				}
			}
			
			/**
			 * One row of the "more" list. title is a CharSequence so the HTML-styled text from
			 * showMoreList keeps its color and bold; activityType carries the code set for each
			 * entry.
			 */
			public class DataItem {
				private CharSequence title = "";
				private String detail = "";
				private Drawable iconImage;
				private int id;
				private int activityType = 0;
				private int intentOffset = 0;
				private String appPath = "";
				public void setDrawable(Drawable drawable) {
					this.iconImage = drawable;
				}

				public void setTitle(CharSequence t) {
					this.title = t;
				}

				public void setDetail(String d) {
					this.detail = d;
				}

				public int getActivityType() {
					return activityType;
				}

				public void setActivityType(int _activityType) {
					activityType = _activityType;
				}
			}
			
			/**
			 * Counts vDatas, so a null list gives 0 rows; each row shows an item's title and
			 * detail through a holder cached on the view's tag.
			 */
			public class MoreListAdapter extends BaseAdapter { // 更多 列表

				@Override
				public int getCount() {
					int count = 0;
					if (vDatas != null) {
						count = vDatas.size();
					}
					return count;
				}

				@Override
				public Object getItem(int position) {
					return position;
				}

				@Override
				public long getItemId(int position) {
					return position;
				}

				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					ViewHolder holder;
					if (convertView == null) { // 初始化convertview
						convertView = LayoutInflater.from(mapViewActivity).inflate(
								R.layout.layer_more_item, null);
						holder = new ViewHolder();
						holder.item_name = (TextView) convertView
								.findViewById(R.id.tv_more_name);
						holder.item_info = (TextView) convertView
								.findViewById(R.id.tv_more_info);

						convertView.setTag(holder);
					} else {
						holder = (ViewHolder) convertView.getTag();
					}
					DataItem mDataItem = vDatas.elementAt(position);
					DebugManager.println("more",mDataItem.title+"<<<<<<<<>>>>>>>>>"+mDataItem.detail );
					holder.item_name.setText(mDataItem.title);
					holder.item_info.setText(mDataItem.detail);

					convertView.setId(position);

					return convertView;
				}

				/**更多列表item**/
				class ViewHolder{
					TextView item_info;
					TextView item_name;
				}
			}
			
			
			/**
			 * Presents ResultContainer.mInfoTypeList as groups, with each entry's getChildren as
			 * its children. Lookups out of range, or on a null list, return null or 0, and
			 * exceptions from the list are swallowed rather than thrown into the list view.
			 */
			public class MyExpandableListAdapter extends BaseExpandableListAdapter {

				private class ViewHolder {
					TextView item_text;
					ImageView icon;
				}
				private LayoutInflater mInflater;

				public MyExpandableListAdapter(Context context) {
					mInflater = LayoutInflater.from(context);
					
				}
				
				private String getGroupName(int groupPosition) {
					// 获取指定group的名字
					if (ResultContainer.mInfoTypeList != null) {
						int size = ResultContainer.mInfoTypeList.size();
						if (groupPosition < size) {
							InfoTypeObject infotype = ResultContainer.mInfoTypeList
									.get(groupPosition);
							return infotype.getTypeName();
						}
					}
					return null;
				}

				/**
				 * A group position past the end makes get throw, which the catch turns into a null
				 * result.
				 */
				private String getChildName(int groupPosition, int childPosition) {
					// 获取指定group指定child的名字
					if (ResultContainer.mInfoTypeList != null) {
						try {
							InfoTypeObject infotype = ResultContainer.mInfoTypeList
									.get(groupPosition);
							ArrayList<InfoTypeObject> children = infotype.getChildren();
							if (children != null) {
								if (childPosition < children.size()) {
									InfoTypeObject type = children.get(childPosition);
									return type.getTypeName();
								}
							}
						} catch (Exception e) {
						}
					}
					return null;
				}

				@Override
				public Object getChild(int groupPosition, int childPosition) {
					return getChildName(groupPosition, childPosition);
				}

				@Override
				public long getChildId(int groupPosition, int childPosition) {
					// 获取指定group指定child的id
					return childPosition;
				}

				@Override
				public int getChildrenCount(int groupPosition) {
					// 获取指定group的child数目
					if (ResultContainer.mInfoTypeList != null) {
						try {
							InfoTypeObject infotype = ResultContainer.mInfoTypeList
									.get(groupPosition);
							ArrayList<InfoTypeObject> children = infotype.getChildren();
							if (children != null) {
								return children.size();
							}
						} catch (Exception e) {
						}
					}
					return 0;
				}

				/**
				 * Every child row gets black text and the "next" indicator icon, and the icon's
				 * tag is set to "IMAGE_VIEW"; the name is filled only when the child exists.
				 */
				@Override
				public View getChildView(int groupPosition, int childPosition,
						boolean isLastChild, View convertView, ViewGroup parent) {
					ViewHolder holder;
					if (convertView == null) {
						convertView = mInflater.inflate(
								R.layout.expandablelist_children_item, null);

						holder = new ViewHolder();
						holder.item_text = (TextView) convertView
								.findViewById(R.id.expandablelist_text);
						holder.icon = (ImageView) convertView
								.findViewById(R.id.expandablelist_icon);
						convertView.setTag(holder);
					} else {
						holder = (ViewHolder) convertView.getTag();
					}

					if (ResultContainer.mInfoTypeList != null) {
						try {
							InfoTypeObject infotype = ResultContainer.mInfoTypeList
									.get(groupPosition);
							ArrayList<InfoTypeObject> children = infotype.getChildren();
							if (children != null) {
								if (childPosition < children.size()) {
									InfoTypeObject type = children.get(childPosition);
									holder.item_text.setText(type.getTypeName());
								}
							}
						} catch (Exception e) {
						}
					}

					holder.item_text.setTextColor(Color.BLACK);
					holder.icon
							.setImageResource(R.drawable.button_indicator_next);
					holder.icon.setTag("IMAGE_VIEW");

					return convertView;
				}

				@Override
				public Object getGroup(int groupPosition) {
					// 获取group
					return getGroupName(groupPosition);
				}

				@Override
				public int getGroupCount() {
					// 获取group数目。
					int groupsSize = 0;
					if (ResultContainer.mInfoTypeList != null) {
						groupsSize = ResultContainer.mInfoTypeList.size();
					}
					return groupsSize;
				}

				@Override
				public long getGroupId(int groupPosition) {
					// 获取指定group的id
					return groupPosition;
				}

				/**
				 * When the list is null or the position is past its end, the incoming convertView,
				 * which may be null, is returned unchanged and no row is inflated.
				 */
				@Override
				public View getGroupView(int groupPosition, boolean isExpanded,
						View convertView, ViewGroup parent) {
					ViewHolder holder;
					String groupName = "";
					if (ResultContainer.mInfoTypeList != null) {
						if (groupPosition < ResultContainer.mInfoTypeList.size()) {
							InfoTypeObject infoype = ResultContainer.mInfoTypeList
									.get(groupPosition);
							String name = infoype.getTypeName();
							if (convertView == null) {
								convertView = mInflater.inflate(
										R.layout.expandablelist_groups_item, null);
								holder = new ViewHolder();
								holder.item_text = (TextView) convertView
										.findViewById(R.id.expandablelist_text);
								convertView.setTag(holder);
							} else {
								holder = (ViewHolder) convertView.getTag();
							}

							groupName = name;
							holder.item_text.setText(groupName);
							holder.item_text.setTextColor(Color.BLACK);
						}
					}

					return convertView;
				}

				@Override
				public boolean isChildSelectable(int groupPosition, int childPosition) {
					return true;
				}

				/**
				 * Ids are the plain group and child positions, reported as stable.
				 */
				@Override
				public boolean hasStableIds() {
					return true;
				}
			}
}
