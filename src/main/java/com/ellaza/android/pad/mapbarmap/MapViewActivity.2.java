package com.ellaza.android.pad.mapbarmap;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.ellaza.android.dynamic.widget.AutoRunTextView;
import com.ellaza.android.maps.GeoPoint;
import com.ellaza.android.maps.MapActivity;
import com.ellaza.android.maps.MapController;
import com.ellaza.android.maps.MapView;
import com.ellaza.android.maps.OnZoomChangeListener;
import com.ellaza.android.pad.com.POIObject;
import com.ellaza.android.pad.widget.SuggestView;
import com.ellaza.android.pad.widget.Suggestible;
import com.ellaza.android.pad.widget.lazyloading.DataResponseHandler;
import com.ellaza.android.pad.widget.lazyloading.DataResult;
import com.ellaza.android.tools.Utils;

/**
 * Map screen for the pad build. It acts as the one listener for the map, the search, nearby,
 * route, pop-up and more panels, and tells events apart by the source view.
 */
public class MapViewActivity extends MapActivity implements
		View.OnClickListener, View.OnTouchListener, OnZoomChangeListener,
		AdapterView.OnItemClickListener, Suggestible, ExpandableListView.OnChildClickListener,
		ExpandableListView.OnGroupExpandListener, ExpandableListView.OnGroupClickListener,
		DataResponseHandler<DataResult<POIObject>> {

	MapView mMapView;
	protected TipItemizedOverlay mTipItemizedOverlay;
	MapController mMapController;
	public TipLabel tipLabel;
	protected MapUtil mapUtil;

	protected ImageView btn_zoom_up, btn_zoom_down;
	protected ImageView btn_search, btn_service, btn_route,
			btn_nearby_search, btn_more, btn_traffic;
	private View ll_zoom;
	protected RelativeLayout maps_title;
	private RelativeLayout popLayout;
	
	protected View ll_scale_layout;
	protected TextView scale_text; // 比例尺文字
	protected ImageView scale_icon, btn_mylocation, iv_route_scan;
	protected TextView tv_search_count, tv_search_nearby_count;

	protected ImageView btn_search_back, btn_search_nearby_back;
	protected Button btn_search_nearby_go, btn_search_go;
	protected RelativeLayout layout_search, layout_search_nearby;
	protected RelativeLayout layout_route, layout_route_driver;
	protected ListView lv_search, lv_search_typelist, lv_search_nearby;
	protected ExpandableListView lv_search_nearby_typelist;
	protected SuggestView et_search_key;
	protected ImageButton btn_key_clean;
	protected ImageButton btn_key_nearby_clean;
	protected TextView et_search_city;
	protected AutoRunTextView et_search_nearby_city;
	protected SuggestView et_search_nearby_key;
	protected TextView tv_search_no_info, tv_search_nearby_no_info;

	protected RelativeLayout layout_route_foot, layout_route_buslist,
			layout_route_bus_detail, layout_after_service;
	protected RelativeLayout layout_pop;
	private RelativeLayout rl_pop_listView_id;
	protected RelativeLayout layout_content;
	protected LinearLayout layout_more;

	protected RelativeLayout.LayoutParams rl_lp_content;

	private ImageView btn_pop_close, ib_route_bus, ib_route_driver,
			ib_route_foot;
	private Button btn_pop_nearby, btn_pop_route, btn_pop_favorite,
			btn_pop_share;
	// detail
	private TextView tv_pop_do_comment;
	private TextView tv_poi_name, tv_poi_address, bt_poi_phone, tv_poi_info_detail,
			tv_poi_comment_count, tv_poi_info_detail_more,
			tv_poi_comment_refresh;
	private RatingBar rb_detail_rank;
	private ListView lv_poi_comment;
	protected Button btn_end_city, btn_start_city;
	protected SuggestView sv_route_start, sv_route_end;
	private ImageButton ib_route_start_clean, ib_route_end_clean;
	private ImageView ib_route_start_choose, ib_route_end_choose, ib_route_change;
	protected Button btn_route_buslist_return, btn_route_driver_return,
			btn_route_driver_share;
	private TextView tv_route_foot_distance;
	private ImageView iv_route_foot_back, ib_route_back;
	protected ImageView iv_route_driver_back, iv_route_buslist_back;
	protected TextView tv_route_buslist_distance, tv_route_driver_distance;
	protected ListView lv_route_buslist_list, lv_route_driver_list;
	protected ListView lv_more_list;
	private ListView lv_route_foot_list;
	private Button btn_route_foot_return;
	protected ImageView iv_more_back;
	protected ImageView iv_route_driver_fast, iv_route_driver_short,
			iv_route_driver_economy;
	protected ImageView iv_route_buslist_fast, iv_route_buslist_lessfoot,
			iv_route_buslist_lesschange;

	/**
	 * Read by initNearSearch: only the value 1 triggers the name lookup for the map centre. Any
	 * other value skips it.
	 */
	public int nNearbySearchLayerFlag = 1;

	/**
	 * Looks up every view of the screen and makes this activity their shared listener. It must run
	 * after the content layout is set on this activity, or the lookups return null and the first
	 * listener call throws.
	 */
	private void initActivity() {

		mMapView = (MapView) findViewById(R.id.map);
		mMapController = mMapView.getController();

		layout_content = (RelativeLayout) findViewById(R.id.content);
		// This cast holds only while layout_content sits directly inside a RelativeLayout; another
		// parent type makes it throw here. The object is the view's own params, so changes to it
		// show only after a new layout pass.
		rl_lp_content = (android.widget.RelativeLayout.LayoutParams) layout_content
				.getLayoutParams();

		// Inflated with no parent, so the root's XML layout_* values are not applied. The view
		// stays detached until TipLabel places it.
		popLayout = (RelativeLayout) getLayoutInflater().inflate(
				R.layout.layer_pop_normal, null);

		// TipLabel gets the map view, so mMapView must be assigned above this line.
		tipLabel = new TipLabel(this, mMapView, popLayout);
		layout_search = (RelativeLayout) findViewById(R.id.rl_layout_search);
		layout_route = (RelativeLayout) findViewById(R.id.rl_layout_route);

		layout_route_driver = (RelativeLayout) findViewById(R.id.rl_layout_route_driver);
		layout_route_foot = (RelativeLayout) findViewById(R.id.rl_layout_route_foot);
		layout_route_buslist = (RelativeLayout) findViewById(R.id.rl_layout_route_buslist);
		layout_route_bus_detail = (RelativeLayout) findViewById(R.id.rl_layout_route_busdetail);
		layout_after_service = (RelativeLayout) findViewById(R.id.rl_layout_after_service);
		layout_pop = (RelativeLayout) findViewById(R.id.rl_layout_pop);

		ll_zoom = findViewById(R.id.ll_zoom);
		ll_scale_layout = findViewById(R.id.scale_layout);

		btn_zoom_up = (ImageView) findViewById(R.id.btn_zoom_up);
		btn_zoom_down = (ImageView) findViewById(R.id.btn_zoom_down);

		maps_title = (RelativeLayout) findViewById(R.id.maps_title);
		// 主界面按钮
		btn_service = (ImageView) findViewById(R.id.iv_btn_service);
		btn_search = (ImageView) findViewById(R.id.iv_btn_search);
		btn_route = (ImageView) findViewById(R.id.iv_btn_route);
		btn_nearby_search = (ImageView) findViewById(R.id.iv_nearby_search);
		btn_more = (ImageView) findViewById(R.id.iv_btn_more);

		btn_traffic = (ImageView) findViewById(R.id.btn_traffic);
		btn_mylocation = (ImageView) findViewById(R.id.iv_mylocation);
		scale_text = (TextView) findViewById(R.id.scale_text);
		scale_icon = (ImageView) findViewById(R.id.scale_icon);
		iv_route_scan = (ImageView) findViewById(R.id.route_scan);

		tv_search_count = (TextView) findViewById(R.id.tv_search_count);
		btn_search_back = (ImageView) findViewById(R.id.iv_search_back);
		btn_search_go = (Button) findViewById(R.id.btn_search_go);
		lv_search = (ListView) findViewById(R.id.lv_search_list);
		lv_search_typelist = (ListView) findViewById(R.id.lv_search_typelist);

		et_search_key = (SuggestView) findViewById(R.id.et_search_key);
		// One watcher, tw, serves both the search and the nearby key fields. It has to work out
		// which field changed.
		et_search_key.addTextChangedListener(tw);
		et_search_key.setDropDownItemResourceId(R.layout.station_spinner_item);
		et_search_key.setProvider(this);
		// Choosing a suggestion closes the soft keyboard so the result list is not hidden behind
		// it.
		et_search_key.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(et_search_key.getWindowToken(), 0);
			}
		});
		et_search_city = (TextView) findViewById(R.id.et_search_city);
		et_search_city.setOnClickListener(this);
		btn_key_clean = (ImageButton) findViewById(R.id.btn_key_clean);
		tv_search_no_info = (TextView) findViewById(R.id.tv_search_no_info);

		// btn_search_back is given this listener again further down. Both calls set the same
		// listener, and the later one wins.
		btn_search_back.setOnClickListener(this);
		btn_search_go.setOnClickListener(this);

		// Both search lists, the nearby list, the more list and the route step lists all report to
		// the same onItemClick. That handler must check which AdapterView sent the click.
		lv_search.setOnItemClickListener(this);
		lv_search_typelist.setOnItemClickListener(this);
		layout_search_nearby = (RelativeLayout) findViewById(R.id.rl_layout_search_nearby);
		btn_search_nearby_go = (Button) findViewById(R.id.btn_search_nearby_go);
		btn_search_nearby_go.setOnClickListener(this);
		tv_search_nearby_count = (TextView) findViewById(R.id.tv_search_nearby_count);
		lv_search_nearby = (ListView) findViewById(R.id.lv_search_nearby_list);
		lv_search_nearby_typelist = (ExpandableListView) findViewById(R.id.lv_search_nearby_typelist);

		btn_key_nearby_clean = (ImageButton) findViewById(R.id.btn_key_nearby_clean);
		btn_key_nearby_clean.setOnClickListener(this);
		et_search_nearby_city = (AutoRunTextView) findViewById(R.id.et_search_nearby_city);
		et_search_nearby_city.setOnClickListener(this);
		et_search_nearby_key = (SuggestView) findViewById(R.id.et_search_nearby_key);
		et_search_nearby_key.addTextChangedListener(tw);
		et_search_nearby_key
				.setDropDownItemResourceId(R.layout.station_spinner_item);
		et_search_nearby_key.setProvider(this);
		et_search_nearby_key.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(
						et_search_nearby_key.getWindowToken(), 0);

			}
		});

		lv_search_nearby.setOnItemClickListener(this);
		btn_search_nearby_back = (ImageView) findViewById(R.id.iv_search_near_back);
		btn_search_nearby_back.setOnClickListener(this);
		tv_search_nearby_no_info = (TextView) findViewById(R.id.tv_search_nearby_no_info);

		// This list also has a group click listener. If onGroupClick returns true, the click
		// counts as handled and the group does not expand, so onGroupExpand is not called.
		lv_search_nearby_typelist.setOnChildClickListener(this);
		lv_search_nearby_typelist.setOnGroupExpandListener(this);
		lv_search_nearby_typelist.setOnGroupClickListener(this);

		layout_more = (LinearLayout) findViewById(R.id.ll_layout_more);
		lv_more_list = (ListView) findViewById(R.id.lv_more_list);
		iv_more_back = (ImageView) findViewById(R.id.more_iv_back);
		iv_more_back.setOnClickListener(this);
		lv_more_list.setOnItemClickListener(this);

		btn_pop_close = (ImageView) findViewById(R.id.iv_pop_close);
		btn_pop_close.setOnClickListener(this);

		btn_pop_favorite = (Button) findViewById(R.id.btn_pop_favorite);
		btn_pop_favorite.setOnClickListener(this);
		btn_pop_nearby = (Button) findViewById(R.id.btn_pop_nearby);
		btn_pop_nearby.setOnClickListener(this);
		btn_pop_route = (Button) findViewById(R.id.btn_pop_route);
		btn_pop_route.setOnClickListener(this);
		btn_pop_share = (Button) findViewById(R.id.btn_pop_share);
		btn_pop_share.setOnClickListener(this);
		tv_pop_do_comment = (TextView) findViewById(R.id.tv_poi_do_comment);
		tv_pop_do_comment.setOnClickListener(this);

		tv_poi_name = (TextView) findViewById(R.id.tv_poi_name);

		tv_poi_address = (TextView) findViewById(R.id.tv_poi_address);
		bt_poi_phone = (TextView) findViewById(R.id.bt_poi_phone);

		rb_detail_rank = (RatingBar) findViewById(R.id.rb_detail_rank);

		tv_poi_info_detail = (TextView) findViewById(R.id.tv_poi_info_detail);
		tv_poi_comment_count = (TextView) findViewById(R.id.tv_poi_comment_count);

		lv_poi_comment = (ListView) findViewById(R.id.lv_detail_comment);

		tv_poi_info_detail_more = (TextView) findViewById(R.id.tv_poi_info_more);
		tv_poi_comment_refresh = (TextView) findViewById(R.id.tv_detail_comment_refresh);
		tv_poi_info_detail_more.setOnClickListener(this);
		tv_poi_comment_refresh.setOnClickListener(this);
		rl_pop_listView_id = (RelativeLayout) findViewById(R.id.rl_pop_listView_id);

		// Map touches go to onTouch and zoom changes to onZoomChange. Both handlers are shared
		// with the buttons and must check the source.
		mMapView.setOnTouchListener(this);
		mMapView.setOnZoomChangeListener(this);
		btn_zoom_up.setOnClickListener(this);
		// Each of these buttons gets both a touch and a click listener. onTouch runs first, so it
		// must return false for the button, or onClick never fires.
		btn_zoom_up.setOnTouchListener(this);
		btn_zoom_down.setOnClickListener(this);
		btn_zoom_down.setOnTouchListener(this);

		btn_search.setOnClickListener(this);
		btn_search.setOnTouchListener(this);
		btn_service.setOnClickListener(this);
		btn_service.setOnTouchListener(this);
		btn_nearby_search.setOnClickListener(this);
		btn_nearby_search.setOnTouchListener(this);
		btn_more.setOnClickListener(this);
		btn_more.setOnTouchListener(this);
		btn_route.setOnClickListener(this);
		btn_route.setOnTouchListener(this);

		btn_traffic.setOnClickListener(this);
		btn_traffic.setOnTouchListener(this);
		btn_search_back.setOnClickListener(this);
		btn_mylocation.setOnClickListener(this);
		btn_mylocation.setOnTouchListener(this);

		btn_key_clean.setOnClickListener(this);

		iv_route_scan.setOnClickListener(this);

		// Panel setup runs in this order. addOverlays comes last, after every view field above has
		// been assigned.
		initControl_Route();
		initControl_Route_Driver();
		initControl_Route_Foot();
		initControl_Route_Bus_List();
		initControl_Route_Bus_Detail();
		initControl_After_Service();
		addOverlays();
	}

	/**
	 * mTipItemizedOverlay and mapUtil are not assigned in initActivity. Both must be set before
	 * this is called, or it throws. Map-point picking is turned off before the state and the UI
	 * change.
	 */
	protected void initSearch() {
		mTipItemizedOverlay.setGetMapPoint(false);
		ResultContainer.mStateTarget = 1301;
		mapUtil.setUIControl(1303);
	}

	/**
	 * 周边搜索初始化
	 * */
	protected void initNearSearch() {
		// Uses the same preconditions as initSearch: mTipItemizedOverlay and mapUtil must already
		// be set.
		mTipItemizedOverlay.setGetMapPoint(false);
		ResultContainer.mStateTarget = 1401;
		// The map centre is read once, at the time of the call. Later panning does not change the
		// point that is looked up.
		GeoPoint gp = mMapView.getMapCenter();
		// Looks up the centre's name only while nNearbySearchLayerFlag is 1. The UI switch below
		// runs whatever the flag is.
		if (nNearbySearchLayerFlag == 1) {
			mapUtil.getPointName(gp, 1305);
		}
		mapUtil.setUIControl(1403);
	}
	
	private void initControl_Route() {
		ib_route_back = (ImageView) findViewById(R.id.route_ib_back);
		sv_route_start = (SuggestView) findViewById(R.id.route_start_search_key);
		sv_route_end = (SuggestView) findViewById(R.id.route_end_search_key);
		ib_route_start_clean = (ImageButton) findViewById(R.id.route_start_clean_go);
		ib_route_end_clean = (ImageButton) findViewById(R.id.route_end_clean_go);
		ib_route_start_choose = (ImageView) findViewById(R.id.route_start_chose_go);
		ib_route_end_choose = (ImageView) findViewById(R.id.route_end_chose_go);
		ib_route_change = (ImageView) findViewById(R.id.route_ib_change);
		ib_route_driver = (ImageView) findViewById(R.id.route_ib_driver);
		ib_route_bus = (ImageView) findViewById(R.id.route_ib_bus);
		ib_route_foot = (ImageView) findViewById(R.id.route_ib_foot);
		btn_start_city = (Button) findViewById(R.id.btn_start_city);
		btn_end_city = (Button) findViewById(R.id.btn_end_city);

		sv_route_start.setDropDownItemResourceId(R.layout.station_spinner_item);
		sv_route_start.setProvider(this);

		sv_route_end.setDropDownItemResourceId(R.layout.station_spinner_item);
		sv_route_end.setProvider(this);

		btn_start_city.setOnClickListener(this);
		btn_end_city.setOnClickListener(this);
		ib_route_back.setOnClickListener(this);
		ib_route_start_clean.setOnClickListener(this);
		ib_route_end_clean.setOnClickListener(this);
		ib_route_start_choose.setOnClickListener(this);
		ib_route_end_choose.setOnClickListener(this);
		ib_route_change.setOnClickListener(this);
		ib_route_driver.setOnClickListener(this);
		ib_route_bus.setOnClickListener(this);
		ib_route_foot.setOnClickListener(this);
	}
	
	private void initControl_Route_Driver() {
		iv_route_driver_back = (ImageView) findViewById(R.id.route_driver_iv_back);
		iv_route_driver_fast = (ImageView) findViewById(R.id.route_driver_btn_fast);
		iv_route_driver_short = (ImageView) findViewById(R.id.route_driver_btn_short);
		iv_route_driver_economy = (ImageView) findViewById(R.id.route_driver_btn_economy);
		tv_route_driver_distance = (TextView) findViewById(R.id.route_driver_tv_distance);
		lv_route_driver_list = (ListView) findViewById(R.id.route_driver_listivew);
		btn_route_driver_return = (Button) findViewById(R.id.route_driver_btn_return);
		btn_route_driver_share = (Button) findViewById(R.id.route_driver_btn_share);

		iv_route_driver_back.setOnClickListener(this);
		iv_route_driver_fast.setOnClickListener(this);
		iv_route_driver_short.setOnClickListener(this);
		iv_route_driver_economy.setOnClickListener(this);
		btn_route_driver_return.setOnClickListener(this);
		btn_route_driver_share.setOnClickListener(this);

	}

	/**
	 * Does nothing while ResultContainer.searchRoute_data is null. If only
	 * ResultContainer.mBusDetail is null, the list and path are still set up, but the distance
	 * label keeps its old text.
	 */
	protected void setInfo_Route_Driver() {

		if (ResultContainer.searchRoute_data != null) {
			if (ResultContainer.mBusDetail != null) {
				// getDis() is scaled by 1000 and cast to int before formatKM, so the fraction is
				// dropped: 3.2567 becomes 3256.7, which is passed as 3256.
				tv_route_driver_distance.setText("全程 : "
						+ Utils.formatKM((int) (ResultContainer.mBusDetail
								.getDis() * 1000.0)));
			}
			// Size and colour are applied even when the distance text was not updated.
			tv_route_driver_distance.setTextSize(18.0F);
			tv_route_driver_distance.setTextColor(Color.WHITE);
			lv_route_driver_list
					.setAdapter(new RouteDriverAdapter(MapViewActivity.this));
			lv_route_driver_list.setOnItemClickListener(MapViewActivity.this);
			// Called after the list is filled, with both arguments 0.
			drawPathLine(0, 0);
		}
	}
	private void initControl_Route_Foot() {
		iv_route_foot_back = (ImageView) findViewById(R.id.route_foot_iv_back);
		tv_route_foot_distance = (TextView) findViewById(R.id.route_foot_tv_distance);
		lv_route_foot_list = (ListView) findViewById(R.id.route_foot_listivew);
		btn_route_foot_return = (Button) findViewById(R.id.route_foot_btn_return);

		iv_route_foot_back.setOnClickListener(this);
		btn_route_foot_return.setOnClickListener(this);

	}

	protected void setInfo_Route_Foot() {
		if (ResultContainer.searchRoute_data != null) {
			if (ResultContainer.mBusDetail != null) {
				// Same scaling as the driver panel: getDis() times 1000, truncated toward zero, so
				// 0.4999 is passed as 499.
				tv_route_foot_distance.setText("全程 : "
						+ Utils.formatKM((int) (ResultContainer.mBusDetail
								.getDis() * 1000.0)));
			}
			tv_route_foot_distance.setTextColor(Color.WHITE);
			tv_route_foot_distance.setTextSize(18.0F);
			// The walking list reuses RouteDriverAdapter. Both panels render the same
			// ResultContainer route data.
			lv_route_foot_list.setAdapter(new RouteDriverAdapter(this));
			lv_route_foot_list.setOnItemClickListener(this);
			drawPathLine(0, 0);
		}
	}

	private void initControl_Route_Bus_List() {
		iv_route_buslist_back = (ImageView) findViewById(R.id.route_buslist_iv_back);
		iv_route_buslist_fast = (ImageView) findViewById(R.id.route_buslist_btn_less_faster);
		iv_route_buslist_lessfoot = (ImageView) findViewById(R.id.route_buslist_btn_less_foot);
		iv_route_buslist_lesschange = (ImageView) findViewById(R.id.route_buslist_btn_less_change);
		tv_route_buslist_distance = (TextView) findViewById(R.id.route_buslist_tv_distance);
		lv_route_buslist_list = (ListView) findViewById(R.id.route_buslist_listivew);
		btn_route_buslist_return = (Button) findViewById(R.id.route_buslist_btn_return);
		// The three sort buttons and both exits all report to onClick, which picks the action by
		// view.
		iv_route_buslist_back.setOnClickListener(this);

		iv_route_buslist_fast.setOnClickListener(this);
		iv_route_buslist_lessfoot.setOnClickListener(this);
		iv_route_buslist_lesschange.setOnClickListener(this);

		btn_route_buslist_return.setOnClickListener(this);

	}

	
	
}
