package com.ellaza.android.pad.mapbarmap;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.ellaza.android.location.CellLocationProvider;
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
import com.ellaza.android.pad.widget.lazyloading.SearchDataLoaderHandler;
import com.ellaza.android.tools.Utils;

import java.io.File;
import java.util.Vector;

/**
 * Map screen that also hosts the search, nearby-search, route, more and service panels. All of
 * their buttons go through the single onClick switch below.
 */
public class MapViewActivity extends MapActivity implements View.OnClickListener, View.OnTouchListener,
		OnZoomChangeListener, AdapterView.OnItemClickListener, Suggestible, ExpandableListView.OnChildClickListener,
		ExpandableListView.OnGroupExpandListener, ExpandableListView.OnGroupClickListener,
		DataResponseHandler<DataResult<POIObject>>
{
	MapController					mMapController;
	MapView							mMapView;

	// 图层
	protected MyLocation			myLocationOverlay;
	protected LineItemizedOverlay	mLineItemizedOverlay;
	protected TipItemizedOverlay	mTipItemizedOverlay;
	// 地图操作工具类
	protected MapUtil				mapUtil;
	// 缩放视图
	private View					ll_zoom;
	// 按钮
	protected ImageView				btn_traffic;
	// 缩放控件
	protected View					ll_scale_layout;

	/************************************************************************/
	/* 控件 */
	/************************************************************************/

	// 搜索结果面板
	protected RelativeLayout		layout_pop;
	// 搜索控制结果面板
	protected TextView				tv_search_count;
	protected SuggestView			et_search_key;
	protected ListView				lv_search;
	protected ListView				lv_search_typelist;
	protected TextView				et_search_city;

	// 周边搜索控制面板
	protected SuggestView			et_search_nearby_key;
	protected TextView				tv_search_nearby_count;
	// 周边搜索结果
	protected ListView				lv_search_nearby;
	protected ExpandableListView	lv_search_nearby_typelist;

	// 路径界面
	protected RelativeLayout		layout_route;
	// 乘车页面
	protected RelativeLayout		layout_route_buslist;
	// 驾车页面
	protected RelativeLayout		layout_route_driver;
	// 步行页面
	protected RelativeLayout		layout_route_foot;

	// 公交详情
	protected RelativeLayout		layout_route_bus_detail;
	// 扫描图标
	protected ImageView				iv_route_scan;

	// 路径控制面板
	protected Button				btn_start_city;
	protected SuggestView			sv_route_start;
	protected Button				btn_end_city;
	protected SuggestView			sv_route_end;

	protected ImageView				iv_route_buslist_lessfoot;
	protected ImageView				iv_route_buslist_fast;
	protected ImageView				iv_route_buslist_lesschange;
	// 驾车图标
	protected ImageView				iv_route_driver_short;
	protected ImageView				iv_route_driver_fast;
	protected ImageView				iv_route_driver_economy;

	// 适应屏幕大小的具有分页功能的Adapter
	protected PageableAdapter		pageableAdapter;
	/**
	 * Starts at 3, a value none of the route buttons assigns.
	 */
	private int						mSearchType					= 3;
	protected SearchDataLoaderHandler	searchHttpCancel=new SearchDataLoaderHandler();

	// 搜索关键字相关参数（城市等）
	private String					myCity						= "";							// 当前城市
	private String					typeCode					= "";							// 周边搜索关键字code
	private String					typeName					= "";							// 周边搜索关键字Name
	public int 			nSearchLayerFlag = 1; // 搜索界面层次标识,1：搜索类别，2：搜索列表
	public int 			nNearbySearchLayerFlag = 1; // 周边搜索界面层次标识，同上

	private RelativeLayout			popLayout; 										// 普通地图模式下，弹出的气泡

	/**
	 * Cleared by every panel-switching button so that a map tap is no longer taken as a picked
	 * point.
	 */
	protected boolean				isGetMapPoint				= false;
	protected int					pointToFlag					= 1;

	private CellLocationProvider mCellLocationProvider;
	// 实时路况是否开启
	protected boolean bTMC;

	/************************************************************************/
	/* 系统按钮点击事件 */
	/************************************************************************/

	@Override
	public void onClick(View v)
	{
		int viewId = v.getId();
		// 把需要用的EditView预先get出来
		String city = et_search_city.getText().toString();
		switch (viewId)
		{
			case R.id.iv_btn_route:
			{
				//隐藏软键盘
				getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
				isGetMapPoint = false;
				searchHttpCancel.httpCancel();
				clean();

				ResultContainer.mStateTarget = 1600;

				mapUtil.setUIControl(1624);
				setInfo_Route(-1);
				break;
			}
			case R.id.iv_btn_more:
			{
				searchHttpCancel.httpCancel();
				isGetMapPoint = false;

				showControls(false);
				clean();

				ResultContainer.mStateTarget = 1501;
				mapUtil.setUIControl(1502);
				mapUtil.showMoreList();
				break;
			}
			case R.id.iv_btn_service:
			{
				searchHttpCancel.httpCancel();
				isGetMapPoint = false;
				showControls(false);
				clean();
				// 显示服务页面
				ResultContainer.mStateTarget = 1700;

				mapUtil.setUIControl(1704);
				// The service search runs only on the first open while SERVICE_GO is false. Later
				// opens reuse whatever the earlier search produced.
				if (!ResultContainer.SERVICE_GO)
				{
					ResultContainer.SERVICE_GO = true;
					myCity = ResultContainer.myLocationCity;
					searchService(myCity);
				}
				break;
			}
			case R.id.iv_btn_search:
			{
				// 屏蔽虚拟键盘, 搜索按钮
				getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
				isGetMapPoint = false;
				searchHttpCancel.httpCancel();
				showControls(false);
				// 显示
				initSearch();
				//目前为搜索结果界面，回到搜索类别界面
				if (null != pageableAdapter)
				{
					pageableAdapter.showLoading(false);//如果在显示搜索结果条目
					lv_search_typelist.setVisibility(View.VISIBLE);
					lv_search.setVisibility(View.GONE);
				}
				// 如果搜索面板显示
				if (nSearchLayerFlag == 2)
				{
					if (mLineItemizedOverlay != null)
					{
						mLineItemizedOverlay.clean();
					}
					ResultContainer.search_results = null;
					ResultContainer.search_results_count = 0;
					// 如果没有强制搜索
					if (!ResultContainer.SEARCH_GO)
					{
						ResultContainer.SEARCH_GO = true;
						// 如果输入框有文字
						String keyword = et_search_key.getText().toString();
						// This path tests the keyword with Utils.isStrAvail, while btn_search_go
						// tests keyword.trim(). A keyword of only spaces can therefore be treated
						// differently by the two buttons.
						if (Utils.isStrAvail(keyword))
						{
							// 直接采用异步加载器做搜索
							SearchDataLoaderHandler dataLoaderHandler = new SearchDataLoaderHandler(this, city, keyword,
									"", this);
							pageableAdapter = new PageableAdapter(lv_search, this, R.layout.loading, dataLoaderHandler);
							lv_search.setAdapter(pageableAdapter);
							lv_search.setOnScrollListener(pageableAdapter);
						}
						else
						{
							// With no keyword, drop back to the category layer (flag 1) and
							// rebuild it instead of showing an empty result list.
							ResultContainer.SEARCH_GO = false;
							nSearchLayerFlag = 1;
							initSearch();
						}
					}
				}
				else
				{
					// Outside the result layer no search is pending, so the guard is released for
					// the next press of btn_search_go.
					ResultContainer.SEARCH_GO = false;
					clean();
				}
				break;
			}
			case R.id.iv_nearby_search:
			{
				// 周边搜索按钮
				getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
				isGetMapPoint = false;
				searchHttpCancel.httpCancel();
				//初始化界面
				showControls(false);
				initNearSearch();

				if (null != pageableAdapter)
				{
					pageableAdapter.showLoading(false);
					lv_search_nearby_typelist.setVisibility(View.VISIBLE);
					lv_search_nearby.setVisibility(View.GONE);
				}

				// 如果搜索面板显示
				if (nNearbySearchLayerFlag == 2)
				{
					if (mLineItemizedOverlay != null)
					{
						mLineItemizedOverlay.clean();
					}
					ResultContainer.search_results = null;
					ResultContainer.search_results_count = 0;
					// 如果没有强制搜索
					if (!ResultContainer.SEARCH_NEAR_GO)
					{
						ResultContainer.SEARCH_NEAR_GO = true;

						// 如果输入框有文字
						String keyword = et_search_nearby_key.getText().toString();
						if (Utils.isStrAvail(keyword))
						{
							// 直接采用异步加载器做搜索
							SearchDataLoaderHandler dataLoaderHandler = new SearchDataLoaderHandler(this, city, keyword,
									typeName, typeCode, this);
							pageableAdapter = new PageableAdapter(lv_search_nearby, this, R.layout.loading, dataLoaderHandler);
							lv_search_nearby.setAdapter(pageableAdapter);
							lv_search_nearby.setOnScrollListener(pageableAdapter);
						}
						else
						{
							ResultContainer.SEARCH_NEAR_GO = false;
							nNearbySearchLayerFlag = 1;
							initNearSearch();
						}
					}
				}
				else
				{
					clean();
				}
				break;
			}
			// 普通搜索返回按钮
			case R.id.iv_search_back:
			{
				clean();
				// 处于搜索状态，按返回按钮时退回到主界面
				if (nSearchLayerFlag == 1)
				{
					mapUtil.setUIControl(1304);
				}
				// 处于搜索列表状态，按返回按钮时退回到搜索状态
				else if (nSearchLayerFlag == 2)
				{
					//如果还有正在执行的异步操作，要中断之
					searchHttpCancel.httpCancel();
					// 提示框消失
					if(pageableAdapter==null)
					{
						// An empty adapter is created only so showLoading(false) can be called
						// here without a separate null branch.
						pageableAdapter=new PageableAdapter();
					}
					pageableAdapter.showLoading(false);
					// 搜索状态退回到搜索列表状态
					lv_search.setVisibility(View.GONE);
					lv_search_typelist.setVisibility(View.VISIBLE);
					nSearchLayerFlag = 1;
					tv_search_count.setText("热点类别");
					ResultContainer.SEARCH_GO = false;
				}
				break;
			}
			case R.id.iv_search_near_back:
			{
				clean();
				if (nNearbySearchLayerFlag == 1)
				{
					mapUtil.setUIControl(1404);
				}
				// 处于搜索列表状态，按返回按钮时退回到搜索状态
				else if (nNearbySearchLayerFlag == 2)
				{
					//如果还有正在执行的异步操作，要中断之
					searchHttpCancel.httpCancel();
					// 提示框消失
					if(pageableAdapter==null)
					{
						pageableAdapter=new PageableAdapter();
					}
					pageableAdapter.showLoading(false);
					// 搜索状态退回到搜索列表状态
					lv_search_nearby.setVisibility(View.GONE);
					lv_search_nearby_typelist.setVisibility(View.VISIBLE);
					nNearbySearchLayerFlag = 1;
					tv_search_nearby_count.setText("热点类别");
					ResultContainer.SEARCH_NEAR_GO = false;
				}
				break;
			}
			case R.id.iv_mylocation:
			{
				GeoPoint  gp = myLocationOverlay.getMyLocation();
				// Track mode is switched on whether or not a fix exists yet.
				ResultContainer.isTrackMode = true;
				if( gp != null)
				{
					// Zoom is only ever raised to 12, never lowered. A closer view the user
					// already chose is kept.
					if( mMapView.getZoomLevel() < 12)
						mMapController.setZoom(12);
					mMapController.setCenter(gp);
					updateZoomState();
				}
				else
				{
					Toast.makeText(this, R.string.mapview_toast_positioning, Toast.LENGTH_SHORT ).show();
					// With no fix yet, cell location is enabled and isLocateWating marks that a
					// fix is awaited.
					if(mCellLocationProvider != null)
					{
						ResultContainer.isLocateWating = true;
						mCellLocationProvider.enableLocation();
					}
				}
				break;
			}
			/************************************************************************/
			/* 搜索面板按钮 */
			/************************************************************************/

			case R.id.et_search_city:
			{
				Intent intentCity = new Intent();
				ResultContainer.mPointType = 2;
				intentCity.setClass(this, CityActivity.class);
				// The search-city picker uses its own request code. Start and end cities share
				// 0x0661 and are told apart only by mPointType (0 start, 1 end). mPointType 2
				// marks the search or service city.
				startActivityForResult(intentCity, 0x04b3);
				break;
			}
			case R.id.btn_key_clean:
			{
				et_search_key.requestFocus();

				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				// The field must hold focus before showSoftInput, because the input method opens
				// only for the focused view.
				imm.showSoftInput(et_search_key, 0);

				et_search_key.setText("");
				break;
			}
			case R.id.btn_search_go:
			{
				if (!ResultContainer.SEARCH_GO)
				{
					// 并显示搜索结果列表
					nSearchLayerFlag = 2;
					ResultContainer.SEARCH_GO = true;
					clean();
					ResultContainer.mStateTarget = 1301;
					String keyword = et_search_key.getText().toString();
					if (!"".equals(keyword.trim()))
					{
						lv_search_typelist.setVisibility(View.GONE);
						lv_search.setVisibility(View.VISIBLE);
						mapUtil.saveSuggest(keyword);
						InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(et_search_key.getWindowToken(), 0);

						SearchDataLoaderHandler dataLoaderHandler = new SearchDataLoaderHandler(this, city, keyword, "",
								this);
						pageableAdapter = new PageableAdapter(lv_search, this, R.layout.loading, dataLoaderHandler);
						lv_search.setAdapter(pageableAdapter);
						lv_search.setOnScrollListener(pageableAdapter);
					}
					else
					{
						Toast.makeText(this, getString(R.string.input_null), Toast.LENGTH_SHORT).show();
					}
				}
				break;
			}
			case R.id.et_search_nearby_city:
			{ // 周边搜索 - 城市
				pointToFlag = 2;
				ResultContainer.mPointType = 2;
				showChoseDialog(2);
				break;
			}
			case R.id.btn_key_nearby_clean:
			{
				et_search_nearby_key.requestFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.showSoftInput(et_search_nearby_key, 0);
				et_search_nearby_key.setText("");
				break;
			}

			case R.id.btn_search_nearby_go:
			{
				if (!ResultContainer.SEARCH_NEAR_GO)
				{
					nNearbySearchLayerFlag = 2;
					ResultContainer.SEARCH_NEAR_GO = true;
					clean();
					String keyword = et_search_nearby_key.getText().toString();
					if (!"".equals(keyword.trim()))
					{
						ResultContainer.mStateTarget = 1401;
						lv_search_nearby_typelist.setVisibility(View.GONE);
						lv_search_nearby.setVisibility(View.VISIBLE);
						mapUtil.saveSuggest(keyword);
						InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(et_search_nearby_key.getWindowToken(), 0);

						SearchDataLoaderHandler dataLoaderHandler = new SearchDataLoaderHandler(this, city, keyword, "",
								"", this);
						pageableAdapter = new PageableAdapter(lv_search_nearby, this, R.layout.loading, dataLoaderHandler);
						lv_search_nearby.setAdapter(pageableAdapter);
					}
					else
					{
						Toast.makeText(this, getString(R.string.input_null), Toast.LENGTH_SHORT).show();
					}
				}
				break;
			}
			/************************************************************************/
			/* 路径面板按钮 */
			/************************************************************************/

			case R.id.btn_start_city:
			{
				Intent intentCity = new Intent();
				ResultContainer.mPointType = 0;
				intentCity.setClass(this, CityActivity.class);
				startActivityForResult(intentCity, 0x0661);
				break;
			}
			case R.id.route_start_clean_go:
			{
				sv_route_start.setText("");
				// Clearing the start text also drops the stored start point, so a stale POI is not
				// routed from.
				if (ResultContainer.searchRoute_data != null)
					ResultContainer.searchRoute_data.setStartPoint(null);
				break;
			}
			case R.id.route_start_chose_go:
			{
				// 起点
				showChoseDialog(0);
				break;
			}
			case R.id.btn_end_city:
			{
				Intent intentCity = new Intent();
				ResultContainer.mPointType = 1;
				intentCity.setClass(this, CityActivity.class);
				startActivityForResult(intentCity, 0x0661);
				break;
			}
			case R.id.route_end_clean_go:
			{
				sv_route_end.setText("");
				// Clearing the end text also drops the stored end point, for the same reason.
				if (ResultContainer.searchRoute_data != null)
					ResultContainer.searchRoute_data.setEndPoint(null);
				break;
			}
			case R.id.route_end_chose_go:
			{

				// 终点
				showChoseDialog(1);
				break;
			}
			// 交换按钮
			case R.id.route_ib_change:
			{
				String start = sv_route_start.getText().toString();
				String startCity = btn_start_city.getText().toString();
				sv_route_start.setText(sv_route_end.getText().toString());
				btn_start_city.setText(btn_end_city.getText().toString());
				btn_end_city.setText(startCity);
				sv_route_end.setText(start);
				int sLat = ResultContainer.mSLat;
				int sLon = ResultContainer.mSLon;
				ResultContainer.mSLat = ResultContainer.mELat;
				ResultContainer.mSLon = ResultContainer.mELon;
				ResultContainer.mELat = sLat;
				ResultContainer.mELon = sLon;

				// Text fields, city buttons, stored coordinates and start/end POIs are all swapped
				// together so they stay consistent. Unlike the clean buttons above,
				// searchRoute_data is not null-checked here.
				POIObject poi1 = ResultContainer.searchRoute_data.getStartPoint();
				POIObject poi2 = ResultContainer.searchRoute_data.getEndPoint();
				ResultContainer.searchRoute_data.setStartPoint(poi2);
				ResultContainer.searchRoute_data.setEndPoint(poi1);
				break;
			}
			case R.id.btn_pop_route:
			case R.id.btn_pop_normal_route:
			{
				// Routing to or from a popup point only happens when a detail POI is selected. The
				// POI is stored as the current point before the panels are cleared.
				if(ResultContainer.detailPoiObject != null)
				{
					POIObject poi = ResultContainer.detailPoiObject;
					ResultContainer.setMPoiObject(poi);
					returnMapPoint(poi);
					clean();
				}
				break;
			}
			case R.id.tv_poi_info_more:
			{
				showDialog(1103);
				break;
			}
			// 评论
			case R.id.tv_poi_do_comment:
			{
				Intent commentIntent=new Intent();
				commentIntent.setClass(this, MyCommentActivity.class);
				startActivityForResult(commentIntent, 1801);
				break;
			}
			// 收藏
			case R.id.btn_pop_favorite:
			case R.id.btn_pop_normal_favorite:
			{
				// The favorite editor receives the selected POI under the key FAVORITY_POINT. That
				// exact spelling is what the extra is stored under.
				if(ResultContainer.detailPoiObject != null)
				{
					Intent intentFavoriteEdit = new Intent();
					intentFavoriteEdit.putExtra("FAVORITY_POINT", ResultContainer.detailPoiObject);
					intentFavoriteEdit.setClass(this, FavoriteEditActivity.class);
					startActivityForResult(intentFavoriteEdit, 9);
				}
				break;
			}
			// 周边
			case R.id.btn_pop_nearby:
			case R.id.btn_pop_normal_nearby:
			{
				// Nearby search is centered on the selected POI and always opens on its category
				// list rather than any earlier result list.
				if (ResultContainer.detailPoiObject != null)
				{
					ResultContainer.mStateTarget = 1401;
					mapUtil.setNearInfo(ResultContainer.detailPoiObject);
					clean();
					mapUtil.setUIControl(1403);
					lv_search_nearby_typelist.setVisibility(View.VISIBLE);
					lv_search_nearby.setVisibility(View.GONE);
				}
				break;
			}
			// 分享
			case R.id.btn_pop_share:
			case R.id.btn_pop_normal_share:
			{
				// Zoom and scale controls are hidden only for the duration of ScreenShot.shoot and
				// restored right after, so the capture shows just the map.
				ll_zoom.setVisibility(View.GONE);
				ll_scale_layout.setVisibility(View.GONE);
				ScreenShot.shoot(this);
				ll_zoom.setVisibility(View.VISIBLE);
				ll_scale_layout.setVisibility(View.VISIBLE);
				// 构造分享内容
				File file = new File("sdcard/mapbar/MapBarMapShare.png");
				Intent intent = new Intent(Intent.ACTION_SEND);
				StringBuffer strEmailBody = new StringBuffer();
				strEmailBody.append("您的好友用示例应用分享了一个地点:\n");
				if (ResultContainer.detailPoiObject != null)
				{
					// String concatenation turns a null name, address or phone into the text
					// "null" in the message.
					strEmailBody.append(ResultContainer.detailPoiObject.getName() + "\n");
					strEmailBody.append(ResultContainer.detailPoiObject.getAddress() + "\n");
					strEmailBody.append(ResultContainer.detailPoiObject.getPhone());
				}

				intent.putExtra(Intent.EXTRA_SUBJECT, "【示例应用】");
				intent.putExtra(Intent.EXTRA_TEXT, strEmailBody.toString());
				intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
				intent.setType("image/*");
				startActivity(Intent.createChooser(intent, "分享方式"));
				break;
			}
			case R.id.tv_detail_comment_refresh:
			{
				loadCommentList(true);
				break;
			}
			case R.id.iv_pop_close:
			{
				layout_pop.setVisibility(View.GONE);
				// Closing the detail panel brings the ordinary map bubble back.
				popLayout.setVisibility(View.VISIBLE);
				break;
			}
			// 路径页面返回按扭
			case R.id.route_ib_back:
			{
				isGetMapPoint = false;
				clean();
				mapUtil.setUIControl(1625);
				mTipItemizedOverlay.setGetMapPoint(false);
				// 地图返回时需要清空一下面板的数据
				sv_route_start.setText("");
				sv_route_end.setText("");
				// Leaving the route page resets both city buttons to the default city text and
				// clears the route data kept in ResultContainer.
				btn_start_city.setText("北京市");
				btn_end_city.setText("北京市");
				ResultContainer.destroy(3);
				break;
			}
			// 路径查询按扭
			case R.id.route_ib_bus:
			{
				// mSearchType and mRouteType use different numbering: bus 1/1, driver 0/2, foot
				// 2/6. Both must change together when a mode is added.
				mSearchType = 1;
				ResultContainer.mRouteType = 1;
				searchRouteType(mSearchType);
				break;
			}
			case R.id.route_ib_driver:
			{
				mSearchType = 0;
				ResultContainer.mRouteType = 2;
				searchRouteType(mSearchType);
				break;
			}
			case R.id.route_ib_foot:
			{
				mSearchType = 2;
				ResultContainer.mRouteType = 6;
				searchRouteType(mSearchType);
				break;
			}
			/************************************************************************/
			/* 乘车面板按钮 */
			/************************************************************************/

			case R.id.route_buslist_iv_back:
			case R.id.route_driver_iv_back:
			case R.id.route_foot_iv_back:
			{
				showControls(false);
				// Going back from any route result page returns to the route input page and hides
				// all three result pages.
				ResultContainer.showRouteLayout = 0;
				clean();
				layout_route_driver.setVisibility(View.GONE);
				layout_route_buslist.setVisibility(View.GONE);
				layout_route_foot.setVisibility(View.GONE);
				layout_route.setVisibility(View.VISIBLE);
				break;

			}
			case R.id.route_buslist_btn_less_foot:
			{
				// Exactly one bus preference icon is selected at a time. The bus types sent are 0,
				// 3 and 2 for less walking, fastest and fewest changes.
				iv_route_buslist_lessfoot.setSelected(true);
				iv_route_buslist_fast.setSelected(false);
				iv_route_buslist_lesschange.setSelected(false);
				ResultContainer.searchRoute_data.setBusType(0);
				searchBusList(ResultContainer.searchRoute_data.getStartPoint(), ResultContainer.searchRoute_data.getEndPoint());
				break;
			}
			case R.id.route_buslist_btn_less_faster:
			{
				iv_route_buslist_fast.setSelected(true);
				iv_route_buslist_lessfoot.setSelected(false);
				iv_route_buslist_lesschange.setSelected(false);
				ResultContainer.searchRoute_data.setBusType(3);
				searchBusList(ResultContainer.searchRoute_data.getStartPoint(), ResultContainer.searchRoute_data.getEndPoint());
				break;
			}
			case R.id.route_buslist_btn_less_change:
			{
				iv_route_buslist_lesschange.setSelected(true);
				iv_route_buslist_lessfoot.setSelected(false);
				iv_route_buslist_fast.setSelected(false);
				ResultContainer.searchRoute_data.setBusType(2);
				searchBusList(ResultContainer.searchRoute_data.getStartPoint(), ResultContainer.searchRoute_data.getEndPoint());
				break;
			}
			case R.id.route_buslist_btn_return:
			{
				// 交换数据
				POIObject poi1 = ResultContainer.searchRoute_data.getStartPoint();
				POIObject poi2 = ResultContainer.searchRoute_data.getEndPoint();
				// Both route points must be set before this button is used, since their names are
				// read without a null check.
				sv_route_start.setText(poi2.getName());
				sv_route_end.setText(poi1.getName());
				int sLat = ResultContainer.mSLat;
				int sLon = ResultContainer.mSLon;
				ResultContainer.mSLat = ResultContainer.mELat;
				ResultContainer.mSLon = ResultContainer.mELon;
				ResultContainer.mELat = sLat;
				ResultContainer.mELon = sLon;

				String startCity = btn_start_city.getText().toString();
				btn_start_city.setText(btn_end_city.getText().toString());
				btn_end_city.setText(startCity);
				ResultContainer.searchRoute_data.setStartPoint(poi2);
				ResultContainer.searchRoute_data.setEndPoint(poi1);
				searchBusList(ResultContainer.searchRoute_data.getStartPoint(), ResultContainer.searchRoute_data.getEndPoint());
				break;
			}
			case R.id.route_busdetail_iv_back:
			{
				showControls(false);
				// Going back from bus detail returns to the bus result list, not the route input
				// page.
				ResultContainer.showRouteLayout = 2;
				clean();
				layout_route_bus_detail.setVisibility(View.GONE);
				layout_route_buslist.setVisibility(View.VISIBLE);
				break;
			}
			case R.id.route_busdetail_btn_share:
			{
				StringBuffer busDetailLine = new StringBuffer();
				if (ResultContainer.mBusDetail != null)
				{
					BusDetail busDetail = ResultContainer.mBusDetail;
					Vector<BusDetail.SegInfo> vSegInfos = busDetail.getSegInfos();
					BusDetail.SegInfo segInfo;

					// Each segment's info becomes one line of the shared text. If there is no
					// detail, the share text holds only the heading.
					for (int i = 0; i < vSegInfos.size(); i++)
					{
						segInfo = busDetail.getSegInfos().elementAt(i);
						busDetailLine.append(segInfo.getInfo() + "\n");
					}
					DebugManager.println("MapViewActivity", "RouteBusDetailLine=" + busDetailLine);
				}

				ll_zoom.setVisibility(View.GONE);
				ll_scale_layout.setVisibility(View.GONE);
				iv_route_scan.setVisibility(View.GONE);
				ScreenShot.shoot(this);
				ll_zoom.setVisibility(View.VISIBLE);
				ll_scale_layout.setVisibility(View.VISIBLE);
				iv_route_scan.setVisibility(View.VISIBLE);

				// 构造分享内容
				File file = new File("sdcard/mapbar/MapBarMapShare.png");
				Intent intent = new Intent(Intent.ACTION_SEND);
				StringBuffer strEmailBody = new StringBuffer();
				strEmailBody.append("您的好友用示例应用分享了一条公交线路:\n");
				strEmailBody.append(busDetailLine);

				intent.putExtra(Intent.EXTRA_SUBJECT, "【示例应用】");
				intent.putExtra(Intent.EXTRA_TEXT, strEmailBody.toString());
				intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
				intent.setType("image/*");
				startActivity(Intent.createChooser(intent, "分享方式"));
				break;
			}

			/************************************************************************/
			/* 驾车面板按钮 */
			/************************************************************************/

			case R.id.route_driver_btn_short:
			{
				// Exactly one driving preference icon is selected at a time. The drive types sent
				// are 1, 0 and 2 for shortest, fastest and economy.
				iv_route_driver_short.setSelected(true);
				iv_route_driver_fast.setSelected(false);
				iv_route_driver_economy.setSelected(false);
				ResultContainer.searchRoute_data.setDriveType(1);
				searchDriver(ResultContainer.searchRoute_data.getStartPoint(), ResultContainer.searchRoute_data.getEndPoint());
				break;
			}
			case R.id.route_driver_btn_fast:
			{
				iv_route_driver_fast.setSelected(true);
				iv_route_driver_short.setSelected(false);
				iv_route_driver_economy.setSelected(false);
				ResultContainer.searchRoute_data.setDriveType(0);
				searchDriver(ResultContainer.searchRoute_data.getStartPoint(), ResultContainer.searchRoute_data.getEndPoint());
				break;
			}
			case R.id.route_driver_btn_economy:
			{
				iv_route_driver_economy.setSelected(true);
				iv_route_driver_fast.setSelected(false);
				iv_route_driver_short.setSelected(false);
				ResultContainer.searchRoute_data.setDriveType(2);
				searchDriver(ResultContainer.searchRoute_data.getStartPoint(), ResultContainer.searchRoute_data.getEndPoint());
				break;
			}
			case R.id.route_driver_btn_return:
			{
				// 交换数据
				POIObject poi1 = ResultContainer.searchRoute_data.getStartPoint();
				POIObject poi2 = ResultContainer.searchRoute_data.getEndPoint();
				sv_route_start.setText(poi2.getName());
				sv_route_end.setText(poi1.getName());
				int sLat = ResultContainer.mSLat;
				int sLon = ResultContainer.mSLon;
				ResultContainer.mSLat = ResultContainer.mELat;
				ResultContainer.mSLon = ResultContainer.mELon;
				ResultContainer.mELat = sLat;
				ResultContainer.mELon = sLon;

				String startCity = btn_start_city.getText().toString();
				btn_start_city.setText(btn_end_city.getText().toString());
				btn_end_city.setText(startCity);
				ResultContainer.searchRoute_data.setStartPoint(poi2);
				ResultContainer.searchRoute_data.setEndPoint(poi1);
				searchDriver(ResultContainer.searchRoute_data.getStartPoint(), ResultContainer.searchRoute_data.getEndPoint());
				break;
			}
			case R.id.route_driver_btn_share:
			{
				// The driving share reads its lines from mBusDetail. When it is null, no
				// screenshot is taken and nothing is shared.
				if (ResultContainer.mBusDetail != null)
				{
					BusDetail busDetail = ResultContainer.mBusDetail;
					Vector<BusDetail.SegInfo> vSegInfos = busDetail.getSegInfos();
					BusDetail.SegInfo segInfo;
					StringBuffer driverline = new StringBuffer();
					for (int i = 0; i < vSegInfos.size(); i++)
					{
						segInfo = busDetail.getSegInfos().elementAt(i);
						driverline.append(segInfo.getInfo() + "\n");
					}
					DebugManager.println("MapViewActivity", "RouteDriverLine=" + driverline);

					ll_zoom.setVisibility(View.GONE);
					ll_scale_layout.setVisibility(View.GONE);
					iv_route_scan.setVisibility(View.GONE);
					ScreenShot.shoot(this);
					ll_zoom.setVisibility(View.VISIBLE);
					ll_scale_layout.setVisibility(View.VISIBLE);
					iv_route_scan.setVisibility(View.VISIBLE);

					// 构造分享内容
					File file = new File("sdcard/mapbar/MapBarMapShare.png");
					Intent intent = new Intent(Intent.ACTION_SEND);
					StringBuffer strEmailBody = new StringBuffer();
					strEmailBody.append("您的好友用示例应用分享了一条驾车线路:\n");
					strEmailBody.append(driverline);

					intent.putExtra(Intent.EXTRA_SUBJECT, "【示例应用】");
					intent.putExtra(Intent.EXTRA_TEXT, strEmailBody.toString());
					intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
					intent.setType("image/*");
					startActivity(Intent.createChooser(intent, "分享方式"));
				}
				break;
			}

			/************************************************************************/
			/* 步行面板按钮 */
			/************************************************************************/

			case R.id.route_foot_btn_return:
			{
				// 交换数据
				POIObject poi1 = ResultContainer.searchRoute_data.getStartPoint();
				POIObject poi2 = ResultContainer.searchRoute_data.getEndPoint();
				sv_route_start.setText(poi2.getName());
				sv_route_end.setText(poi1.getName());
				int sLat = ResultContainer.mSLat;
				int sLon = ResultContainer.mSLon;
				ResultContainer.mSLat = ResultContainer.mELat;
				ResultContainer.mSLon = ResultContainer.mELon;
				ResultContainer.mELat = sLat;
				ResultContainer.mELon = sLon;

				String startCity = btn_start_city.getText().toString();
				btn_start_city.setText(btn_end_city.getText().toString());
				btn_end_city.setText(startCity);
				ResultContainer.searchRoute_data.setStartPoint(poi2);
				ResultContainer.searchRoute_data.setEndPoint(poi1);
				searchFoot(ResultContainer.searchRoute_data.getStartPoint(), ResultContainer.searchRoute_data.getEndPoint());
				break;
			}

			/************************************************************************/
			/* 更多面板按钮 */
			/************************************************************************/

			case R.id.more_iv_back:
			{
				clean();
				mapUtil.setUIControl(1503);
				break;
			}
			/************************************************************************/
			/* 服务面板按钮 */
			/************************************************************************/
			case R.id.after_service_iv_back:
			{
				clean();
				mapUtil.setUIControl(1705);
				break;
			}
			case R.id.after_service_btn_city:
			{
				Intent intentCity = new Intent();
				ResultContainer.mPointType = 2;
				intentCity.setClass(this, CityActivity.class);
				startActivityForResult(intentCity, 1706);
				break;
			}
			case R.id.btn_zoom_up:
			{
				mMapController.zoomIn();
				updateZoomState();
				break;
			}
			case R.id.btn_zoom_down:
			{
				mMapController.zoomOut();
				updateZoomState();
				break;
			}
			case R.id.btn_traffic:
			{
				// The toggle drives the button image, the map's traffic layer and the saved
				// setting together.
				bTMC = !bTMC;
				if (bTMC)
				{
					btn_traffic.setBackgroundResource(R.drawable.btn_traffic_pressed);
				} else
				{
					btn_traffic.setBackgroundResource(R.drawable.btn_traffic_normal);
				}
				mMapView.setTraffic(bTMC);
				// 保存实时路况状态
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean("MAP_CONFIGS_TMC", bTMC);
				// commit writes the preference synchronously, so the traffic state is on disk
				// before the click returns.
				editor.commit();
				break;
			}

			case R.id.route_scan:// 扫描
			{
				// mBusDetail must be non-null here because it is dereferenced without a check. The
				// zoom is applied before the center so the route is framed at its own level.
				mMapController.setZoom(ResultContainer.mBusDetail.getMZoomLevel());//setZoom可以同步地图缩微级别
				updateZoomState();
				viewRouteLine(false, 0);
				// A latitude of 0 means the detail carries no center, so the current center is
				// kept.
				if (ResultContainer.mBusDetail.getMLat() != 0)
				{
					DebugManager.println("MapViewActivity", "lat=" + ResultContainer.mBusDetail.getMLat() + "; lon=" + ResultContainer.mBusDetail.getMLon());
					// Stored coordinates are scaled by 10 for GeoPoint; for example, a stored lat
					// of 3991234 becomes 39912340.
					GeoPoint pt = new GeoPoint(ResultContainer.mBusDetail.getMLat() * 10, ResultContainer.mBusDetail.getMLon() * 10);
					mMapController.setCenter(pt);

				}
				break;
			}
			default:
			{
				break;
			}
		}
	}

}
