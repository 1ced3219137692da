package com.ellaza.android.pad.mapbarmap;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import com.ellaza.android.location.CellLocationProvider;
import com.ellaza.android.maps.GeoPoint;
import com.ellaza.android.maps.MapActivity;
import com.ellaza.android.maps.MapController;
import com.ellaza.android.maps.MapView;
import com.ellaza.android.maps.OnZoomChangeListener;
import com.ellaza.android.pad.com.POIObject;
import com.ellaza.android.pad.map.sms.EnterService;
import com.ellaza.android.pad.widget.Suggestible;
import com.ellaza.android.pad.widget.lazyloading.DataResponseHandler;
import com.ellaza.android.pad.widget.lazyloading.DataResult;
import com.ellaza.android.tools.Utils;

public class MapViewActivity extends MapActivity 
implements 
View.OnClickListener, 
View.OnTouchListener, 
OnZoomChangeListener,
AdapterView.OnItemClickListener,
Suggestible,
ExpandableListView.OnChildClickListener,
ExpandableListView.OnGroupExpandListener,
ExpandableListView.OnGroupClickListener,
DataResponseHandler<DataResult<POIObject>>
{
	MapController mMapController;
	MapView mMapView;
	private EditText btn_after_service_city;
	// 换乘方案详情
	private ImageView iv_route_busdetail_back;
	private TextView tv_route_busdetail_distance;
	private ListView lv_route_busdetail_list;	
	private Button btn_route_busdetail_share;
	
	/**
	 * 查看该比例尺下所有线的路况
	 */
	protected ImageView btn_traffic;
	
	protected ImageView scale_icon;
	protected ImageView btn_zoom_up;
	protected TextView scale_text;
	protected ImageView btn_zoom_down;
	
	protected TipItemizedOverlay mTipItemizedOverlay;

	protected MyLocation myLocationOverlay;
	private Compass compass;
	
	/**
	 * Scale in metres for each zoom level, indexed by the level itself, so zoom 0 is 1600000 and
	 * zoom 9 is 1600. Valid indexes are 0 to 14.
	 */
	protected static final int[] mScales = {1600000, 800000, 320000, 160000, 80000, 32000, 16000, 8000, 3200, 1600, 800, 400, 200, 50, 25};

	protected LineItemizedOverlay mLineItemizedOverlay;
	protected GeoItemizedOverlay mGeoItemizedOverlay;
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

	private Drawable mPoiIcon;
	private Drawable mPoiIcon_1;
	private Drawable mPoiIcon_2;
	private Drawable mPoiIcon_3;
	private Drawable mPoiIcon_4;
	private Drawable mPoiIcon_5;
	private Drawable mPoiIcon_6;
	private Drawable mPoiIcon_7;
	private Drawable mPoiIcon_8;
	private Drawable mPoiIcon_9;
	private Drawable mPoiIcon_10;
	
	private Drawable mStartIcon;
	private Drawable mEndIcon;
	private Drawable mBusStationIcon;// 路线详情图标
	private Drawable mGotonIcon; // 上车图标
    private Drawable mWalkIcon; // 公交步行图标
    private Drawable mGetoffIcon; // 下车图标
	private Drawable mCompassIcon;
	protected Handler mHandler;

	protected int ctrLat;
	protected int ctrLon;
	protected int zoomLevel;
	
	protected String uid;
	protected String encryptPassword;

	protected long updateApkDate;
	protected long updateLocalDataDate;
	
	private CellLocationProvider mCellLocationProvider;

	protected boolean bHasFixedZoom;
	protected boolean bAutoLogon;
	protected boolean hasShortCut;
	protected boolean bTMC;
	
	private Drawable mTipBackground;

	private Drawable mAnnotateBg;
	
	private ListView lv_after_service_list;

	protected ListView lv_route_buslist_list;
	
	private ImageView iv_after_service_back;
		
	/**
	 * 显示基本信息路线列表
	 */
	protected void setInfo_Route_BusList() {
		// With no result list or an empty one, the header shows only the label without a count.
		int count = 0;
		if (ResultContainer.bus_list_results != null) {
			count = ResultContainer.bus_list_results.size();
		}
		StringBuffer sbTmp = new StringBuffer("备选路线:");
		if (count > 0) {
			sbTmp.append(count + "条");
		}
		tv_route_buslist_distance.setTextColor(Color.WHITE);
		tv_route_buslist_distance.setTextSize(18);
		tv_route_buslist_distance.setText(sbTmp.toString());

		lv_route_buslist_list.setAdapter(new RouteBusListAdapter(this));
		lv_route_buslist_list.setOnItemClickListener(this);
	}

	protected TextView tv_route_buslist_distance;
	
	private void initControl_Route_Bus_Detail() {
		// These lookups return null unless the layout holding these ids is already set, and the
		// listener calls below would then throw.
		iv_route_busdetail_back = (ImageView) findViewById(R.id.route_busdetail_iv_back);
		tv_route_busdetail_distance = (TextView) findViewById(R.id.route_busdetail_tv_distance);
		lv_route_busdetail_list = (ListView) findViewById(R.id.route_busdetail_listivew);
		btn_route_busdetail_share = (Button) findViewById(R.id.route_busdetail_btn_share);

		btn_route_busdetail_share.setOnClickListener(this);
		iv_route_busdetail_back.setOnClickListener(this);
	}

	
	/**
	 * 显示路线详细信息路线列表
	 */
	protected void setInfo_Route_BusDetail() {
		// getDis() is multiplied by 1000 and truncated to an int before formatting; for example,
		// 12.3456 becomes 12345.
		tv_route_busdetail_distance.setText("全程 : " + Utils.formatKM((int) (ResultContainer.mBusDetail.getDis() * 1000)));
		tv_route_busdetail_distance.setTextColor(Color.WHITE);
		tv_route_busdetail_distance.setTextSize(18);

		lv_route_busdetail_list.setAdapter(new RouteBusDetailAdapter(this));
		lv_route_busdetail_list.setOnItemClickListener(this);
		
		// Draw 换乘图标
		drawPathLine(0, 0);
	}
	
	private void initControl_After_Service(){
		// These lookups also need the after-service layout to be set first. The city field is
		// wired as a click target, not only as a text input.
		iv_after_service_back = (ImageView) findViewById(R.id.after_service_iv_back);
		btn_after_service_city = (EditText) findViewById(R.id.after_service_btn_city);
		lv_after_service_list = (ListView) findViewById(R.id.after_service_listivew);
		
		iv_after_service_back.setOnClickListener(this);
		btn_after_service_city.setOnClickListener(this);
		lv_after_service_list.setOnItemClickListener(this);
	}
	/*************************************** 逻辑代码 *******************************************/

	/**
	 * 从本地xml中获取数据
	 */
	private void loadSharedPreferences(SharedPreferences sp) {
		// Coordinates are stored as ints. A missing key, or a stored value of zero or below, falls
		// back to the same default pair.
		ctrLat = sp.getInt("MAP_CONFIGS_LAT", 34271200);
		ctrLon = sp.getInt("MAP_CONFIGS_LON", 108936840);

		// 无效的坐标使用默认值
		if (ctrLat <= 0) {
			ctrLat = 34271200;
		}
		if (ctrLon <= 0) {
			ctrLon = 108936840;
		}
		// The default zoom is 1. Anything above 13 is clamped to 13, which matches the upper bound
		// used by updateZoomState.
		zoomLevel = sp.getInt("MAP_CONFIGS_ZOOM", 1);
		if (zoomLevel > 13) {
			zoomLevel = 13;
		}

		updateApkDate = sp.getLong("UPDATE_SHOW_DATETIME", 0);
		updateLocalDataDate = sp.getLong("UPDATE_RSF_SHOW_DATETIME", 0);

		// Stored ints are scaled down by 100000, so a stored 12345 becomes 0.12345. Missing keys
		// give 0.0.
		ResultContainer.mGPSOffsetLat = (sp.getInt("MAP_GPS_OFFSET_LAT", 0) / 100000.00d);
		ResultContainer.mGPSOffsetLon = (sp.getInt("MAP_GPS_OFFSET_LON", 0) / 100000.00d);
		ResultContainer.mGPSLat = (sp.getInt("MAP_GPS_LAT", 0) / 100000.00d);
		ResultContainer.mGPSLon = (sp.getInt("MAP_GPS_LON", 0) / 100000.00d);
		DebugManager.println("MapViewActivity", "mGPSOffsetLon=" + ResultContainer.mGPSOffsetLon + ", mGPSOffsetLat=" + ResultContainer.mGPSOffsetLat
				+ ", mGPSLon=" + ResultContainer.mGPSLon + ", mGPSLat=" + ResultContainer.mGPSLat);

		bAutoLogon = sp.getBoolean("autoLogon", false);
		// Credentials are only read when auto logon is on. Otherwise uid and encryptPassword keep
		// their previous values, which may be null.
		if (bAutoLogon) {
			uid = sp.getString("uid", "");
			encryptPassword = sp.getString("pwd", "");
		}
		hasShortCut = sp.getBoolean("hasShortCut", false);
		bTMC = sp.getBoolean("MAP_CONFIGS_TMC", false);
		// btn_traffic is dereferenced here, so the traffic view must be bound before this method
		// runs whenever the TMC flag is stored as true.
		if (bTMC) {
			btn_traffic.setBackgroundResource(R.drawable.btn_traffic_pressed);
		}
		bHasFixedZoom = sp.getBoolean("MAP_CONFIGS_ZOOM_FIXED", false);
	}

	/**
	 * 添加快捷方式
	 */
	private void addShortCut() {

		// 创建快捷方式的Intent
		Intent shortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");

		// 需要现实的名称
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name).trim());

		// 不允许重复创建
		shortcutIntent.putExtra("duplicate", false);
		// 快捷方式的动作

		Intent intent = new Intent(Intent.ACTION_MAIN);

		// Uses the runtime class, so a subclass gets a shortcut that launches itself rather than
		// MapViewActivity.
		intent.setClassName(this, this.getClass().getName());

		intent.addCategory(Intent.CATEGORY_LAUNCHER);

		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);

		// 快捷方式的图标
		Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(this, R.drawable.icon);

		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
		sendBroadcast(shortcutIntent);

	}

	/**
	 * 向地图添加Itemizedoverlay
	 */
	private void addOverlays() {

		mPoiIcon = getResources().getDrawable(R.drawable.ic_maps_indicator_pin_marker);
		
		mPoiIcon_1 = getResources().getDrawable(R.drawable.ic_maps_indicator_pin_marker_01);
		mPoiIcon_2 = getResources().getDrawable(R.drawable.ic_maps_indicator_pin_marker_02);
		mPoiIcon_3 = getResources().getDrawable(R.drawable.ic_maps_indicator_pin_marker_03);
		mPoiIcon_4 = getResources().getDrawable(R.drawable.ic_maps_indicator_pin_marker_04);
		mPoiIcon_5 = getResources().getDrawable(R.drawable.ic_maps_indicator_pin_marker_05);
		mPoiIcon_6 = getResources().getDrawable(R.drawable.ic_maps_indicator_pin_marker_06);
		mPoiIcon_7 = getResources().getDrawable(R.drawable.ic_maps_indicator_pin_marker_07);
		mPoiIcon_8 = getResources().getDrawable(R.drawable.ic_maps_indicator_pin_marker_08);
		mPoiIcon_9 = getResources().getDrawable(R.drawable.ic_maps_indicator_pin_marker_09);
		mPoiIcon_10 = getResources().getDrawable(R.drawable.ic_maps_indicator_pin_marker_10);
		
		mTipBackground = getResources().getDrawable(R.drawable.tip_pointer_button_top);

		mStartIcon = getResources().getDrawable(R.drawable.from);
		mEndIcon = getResources().getDrawable(R.drawable.end);
		mBusStationIcon = getResources().getDrawable(R.drawable.bus_station);
        mGotonIcon = getResources().getDrawable(R.drawable.exchange_geton);
        mWalkIcon = getResources().getDrawable(R.drawable.exchange_walk);
        mGetoffIcon = getResources().getDrawable(R.drawable.exchange_getoff);

		mAnnotateBg = getResources().getDrawable(R.drawable.map_annotate);

		// Icon bounds are set here, before the overlays that use them are built. The boarding and
		// walking icons anchor at their left-bottom corner and the alighting icon at its
		// right-bottom corner, so they sit beside the point instead of over it.
		boundCenterBottom(mPoiIcon);
		boundCenterBottom(mStartIcon);
		boundCenterBottom(mEndIcon);
		boundCenterBottom(mBusStationIcon);
        boundLeftBottom(mGotonIcon);
        boundLeftBottom(mWalkIcon);
        boundRightBottom(mGetoffIcon);

		mLineItemizedOverlay = new LineItemizedOverlay(mPoiIcon, this);
		mGeoItemizedOverlay = new GeoItemizedOverlay(mPoiIcon, this);
		
		mGeoItemizedOverlay_1 = new GeoItemizedOverlay(mPoiIcon_1, this);
		mGeoItemizedOverlay_2 = new GeoItemizedOverlay(mPoiIcon_2, this);
		mGeoItemizedOverlay_3 = new GeoItemizedOverlay(mPoiIcon_3, this);
		mGeoItemizedOverlay_4 = new GeoItemizedOverlay(mPoiIcon_4, this);
		mGeoItemizedOverlay_5 = new GeoItemizedOverlay(mPoiIcon_5, this);
		mGeoItemizedOverlay_6 = new GeoItemizedOverlay(mPoiIcon_6, this);
		mGeoItemizedOverlay_7 = new GeoItemizedOverlay(mPoiIcon_7, this);
		mGeoItemizedOverlay_8 = new GeoItemizedOverlay(mPoiIcon_8, this);
		mGeoItemizedOverlay_9 = new GeoItemizedOverlay(mPoiIcon_9, this);
		mGeoItemizedOverlay_10 = new GeoItemizedOverlay(mPoiIcon_10, this);
		
		mTipItemizedOverlay = new TipItemizedOverlay(this, mTipBackground, this);

		mMapView.getOverlays().add(mLineItemizedOverlay);
		mMapView.getOverlays().add(mGeoItemizedOverlay);
		
		mMapView.getOverlays().add(mGeoItemizedOverlay_1);
		mMapView.getOverlays().add(mGeoItemizedOverlay_2);
		mMapView.getOverlays().add(mGeoItemizedOverlay_3);
		mMapView.getOverlays().add(mGeoItemizedOverlay_4);
		mMapView.getOverlays().add(mGeoItemizedOverlay_5);
		mMapView.getOverlays().add(mGeoItemizedOverlay_6);
		mMapView.getOverlays().add(mGeoItemizedOverlay_7);
		mMapView.getOverlays().add(mGeoItemizedOverlay_8);
		mMapView.getOverlays().add(mGeoItemizedOverlay_9);
		mMapView.getOverlays().add(mGeoItemizedOverlay_10);
		
		mMapView.getOverlays().add(mTipItemizedOverlay);

		mCompassIcon = getResources().getDrawable(R.drawable.compass_es0);
		compass = new Compass(this, mMapView, mCompassIcon);
		mMapView.getOverlays().add(compass);

		myLocationOverlay = new MyLocation(this, mMapView, this);
		mMapView.getOverlays().add(myLocationOverlay);

		// Evaluated once, when the overlays are set up. The first-fix callback recenters only if
		// no outer POI list or search key existed at that moment, even if one arrives later.
		final boolean toMyLocation = (ResultContainer.OuterPoiList == null || ResultContainer.OuterPoiList.size() == 0) && ResultContainer.OuterSearchKey == null;

		// 以下代码实现获取成功后自动将位置拉到屏幕中心位置
		myLocationOverlay.runOnFirstFix(new Runnable() {
			@Override
			public void run() {

				GeoPoint gp = myLocationOverlay.getMyLocation();
				if (gp != null) {
					if (toMyLocation) {
						mMapController.setCenter(gp);
						// The forced zoom to 9 happens at most once per install. The persisted
						// flag is reloaded as bHasFixedZoom, so later launches keep the user's
						// zoom.
						if (!bHasFixedZoom) {
							mMapController.setZoom(9);
							if (mHandler != null) mHandler.sendEmptyMessage(4);

							bHasFixedZoom = true;
							SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MapViewActivity.this);
							SharedPreferences.Editor editor = sp.edit();
							editor.putBoolean("MAP_CONFIGS_ZOOM_FIXED", true);
							editor.commit();
						}
					}
					String city = myLocationOverlay.getLocationCity();
					// With no city name, the point is handed to the handler as message 17 instead
					// of being written to the start and end data.
					if (city == null || "".equals(city)) {
						if (mHandler != null) {
							mHandler.obtainMessage(17, gp).sendToTarget();
						}
					} else {
						// E6 coordinates divided by 10 give five decimal places; for example,
						// 108936840 becomes 10893684.
						setXmlData(city, gp.getLongitudeE6() / 10, gp.getLatitudeE6() / 10);
						setEndXmlData(city, gp.getLongitudeE6() / 10, gp.getLatitudeE6() / 10);
					}
				}
			}
		});
	}

	protected void updateZoomState() {
    	// Both buttons are re-enabled first, so a button disabled at one bound recovers once the
    	// zoom moves away from that bound.
    	btn_zoom_down.setEnabled(true);
        btn_zoom_up.setEnabled(true);
        int zoom = mMapView.getZoomLevel();
        if (zoom > 13) {
        	zoom = 13;
        }
        if (zoom == 0) {
        	btn_zoom_down.setEnabled(false);
        }
        if (zoom == 13) {
        	btn_zoom_up.setEnabled(false);
        }
        updateScale();
	}

	private void updateScale() {
		int zm = mMapView.getZoomLevel();
		int scale = mScales[zm];
		String scaleText;
		// Integer division truncates, so 1600 m shows as 1 km and 800 m shows in metres.
		if (scale >= 1000) {
			scaleText = String.format(getResources().getString(R.string.unit_kilometre), scale / 1000);
		} else {
			scaleText = String.format(getResources().getString(R.string.unit_meter), scale);
		}

		// The bar width is computed for the equator, not for the current map latitude.
		float scalePix = mMapView.getProjection().metersToEquatorPixels(scale);
		scale_icon.getLayoutParams().width = (int)scalePix;

		scale_text.setText(scaleText);
	}


	/**
	 * 从intent中获取信息，判断是否显示短信列表
	 */
	private void startSmsList(Intent intent) {
		if (intent != null) {
		    Bundle extras = intent.getExtras();
		    if (extras != null) {
		    	// A missing extra reads as false. Either the "sms" or the "showSmsList" key is
		    	// enough to open the list.
		    	boolean issms = extras.getBoolean("sms");
		    	if (!issms) {
		    		issms = extras.getBoolean("showSmsList");
		    	}
		    	if (issms) onActivityResult(RESULT_OK, 1, null);
		    }
		}
	}

	/**
	 * 显示地图内容
	 */
	protected void showMap() {
		// Map settings are applied before the content is revealed and the grid background hidden.
		// Message 1102 is posted last.
		initMapSetting();

		final View contentView = (View) findViewById(R.id.content);
		final View gridbgView = (View) findViewById(R.id.gridbg);
		contentView.setVisibility(View.VISIBLE);
		gridbgView.setVisibility(View.GONE);
		mHandler.sendEmptyMessage(1102);
	}

	/**
	 * 地图载入完成后的初始化操作
	 */
	protected void afterShowMap() {
		mCellLocationProvider = new CellLocationProvider(this);
		// The cell provider feeds myLocationOverlay directly, so the overlay must already exist
		// from addOverlays.
		mCellLocationProvider.addLocationListener(myLocationOverlay);
		mCellLocationProvider.enableLocation();
		if (myLocationOverlay != null) {
			myLocationOverlay.enableMyLocation();
			myLocationOverlay.enableCompass();
		}
		checkState();
		getSimProvider();

		EnterService.getInstance(getApplicationContext(), attention);
		startSmsList(getIntent());
		
		long currentDate = System.currentTimeMillis();
		// The stored dates default to 0, so on first run both the version check and the
		// loadRsfData(true) path are taken.
		if (currentDate > updateApkDate) {
			UpdateProcess.getInstance(getApplicationContext(), MapViewActivity.this).checkVersion(false);
		}
		if (currentDate > updateLocalDataDate) {
			loadRsfData(true);
		} else {
			loadRsfData(false);
		}
		
		if (bAutoLogon && Utils.isStrAvail(uid)) {
			LogonUtil logonInfos = new LogonUtil(this, "MapViewActivity");
			logonInfos.getLogonInfos(null, encryptPassword, uid);
		}
	}

	private void checkState() {
		WifiManager wifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);

		DebugManager.println("MapViewActivity", "wifiManager.getWifiState()=" + wifiManager.getWifiState());
		// Only checks that Wi-Fi is switched on, not that it is connected. In that case, no
		// network alert is shown at all.
		if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
			// WIFI有效
			return;
		}
		TelephonyManager mTelephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);

		//获取SIM 卡状态
		if(mTelephonyManager.getSimState() != TelephonyManager.SIM_STATE_READY){
			showAlertForCheck(getResources().getString(R.string.alert_net_failed_checkout_sim));
		} else {
			ConnectivityManager cManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cManager.getActiveNetworkInfo();
			if (info == null || !info.isAvailable()) {
				showAlertForCheck(getResources().getString(R.string.alert_net_failed_checkout_mobile));
			}
		}
	}

	/**
	 * 获取Sim卡运营商信息
	 */
	private void getSimProvider() {
		try {   
			TelephonyManager telMgr = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
			int simState = telMgr.getSimState();
			if (simState == TelephonyManager.SIM_STATE_READY) {
				String operatorID = telMgr.getSimOperator();
				// The operator code is matched as an exact string. Codes in the first group map to
				// 0, one code maps to 1, and any other non-empty code maps to 2. A null or empty
				// code leaves mobileOperatorID unchanged.
				if (operatorID != null && !operatorID.equals("")) {
					if (operatorID.equals("46000") || operatorID.equals("46002") || operatorID.equals("45412")) {
						ResultContainer.mobileOperatorID = 0;
					} else if (operatorID.equals("46001")) {
						ResultContainer.mobileOperatorID = 1;
					} else {
						ResultContainer.mobileOperatorID = 2;
					}
				}
				// The device id is read whenever the SIM is ready, even if the operator code was
				// empty.
				ResultContainer.IMEI = telMgr.getDeviceId();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据短信数量提示新消息，否则只记录有未提示的短信
	 */
	private void smsAlert(int cnt) {
		// A toast is shown only for counts of exactly 1 or 3. Every other count, including 0 and
		// 2, only sets the pending-alert flag.
		if (cnt == 1) {
			Toast.makeText(this, R.string.toast_new_local_message, Toast.LENGTH_LONG).show();
		} else if (cnt == 3) {
			Toast.makeText(this, R.string.toast_new_local_message, Toast.LENGTH_LONG).show();
		} else {
			ResultContainer.haveSmsButnoAlert = true;
		}
	}

	/**
	 * 记录屏幕尺寸
	 */
	private void getDisplayMetrics(Context cx) {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		ResultContainer.screenWidth = screenWidth;
		ResultContainer.screenHeight = screenHeight;
		DebugManager.println("MapViewActivity", "screen is " + screenWidth + "x" + screenHeight);
	}

	public void callPhone(MMarker marker) {
		String strPhone = Utils.availPhoneNum(marker.mPoi.getPhone());
		// Nothing happens when no usable number is found. ACTION_DIAL only opens the dialer with
		// the number filled in and does not place the call.
		if (strPhone == null || "".equals(strPhone.trim())) return;
		
		Intent mIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + strPhone));

		this.startActivity(mIntent);
	}

}
