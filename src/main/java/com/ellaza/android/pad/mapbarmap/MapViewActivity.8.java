package com.ellaza.android.pad.mapbarmap;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.ellaza.android.maps.GeoPoint;
import com.ellaza.android.maps.MapActivity;
import com.ellaza.android.maps.MapController;
import com.ellaza.android.maps.OnZoomChangeListener;
import com.ellaza.android.pad.com.POIObject;
import com.ellaza.android.pad.com.Tools;
import com.ellaza.android.pad.datamodel.BusLine;
import com.ellaza.android.pad.datamodel.DataAnalysis;
import com.ellaza.android.pad.datamodel.InfoTypeObject;
import com.ellaza.android.pad.datamodel.SearchKey_data;
import com.ellaza.android.pad.map.provider.SuggestionProviderUtil;
import com.ellaza.android.pad.widget.SuggestView;
import com.ellaza.android.pad.widget.Suggestible;
import com.ellaza.android.pad.widget.lazyloading.DataResponseHandler;
import com.ellaza.android.pad.widget.lazyloading.DataResult;
import com.ellaza.android.pad.widget.lazyloading.SearchDataLoaderHandler;
import com.ellaza.android.tools.Utils;
import java.util.ArrayList;
import java.util.Vector;

public class MapViewActivity extends MapActivity implements View.OnClickListener,
		View.OnTouchListener, OnZoomChangeListener, AdapterView.OnItemClickListener,
		Suggestible, ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupExpandListener,
		ExpandableListView.OnGroupClickListener, DataResponseHandler<DataResult<POIObject>> {

	protected SuggestView et_search_key;

	MapController mMapController;
	protected GeoItemizedOverlay mGeoItemizedOverlay;

	public TipLabel tipLabel;
	protected MapUtil mapUtil;
	protected ListView lv_search;
	protected ListView lv_search_typelist;
	protected SuggestView et_search_nearby_key;
	protected ListView lv_search_nearby;
	protected ExpandableListView lv_search_nearby_typelist;

	protected Button btn_start_city;
	protected Button btn_end_city;
	protected RelativeLayout layout_pop;
	protected PageableAdapter pageableAdapter;
	protected TextView et_search_city;
	private RatingBar rb_detail_rank;
	private ListView lv_poi_comment;
	private CommentPageableAdapter adapter;
	private TextView tv_poi_comment_count;
	protected int mPoiListPosition = 0;
	private int commentCount = 0;
	private float cent = 0.0f;

	private Drawable mPoiIcon;

	private String typeCode = "";
	private String typeName = "";
	public int nSearchLayerFlag = 1;
	public int nNearbySearchLayerFlag = 1;

	@Override
	public ArrayList<String> getSuggestList(String keyword) {
		ArrayList<String> suggesttions = SuggestionProviderUtil.getAlls(this,
				keyword, 0);
		if (null == suggesttions) {
			return suggesttions;
		}
		// Cap suggestions at the first five. A null result from the provider is passed through
		// unchanged.
		if (suggesttions.size() > 5) {
			ArrayList<String> list = new ArrayList<String>();
			for (int index = 0; index < 5; index++) {
				list.add(suggesttions.get(index));
			}
			suggesttions = list;
		}
		return suggesttions;
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long id) {
		int adapterId = adapter.getId();
		String city = et_search_city.getText().toString();
		switch (adapterId) {
		case R.id.route_foot_listivew: // 步行
			ResultContainer.mPosition = position;
			drawPathLine(position, 1);
			break;
		case R.id.route_busdetail_listivew: // 公交细节
			ResultContainer.mPosition = position;
			drawPathLine(position, 1);
			break;
		case R.id.route_buslist_listivew: // 公交 线
			Vector<BusLine> vector = ResultContainer.bus_list_results;
			if (vector == null) {
				return;
			}
			// The list row minus two indexes the bus line vector, so the two rows before the first
			// line have no entry. The same offset is stored in mBusPoint.
			BusLine mBusLine = vector.elementAt(position - 2);
			ResultContainer.mBusPoint = (position - 2);
			StringBuilder url = new StringBuilder();
			url.append("http://wireless.example/")
					.append("bus/?gb=02&")
					.append("&tp=7_2&mapbar=3.6T&ch=UTF-8").append(Tools.encodeUTF8(mBusLine
									.getLink()))
					.append("&itl=1")
					.append("&he=")
					.append(ResultContainer.screenHeight)
					.append("&wi=")
					.append(ResultContainer.screenWidth);
			mapUtil.getBusListDataFromNet(url.toString(),
					3, 0, mBusLine.getDis(),
					this.getResources().getString(
							R.string.progress_title_wait_please),
					this.getResources().getString(
							R.string.progress_content_get_lines_detail));
			break;
		case R.id.route_driver_listivew: // 驾车
			ResultContainer.mPosition = position;
			drawPathLine(position, 1);
			break;
		case R.id.lv_search_list:
			pageableAdapter.setSelectItem(position);
			pageableAdapter.notifyDataSetInvalidated();
			String link = "";
			POIObject poi = getCurPoi(ResultContainer.search_results, position);
			if (poi != null) {
				link = poi.getLink();
			}
			// A link carrying "tp=1" reloads the result list from that link's URL instead of
			// showing a popup. When poi is null the link stays empty, so this falls through to
			// showPop(null).
			if (link.indexOf("tp=1") != -1) {
				clean();
				String url1 = mapUtil.getUrl(link);
				ResultContainer.mSearchUrl = url1;
				ResultContainer.mStateTarget = 1301;
				InputMethodManager imm = (InputMethodManager) this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(et_search_key.getWindowToken(), 0);
				SearchDataLoaderHandler dataLoaderHandler = new SearchDataLoaderHandler(
						this, city, "", "", this);
				pageableAdapter = new PageableAdapter(lv_search, this,
						R.layout.loading, dataLoaderHandler);
				lv_search.setAdapter(pageableAdapter);
				lv_search.setOnScrollListener(pageableAdapter);
			} else {
				showPop(poi);
			}
			break;

		case R.id.lv_search_typelist:
			// SEARCH_GO acts as a latch: while it is true, further clicks on the type list start
			// no new search.
			if (!ResultContainer.SEARCH_GO) {
				ResultContainer.SEARCH_GO = true;
				nSearchLayerFlag = 2;
				String[] mKeys = mapUtil.getKeys();
				String keyword = mKeys[position];
				mapUtil.saveSuggest(keyword);
				et_search_key.setText(keyword);
				lv_search_typelist.setVisibility(View.GONE);
				lv_search.setVisibility(View.VISIBLE);
				InputMethodManager imm = (InputMethodManager) this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(et_search_key.getWindowToken(), 0);
				SearchDataLoaderHandler dataLoaderHandler = new SearchDataLoaderHandler(
						this, city, keyword, "", this);
				pageableAdapter = new PageableAdapter(lv_search, this,
						R.layout.loading, dataLoaderHandler);
				lv_search.setAdapter(pageableAdapter);
				lv_search.setOnScrollListener(pageableAdapter);
			}
			break;
		case R.id.lv_search_nearby_list:
			pageableAdapter.setSelectItem(position);
			pageableAdapter.notifyDataSetInvalidated();
			showPop(getCurPoi(ResultContainer.search_results, position));
			break;
		case R.id.lv_more_list:
			if (mapUtil.vDatas == null) {
				return;
			}
			MapUtil.DataItem mDataItem = mapUtil.vDatas.elementAt(position);

			Intent appIntent = new Intent();
			switch (mDataItem.getActivityType()) {
			case 1504: // 我的收藏夹
				appIntent.setClass(MapViewActivity.this,
						MyFavoritesListActivity.class);
				this.startActivityForResult(appIntent, 15);
				break;
			case 1505: // 短信接收管理
				appIntent.setClass(MapViewActivity.this,
						SmsManagerActivity.class);
				this.startActivityForResult(appIntent, 18);
				break;
			case 1506: // 软件信息
				appIntent.setClass(MapViewActivity.this,
						VersionActivity.class);
				this.startActivityForResult(appIntent, 13);
				break;
			case 1507: // 版本升级
				// Set the target state before the version check starts.
				ResultContainer.mStateTarget = 42;
				UpdateProcess.getInstance(MapViewActivity.this, this).checkVersion(true);
				break;
			case 1508: // 路径管理
				appIntent.setClass(MapViewActivity.this,
						RsfManageActivity.class);
				this.startActivityForResult(appIntent, 48);
				break;
			case 1509:
				int state = 0;
				if (ResultContainer.mLogonInfo != null) {
					state = ResultContainer.mLogonInfo.getState();
				}
				// State 1 opens the account screen. Any other state, including no logon info at
				// all, opens the logon screen with the saved bShowPassword preference.
				if (state == 1) {
					Intent MyAccountIntent = new Intent();
					MyAccountIntent.setClass(MapViewActivity.this,
							MyAccountActivity.class);
					this.startActivityForResult(MyAccountIntent, 50);
				} else {
					SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
					boolean bShowPassword = sp.getBoolean("bShowPassword", false);
					Bundle bundle=new Bundle();
					bundle.putBoolean("bShowPassword", bShowPassword);
					appIntent.putExtras(bundle);
					appIntent.setClass(MapViewActivity.this,
							LogonActivity.class);
					this.startActivityForResult(appIntent, 50);
				}
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	public void showPop(POIObject curPoi) {
		// Track mode is cleared even when curPoi is null and nothing else happens.
		ResultContainer.isTrackMode = false;
		if (curPoi != null) {
			layout_pop.setVisibility(View.GONE);
			GeoPoint ctrPt = new GeoPoint(curPoi.getLat() * 10,
					curPoi.getLon() * 10);
			MMarker curMarker = null;

			// A marker and tip appear only if the POI has a name or an address. The map still
			// centres on the point either way.
			if (Utils.isStrAvail(curPoi.getName())
					|| Utils.isStrAvail(curPoi.getAddress())) {
				curMarker = new MMarker(curPoi, curPoi.getName(),
						curPoi.getAddress());
			}
			if (null != curMarker) {
				Drawable marker = mPoiIcon;
				curMarker.mIndex = mPoiListPosition;
				curMarker.setMarker(marker);
				showTip(curPoi);
				mGeoItemizedOverlay.setFocus(curMarker);
				ResultContainer.detailPoiObject = curPoi;
			}
			mMapController.animateTo(ctrPt);
		}
	}

	protected void setDefaultInfo() {
		String city = null;
		GeoPoint ctrPt = null;

		if (ResultContainer.searchKey_data != null) {
			city = ResultContainer.searchKey_data.getCity();
			ResultContainer.searchKey_data.getKeyword();
		}
		// Coordinates come only from the saved preference. When the search data supplies a city,
		// ctrPt stays null here.
		if (TextUtils.isEmpty(city)) {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
			String str = sp.getString("MAP_SEARCH_KEYWORD",
					"北京市@bbkfhbna,fhhanhk");
			// The stored value has the form "city@a,b". The part after '@' is split on ',', and
			// the second number goes in as latitude, the first as longitude.
			city = str.split("@")[0];
			String[] latlon1 = str.split("@")[1].split(",");

			// Coordinates are scaled by 10 into GeoPoint units. The /10 in the 1203 result case
			// undoes this, so a parsed 3991234 becomes 39912340 and back.
			ctrPt = new GeoPoint(
					DataAnalysis.getLocationNum(latlon1[1]) * 10,
					DataAnalysis.getLocationNum(latlon1[0]) * 10);

		}
		// Final fallback so the city label and hot-type loading never get an empty city.
		if (TextUtils.isEmpty(city)) {
			city = "北京市";
		}
		et_search_city.setText(city);
		mMapController.animateTo(ctrPt);
		// 载入搜索分类数据
		mapUtil.LoadHotTypeData(city);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Any result other than RESULT_OK is ignored for every request code.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case 1203:
			Bundle extras = intent.getExtras();
			if (extras != null) {
				String strCity = extras.getString("CITY_RETURN_VALUE");
				String location = extras.getString("MAP_LOCATION");
				String[] str = location.split(",");
                    GeoPoint gt = new GeoPoint(
                            DataAnalysis.getLocationNum(str[1]) * 10,
                            DataAnalysis.getLocationNum(str[0]) * 10);
				mMapController.animateTo(gt);
				mapUtil.setDataInList(strCity);
				// 更新搜索地址标签
                    int lat = gt.getLatitudeE6() / 10;
                    int lon = gt.getLongitudeE6() / 10;
                    mapUtil.setSearchXmlData(strCity, lon, lat);
			}
			break;
		case 1706://搜索活动
			Bundle extras2 = intent.getExtras();
			if (extras2 != null) {
				clean();
				String strCity = extras2.getString("CITY_RETURN_VALUE");
				String location = extras2.getString("MAP_LOCATION");
				String[] str = location.split(",");
                GeoPoint gt = new GeoPoint(
                        DataAnalysis.getLocationNum(str[1]) * 10,
                        DataAnalysis.getLocationNum(str[0]) * 10);
                mMapController.animateTo(gt);
                mapUtil.setDataInList(strCity);
				searchService(strCity);
			} else {
				return;
			}
			break;
		case 1633:// 路径 起点终点选取
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
			if (ResultContainer.mPointType == 0) {
				String startCity = sp.getString("MAP_SEARCH_START_KEYWORD",
						"北京市@bbkfhbna,fhhanhk");
				// A stored value without '@' is only a label with no coordinates. Only
				// "city@coords" also moves the chosen route point.
				if (startCity.indexOf("@") < 0) {
					btn_start_city.setText(startCity);
				} else {
					String[] str = startCity.split("@");
					String city = str[0];
					String latlon = str[1];

					btn_start_city.setText(city);
					this.setLocation(latlon, 0);
					if (ResultContainer.searchRoute_data != null
							&& ResultContainer.searchRoute_data.getStartPoint() != null) {
						POIObject poi = ResultContainer.searchRoute_data
								.getStartPoint();
						// If the chosen city differs from the route point's region, that point's
						// coordinates are zeroed so the old position is not kept under the new
						// city.
						if (!city.equals(poi.getRegionName())) {
							poi.setRegionName(city);
							poi.setLat(0);
							poi.setLon(0);
						}
					}
				}

			} else if (ResultContainer.mPointType == 1) {
				String endCity = sp.getString(
						"MAP_SEARCH_END_KEYWORD",
						"北京市@bbkfhbna,fhhanhk");
				DebugManager.println("RouteActivity","endCity=" + endCity);
				if (endCity.indexOf("@") < 0) {
					btn_end_city.setText(endCity);
				} else {
					String[] str = endCity.split("@");
					String city = str[0];
					String latlon = str[1];

					btn_end_city.setText(city);
					this.setLocation(latlon, 1);
					if (ResultContainer.searchRoute_data != null
							&& ResultContainer.searchRoute_data.getEndPoint() != null) {
						POIObject poi = ResultContainer.searchRoute_data
								.getEndPoint();
						if (!city.equals(poi.getRegionName())) {
							poi.setRegionName(city);
							poi.setLat(0);
							poi.setLon(0);
						}
					}
				}
			}
            break;

		case 15:// 我的收藏
			if (intent != null) {
				Bundle bundle = intent.getExtras();
				if (bundle != null) {
					int mAction = bundle
							.getInt("FAVORITELIST_RETURN_ACTION");
					switch (mAction) {
					case 0:
						if (ResultContainer.detailPoiObject != null) {
							tipLabel.bubble_more.setEnabled(true);
							showPop(ResultContainer.detailPoiObject);
						}
						break;
					case 1:
						Intent intentMyFavoritesDelete = new Intent();
						intentMyFavoritesDelete.setClass(MapViewActivity.this,
								MyFavoritesDeleteActivity.class);
						startActivityForResult(intentMyFavoritesDelete,
								16);
						break;
					}
				}
			}
			break;
		// When the delete screen returns, the favourites list is reopened, which keeps the 15/16
		// round trip going.
		case 16:
			Intent intentMyFavoriList = new Intent();
			intentMyFavoriList.setClass(MapViewActivity.this,
					MyFavoritesListActivity.class);
			startActivityForResult(intentMyFavoriList, 15);
			break;

		case 48:
			// 返回信息后重新获取数据并刷新
			mapUtil.showMoreList();
			break;
		case 1801:// 写评论界面-返回
			if (intent == null) {
				return;
			}
			Bundle commentBundle = intent.getExtras();
			if (commentBundle == null) {
				return;
			}
			commentBundle.getString("nickname");
			String commentUsername = commentBundle.getString("username");
			float commentCent = commentBundle.getFloat("cent");
			String commentTime = commentBundle.getString("time");
			String commentContent = commentBundle.getString("content");
			// Running mean of the ratings: the old mean is weighted by the old count before the
			// new rating is added, and the count is bumped only after. For example, 3 comments
			// averaging 4.0 plus a new 5 gives (12 + 5) / 4 = 4.25.
			cent = (commentCount * cent + commentCent) / (commentCount + 1);
			rb_detail_rank.setRating(cent);
			commentCount++;
			lv_poi_comment.setVisibility(View.VISIBLE);
			String comment = String.format(this.getResources().getString(
					R.string.detail_comment_count), commentCount);
			tv_poi_comment_count.setText(comment);

			// 添加评论信息到结果
			POIObject commenInfo = new POIObject();
			try {
				commenInfo.setCommentUserName(commentUsername);
				commenInfo.setCommentValue(commentCent);
				commenInfo.setCommentTime(commentTime);
				commenInfo.setCommentContent(commentContent);
				// Insert at index 0 so the new comment shows first. A failure is only logged, and
				// the counters above are already updated.
				adapter.mList.add(0, commenInfo);
				adapter.notifyDataSetChanged();
			} catch (Exception e) {
				DebugManager.println("Configs.Pop.POP_DO_COMMENT", e.getMessage());
			}
			// 更新当前详情点的评论数据
			if (ResultContainer.detailPoiObject != null) {
				int nCount = ResultContainer.detailPoiObject.getCommentCount();
				float nCent = ResultContainer.detailPoiObject.getCommentCent();

				// Same running-mean update as above, applied to the POI whose details are shown,
				// so its stored count and average match the panel.
				nCent = (nCount * nCent + commentCent) / (nCount + 1);
				nCount++;
				ResultContainer.detailPoiObject.setCommentCount(nCount);
				ResultContainer.detailPoiObject.setCommentCent(nCent);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		if (ResultContainer.mInfoTypeList != null) {
			if (groupPosition < ResultContainer.mInfoTypeList.size()) {
				InfoTypeObject infotype = ResultContainer.mInfoTypeList
						.get(groupPosition);
				nNearbySearchLayerFlag = 2;
				if (infotype == null) {
					mapUtil.loadData();
				} else {
					mapUtil.performGroupClick(groupPosition, false);
				}
			}
		}
		// Returning true consumes the click, so the group does not expand by default. A null entry
		// triggers loadData and a non-null one performGroupClick.
		return true;
	}

	@Override
	public void onGroupExpand(int groupPosition) {
		long packged = ExpandableListView
				.getPackedPositionForGroup(groupPosition);
		int position = lv_search_nearby_typelist
				.getFlatListPosition(packged);
		// Scroll the list so the expanded group's header sits at the top.
		lv_search_nearby_typelist.setSelectionFromTop(position, 0);
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		if (ResultContainer.mInfoTypeList != null) {
			nNearbySearchLayerFlag = 2;
			ResultContainer.SEARCH_NEAR_GO = true;
			// Create the search data on demand so the group position can be recorded. The child's
			// city still comes from its POI.
			if (ResultContainer.searchKey_data == null) {
				ResultContainer.searchKey_data = new SearchKey_data();
			}
			ResultContainer.searchKey_data.setGroupPosition(groupPosition);
			if (groupPosition < ResultContainer.mInfoTypeList.size()) {
				try {
					InfoTypeObject infotype = ResultContainer.mInfoTypeList
							.get(groupPosition);
					ArrayList<InfoTypeObject> children = infotype.getChildren();
					if (children != null && childPosition < children.size()) {
						InfoTypeObject type = children.get(childPosition);
						String city = ResultContainer.searchKey_data.getPoi()
								.getRegionName();
						typeName = type.getTypeName();
						typeCode = type.getTypeCode();
						lv_search_nearby_typelist.setVisibility(View.GONE);
						lv_search_nearby.setVisibility(View.VISIBLE);
						mapUtil.saveSuggest(typeName);
						et_search_nearby_key.setText(typeName);
						// 隐藏键盘
						InputMethodManager imm = (InputMethodManager) this
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(
								et_search_nearby_key.getWindowToken(), 0);
						SearchDataLoaderHandler dataLoaderHandler = new SearchDataLoaderHandler(
								this, city, typeName, type.getTypeName(),
								type.getTypeCode(), this);
						pageableAdapter = new PageableAdapter(lv_search_nearby,
								this, R.layout.loading, dataLoaderHandler);
						lv_search_nearby.setAdapter(pageableAdapter);
						lv_search_nearby.setOnScrollListener(pageableAdapter);
					}
				} catch (Exception e) {
				}
			}
		}
		// The click is reported as handled even when the positions are out of range or an
		// exception was swallowed.
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Back never falls through to the default handling; it always goes to the quit
		// confirmation.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.confirmQuit();
			result = true;
		} else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			this.onGoogleSearch();
			result = true;
		} else if (keyCode == KeyEvent.KEYCODE_MENU
				&& (ResultContainer.mStateTarget == 6
						|| ResultContainer.mStateTarget == 20
						|| ResultContainer.mStateTarget == 31
						|| ResultContainer.mStateTarget == 3
						|| ResultContainer.mStateTarget == 8
						|| ResultContainer.mStateTarget == 1
						|| ResultContainer.mStateTarget == 46
						|| ResultContainer.mStateTarget == 47
						|| ResultContainer.mStateTarget == 39
						|| ResultContainer.mStateTarget == 21
						|| ResultContainer.mStateTarget == 15
				|| ResultContainer.mStateTarget == 18)) {
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Receivers are registered after super.onStart and unregistered in onStop before
		// super.onStop, keeping each pair inside the visible lifetime.
		this.registerScreenReceive();
		this.registerSmsReceive();
	}

	@Override
	public void onStop() {
		this.unregisterScreenReceive();
		this.unregisterSmsReceive();
		super.onStop();
	}
}
