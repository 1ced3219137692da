/*
 * Drives the app's main map screen: a MapView with POI, route-line, tip, compass and my-location
 * overlays, plus panels for keyword search, nearby search, route planning by car, bus or foot, an
 * after-sales service list, a "more" menu and a POI detail pop-up, along with version and
 * local-data update dialogs. onCreate wires every widget and starts a worker thread that reads
 * saved preferences and then posts message 1101 to the handler taken from MapUtil. Panels and
 * result lists coordinate through static ResultContainer fields, chiefly mStateTarget, which
 * records the active panel, and through nSearchLayerFlag and nNearbySearchLayerFlag. Network work
 * is expressed as URL strings handed to MapUtil with a numeric result code, or to paging adapters
 * that call back through resultAvailable and addMap. Lifecycle callbacks switch location tracking,
 * broadcast receivers and an ongoing notification on and off as the app moves between foreground
 * and background.
 */
package com.ellaza.android.pad.mapbarmap;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.hardware.SensorManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.RemoteException;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Html;
import android.text.Selection;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.ellaza.android.ads.MAdDataManager;
import com.ellaza.android.dynamic.res.MDrawable;
import com.ellaza.android.dynamic.widget.AutoRunTextView;
import com.ellaza.android.location.CellLocationProvider;
import com.ellaza.android.maps.GeoPoint;
import com.ellaza.android.maps.MapActivity;
import com.ellaza.android.maps.MapController;
import com.ellaza.android.maps.MapView;
import com.ellaza.android.maps.OnZoomChangeListener;
import com.ellaza.android.net.HttpConnectionListener;
import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.net.cache.HttpDataCache;
import com.ellaza.android.pad.com.POIObject;
import com.ellaza.android.pad.com.Tools;
import com.ellaza.android.pad.datamodel.BusDetail;
import com.ellaza.android.pad.datamodel.BusLine;
import com.ellaza.android.pad.datamodel.DataAnalysis;
import com.ellaza.android.pad.datamodel.InfoTypeObject;
import com.ellaza.android.pad.datamodel.RouteInfo;
import com.ellaza.android.pad.datamodel.SearchKey_data;
import com.ellaza.android.pad.datamodel.SearchRoute_data;
import com.ellaza.android.pad.map.provider.FavoriteProviderUtil;
import com.ellaza.android.pad.map.provider.SuggestionProviderUtil;
import com.ellaza.android.pad.map.sms.EnterService;
import com.ellaza.android.pad.map.sms.ISmsAttention;
import com.ellaza.android.pad.map.sms.SMSReceiver;
import com.ellaza.android.pad.mapbarmap.net.MapHttpHandler;
import com.ellaza.android.pad.rsfmanage.RsfManager;
import com.ellaza.android.pad.rsfmanage.RsfObject;
import com.ellaza.android.pad.util.MapUtils;
import com.ellaza.android.pad.widget.SuggestView;
import com.ellaza.android.pad.widget.Suggestible;
import com.ellaza.android.pad.widget.lazyloading.AbstractPageableAdapter;
import com.ellaza.android.pad.widget.lazyloading.CommmentDataLoaderHandler;
import com.ellaza.android.pad.widget.lazyloading.DataLoaderHandler;
import com.ellaza.android.pad.widget.lazyloading.DataResponseHandler;
import com.ellaza.android.pad.widget.lazyloading.DataResult;
import com.ellaza.android.pad.widget.lazyloading.SearchDataLoaderHandler;
import com.ellaza.android.tools.ByteArrayUtil;
import com.ellaza.android.tools.Utils;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Registers itself as listener for its buttons, lists, expandable type lists, zoom changes and
 * touches, so most user events converge on onClick, onItemClick and the group and child callbacks;
 * it also supplies search suggestions and receives paged POI results.
 */
public class MapViewActivity extends MapActivity implements View.OnClickListener , View.OnTouchListener ,OnZoomChangeListener ,AdapterView.OnItemClickListener,Suggestible,ExpandableListView.OnChildClickListener,ExpandableListView.OnGroupExpandListener,ExpandableListView.OnGroupClickListener,DataResponseHandler<DataResult<POIObject>>{
	/**
	 * Read from preferences; when true and a uid was stored, afterShowMap starts a logon with the
	 * saved uid and encrypted password.
	 */
	protected boolean bAutoLogon;
	/**
	 * Becomes true the first time a location fix recentres the map at zoom 9; it is persisted as
	 * MAP_CONFIGS_ZOOM_FIXED so later first fixes keep the saved zoom instead of forcing level 9
	 * again.
	 */
	protected boolean bHasFixedZoom;
	/**
	 * Created on first use by showProgressDialog and reused for every later request; onDestroy
	 * drops the reference.
	 */
	private ProgressDialog mProgressDialog;
	private Drawable mCompassIcon;
	/**
	 * Traffic layer switch; toggled by btn_traffic, applied to the map in initMapSetting and
	 * stored under MAP_CONFIGS_TMC.
	 */
	protected boolean bTMC;
	/**
	 * Saved camera state. ctrLat and ctrLon are microdegrees (degrees × 1,000,000): the fallback
	 * 34271200 equals DEFAULT_LATITUDE 34.2712 × 1e6, and confirmQuit writes getLatitudeE6 values
	 * back under the same keys on exit.
	 */
	protected int zoomLevel;
	protected int ctrLat;
	protected int ctrLon;
	protected String uid;
	/**
	 * Millisecond timestamps: the version check and the local-data upgrade prompt run only once
	 * the current time passes them; declining with the checkbox ticked pushes them seven days
	 * ahead.
	 */
	protected long updateApkDate;
	protected long updateLocalDataDate;
	/**
	 * Set once the launcher shortcut broadcast has been sent, so showActivity sends it a single
	 * time per install.
	 */
	protected boolean hasShortCut;

	/**
	 * Helper bound to this activity; it supplies mHandler, changes the visible panels through
	 * numeric UI codes, and issues the network requests whose results come back by code.
	 */
	protected MapUtil mapUtil;
	protected String encryptPassword;
	
	public static final int RESULT_MAPBAR_SEARCH_ROUND = 2;
	public static final int RESULT_MAPBAR_SEARCH = 3;
	public static final int RESULT_MAPBAR_OVERLAY = 4;
	public static final int RESULT_MAPBAR_DESTINATION = 5;
	public static final int RESULT_MAPBAR_FAVORITY = 6;
	public static final int RESULT_MAPBAR_MORESERVICES = 7;
	private static final String SENTNAME = "OUTCALL_SENT_COUPON";
	
	/**
	 * Scale-bar length in metres per zoom level, indexed directly by MapView.getZoomLevel() in
	 * updateScale; the 15 entries cover levels 0 to 14. Level 9 gives 1600 m, which is formatted
	 * as 1 in the kilometre string because the division by 1000 is integer.
	 */
	protected static final int[] mScales = {1600000,800000,320000,160000,80000,32000,16000,8000,3200,1600,800,400,200,50,25};
	protected RelativeLayout maps_title;
	protected LinearLayout layout_more;
	protected RelativeLayout layout_pop;

	protected View ll_scale_layout;
	private View ll_zoom;
	protected RelativeLayout layout_content;
	protected RelativeLayout.LayoutParams rl_lp_content;
	protected RelativeLayout.LayoutParams rl_Zoom;
	protected RelativeLayout layout_after_service; 
	protected RelativeLayout layout_search;
	protected RelativeLayout layout_search_nearby;
	protected RelativeLayout layout_route;
	protected RelativeLayout layout_route_bus_detail;
	protected RelativeLayout layout_route_buslist;
	protected RelativeLayout layout_route_driver;
	protected RelativeLayout layout_route_foot;
	
	protected ImageButton btn_key_clean,btn_key_nearby_clean;
	
	protected ListView lv_search;
	protected ListView lv_search_nearby;
	protected ListView lv_search_typelist;
	protected ExpandableListView lv_search_nearby_typelist;

	protected Button btn_end_city;
	protected ImageView btn_zoom_down;
	protected ImageView btn_zoom_up;
	protected ImageView btn_service;
	protected ImageView btn_mylocation;
	protected ImageView btn_route;
	protected ImageView btn_search;
	protected ImageView btn_traffic;
	protected RelativeLayout.LayoutParams rl_iv_mylocation;
	protected ImageView btn_more;
	protected ImageView iv_more_back;
	protected Button btn_start_city;
	protected ImageView btn_nearby_search;
	

	protected ListView lv_more_list;
	
	protected TextView tv_search_count;
	protected TextView tv_search_nearby_count;
	protected TextView tv_search_nearby_no_info;
	protected TextView tv_search_no_info;
	protected TextView et_search_city;
	protected SuggestView et_search_key;
	protected AutoRunTextView et_search_nearby_city;
	protected SuggestView et_search_nearby_key;
	protected Button btn_search_nearby_go;
	protected RelativeLayout.LayoutParams rl_scale_layout;
	protected TextView scale_text;
	protected ImageView scale_icon;
	protected ImageView btn_search_back;
	protected ImageView btn_search_nearby_back;
	protected Button btn_search_go;
	/**
	 * Category filter for nearby search, set when a child row in the nearby type list is picked
	 * and reused by the nearby search button; both start empty, so a plain keyword search carries
	 * no type.
	 */
	private String typeCode = "" ;
	private String typeName = "";
	/**
	 * Route mode handed to searchRouteType: 0 drive, 1 bus, 2 walk. It starts at
	 * RESULT_MAPBAR_SEARCH (3), which searchRouteType's switch ignores, and setInfo_Route
	 * overwrites it from the stored route data.
	 */
	private int mSearchType = RESULT_MAPBAR_SEARCH;
	protected int mPoiListPosition = 0;
	/**
	 * 1 means the category list is showing, 2 means a result list is showing; the back and search
	 * buttons read it to decide whether to leave the panel or return to the categories.
	 */
	public int nSearchLayerFlag = 1;
	public int nNearbySearchLayerFlag =1;
	
	/**
	 * Its httpCancel is called whenever the user leaves or switches search panels; each search
	 * builds its own SearchDataLoaderHandler for its adapter.
	 */
	protected SearchDataLoaderHandler searchHttpCancel =  new SearchDataLoaderHandler();
	protected HttpHandler mHttpCancel;
	protected PageableAdapter pageableAdapter;
	private CommentPageableAdapter adapter;
	protected Vector<POIObject> tmp_search_results;
	
	/**
	 * When set and the user backs out of the progress dialog, it is cleared and mStateTarget is
	 * reset to 32.
	 */
	protected boolean bFromOutCall = false;
	/**
	 * Minimum delay in milliseconds before message 1101 is delivered: 100 normally, raised to 300
	 * in onCreate when ResultContainer.isAppRuning was still false.
	 */
	protected int mSplashTime = 100;
	/**
	 * True while the user is choosing a point on the map for a route end or a nearby centre; a
	 * long press skips reverse geocoding then, and showDetail consumes the chosen POI and clears
	 * the flag.
	 */
	protected boolean isGetMapPoint = false;
	/**
	 * Target of a picked point: 0 route start, 1 route end, 2 nearby-search centre. returnMapPoint
	 * resets it to 1 after a start or end pick, so it falls back to the end point.
	 */
	protected int pointToFlag = 1;
	protected int currentHttpState = 0;
	
	private EditText btn_after_service_city;
	private ImageView iv_after_service_back;
	private ListView lv_after_service_list;
	
	private RelativeLayout popLayout;
	private RelativeLayout rl_pop_listView_id;
	private ImageView btn_pop_close;
	private Button btn_pop_favorite;
	private Button btn_pop_nearby;
	private Button btn_pop_route;
	private Button btn_pop_share;
	private TextView bt_poi_phone;
	private TextView tv_poi_address;
	private TextView tv_poi_comment_count;
	private TextView tv_poi_comment_refresh;
	private TextView tv_poi_info_detail;
	private TextView tv_poi_info_detail_more;
	private TextView tv_poi_name;
	private TextView tv_pop_do_comment;
	private RatingBar rb_detail_rank;
	private ListView lv_poi_comment;
	private View header;
	private ListView dgListView;
	private View dialogView;
	private ListView mModelListView;
	/**
	 * Rating state of the POI in the detail pop-up, loaded by showDetailPop and updated as a
	 * running mean when a new comment returns from request 1801.
	 */
	private int commentCount = 0;
	private float cent = 0.0F;
	private String commentNid = "";
	/**
	 * Intro text shown in dialog 1103; showDetailPop replaces an empty value with a fixed
	 * placeholder.
	 */
	private String introduce = "";
	private String myCity = "";
	
	protected SuggestView sv_route_start;
	protected SuggestView sv_route_end;
	private ImageView ib_route_back;
	private ImageView ib_route_bus;
	private ImageView ib_route_change;
	private ImageView ib_route_driver;
	private ImageView ib_route_foot;
	private ImageView ib_route_start_choose;
	private ImageView ib_route_end_choose;
	private ImageButton ib_route_start_clean;
	private ImageButton ib_route_end_clean;
	protected ImageView iv_route_scan;
	
	private ImageView iv_route_busdetail_back;
	private Button btn_route_busdetail_share;
	private ListView lv_route_busdetail_list;
	private TextView tv_route_busdetail_distance;
	
	protected ImageView iv_route_buslist_back;
	protected ImageView iv_route_buslist_fast;
	protected ImageView iv_route_buslist_lesschange;
	protected ImageView iv_route_buslist_lessfoot;
	protected Button btn_route_buslist_return;
	protected ListView lv_route_buslist_list;
	protected TextView tv_route_buslist_distance;
	
	protected ImageView iv_route_driver_back;
	protected ImageView iv_route_driver_economy;
	protected ImageView iv_route_driver_fast;
	protected ImageView iv_route_driver_short;
	protected Button btn_route_driver_return;
	protected Button btn_route_driver_share;
	protected ListView lv_route_driver_list;
	protected TextView tv_route_driver_distance;
	
	private ImageView iv_route_foot_back;
	private Button btn_route_foot_return;
	private ListView lv_route_foot_list;
	private TextView tv_route_foot_distance;
	
	/**
	 * Relays screen power changes to the SMS attention service as extras, stopGPS on screen off
	 * and startGPS on screen on; registered in onStart and removed in onStop.
	 */
	private class ScreenControlReceiverBroadCast extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF)){
				Intent in = new Intent("com.ellaza.android.map.sms.SmsAttentionService");
				in.putExtra("stopGPS", true);
				startService(in);
			}else if(intent.getAction().equals(Intent.ACTION_SCREEN_ON)){
				Intent in = new Intent("com.ellaza.android.map.sms.SmsAttentionService");
				in.putExtra("startGPS", true);
				startService(in);
			}
		}
	}
	
	/**
	 * Reports whether the outgoing SMS sent with the OUTCALL_SENT_COUPON action succeeded; the
	 * broadcast's result code picks the success or failure toast.
	 */
	private class SmsReceiverBroadCast extends BroadcastReceiver{
		public void onReceive(Context context, Intent intent) {
			switch (getResultCode()) {
				case RESULT_OK:
					Toast.makeText(MapViewActivity.this, R.string.loc_message_sending_success, Toast.LENGTH_LONG).show();
					break;
				default:
					Toast.makeText(MapViewActivity.this, R.string.loc_message_sending_fail, Toast.LENGTH_LONG).show();
					break;
			}
		}
	}
	/**
	 * Degree form of the fallback map centre; loadSharedPreferences uses the same point in
	 * microdegrees (34271200, 108936840).
	 */
	private static final double DEFAULT_LATITUDE = 34.2712d;
	private static final double DEFAULT_LONGITUDE = 108.93684d;
	
	private static final int MYLOCATION_DEFAULT_ZOOMLEVEL = 12;
	private static final int MYLOCATION_FIRSTLOCATE_ZOOMLEVEL = 9;
	
	protected TextView mTipTextView;
	private Drawable mTipBackground;
	protected RelativeLayout.LayoutParams mTipLayoutParams;
	/**
	 * The bubble overlay; showTip(MMarker) empties it before adding, so it carries one marker at a
	 * time, and setGetMapPoint switches it into map-point picking.
	 */
	protected TipItemizedOverlay mTipItemizedOverlay;
	public TipLabel tipLabel;
	
	/**
	 * Taken from mapUtil in onCreate and set to null in onDestroy; posters check it for null so
	 * messages sent after destruction are dropped.
	 */
	protected Handler mHandler;
	MapView mMapView;
	MapController mMapController;
	GeoPoint point;
	protected MyLocation myLocationOverlay;
	private CellLocationProvider mCellLocationProvider;
	private Compass compass;
	private GestureDetector mPopGestureDetector;
	/**
	 * Holds the markers of the current route's segments, rebuilt by viewRouteLine.
	 */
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
	
	private Drawable mAnnotateBg;
	private Drawable mBusStationIcon;
	private Drawable mStartIcon;
	private Drawable mEndIcon;
	private Drawable mGetoffIcon;
	private Drawable mGotonIcon;
	private Drawable mWalkIcon;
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
	
	// Commands from the SMS attention service: 2 closes, 4/5 start/stop location, 7 reloads local data
	ISmsAttention.Stub attention = new ISmsAttention.Stub() {
		@Override
		public void SmsAttention(int cnt) throws RemoteException {
			if(cnt == 2){
				finish();
			}else if(cnt == 4){
				Log.i("MapViewActivity", "startGPS");
				if(myLocationOverlay != null) myLocationOverlay.enableMyLocation();
				if(mCellLocationProvider != null) mCellLocationProvider.enableLocation();
			}else if(cnt == 5){
				Log.i("MapViewActivity", "stopGPS");
				if(myLocationOverlay != null) myLocationOverlay.disableMyLocation();
				if(mCellLocationProvider != null) mCellLocationProvider.disableLocation();
			}else if(cnt == 7){
				Log.i("MapViewActivity", "Reload local data.");
				mMapView.reloadLocalData();
			}else{
				// Any other count, such as 1 or 3, goes to smsAlert, which toasts for 1 and 3 and
				// otherwise flags an alert for onResume.
				smsAlert(cnt);
			}
		}
		
		@Override
		public void InfoAttention(int cnt, String msg) throws RemoteException {
			// Only code 6 is acted on; the message text is shown as a long toast.
			if(cnt == 6){
				Toast.makeText(MapViewActivity.this, msg, Toast.LENGTH_LONG).show();
			}
		}
	};
	
	/**
	 * One flag guards both the network alert and the quit dialog, so while either is open neither
	 * can open a second dialog; each dialog's buttons and cancel listener set it back to false.
	 */
	private boolean isShowDialog = false;
	/**
	 * Shared negative button for the guarded dialogs; it only releases isShowDialog and lets the
	 * dialog close by default.
	 */
	private DialogInterface.OnClickListener mCancleClick = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int whichButton) {
			isShowDialog = false;
		}
	};
	
	// Enables the search buttons only while the key text is not empty
	private TextWatcher tw = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			String key = et_search_key.getText().toString();
			String nearbyKey = et_search_nearby_key.getText().toString();
			btn_search_go.setEnabled(!"".equals(key));
			btn_search_nearby_go.setEnabled(!"".equals(nearbyKey));
		}
	};
	
	public int currentGroup = -1;
	private ScreenControlReceiverBroadCast screenReceiver = null;
	private SmsReceiverBroadCast smsReceiver = null;
	/**
	 * Holds the traffic choice from the single-choice list until OK applies and stores it in the
	 * settings dialog built by getModelListView.
	 */
	private boolean flg = false;
	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maps);
		// The first activity created in the process gets the longer splash time; the flag then
		// stays set for later creations.
		if(!ResultContainer.isAppRuning){
			ResultContainer.isAppRuning = true;
			mSplashTime = 300;
		}
		mapUtil=new MapUtil(this);
		mHandler = mapUtil.mHandler;
		
		ResultContainer.alertNet = true;
		
		DebugManager.bDebug = false;
		DebugManager.catchLogError(this); 
		
		// Must run before any route request, because the screen width and height it stores are
		// sent as the he and wi URL parameters.
		getDisplayMetrics(this);
		takeKeyEvents(true);
		initActivity();
		
		// Runs after initActivity because the preferences thread posts a change to btn_traffic and
		// a message to mHandler, both assigned there.
		showActivity();
		
		// Fed by onTouch for the map view and the main buttons; long press reverse-geocodes the
		// pressed spot, scrolling stops follow-my-location mode, and a single tap hides the
		// bubble.
		mPopGestureDetector = new GestureDetector(this,new GestureDetector.SimpleOnGestureListener() {
			@Override
			public void onLongPress(MotionEvent e) {
				ResultContainer.isTrackMode = false;
				ResultContainer.detailPoiObject = null;
				// During map-point picking a long press only ends tracking and clears the detail
				// POI; no geocoding request is sent.
				if(!isGetMapPoint){
					final int x = (int) e.getX();
					final int y = (int) e.getY();
					getGeoCoding(x, y);
				}
			}
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2,float distanceX, float distanceY) {
				ResultContainer.isTrackMode = false;
				return true;
			}
			
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				if(popLayout != null)popLayout.setVisibility(View.GONE);
				return super.onSingleTapUp(e);
			}
		});
	}
	
	/**
	 * Reads preferences on a worker thread, then delivers message 1101 no sooner than mSplashTime
	 * after start: if loading took 40 ms with a 100 ms splash, the message is delayed 60 ms; if it
	 * took 150 ms, it is sent at once. Afterwards the launcher shortcut is requested once and
	 * hasShortCut is persisted.
	 */
	private void showActivity(){
		new Thread(new Runnable(){
			public void run(){
				long t = SystemClock.elapsedRealtime();
				SharedPreferences sp =PreferenceManager.getDefaultSharedPreferences(MapViewActivity.this);
				loadSharedPreferences(sp);
				long cost = SystemClock.elapsedRealtime() - t;
				if(cost < mSplashTime){
					if(mHandler!=null) mHandler.sendEmptyMessageDelayed(1101,mSplashTime-cost);
				}else{
					if(mHandler!=null) mHandler.sendEmptyMessage(1101);
				}
				if(!hasShortCut){
					addShortCut();
					SharedPreferences.Editor editor = sp.edit();
					editor.putBoolean("hasShortCut", true);
					editor.commit();
				}
			}}).start();
	}
	/**
	 * Applies the loaded preferences to the map: local vector data from the SD card path, traffic,
	 * centre and zoom. It depends on loadSharedPreferences having filled ctrLat, ctrLon, zoomLevel
	 * and bTMC first.
	 */
	private void initMapSetting() {
		mMapView.openLocalData("/sdcard/mapbar/local/china/");
		mMapView.setTraffic(bTMC);
		final GeoPoint p = new GeoPoint(ctrLat,ctrLon);
		mMapController.setCenter(p);
		mMapController.setZoom(zoomLevel);
		updateZoomState();
	}	  
	

	/**
	 * Looks up every panel and control and registers this activity as their listener, then
	 * initialises the route, result and service panels and finally the overlays, which need
	 * mMapView from the top of this method.
	 */
	private void initActivity() {

		mMapView = (MapView) findViewById(R.id.map);
		mMapController = mMapView.getController();

		layout_content = (RelativeLayout) findViewById(R.id.content);
		rl_lp_content = (android.widget.RelativeLayout.LayoutParams) layout_content
				.getLayoutParams();

		// Inflated without a parent; TipLabel receives it as the bubble shown over the map.
		popLayout = (RelativeLayout) getLayoutInflater().inflate(
				R.layout.layer_pop_normal, null);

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
		// One watcher, tw, serves both the search and the nearby key fields. It reads both fields,
		// so each go button follows its own field.
		et_search_key.addTextChangedListener(tw);
		et_search_key.setDropDownItemResourceId(R.layout.station_spinner_item);
		et_search_key.setProvider(this);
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

		btn_search_back.setOnClickListener(this);
		btn_search_go.setOnClickListener(this);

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

		mMapView.setOnTouchListener(this);
		mMapView.setOnZoomChangeListener(this);
		btn_zoom_up.setOnClickListener(this);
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

		initControl_Route();
		initControl_Route_Driver();
		initControl_Route_Foot();
		initControl_Route_Bus_List();
		initControl_Route_Bus_Detail();
		initControl_After_Service();
		addOverlays();
	}

	/**
	 * Switches to keyword search: map-point picking is turned off, mStateTarget becomes 1301,
	 * which resultAvailable and onItemClick recognise, and mapUtil shows the panel with code 1303.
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
		// Nearby search uses state 1401; while the category layer is showing, the current map
		// centre is sent to mapUtil.getPointName with code 1305 to name the search centre, then
		// the panel is shown with code 1403.
		mTipItemizedOverlay.setGetMapPoint(false);
		ResultContainer.mStateTarget = 1401;
		GeoPoint gp = mMapView.getMapCenter();
		if (nNearbySearchLayerFlag == 1) {
			mapUtil.getPointName(gp, 1305);
		}
		mapUtil.setUIControl(1403);
	}
	
	/**
	 * Binds the route planning form: start and end suggest fields, their clear and choose buttons,
	 * the swap button, the three mode buttons and the two city buttons.
	 */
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
	 * Fills the driving result panel. The route distance is multiplied by 1000 before formatKM, so
	 * 12.345 becomes 12345. drawPathLine(0, 0) then zooms and centres on the whole route rather
	 * than a single segment.
	 */
	protected void setInfo_Route_Driver() {

		if (ResultContainer.searchRoute_data != null) {
			if (ResultContainer.mBusDetail != null) {
				tv_route_driver_distance.setText("全程 : "
						+ Utils.formatKM((int) (ResultContainer.mBusDetail
								.getDis() * 1000.0)));
			}
			tv_route_driver_distance.setTextSize(18.0F);
			tv_route_driver_distance.setTextColor(Color.WHITE);
			lv_route_driver_list
					.setAdapter(new RouteDriverAdapter(MapViewActivity.this));
			lv_route_driver_list.setOnItemClickListener(MapViewActivity.this);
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

	/**
	 * Walking results reuse RouteDriverAdapter, since both lists show the segments of
	 * ResultContainer.mBusDetail.
	 */
	protected void setInfo_Route_Foot() {
		if (ResultContainer.searchRoute_data != null) {
			if (ResultContainer.mBusDetail != null) {
				tv_route_foot_distance.setText("全程 : "
						+ Utils.formatKM((int) (ResultContainer.mBusDetail
								.getDis() * 1000.0)));
			}
			tv_route_foot_distance.setTextColor(Color.WHITE);
			tv_route_foot_distance.setTextSize(18.0F);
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
		iv_route_buslist_back.setOnClickListener(this);

		iv_route_buslist_fast.setOnClickListener(this);
		iv_route_buslist_lessfoot.setOnClickListener(this);
		iv_route_buslist_lesschange.setOnClickListener(this);

		btn_route_buslist_return.setOnClickListener(this);

	}

		
	/**
	 * 显示基本信息路线列表
	 */
	protected void setInfo_Route_BusList() {
		// The header counts alternative lines, e.g. three results give "备选路线:3条"; with none the
		// count part is left out. The adapter adds two header rows for the start and end names.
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
	
	/**
	 * Binds the bus detail panel's back and share buttons and its segment list.
	 */
	private void initControl_Route_Bus_Detail() {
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
		// Expects ResultContainer.mBusDetail to hold the chosen line; the distance is scaled by
		// 1000 as in the driving panel, and the route is drawn fitted to its stored zoom and
		// centre.
		tv_route_busdetail_distance.setText("全程 : " + Utils.formatKM((int) (ResultContainer.mBusDetail.getDis() * 1000)));
		tv_route_busdetail_distance.setTextColor(Color.WHITE);
		tv_route_busdetail_distance.setTextSize(18);

		lv_route_busdetail_list.setAdapter(new RouteBusDetailAdapter(this));
		lv_route_busdetail_list.setOnItemClickListener(this);
		
		// Draw 换乘图标
		drawPathLine(0, 0);
	}
	
	/**
	 * Binds the after-sales service panel; its city field opens the city picker with request code
	 * 1706 instead of taking typed text.
	 */
	private void initControl_After_Service(){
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
		// Runs on the worker thread from showActivity. Coordinates are stored as microdegrees;
		// zero or negative values are replaced by the fallback centre.
		ctrLat = sp.getInt("MAP_CONFIGS_LAT", 34271200);
		ctrLon = sp.getInt("MAP_CONFIGS_LON", 108936840);

		// 无效的坐标使用默认值
		if (ctrLat <= 0) {
			ctrLat = 34271200;
		}
		if (ctrLon <= 0) {
			ctrLon = 108936840;
		}
		zoomLevel = sp.getInt("MAP_CONFIGS_ZOOM", 1);
		// Zoom is capped at 13, the same ceiling updateZoomState uses for the zoom-in button.
		if (zoomLevel > 13) {
			zoomLevel = 13;
		}

		updateApkDate = sp.getLong("UPDATE_SHOW_DATETIME", 0);
		updateLocalDataDate = sp.getLong("UPDATE_RSF_SHOW_DATETIME", 0);

		// GPS offsets are kept as integers in units of 1/100000 degree, so a stored 123 becomes
		// 0.00123.
		ResultContainer.mGPSOffsetLat = (sp.getInt("MAP_GPS_OFFSET_LAT", 0) / 100000.00d);
		ResultContainer.mGPSOffsetLon = (sp.getInt("MAP_GPS_OFFSET_LON", 0) / 100000.00d);
		ResultContainer.mGPSLat = (sp.getInt("MAP_GPS_LAT", 0) / 100000.00d);
		ResultContainer.mGPSLon = (sp.getInt("MAP_GPS_LON", 0) / 100000.00d);
		DebugManager.println("MapViewActivity", "mGPSOffsetLon=" + ResultContainer.mGPSOffsetLon + ", mGPSOffsetLat=" + ResultContainer.mGPSOffsetLat
				+ ", mGPSLon=" + ResultContainer.mGPSLon + ", mGPSLat=" + ResultContainer.mGPSLat);

		bAutoLogon = sp.getBoolean("autoLogon", false);
		// Credentials are read only when auto logon is on; otherwise uid and encryptPassword stay
		// null.
		if (bAutoLogon) {
			uid = sp.getString("uid", "");
			encryptPassword = sp.getString("pwd", "");
		}
		hasShortCut = sp.getBoolean("hasShortCut", false);
		bTMC = sp.getBoolean("MAP_CONFIGS_TMC", false);
		if (bTMC) {
			// The traffic button is updated through runOnUiThread because this method runs off the
			// UI thread.
			runOnUiThread(new Runnable() {
				public void run() {
					btn_traffic.setBackgroundResource(R.drawable.btn_traffic_pressed);
				}
			});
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

		// Uses the runtime class name, so the shortcut relaunches whichever activity class this
		// instance is. The duplicate extra asks the launcher not to add a second copy, and the
		// task flags start a new task or bring back the existing one.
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

		// Loads every marker and route icon, sets their anchor bounds, builds the overlays and
		// adds them to the map in a fixed order: route line, general POIs, ten numbered POI
		// layers, tip, compass, my location.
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

		// POI, start, end and station icons are anchored at bottom centre so the pin tip sits on
		// the point; get-on and walk icons extend to the right of it, the get-off icon to the
		// left.
		boundCenterBottom(mPoiIcon);
		boundCenterBottom(mStartIcon);
		boundCenterBottom(mEndIcon);
		boundCenterBottom(mBusStationIcon);
        boundLeftBottom(mGotonIcon);
        boundLeftBottom(mWalkIcon);
        boundRightBottom(mGetoffIcon);

		mLineItemizedOverlay = new LineItemizedOverlay(mPoiIcon, this);
		mGeoItemizedOverlay = new GeoItemizedOverlay(mPoiIcon, this);
		
		// Each numbered overlay takes the result at the matching index in addMap, so the first ten
		// results show distinct numbered pins.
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

		// Captured before the first fix: the map recentres on the user only when no outside POI
		// list or search key was passed in, so those results keep the view.
		final boolean toMyLocation = (ResultContainer.OuterPoiList == null || ResultContainer.OuterPoiList.size() == 0) && ResultContainer.OuterSearchKey == null;

		// 以下代码实现获取成功后自动将位置拉到屏幕中心位置
		myLocationOverlay.runOnFirstFix(new Runnable() {
			@Override
			public void run() {

				GeoPoint gp = myLocationOverlay.getMyLocation();
				if (gp != null) {
					if (toMyLocation) {
						mMapController.setCenter(gp);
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
					if (city == null || "".equals(city)) {
						if (mHandler != null) {
							mHandler.obtainMessage(17, gp).sendToTarget();
						}
					} else {
						// getLatitudeE6()/10 converts microdegrees to the 1/100000-degree units
						// used for saved route points: 34271200 becomes 3427120.
						setXmlData(city, gp.getLongitudeE6() / 10, gp.getLatitudeE6() / 10);
						setEndXmlData(city, gp.getLongitudeE6() / 10, gp.getLatitudeE6() / 10);
					}
				}
			}
		});
	}

	/**
	 * Re-enables both zoom buttons, then disables zoom-out at level 0 and zoom-in at 13 or above,
	 * since levels past 13 are treated as 13; ends by refreshing the scale bar.
	 */
	protected void updateZoomState() {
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

	/**
	 * Picks the metre length for the current zoom from mScales, formats it in kilometres by
	 * integer division when it is at least 1000 m and otherwise in metres, and sets the scale icon
	 * width to the pixel length of that distance at the equator. At zoom 12 the bar stands for 200
	 * m.
	 */
	private void updateScale() {
		int zm = mMapView.getZoomLevel();
		int scale = mScales[zm];
		String scaleText;
		if (scale >= 1000) {
			scaleText = String.format(getResources().getString(R.string.unit_kilometre), scale / 1000);
		} else {
			scaleText = String.format(getResources().getString(R.string.unit_meter), scale);
		}

		float scalePix = mMapView.getProjection().metersToEquatorPixels(scale);
		scale_icon.getLayoutParams().width = (int)scalePix;

		scale_text.setText(scaleText);
	}


	/**
	 * 从intent中获取信息，判断是否显示短信列表
	 */
	private void startSmsList(Intent intent) {
		// Opens the SMS manager when the extras set "sms" or, failing that, "showSmsList" to true;
		// a missing intent or missing extras do nothing.
		if (intent != null) {
		    Bundle extras = intent.getExtras();
		    if (extras != null) {
		    	boolean issms = extras.getBoolean("sms");
		    	if (!issms) {
		    		issms = extras.getBoolean("showSmsList");
		    	}
		    	if (issms) startActivityForResult(new Intent(this, SmsManagerActivity.class), Configs.FLAG_SMS_MANAGER_ACTIVITY);
		    }
		}
	}

	/**
	 * 显示地图内容
	 */
	protected void showMap() {
		// Called once preferences are loaded: applies map settings, reveals the content view in
		// place of the grid background and posts message 1102.
		initMapSetting();

		final View contentView = findViewById(R.id.content);
		final View gridbgView = findViewById(R.id.gridbg);
		contentView.setVisibility(View.VISIBLE);
		gridbgView.setVisibility(View.GONE);
		mHandler.sendEmptyMessage(1102);
	}

	/**
	 * 地图载入完成后的初始化操作
	 */
	protected void afterShowMap() {
		// Post-display startup: the cell location provider feeds myLocationOverlay, GPS and
		// compass start, connectivity and the SIM operator are checked, the SMS attention callback
		// is registered, a requested SMS list opens, the version check runs if its snooze has
		// passed, local data loads with the upgrade prompt allowed only past its snooze, and auto
		// logon runs when enabled with a stored uid.
		mCellLocationProvider = new CellLocationProvider(this);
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

	/**
	 * Shows at most one alert: none when Wi-Fi is enabled; otherwise a SIM alert when the SIM is
	 * not ready, or a mobile-data alert when there is no available active network.
	 */
	private void checkState() {
		WifiManager wifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);

		DebugManager.println("MapViewActivity", "wifiManager.getWifiState()=" + wifiManager.getWifiState());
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
		// Sets ResultContainer.mobileOperatorID from the SIM operator code: the three codes listed
		// first give 0, "46001" gives 1, any other non-empty code gives 2, and an empty code
		// leaves it unchanged. The device ID is also stored; any exception, such as a denied
		// permission, is printed and ignored.
		try {   
			TelephonyManager telMgr = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
			int simState = telMgr.getSimState();
			if (simState == TelephonyManager.SIM_STATE_READY) {
				String operatorID = telMgr.getSimOperator();
				if (operatorID != null && !operatorID.equals("")) {
					if (operatorID.equals("46000") || operatorID.equals("46002") || operatorID.equals("45412")) {
						ResultContainer.mobileOperatorID = 0;
					} else if (operatorID.equals("46001")) {
						ResultContainer.mobileOperatorID = 1;
					} else {
						ResultContainer.mobileOperatorID = 2;
					}
				}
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
		// Counts 1 and 3 toast immediately; any other count sets haveSmsButnoAlert so onResume
		// shows the toast later.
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
		// The size comes from this activity's window and is stored in ResultContainer for the
		// route URLs and other screens.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		ResultContainer.screenWidth = screenWidth;
		ResultContainer.screenHeight = screenHeight;
		DebugManager.println("MapViewActivity", "screen is " + screenWidth + "x" + screenHeight);
	}

	/**
	 * Does nothing when the cleaned phone number is null or blank; otherwise ACTION_DIAL opens the
	 * dialer with the number filled in, without placing the call.
	 */
	public void callPhone(MMarker marker) {
		String strPhone = Utils.availPhoneNum(marker.mPoi.getPhone());
		if (strPhone == null || "".equals(strPhone.trim())) return;
		
		Intent mIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + strPhone));

		this.startActivity(mIntent);
	}


	/**
	 * Makes the marker's POI the route end, saves its city and position as both the default start
	 * and end keyword, resets mPointType to 0 and launches the route request with the POI name as
	 * an extra.
	 */
	public void notifyRoute(MMarker marker) {
		DebugManager.println("MapViewActivity", "========notify RouteActivity========");

		if (ResultContainer.searchRoute_data == null) {
			ResultContainer.searchRoute_data = new SearchRoute_data();
		}
		ResultContainer.searchRoute_data.setEndPoint(marker.mPoi);
		POIObject poi = marker.mPoi;
		if (poi != null) {
			ResultContainer.setMPoiObject(poi);
			setEndXmlData(poi.getRegionName(), poi.getLon(), poi.getLat());

			setXmlData(poi.getRegionName(), poi.getLon(), poi.getLat());

		}
		ResultContainer.mPointType = 0;
		Intent intentRoute = new Intent();
		intentRoute.putExtra("ROUTE_SEARCH_ACTION", marker.mPoi.getName());
		// The request code identifies this launch when its result returns.
		startActivityForResult(intentRoute, Configs.FLAG_ROUTE_ACTIVITY);
	}

	/**
	 * Saves the route start default as "city@lon,lat" with both numbers encoded by DataAnalysis;
	 * onActivityResult for request 1633 splits it on "@" and "," and decodes it with setLocation.
	 * setEndXmlData writes the end key the same way.
	 */
	protected void setXmlData(String city, int lon, int lat) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("MAP_SEARCH_START_KEYWORD", city + "@"
				+ DataAnalysis.getEncryptNum(lon) + ","
				+ DataAnalysis.getEncryptNum(lat));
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

	/**
	 * Shows the network alert unless a guarded dialog is already open; OK or cancel clears
	 * isShowDialog again.
	 */
	private void showAlertForCheck(String word) {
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

	/**
	 * Returns false so the touched view still runs its own click and scroll handling after the
	 * gesture detector has seen the event.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		mPopGestureDetector.onTouchEvent(event);
		return false;
	}


	/************************************************************************/
	/* 系统按钮点击事件 */
	/************************************************************************/

	@Override
	public void onClick(View v)
	{
		// One dispatcher for every button; the search city is read up front because several search
		// cases pass it to their loaders.
		int viewId = v.getId();
		// 把需要用的EditView预先get出来
		String city = et_search_city.getText().toString();
		switch (viewId)
		{
			// Opens route planning: the soft keyboard is hidden, running searches are cancelled,
			// the map is cleared, state 1600 is set and setInfo_Route(-1) fills the fields without
			// focusing either one.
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
			// Opens the more menu after cancelling searches and clearing the map.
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
			// The service search runs only while SERVICE_GO is false and then sets it, so repeat
			// opens keep the existing list for myCity.
			case R.id.iv_btn_service:
			{
				searchHttpCancel.httpCancel();
				isGetMapPoint = false;
				showControls(false);
				clean();
				// 显示服务页面
				ResultContainer.mStateTarget = 1700;

				mapUtil.setUIControl(1704);
				if (!ResultContainer.SERVICE_GO)
				{
					ResultContainer.SERVICE_GO = true;
					myCity = ResultContainer.myLocationCity;
					searchService(myCity);
				}
				break;
			}
			// Re-entering keyword search. If a result list was showing (layer 2) and no search is
			// marked running, the search reruns from the current key text, or the panel drops back
			// to the category layer when the text is blank. From the category layer the map is
			// simply cleared.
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
							ResultContainer.SEARCH_GO = false;
							nSearchLayerFlag = 1;
							initSearch();
						}
					}
				}
				else
				{
					ResultContainer.SEARCH_GO = false;
					clean();
				}
				break;
			}
			// Same flow as the keyword search button, but the rerun keeps the last nearby category
			// through typeName and typeCode.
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
				// From the category layer, back leaves the search panel (code 1304); from the
				// result layer it cancels loading, shows the categories again and clears SEARCH_GO
				// so a new search can start. The empty PageableAdapter only provides a showLoading
				// target when no search ran.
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
			// Turns on follow mode; with a fix the map zooms in to at least level 12 and centres
			// on it, otherwise a toast is shown and a cell-based fix is requested, with
			// isLocateWating marking that a result is awaited.
			case R.id.iv_mylocation:
			{
				GeoPoint  gp = myLocationOverlay.getMyLocation();
				ResultContainer.isTrackMode = true;
				if( gp != null)
				{
					if( mMapView.getZoomLevel() < 12)
						mMapController.setZoom(12);
					mMapController.setCenter(gp);
					updateZoomState();
				}
				else
				{
					Toast.makeText(this, R.string.mapview_toast_positioning, Toast.LENGTH_SHORT ).show();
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
				// 0x04b3 is request 1203, handled in onActivityResult by moving the map to the
				// chosen city; mPointType 2 marks the pick as belonging to neither route end.
				Intent intentCity = new Intent();
				ResultContainer.mPointType = 2;
				intentCity.setClass(this, CityActivity.class);
				startActivityForResult(intentCity, 0x04b3);
				break;
			}
			// Clears the key and reopens the keyboard on it; the text watcher then disables the go
			// button.
			case R.id.btn_key_clean:
			{
				et_search_key.requestFocus();

				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.showSoftInput(et_search_key, 0);

				et_search_key.setText("");
				break;
			}
			// SEARCH_GO blocks a second loader while one search is active. A non-blank key is
			// saved as a suggestion and searched through a new paging adapter; blank text only
			// toasts.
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
			// Opens the point chooser for a nearby-search centre (flag 2).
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

			// Nearby keyword search from typed text; unlike a category pick it sends an empty type
			// name and code.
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
						lv_search_nearby.setOnScrollListener(pageableAdapter);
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
				// 0x0661 is request 1633; mPointType 0 tells that handler to update the start
				// city, 1 the end city.
				Intent intentCity = new Intent();
				ResultContainer.mPointType = 0;
				intentCity.setClass(this, CityActivity.class);
				startActivityForResult(intentCity, 0x0661);
				break;
			}
			// Clearing the text also drops the resolved start POI, so the next route search
			// resolves the typed name again.
			case R.id.route_start_clean_go:
			{
				sv_route_start.setText("");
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
				// together so they stay consistent; route data is created on first use, as
				// notifyRoute does, when both ends were only typed.
				if (ResultContainer.searchRoute_data == null) {
					ResultContainer.searchRoute_data = new SearchRoute_data();
				}
				POIObject poi1 = ResultContainer.searchRoute_data.getStartPoint();
				POIObject poi2 = ResultContainer.searchRoute_data.getEndPoint();
				ResultContainer.searchRoute_data.setStartPoint(poi2);
				ResultContainer.searchRoute_data.setEndPoint(poi1);
				break;
			}
			// Uses the pop-up's POI as a route point through returnMapPoint; with pointToFlag at
			// its fallback 1 it becomes the route end and the route form opens.
			case R.id.btn_pop_route:
			case R.id.btn_pop_normal_route:
			{
				if(ResultContainer.detailPoiObject != null)
				{
					POIObject poi = ResultContainer.detailPoiObject;
					ResultContainer.setMPoiObject(poi);
					returnMapPoint(poi);
					clean();
				}
				break;
			}
			// Dialog 1103 shows the intro text that showDetailPop stored.
			case R.id.tv_poi_info_more:
			{
				showDialog(1103);
				break;
			}
			// 评论
			case R.id.tv_poi_do_comment:
			{
				// Request 1801 returns the new comment, which onActivityResult adds to the list
				// and to the average.
				Intent commentIntent=new Intent();
				commentIntent.setClass(this, MyCommentActivity.class);
				startActivityForResult(commentIntent, 1801);
				break;
			}
			// 收藏
			case R.id.btn_pop_favorite:
			case R.id.btn_pop_normal_favorite:
			{
				if(ResultContainer.detailPoiObject != null)
				{
					// A stored favourite (FavID above 0; search results carry -1) is edited in place.
					ResultContainer.isEditFavorite = ResultContainer.detailPoiObject.getFavID() > 0;
					Intent intentFavoriteEdit = new Intent();
					intentFavoriteEdit.putExtra("FAVORITY_POINT", ResultContainer.detailPoiObject);
					intentFavoriteEdit.setClass(this, FavoriteEditActivity.class);
					startActivityForResult(intentFavoriteEdit, Configs.FLAG_FAVORITE_EDIT_ACTIVITY);
				}
				break;
			}
			// 周边
			case R.id.btn_pop_nearby:
			// Makes the pop-up POI the nearby-search centre and opens nearby search at its
			// category list.
			case R.id.btn_pop_normal_nearby:
			{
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
				// Zoom and scale controls are hidden only while ScreenShot.shoot runs so they are
				// left out of the captured image; the shared text lists the name, address and
				// phone of the current POI.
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
			// Rebuilds the comment adapter so comments load again for the same POI.
			case R.id.tv_detail_comment_refresh:
			{
				loadCommentList(true);
				break;
			}
			// Hides the detail panel and shows the small bubble again.
			case R.id.iv_pop_close:
			{
				layout_pop.setVisibility(View.GONE);
				popLayout.setVisibility(View.VISIBLE);
				break;
			}
			// 路径页面返回按扭
			case R.id.route_ib_back:
			{
				// Leaving route planning resets both fields and city labels to their initial text;
				// setInfo_Route treats that city text as unset and fills start and end coordinates
				// from the user's location next time.
				isGetMapPoint = false;
				clean();
				mapUtil.setUIControl(1625);
				mTipItemizedOverlay.setGetMapPoint(false);
				// 地图返回时需要清空一下面板的数据
				sv_route_start.setText("");
				sv_route_end.setText("");
				btn_start_city.setText("北京市");
				btn_end_city.setText("北京市");
				ResultContainer.destroy(3);
				break;
			}
			// 路径查询按扭
			case R.id.route_ib_bus:
			{
				// Each mode button sets the search mode and mRouteType: bus 1 and 1, drive 0 and
				// 2, walk 2 and 6, the same pairs searchRouteType writes before requesting.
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
			// Back from any result list returns to the route form and sets showRouteLayout to 0.
			case R.id.route_driver_iv_back:
			case R.id.route_foot_iv_back:
			{
				showControls(false);
				ResultContainer.showRouteLayout = 0;
				clean();
				layout_route_driver.setVisibility(View.GONE);
				layout_route_buslist.setVisibility(View.GONE);
				layout_route_foot.setVisibility(View.GONE);
				layout_route.setVisibility(View.VISIBLE);
				break;

			}
			// Bus preference buttons write the ltp value sent to the server: less walking 0,
			// fastest 3, fewer transfers 2; the list is then requested again.
			case R.id.route_buslist_btn_less_foot:
			{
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
			// Reverses the journey: names, stored coordinates, city labels and route POIs are
			// swapped, then the bus list is requested again. Both route POIs must be set, as their
			// names are read directly.
			case R.id.route_buslist_btn_return:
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
				searchBusList(ResultContainer.searchRoute_data.getStartPoint(), ResultContainer.searchRoute_data.getEndPoint());
				break;
			}
			// Back from a line's detail returns to the bus list (showRouteLayout 2).
			case R.id.route_busdetail_iv_back:
			{
				showControls(false);
				ResultContainer.showRouteLayout = 2;
				clean();
				layout_route_bus_detail.setVisibility(View.GONE);
				layout_route_buslist.setVisibility(View.VISIBLE);
				break;
			}
			case R.id.route_busdetail_btn_share:
			{
				// Each segment's text becomes one line of the shared message; the route scan
				// button is also hidden during the screenshot.
				StringBuffer busDetailLine = new StringBuffer();
				if (ResultContainer.mBusDetail != null)
				{
					BusDetail busDetail = ResultContainer.mBusDetail;
					Vector<BusDetail.SegInfo> vSegInfos = busDetail.getSegInfos();
					BusDetail.SegInfo segInfo;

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
				// Driving preference buttons write the st value: shortest 1, fastest 0, economical
				// 2, then request the route again.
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
				// Shares nothing when no route detail is loaded.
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
				// Same swap as the bus and drive versions, followed by a new walking request.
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
				// Closing the more menu clears the map and hides the menu with code 1503.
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
			// City picker for the service list; request 1706 reruns searchService for the chosen
			// city.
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
				// Zoom buttons call updateZoomState so button enablement and the scale bar follow
				// the new level.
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
				// Toggles traffic, swaps the button artwork and stores the choice so
				// loadSharedPreferences restores it on the next start.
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
				editor.commit();
				break;
			}

			case R.id.route_scan:// 扫描
			{
				// Fits the whole route: zoom to the level stored with the route, redraw with
				// segment 0 focused, and centre on the route centre when its latitude is non-zero;
				// stored coordinates are multiplied by 10 to reach microdegrees.
				mMapController.setZoom(ResultContainer.mBusDetail.getMZoomLevel());//setZoom可以同步地图缩微级别
				updateZoomState();
				viewRouteLine(false, 0);
				if (ResultContainer.mBusDetail.getMLat() != 0)
				{
					DebugManager.println("MapViewActivity", "lat=" + ResultContainer.mBusDetail.getMLat() + "; lon=" + ResultContainer.mBusDetail.getMLon());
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

	
	/**
	 * Fills the route form from ResultContainer.searchRoute_data, using the POI name or the
	 * generic geo-point label and copying the region into the city button. Coordinates for a side
	 * are stored only when isPoiStart or isPoiEnd is true. flag 1 focuses the end field, 0 the
	 * start field, anything else neither.
	 */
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
				if (Utils.isStrAvail(startPoi.getName())) {
					sv_route_start.setText(Utils.formatStr(startPoi.getName()));
				} else if (hasStartLaLon) {
					sv_route_start.setText(getResources().getString(R.string.geo_point)); 
				}
				String startCity = startPoi.getRegionName();
				if (Utils.isStrAvail(startCity)) {
					btn_start_city.setText(Utils.formatStr(startCity));
				}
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
		
		// A side with no POI whose city label still reads the default "北京市" takes its coordinates
		// from the user's last location, encoded and then decoded back through setLocation.
		if( !hasSetStartInfo && "北京市".equals(btn_start_city.getText().toString().trim()) ){
			String lat = DataAnalysis.getEncryptNum(ResultContainer.myLocationLat);
			String lon = DataAnalysis.getEncryptNum(ResultContainer.myLocationLon);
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
		// With no start text and a known location, the current position is reverse-geocoded: with
		// flag 2 when the end is blank too, with flag 0 for the start alone.
		if("".equals(startName) && (gp != null)){
			if("".equals(endName)) {
				searchCurrentPiont(gp,2);
			}else {
				searchCurrentPiont(gp,0);
			}
		}
		boolean bSetEndPoint = false;
		boolean bSetStartPoint = false;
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
	 * location is "lon,lat" with each part encoded; lat is decoded from the second part and lon
	 * from the first. flg 0 writes the start coordinates, any other value the end.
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
		// An empty keyword loader lists service points for the city; a null or empty city shows
		// "全国" in the city field.
		SearchDataLoaderHandler dataLoaderHandler = new SearchDataLoaderHandler(this, city, "", "", this);
		pageableAdapter = new PageableAdapter(
				lv_after_service_list, this, R.layout.loading, dataLoaderHandler);
		lv_after_service_list.setAdapter(pageableAdapter);
		lv_after_service_list.setOnScrollListener(pageableAdapter);
		String s = "";
		if (city == null || "".equals(city)) {
			s = "全国";
		} else {
			s = city;
		}
		btn_after_service_city.setText(s);
	}
	/**
	 * Needs route data and both POIs, otherwise returns silently. The city is the end POI's
	 * region, st is the current drive type, and the response is routed with code 1609.
	 */
	private void searchDriver(POIObject startPoi, POIObject endPoi) {
		if (ResultContainer.searchRoute_data == null) {
			return;
		}
		if (startPoi == null || endPoi == null) {
			return;
		}
		int driveType = ResultContainer.searchRoute_data.getDriveType();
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
		// Walking uses st=3 and result code 1615; unlike searchDriver it does not check that route
		// data exists.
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
		// The bus city and plan (ltp) come from the route data; the response is routed with code
		// 1618.
		if (startPoi == null || endPoi == null) {
			return;
		}
		if (ResultContainer.searchRoute_data == null) {
			return;
		}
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

	/**
	 * Resets the selection and search results, hides the keyboard and both pop-ups, and empties
	 * every marker overlay, then asks the map to redraw. postInvalidate is used so the request is
	 * valid from any thread. Most panel switches call this first.
	 */
	public void clean() {
		ResultContainer.detailPoiObject = null;
		ResultContainer.search_results = null;
		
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
		if (mMapView != null) {
			mMapView.postInvalidate();
		}
	}
	
	/**
	 * Reuses one dialog and shows it only when msg is non-null. The back key cancels the HTTP
	 * request and returns false so the cancelable dialog closes as usual; the search key is
	 * consumed, keeping the dialog open.
	 */
	public void showProgressDialog(final HttpHandler http, String title, String msg) {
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
			mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
					boolean bDismiss = false;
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
		// Exceptions are ignored, e.g. when the dialog's window is already gone.
		try {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Builds a "my location" POI with the fix accuracy, requests the address of the fix with
	 * result code 1104 and shows the bubble with the loading text at once; bMove also animates the
	 * map there. Without a fix nothing happens.
	 */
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
			if (accuracy >= 0) {
				String precision = String.format(getResources().getString(R.string.mapview_precision), accuracy);
				poi.setName(getResources().getString(R.string.mapview_my_location)+"("+precision+")");
			}
			//加载地址
			poi.setAddress(getResources().getString(R.string.mapview_loading));
			int lat = gp.getLatitudeE6() / 10;
			int lon = gp.getLongitudeE6() / 10;
			ResultContainer.lat = lat;
			ResultContainer.lon = lon;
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
		// Rejects markers without a POI. A non-blank phone marks the marker as callable; the tip
		// overlay is emptied first so it holds only this marker, and the my-location tip is
		// hidden.
		if (marker == null || marker.mPoi == null) {
			return;
		}
		String phone = marker.mPoi.getPhone();
		if (phone != null && !"".equals(phone.trim())) {
			marker.mIsAvailPhone = true;
		}
		mTipItemizedOverlay.clean();
		mTipItemizedOverlay.addOverlay(marker);
		myLocationOverlay.setShowTip(false);
	}
	
	/**
	 * Shows the POI in the bubble label; a null POI is ignored.
	 */
	public void showTip(POIObject poi) {
		if (poi == null) {
			return;
		}
		tipLabel.onLabel(poi);
	}

	public void getGeoCoding(int x, int y) {
		// Because && binds tighter than ||, the general POI layer is cleared either in the route
		// state (32 with route data) or whenever an outside POI list is present, and that list is
		// dropped.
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
		// The touch pixel is projected to a map point and cut to 1/100000-degree units; the
		// address request uses result code 1104 and the bubble meanwhile shows a loading name.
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
	
	/**
	 * Keeps ResultContainer.mgp current; the map follows only in track mode, which the my-location
	 * button turns on and scrolling, long press, showPop and onPause turn off.
	 */
	public void onLocationChanged(Location location) {
		if (myLocationOverlay != null) {
            ResultContainer.mgp  = myLocationOverlay.getMyLocation();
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
	public void zoomIn() {
		this.mMapController.zoomIn();
		this.updateZoomState();
	}
	public void zoomOut() {
		this.mMapController.zoomOut();
		this.updateZoomState();
	}

	/**
	 * Moves the selection to a list index and shows that POI's tip and position.
	 */
	public void setListPosition(int position) {
		this.mPoiListPosition = position;
		//初始化列表当前项的位置
		getPoiInfo();
	}

	/**
	 * Draws the route with the given segment focused, jumping rather than animating.
	 */
	public void setRoutePosition(int position) {
		this.mPoiListPosition = position;
		viewRouteLine(false, this.mPoiListPosition);
	}
	private void updateListGuiderState(Vector<POIObject> vPOIs) {
	}
	
	private void updateLineGuiderState() {	
	}
	
	/**
	 * Chooses the source list by priority: an outside POI list first, state 39 uses
	 * search_results_rt, states 1 and 59 and state 46 with local detail type 1 use search_results,
	 * otherwise the single stored POI. Outside points label the marker with the phone when
	 * present, else the address; others need a name or an address.
	 */
	private void getPoiInfo() {
		boolean bShowOuterPoint = false;
		Vector<POIObject> vPOIs = null;
		POIObject curPoi = null;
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
		if (curPoi != null) {
			GeoPoint ctrPt = new GeoPoint(curPoi.getLat() * 10, curPoi.getLon() * 10);
			MMarker curMarker = null;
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

	
	/**
	 * @功能：获取当前poi
	 * @param vPOIs 当前的poi列表
	 * @param position 当前点击的poi位置
	 */
	protected POIObject getCurPoi(Vector<POIObject> vPOIs, int position) {
		// Returns null for a null list or a position at or past the end of the list.
		POIObject curPoi = null;
		if (vPOIs != null && position < vPOIs.size()) {
			curPoi = vPOIs.get(position);
		}
		return curPoi;
	}
	
	/**
	 * @功能：搜索完成显示poi层、列表层、控件层
	 * @param isMoveShow：是否需要动画移动
	 */
	protected void showPois(boolean isMoveShow) {
		// Adds one marker per result; the marker at mPoiListPosition is focused, gets the tip and
		// becomes the centre, animated when isMoveShow is true. An empty result clears the POI
		// layer instead.
		Vector<POIObject> vPOIs = new Vector<POIObject>();
		if (ResultContainer.mStateTarget == 39) {
			vPOIs = ResultContainer.search_results_rt;
		} else {
			vPOIs = ResultContainer.search_results;
		}
		if (ResultContainer.mStateTarget == 59 || (vPOIs != null && !vPOIs.isEmpty())) {
			int size = vPOIs.size();
			for (int i = 0; i < size; i++) {
				POIObject poi = vPOIs.elementAt(i);
				if (i == mPoiListPosition) {
					MMarker curMarker = new MMarker(poi);
					curMarker.mIndex = i;
					curMarker.setMarker(mPoiIcon);
					mGeoItemizedOverlay.addOverlay(curMarker);
					mGeoItemizedOverlay.setFocus(curMarker);
					showTip(curMarker);
					GeoPoint ctrPt = new GeoPoint(poi.getLat() * 10, poi.getLon() * 10);
					if (isMoveShow) {
						mMapController.animateTo(ctrPt);
					} else {
						mMapController.setCenter(ctrPt);
					}
				} else {
					MMarker marker = new MMarker(poi);
					marker.mIndex = i;
					marker.setMarker(mPoiIcon);
					mGeoItemizedOverlay.addOverlay(marker);
				}
			} // end for
			
			if (ResultContainer.mStateTarget != 59) {
				updateListGuiderState(vPOIs);
			}
		} else {// 让POI层消失
			if (mGeoItemizedOverlay != null)
				mGeoItemizedOverlay.clean();
		}
	}
	
	/**
	 * Only the route scan button depends on this flag; it is shown while a route is on the map.
	 */
	protected void showControls(boolean showScan) {
		if(showScan){
			iv_route_scan.setVisibility(View.VISIBLE);
		}else {
			iv_route_scan.setVisibility(View.GONE);
		}
	} 
	
	/**
	 * @功能：显示到达、出发点选择后地图屏幕中心标识、地图当前点
	 */
	public void returnCurPoint(GeoPoint gp) {
		/**本地显示当前地图地图中心点*/
		POIObject poi = new POIObject();
		// Stores the map point as the current POI, creating it when missing and otherwise moving
		// the existing one. The marker is flagged 1000 with no detail tip and zero vertical
		// offset, the same settings route markers use.
		poi.setLat(gp.getLatitudeE6() / 10);
		poi.setLon(gp.getLongitudeE6() / 10);
		poi.setName(getResources().getString(R.string.mapview_get_point));
		
		if (ResultContainer.getMPoiObject() == null) {
			ResultContainer.setMPoiObject(poi);
		} else {
			ResultContainer.getMPoiObject().setLat(gp.getLatitudeE6() / 10);
			ResultContainer.getMPoiObject().setLon(gp.getLongitudeE6() / 10);
		}
		
		MMarker marker = null;
		marker = new MMarker(poi);
		marker.offsetY = 0;
		marker.mIsDetailTip = false;
		marker.mFlag = 1000;

		showTip(marker);
		
		mMapController.animateTo(gp);
	}
	
	/**
	 * @功能：返回地图选点结果
	 */
	public void showDetail(POIObject poi) {
		// Acts only while a map point is being picked: picking is switched off, the tip is cleared
		// and the POI is handed to returnMapPoint.
		if (poi != null && isGetMapPoint) {
			isGetMapPoint = false;
			mTipItemizedOverlay.setGetMapPoint(false);
			mTipItemizedOverlay.clean();
			returnMapPoint(poi);
		}
	}

	/**
	 * Applies a picked POI by pointToFlag. A start or end is stored in the route data and its city
	 * saved to preferences, and when mPointType was 1 the POI also becomes the current POI; the
	 * route form then opens focused on that side and pointToFlag returns to 1. For 2 the POI
	 * becomes the nearby centre and the method returns early.
	 */
	private void returnMapPoint(POIObject poi) {
		if (poi != null) {
			if (ResultContainer.searchRoute_data == null) {
				ResultContainer.searchRoute_data = new SearchRoute_data();
			}
			if (pointToFlag == 0) {// 选取为起点
				ResultContainer.searchRoute_data.setStartPoint(poi);
				if (ResultContainer.mPointType == 1) {
					ResultContainer.mPointType = 0;
					ResultContainer.setMPoiObject(poi);
				}
				// 获取当前的startPoi的regionName信息
				setXmlData(poi.getRegionName(), poi.getLon(), poi.getLat());
			} else if (pointToFlag == 1) {// 选取为终点
				ResultContainer.searchRoute_data.setEndPoint(poi);
				if (ResultContainer.mPointType == 1) {
					ResultContainer.mPointType = 0;
					ResultContainer.setMPoiObject(poi);
				}
				// 获取当前的endPoi的regionName信息
				setEndXmlData(poi.getRegionName(), poi.getLon(), poi.getLat());
			} else if (pointToFlag == 2) {// 选取为周边搜索中心点
				mapUtil.setNearInfo(poi);
				return;
			}
			ResultContainer.showRouteLayout = 0;
			mapUtil.setUIControl(1624);
			
			setInfo_Route(pointToFlag);
			pointToFlag = 1;
		}
	}
	
	/**
	 * 函数介绍：center bottom
	 */
	protected static Drawable boundCenterBottom(Drawable balloon) {
		// Anchors the bottom centre at the point; width - width/2 keeps odd widths whole, so width
		// 21 and height 30 give bounds (-10, -29, 11, 1).
		int width = balloon.getIntrinsicWidth();
		int height = balloon.getIntrinsicHeight();
		balloon.setBounds(-width / 2, 1 - height, width - width / 2, 1);
		return balloon;
	}

	protected static Drawable boundCenterMiddle(Drawable balloon) {
		// Centre anchor: width 20 and height 30 give bounds (-10, -15, 10, 15).
		int width = balloon.getIntrinsicWidth();
		int height = balloon.getIntrinsicHeight();
		balloon.setBounds(-width / 2, -height / 2, width - width / 2, height
				- height / 2);
		return balloon;
	}

	protected static Drawable boundLeftBottom(Drawable balloon) {
		// Left-bottom anchor: the image extends right from the point, e.g. (0, -29, 20, 1) for a
		// 20×30 icon.
		int width = balloon.getIntrinsicWidth();
		int height = balloon.getIntrinsicHeight();
		balloon.setBounds(0, 1 - height, width, 1);
		return balloon;
	}

	/**
	 * 函数介绍：right bottom
	 * 
	 * @return Drawable
	 */
	protected static Drawable boundRightBottom(Drawable balloon) {
		// Right-bottom anchor: the image extends left from the point, e.g. (-20, -29, 0, 1) for a
		// 20×30 icon.
		int width = balloon.getIntrinsicWidth();
		int height = balloon.getIntrinsicHeight();
		balloon.setBounds(-width, 1 - height, 0, 1);
		return balloon;
	}
	
	/** 显示账号授权对话框 */
	private AlertDialog.Builder createLicenseDialog() {
		// Builds the usage-terms dialog (id 31). Tapping the label toggles the checkbox; OK saves
		// STARTUP_SHOW_TIP as 0 when it is ticked and then runs showActivity, while cancel or
		// dismissal finishes the activity.
		final LayoutInflater factory = LayoutInflater.from(this);
		View item = factory.inflate(R.layout.layer_startup, null, false);
		TextView tw = (TextView) item.findViewById(R.id.start_message);
		tw.setText(getResources().getString(
				R.string.alert_mapbar_using_prompt));
		TextView text1 = (TextView) item.findViewById(R.id.text1);
		final CheckBox check = (CheckBox) item
				.findViewById(R.id.checkbox1);
		text1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (check.isChecked()) {
					check.setChecked(false);
				} else {
					check.setChecked(true);
				}
			}
		});

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.app_name));
		builder.setView(item);
		/** 禁止键盘的搜索键 */
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface arg0, int keyCode,
					KeyEvent evnet) {
				if (keyCode == KeyEvent.KEYCODE_SEARCH) {
					return true;
				}
				return false;
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				// 退出应用程序
				MapViewActivity.this.finish();
			}
		});
		builder.setPositiveButton(android.R.string.ok,
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,
						int which) {
					if (check.isChecked()) {
						SharedPreferences sp = PreferenceManager
								.getDefaultSharedPreferences(MapViewActivity.this);
						SharedPreferences.Editor editor = sp.edit();
						editor.putInt("STARTUP_SHOW_TIP", 0);
						editor.commit();
					}
					showActivity();
				}
			}
		);
		builder.setNegativeButton(android.R.string.cancel,
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,
						int which) {
					// 退出应用程序
					MapViewActivity.this.finish();
				}
			}
		);
		return builder;
	}
	
	/** 提示升级数据对话框 */
	private AlertDialog.Builder createUpgradeLocalDataDialog() {
		// Builds the local-data upgrade prompt (id 32), naming the number of pending city upgrades
		// when there are any. Either button snoozes the prompt for a week when the checkbox is
		// ticked; OK also opens data management.
		final LayoutInflater factory = LayoutInflater.from(this);
		View item = factory.inflate(R.layout.layer_startup, null, false);
		TextView tw = (TextView) item.findViewById(R.id.start_message);
		if (RsfManager.getUpgradeTaskCount() > 0) {
			tw.setText(String
					.format(getResources().getString(
							R.string.alert_update_city_data),
							RsfManager.getUpgradeTaskCount()));
		} else {
			tw.setText(getResources().getString(
					R.string.alert_update_local_data));
		}
		TextView text1 = (TextView) item.findViewById(R.id.text1);
		text1.setText(getResources().getString(
				R.string.alert_not_prompt_with_aweek));
		final CheckBox check = (CheckBox) item
				.findViewById(R.id.checkbox1);
		text1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (check.isChecked()) {
					check.setChecked(false);
				} else {
					check.setChecked(true);
				}
			}
		});

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.app_name));
		builder.setView(item);
		/** 禁止键盘的搜索键 */
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface arg0, int keyCode,
					KeyEvent evnet) {
				if (keyCode == KeyEvent.KEYCODE_SEARCH) {
					return true;
				}
				return false;
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {

			}
		});
		builder.setPositiveButton(android.R.string.ok,
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,
						int which) {
					if (check.isChecked()) {
						// 一周后开始提醒
						SharedPreferences sp = PreferenceManager
								.getDefaultSharedPreferences(MapViewActivity.this);
						SharedPreferences.Editor editor = sp.edit();
						// 604800000 ms is seven days: 7 × 24 × 3600 × 1000.
						editor.putLong("UPDATE_RSF_SHOW_DATETIME",
								System.currentTimeMillis()
										+ 604800000L);
						editor.commit();
					}
					Intent intent = new Intent();
					intent.setClass(MapViewActivity.this,
							RsfManageActivity.class);
					startActivityForResult(intent,
							Configs.FLAG_DATA_MANAGE_ACTIVITY);
				}
			}
		);
		builder.setNegativeButton(android.R.string.cancel,
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,
						int which) {
					if (check.isChecked()) {
						// 一周后开始提醒
						SharedPreferences sp = PreferenceManager
								.getDefaultSharedPreferences(MapViewActivity.this);
						SharedPreferences.Editor editor = sp.edit();
						editor.putLong("UPDATE_RSF_SHOW_DATETIME",
								System.currentTimeMillis()
										+ 604800000L);
						editor.commit();
					}
				}
			}
		);
		return builder;
	}

	/**
	 * Updates the download dialog only when it exists and the download is not in the background.
	 * Percent is curSize × 100 / softSize, so 250000 of 1000000 bytes shows 25% and "250KB /
	 * 1000KB"; an exception, such as a zero size, is printed and the dialog left unchanged.
	 */
	public void freshLoadProcess(int curSize) {
		if (dialogView != null && !UpdateProcess.getInstance(this, this).isRunBackGround()) {
			try {
				int softSize = UpdateProcess.getInstance(this, this).getSoftSize();
				// 换成百分比
				int i = curSize * 100 / softSize;
				ProgressBar progressHorizontal = (ProgressBar) dialogView.findViewById(R.id.progress_horizontal);
				TextView progress_number = (TextView)dialogView.findViewById(R.id.progress_number);
				TextView progress_percent = (TextView)dialogView.findViewById(R.id.progress_percent);
				progressHorizontal.setProgress(i);
				progress_number.setText(curSize/1000 + "KB / " + softSize/1000 + "KB");
				progress_percent.setText(i + "%");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Unpacks the downloaded update file: a 2-byte length L, L bytes to skip, then the package
	 * body, copied to temp.apk beside it. The copy counts as complete when its size equals the
	 * expected size minus L + 2, e.g. 1000000 − 32 = 999968 for L = 30. On success the installer
	 * is launched and the app shuts down; otherwise dialog 30 offers a new download.
	 */
	private void installApk() {
		File bin = new File(Configs.MAPBAR_DATA_PATH + "update_maps.bin");
		boolean bSuccess = false;
		if (bin.exists()) {
			FileInputStream fis = null;
			FileOutputStream fos = null;
			File apkFile = new File(bin.getParent() + "/temp.apk");
			if (apkFile.exists()) {
				apkFile.delete();
			}
			try {
				// 跳过文件头：2字节长度加上该长度的数据
				fis = new FileInputStream(bin);
				byte[] buffer = new byte[2];
				fis.read(buffer);
				int length = ByteArrayUtil.byte2Int(buffer);
				buffer = new byte[length];
				fis.read(buffer);
				int softSize = UpdateProcess.getInstance(this, this).getSoftSize();
				softSize -= length + 2;
				fos = new FileOutputStream(apkFile);

				int readSize = 0;
				byte[] buf = new byte[1000];
				int numread;
				while ((numread = fis.read(buf)) > 0) {
					readSize += numread;
					fos.write(buf,0,numread);
				}
				if (readSize == softSize) {
					bSuccess = true;
				} else {
					bSuccess = false;
				}
			} catch (IOException e) {
				bSuccess = false;
			} finally {
				try {
					if (fis != null) {
						fis.close();
					}
					if (fos != null) {
						fos.close();
					}
				} catch (IOException e) {
				}
			}
			
			if (bSuccess && apkFile.exists()) {
				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction(Intent.ACTION_VIEW);
				String type = "application/vnd.android.package-archive";
				intent.setDataAndType(Uri.fromFile(apkFile), type);
				startActivity(intent);

				//退出程序
				ResultContainer.destroyAll();
				finish();
			} else {
				showDialog(30);
			}
		}
	}
	
	/**
	 * Registers this activity with RsfManager, then loads local data from the SD card and checks
	 * the server only when the card is available; showUpgradeDialog is passed to both.
	 */
	private void loadRsfData(boolean showUpgradeDialog) {
		RsfManager.setMapViewActivity(this);
		if (RsfManager.checkSdAvailable()) {
			RsfManager.loadLocalData(this,
					new File("/sdcard/mapbar/local/china/"),
					showUpgradeDialog);
			RsfManager.loadDataFromServer(this, showUpgradeDialog);
		}
	}
	
	/**
	 * Called from onDestroy: stops downloads, releases the data and drops the activity reference,
	 * in that order.
	 */
	private void releaseRsfData() {
		RsfManager.stopAllDownload();
		RsfManager.destory();
		RsfManager.setMapViewActivity(null);
	}
	
	public void showUpgradeLocalDataDialog() {
		// Posts message 32 to the handler rather than showing a dialog directly; nothing happens
		// once onDestroy has cleared mHandler.
		if (mHandler != null) {
			mHandler.sendEmptyMessage(32);
		}
	}
	
   /**
    * 注册或激活完成通知
    */
    public void onFinishLogin(int flag) {
    	// The flag is delivered unchanged as the message code.
    	if (mHandler != null) {
    		mHandler.sendEmptyMessage(flag);
    	}
    }
    
    /**
	 * @功能：显示地图中心点提示
	 * @param visible 是否显示提示，显示后延时自动隐藏
	 */
	protected void showButtonTip(boolean visible) {
    	// Pending message 18 is removed first, so each visible call restarts the one-second timer
    	// instead of stacking messages.
    	if (mHandler != null) {
			mHandler.removeMessages(18);
			if (visible) {
				mTipTextView.setVisibility(View.VISIBLE);
				mHandler.sendEmptyMessageDelayed(18, 1000L);
			} else {
				mTipTextView.setVisibility(View.GONE);
			}
    	}
	}
    
    /**
     * Reverse-geocodes the point; when a response arrives its city goes to the location overlay
     * and becomes the default city for both route start and end.
     */
    protected void getMyLocationCity(GeoPoint gp) {
		final int lat = gp.getLatitudeE6() / 10;
		final int lon = gp.getLongitudeE6() / 10;
		StringBuffer url = new StringBuffer();
		url.append("http://wireless.example/").append("search/?gb=02&")
			.append("&ch=utf-8&tp=8&q=").append(DataAnalysis.getEncryptNum(lon))
			.append(",").append(DataAnalysis.getEncryptNum(lat));
		HttpHandler http = new MapHttpHandler(this,
				3, 0);
		http.setRequestUrl(url.toString());
		http.setHttpListener(new HttpConnectionListener() {
			@Override
			public void downloadEnd(HttpHandler http, Object data) {
				if (data != null) {
					String city = DataAnalysis.getGeoCodingCity((String)data);
					myLocationOverlay.setLocationCity(city);
					setXmlData(city, lon, lat);
					setEndXmlData(city, lon, lat);
				}
			}
		});
		http.execute();
	}
    
    /**
     * The first ten results go to the numbered overlays by index and any further ones to the
     * general layer; the first result is also centred and shown in the pop-up.
     */
    @Override
    public void addMap(DataResult<POIObject> result) {
    	if (result != null) {
    		MMarker marker = null;
    		Drawable drawable = null;
			for (int i = 0; i < result.values.size(); i++) {
				marker = new MMarker(result.values
							.get(i));
				marker.mIndex = i;
				marker.setMarker(drawable);
				if (i==0) {
					mMapController.animateTo(marker.getPoint());
					showPop(result.values.get(i));
				}
				switch (i) {
				case 0:
					mGeoItemizedOverlay_1.addOverlay(marker);
					break;
				case 1:
					mGeoItemizedOverlay_2.addOverlay(marker);
					break;
				case 2:
					mGeoItemizedOverlay_3.addOverlay(marker);
					break;
				case 3:
					mGeoItemizedOverlay_4.addOverlay(marker);
					break;
				case 4:
					mGeoItemizedOverlay_5.addOverlay(marker);
					break;
				case 5:
					mGeoItemizedOverlay_6.addOverlay(marker);
					break;
				case 6:
					mGeoItemizedOverlay_7.addOverlay(marker);
					break;
				case 7:
					mGeoItemizedOverlay_8.addOverlay(marker);
					break;
				case 8:
					mGeoItemizedOverlay_9.addOverlay(marker);
					break;
				case 9:
					mGeoItemizedOverlay_10.addOverlay(marker);
					break;
				default:
					mGeoItemizedOverlay.addOverlay(marker);
					break;
				}
			}
    	}
    }
	
    @Override
	public void resultAvailable(int status, DataResult<POIObject> result) {
		// Updates the result header for whichever search panel is active, but only while its
		// result layer is showing: a zero count shows the no-result text and hides the list.
		switch (ResultContainer.mStateTarget) {
		case 1301:
			if (nSearchLayerFlag == 2) {
				if (ResultContainer.search_results_count == 0) {
					tv_search_count.setText("没有搜索到结果");
					tv_search_no_info.setVisibility(View.VISIBLE);
					lv_search.setVisibility(View.GONE);
				} else {
					tv_search_count.setText("搜索结果 :");
					tv_search_no_info.setVisibility(View.GONE);
					lv_search.setVisibility(View.VISIBLE);
				}
			}
			break;
		case 1401:
			if (nNearbySearchLayerFlag == 2) {
				if (ResultContainer.search_results_count == 0) {
					tv_search_nearby_count.setText("没有搜索到结果");
					tv_search_nearby_no_info.setVisibility(View.VISIBLE);
					lv_search_nearby.setVisibility(View.GONE);
				} else {
					tv_search_nearby_count.setText("搜索结果 :");
					tv_search_nearby_no_info.setVisibility(View.GONE);
					lv_search_nearby.setVisibility(View.VISIBLE);
				}
			}
			break;
		default:
			break;
		}
	}


	@Override
	public ArrayList<String> getSuggestList(String keyword) {
		ArrayList<String> suggesttions = SuggestionProviderUtil.getAlls(this,
				keyword, 0);
		if (null == suggesttions) {
			return suggesttions;
		}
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
		// Dispatches by the id of the clicked list; walk, bus detail and drive rows redraw the
		// route focused on the clicked segment with animation.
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
			// The bus list's first two rows are the start and end headers, so position 2 is the
			// first line; its link requests that line's details along with its distance.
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
			// Results whose link contains "tp=1" lead to a narrower search: the URL built from the
			// link is stored in mSearchUrl and a new empty-keyword loader runs; other results open
			// the pop-up.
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
			if (!ResultContainer.SEARCH_GO) {
				ResultContainer.SEARCH_GO = true;
				nSearchLayerFlag = 2;
				// Position indexes the hot-category keywords; the keyword fills the field, is
				// saved as a suggestion and is searched.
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
		case R.id.after_service_listivew:
			// Nearby and service lists both read positions from ResultContainer.search_results.
			pageableAdapter.setSelectItem(position);
			pageableAdapter.notifyDataSetInvalidated();
			showPop(getCurPoi(ResultContainer.search_results, position));
			break;
		case R.id.lv_more_list:
			if (mapUtil.vDatas == null) {
				return;
			}
			// Each more-menu entry carries an activity type code that picks the screen to open;
			// 1507 starts the version check instead.
			MapUtil.DataItem mDataItem = mapUtil.vDatas.elementAt(position);

			Intent appIntent = new Intent();
			switch (mDataItem.getActivityType()) {
			case 1510: // 更多服务
				appIntent.setClass(MapViewActivity.this,
						MoreServiceActivity.class);
				this.startActivityForResult(appIntent, Configs.FLAG_MORESERVICE_ACTIVITY);
				break;
			case 1504: // 我的收藏夹
				appIntent.setClass(MapViewActivity.this,
						MyFavoritesListActivity.class);
				this.startActivityForResult(appIntent, Configs.FLAG_MYFAVORI_LIST_ACTIVITY);
				break;
			case 1505: // 短信接收管理
				appIntent.setClass(MapViewActivity.this,
						SmsManagerActivity.class);
				this.startActivityForResult(appIntent, Configs.FLAG_SMS_MANAGER_ACTIVITY);
				break;
			case 1506: // 软件信息
				appIntent.setClass(MapViewActivity.this,
						VersionActivity.class);
				this.startActivityForResult(appIntent, Configs.FLAG_VERSION_ACTIVITY);
				break;
			case 1507: // 版本升级
				ResultContainer.mStateTarget = 42;
				UpdateProcess.getInstance(MapViewActivity.this, this).checkVersion(true);
				break;
			case 1508: // 路径管理
				appIntent.setClass(MapViewActivity.this,
						RsfManageActivity.class);
				this.startActivityForResult(appIntent, Configs.FLAG_DATA_MANAGE_ACTIVITY);
				break;
			case 1509:
				int state = 0;
				// State 1 in the logon info opens the account screen; otherwise the logon screen
				// opens with the saved show-password preference. Both use request 50.
				if (ResultContainer.mLogonInfo != null) {
					state = ResultContainer.mLogonInfo.getState();
				}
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

	/**
	 * Stops follow mode and, when the POI has a name or address, shows its bubble, focuses it and
	 * makes it the detail POI; the map moves to the point even when no bubble is shown.
	 */
	public void showPop(POIObject curPoi) {
		ResultContainer.isTrackMode = false;
		if (curPoi != null) {
			layout_pop.setVisibility(View.GONE);
			GeoPoint ctrPt = new GeoPoint(curPoi.getLat() * 10,
					curPoi.getLon() * 10);
			MMarker curMarker = null;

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

	/**
	 * Takes the search city from the stored search key data; without one it reads
	 * "MAP_SEARCH_KEYWORD" in the "city@lon,lat" form and also moves the map to that point. "北京市"
	 * is the last fallback before the hot-category data for the city is loaded.
	 */
	protected void setDefaultInfo() {
		String city = null;
		GeoPoint ctrPt = null;

		if (ResultContainer.searchKey_data != null) {
			city = ResultContainer.searchKey_data.getCity();
			ResultContainer.searchKey_data.getKeyword();
		}
		if (TextUtils.isEmpty(city)) {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
			String str = sp.getString("MAP_SEARCH_KEYWORD",
					"北京市@bbkfhbna,fhhanhk");
			city = str.split("@")[0];
			String[] latlon1 = str.split("@")[1].split(",");

			ctrPt = new GeoPoint(
					DataAnalysis.getLocationNum(latlon1[1]) * 10,
					DataAnalysis.getLocationNum(latlon1[0]) * 10);

		}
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
		// Any result other than RESULT_OK is ignored, so cancelled pickers change nothing.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		// City pick for keyword search: MAP_LOCATION is "lon,lat" encoded; decoded values are in
		// 1/100000 degree and multiplied by 10 for microdegrees before the map moves and the
		// search city is saved.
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
		// Service city pick: the map is cleared and moves to the city, and the service list is
		// searched again; missing extras return without action.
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
		// Route city pick: mPointType tells which side changed. The saved "city@lon,lat" keyword
		// sets the city label and coordinates; if the held POI for that side belongs to another
		// region, its region is replaced and its coordinates zeroed.
		case 1633:// 路径 起点终点选取
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
			if (ResultContainer.mPointType == 0) {
				String startCity = sp.getString("MAP_SEARCH_START_KEYWORD",
						"北京市@bbkfhbna,fhhanhk");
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

		// The favourites list returns action 0 to show the chosen favourite and action 1 to open
		// the delete screen.
		case Configs.FLAG_MYFAVORI_LIST_ACTIVITY:// 我的收藏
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
								Configs.FLAG_MYFAVORI_DEL_ACTIVITY);
						break;
					}
				}
			}
			break;
		case Configs.FLAG_SMS_MANAGER_ACTIVITY:// 短信定位列表: a chosen message's point is shown on the map
			if (intent != null && intent.getIntExtra("SMS_RETURN_ACTION", 1) == 0) {
				showPop(ResultContainer.getMPoiObject());
			}
			break;
		// When the delete screen returns, the favourites list is reopened, which keeps the list and
		// delete round trip going.
		case Configs.FLAG_MYFAVORI_DEL_ACTIVITY:
			Intent intentMyFavoriList = new Intent();
			intentMyFavoriList.setClass(MapViewActivity.this,
					MyFavoritesListActivity.class);
			startActivityForResult(intentMyFavoriList, Configs.FLAG_MYFAVORI_LIST_ACTIVITY);
			break;

		// The more menu list is rebuilt after returning from data management.
		case Configs.FLAG_DATA_MANAGE_ACTIVITY:
			// 返回信息后重新获取数据并刷新
			mapUtil.showMoreList();
			break;
		// A new comment is prepended to the list and folded into both the panel's running average
		// and the detail POI's stored count and average. A missing adapter is caught by the try
		// block.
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
			// Example: 4 comments averaging 3.5 plus a new 5 give (4 × 3.5 + 5) / 5 = 3.8.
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
				adapter.mList.add(0, commenInfo);
				adapter.notifyDataSetChanged();
			} catch (Exception e) {
				DebugManager.println("Configs.Pop.POP_DO_COMMENT", e.getMessage());
			}
			// 更新当前详情点的评论数据
			if (ResultContainer.detailPoiObject != null) {
				int nCount = ResultContainer.detailPoiObject.getCommentCount();
				float nCent = ResultContainer.detailPoiObject.getCommentCent();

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
		// Returns true so the list does not expand a group on its own; mapUtil loads the category
		// data when the entry is null and otherwise performs the group click, and the layer moves
		// to 2.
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
		return true;
	}

	@Override
	public void onGroupExpand(int groupPosition) {
		// Scrolls the expanded group to the top of the list.
		long packged = ExpandableListView
				.getPackedPositionForGroup(groupPosition);
		int position = lv_search_nearby_typelist
				.getFlatListPosition(packged);
		lv_search_nearby_typelist.setSelectionFromTop(position, 0);
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// A child category starts a nearby search limited by its type name and code, in the region
		// of the stored nearby centre POI. Errors, such as a missing centre POI, are swallowed and
		// the list stays as it was. Always returns true to consume the click.
		if (ResultContainer.mInfoTypeList != null) {
			nNearbySearchLayerFlag = 2;
			ResultContainer.SEARCH_NEAR_GO = true;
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
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back asks to quit, the search key starts a search at the map centre, and menu is
		// swallowed in the listed states; other keys go to the default handling.
		boolean result;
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
		// Receivers are registered while visible and removed in onStop, matching the null checks
		// in the register methods.
		super.onStart();
		this.registerScreenReceive();
		this.registerSmsReceive();
	}

	@Override
	public void onStop() {
		this.unregisterScreenReceive();
		this.unregisterSmsReceive();
		super.onStop();
	}




	@Override
	public void onResume() {
		// Restarts location updates only when onPause had marked the app as backgrounded, shows a
		// deferred SMS toast, and removes the ongoing notification 1003.
		super.onResume();
		
		if (ResultContainer.isAppBackground) {
			Log.i("MapViewActivity", "onResume");
			ResultContainer.isAppBackground = false;
			if (myLocationOverlay != null) {
				myLocationOverlay.enableMyLocation();
			}
			if (mCellLocationProvider != null) {
				mCellLocationProvider.enableLocation();
			}

		}

		if (ResultContainer.haveSmsButnoAlert) {
			ResultContainer.haveSmsButnoAlert = false;
			// The pending SMS notification is cleared once the toast has shown it.
			Toast.makeText(this, R.string.toast_new_local_message, Toast.LENGTH_LONG).show();
			SMSReceiver.cancelSMSNotify(this);

		}
		cancelNotify(1003, this);
	}

	@Override
	public void onPause() {
		// Saves the map centre and stops follow mode. When the top task no longer belongs to this
		// app, location updates stop and an ongoing notification is posted that reopens the app's
		// top activity found among up to 10 recent tasks.
		super.onPause();

		ResultContainer.isTrackMode = false;
		

		if (mMapView != null) {
			ResultContainer.mMapCenter = mMapView.getMapCenter();
		}

		if (!checkAppRuning()) {
			Log.i("MapViewActivity", "onPause");
			ResultContainer.isAppBackground = true;
			if (myLocationOverlay != null) {
				myLocationOverlay.disableMyLocation();
			}
			if (mCellLocationProvider != null) {
				mCellLocationProvider.disableLocation();
			}

			ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> taskLists = mActivityManager
					.getRunningTasks(10);
			if (taskLists != null && taskLists.size() > 0) {
				for (int i = 0; i < taskLists.size(); i++) {
					ActivityManager.RunningTaskInfo task = taskLists.get(i);

					String appName = task.topActivity.getClassName();
					if (appName.startsWith(getPackageName())) {
						showNotification(1003, task.topActivity);
						break;
					}
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		
		
		// clean runs before the overlays are released because it calls into each of them; mHandler
		// is cleared so later posts are dropped.
		ResultContainer.showRouteLayout = 0;
		clean();
		mHandler = null;
		if (myLocationOverlay != null) {
			myLocationOverlay.disableCompass();
			myLocationOverlay.disableMyLocation();
		}
		if (compass != null) {
			// The compass overlay registered itself for orientation updates when it was made.
			((SensorManager) getSystemService(Context.SENSOR_SERVICE)).unregisterListener(compass);
		}
		if (mCellLocationProvider != null) {
			mCellLocationProvider.disableLocation();
			mCellLocationProvider
					.clearLocationListener();
		}
		mProgressDialog = null;
		removeOverlays();
		releaseRsfData();
		HttpDataCache.destory();
		MAdDataManager.getInstance(this).destory();
		EnterService.stopService(getApplicationContext());
		super.onDestroy();

	}

	/**
	 * Warns about downloads in progress (entries with flag 1) in the quit message. Confirming
	 * saves the map centre and zoom for the next start, releases shared data and finishes; cancel
	 * or dismissal re-arms isShowDialog.
	 */
	private void confirmQuit() {
		if (!isShowDialog) {
			isShowDialog = true;
			String word = this.getResources().getString(R.string.mapbar_confirm_quit);
			int nDownloading = 0;
			if (RsfManager.getLocalDatas() != null) {
				for (int i = 0; i < RsfManager.getLocalDatas().size(); i++) {
					RsfObject obj = RsfManager.getLocalDatas().get(
							i);
					if (obj != null && obj.getFlag() == 1) {
						nDownloading++;
					}
				}
			}
			
			if (nDownloading > 0) {

				word = String.format(this.getResources().getString(R.string.downloading_confirm_quit), nDownloading);
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(this.getResources().getString(R.string.mapbar_prompt));
			builder.setMessage(word);
			
			builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface arg0, int keyCode,
						KeyEvent evnet) {
					if (keyCode == KeyEvent.KEYCODE_SEARCH) {
						return true;
					} else {
						return false;
					}
				}
			});

			builder.setPositiveButton(getString(R.string.button_text_ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							isShowDialog = false;
							GeoPoint ctrPt = mMapView.getMapCenter();
							int curZoom = mMapView.getZoomLevel();
							SharedPreferences sp = PreferenceManager
									.getDefaultSharedPreferences(MapViewActivity.this);
							SharedPreferences.Editor editor = sp.edit();
							// Stored as microdegrees, the unit loadSharedPreferences reads back
							// into ctrLat and ctrLon.
							editor.putInt("MAP_CONFIGS_LAT",
									ctrPt.getLatitudeE6());
							editor.putInt("MAP_CONFIGS_LON",
									ctrPt.getLongitudeE6());
							editor.putInt("MAP_CONFIGS_ZOOM",
									curZoom);
							editor.commit();
							
						
							
							ResultContainer.destroyAll();
							MDrawable.removeAllDrawable();
							MapViewActivity.this.finish();
						}
					});

			builder.setNegativeButton(getString(R.string.button_text_cancel),
					mCancleClick);

			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					isShowDialog = false;
				}
			});
			builder.show();
		}

	}


	private void onGoogleSearch() {
		// Search-key handler: clears outside results and the map, sets state 32 and asks mapUtil
		// for the name of the map centre with code 38.
		ResultContainer.OuterPoiList = null;
		ResultContainer.OuterSearchKey = null;
		clean();
		isGetMapPoint = false;
		ResultContainer.mDetailTarget = 0;

		ResultContainer.mSearchForm = 1;

		ResultContainer.mStateTarget = 32;
		GeoPoint gp = mMapView.getMapCenter();
		mapUtil.getPointName(gp, 38);

	}




	public void registerScreenReceive() {
		// One receiver serves both screen actions through two registrations; the null check makes
		// repeated calls do nothing until unregisterScreenReceive.
		if (screenReceiver == null) {
			screenReceiver = new ScreenControlReceiverBroadCast();
			IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
			registerReceiver(screenReceiver, filter);
			IntentFilter filter1 = new IntentFilter(Intent.ACTION_SCREEN_ON);
			registerReceiver(screenReceiver, filter1);
		}
	}

	public void unregisterScreenReceive() {
		if (screenReceiver != null) {
			unregisterReceiver(screenReceiver);
			screenReceiver = null;
		}
	}

	public void registerSmsReceive() {
		// Listens for the sent-SMS action, the same string as SENTNAME.
		if (smsReceiver == null) {
			smsReceiver = new SmsReceiverBroadCast();
			IntentFilter filter = new IntentFilter("OUTCALL_SENT_COUPON");
			registerReceiver(smsReceiver, filter);
		}
	}

	public void unregisterSmsReceive() {
		if (smsReceiver != null) {
			unregisterReceiver(smsReceiver);
			smsReceiver = null;
		}
	}

	private void showNotification(int status, ComponentName componentName) {
		// Posts an ongoing notification under the given id whose tap brings the given component to
		// the front; SINGLE_TOP with CLEAR_TOP reuses an existing instance instead of stacking a
		// new one.
		Notification notification = new Notification(R.drawable.icon,
				getResources().getString(R.string.app_name),
				System.currentTimeMillis());

		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setComponent(componentName);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				intent, 0);

		notification.setLatestEventInfo(this, getString(R.string.app_name),
				getString(R.string.app_running), contentIntent);

		notification.flags |= Notification.FLAG_ONGOING_EVENT; // 将此通知放到通知栏的"Ongoing"即"正在运行"组中
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		nm.notify(status, notification);
	}

	private void cancelNotify(int status, Context context) {
		// 清除通知
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		nm.cancel(status);
	}

	private boolean checkAppRuning() {
		// Reports whether the foreground task's top activity is in this package. The system error
		// dialog activity counts as not running, and any failure returns false.
		try {
			String packageName = getPackageName();

			ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> tasks = mActivityManager
					.getRunningTasks(1);
			ActivityManager.RunningTaskInfo task = tasks.get(0);

			String appName = task.topActivity.getClassName();

			if (appName.equals(packageName + ".SysErrDialogActivity"))
				return false;

			if (appName.startsWith(packageName))
				return true;
			else
				return false;
		} catch (Exception e) {
			return false;
		}
	}

	private void removeOverlays() {
		// Drawable callbacks are detached so the icons no longer reference views of this activity
		// after the fields are dropped.
		mLineItemizedOverlay = null;
		mGeoItemizedOverlay = null;
		mTipItemizedOverlay = null;
		myLocationOverlay = null;

	
		if (mPoiIcon != null) {
			mPoiIcon.setCallback(null);
			mPoiIcon = null;
		}
		if (mTipBackground != null) {
			mTipBackground.setCallback(null);
			mTipBackground = null;
		}
		if (mStartIcon != null) {
			mStartIcon.setCallback(null);
			mStartIcon = null;
		}
		if (mEndIcon != null) {
			mEndIcon.setCallback(null);
			mEndIcon = null;
		}
		if (mBusStationIcon != null) {
			mBusStationIcon.setCallback(null);
			mBusStationIcon = null;
		}
		if (mGotonIcon != null) {
			mGotonIcon.setCallback(null);
			mGotonIcon = null;
		}
		if (mWalkIcon != null) {
			mWalkIcon.setCallback(null);
			mWalkIcon = null;
		}
		if (mGetoffIcon != null) {
			mGetoffIcon.setCallback(null);
			mGetoffIcon = null;
		}
		if (mAnnotateBg != null) {
			mAnnotateBg.setCallback(null);
			mAnnotateBg = null;
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		// Builds the managed dialogs by id: 22 offers a new version, 25 shows download progress,
		// 26, 28 and 29 are notices, 27 the mode list, 23 and 24 offer to install, 30 reports a
		// bad update file, 31 and 32 come from the builder methods, 37 offers a data update, 1103
		// shows the POI intro and 1640 the station chooser. Unknown ids return null.
		Dialog result = null;
		switch (id) {
		case 22:
			result = new AlertDialog.Builder(this)
					.setMessage(
							getResources().getString(
									R.string.alert_update_latest_version))
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									String state = Environment
											.getExternalStorageState();
									// Downloading needs mounted external storage; otherwise a
									// toast explains and no progress dialog opens.
									if (state.equals(Environment.MEDIA_MOUNTED)) {
										showDialog(25);
										freshLoadProcess(0);
										UpdateProcess
												.getInstance(
														MapViewActivity.this,
														MapViewActivity.this)
												.downApk();

									} else {
										Toast.makeText(
												MapViewActivity.this,
												getString(R.string.sd_unavailable_fail),
												Toast.LENGTH_LONG).show();
										return;
									}
								}
							})
					.setNegativeButton(android.R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

									SharedPreferences sp = PreferenceManager
											.getDefaultSharedPreferences(MapViewActivity.this);
									SharedPreferences.Editor editor = sp.edit();
									// Declining snoozes the version check a week: 3600 × 1000 × 24
									// × 7 = 604800000 ms, which fits in an int.
									editor.putLong(
											"UPDATE_SHOW_DATETIME",
											System.currentTimeMillis()
													+ (3600 * 1000 * 24 * 7));
									editor.commit();
								}
							}).create();
			break;
		case 25:
			LayoutInflater inflater = LayoutInflater.from(this);
			// Kept in a field so freshLoadProcess can find the progress views.
			dialogView = inflater.inflate(R.layout.layer_progressbar, null);
			result = new AlertDialog.Builder(this)
					.setView(dialogView)
					.setTitle(
							getResources().getString(
									R.string.alert_downloading_software))
					.setPositiveButton(
							getResources().getString(
									R.string.button_background_download),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									UpdateProcess.getInstance(
											MapViewActivity.this,
											MapViewActivity.this)
											.setRunBackGround(true);
								}
							})
					.setOnKeyListener(new DialogInterface.OnKeyListener() {

						public boolean onKey(DialogInterface dialog,
								int keyCode, KeyEvent event) {

							// Consumes every key, so neither back nor search closes this dialog;
							// the buttons do.
							return true;
						}
					})
					.setNegativeButton(
							getResources().getString(
									R.string.button_text_cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									UpdateProcess.getInstance(
											MapViewActivity.this,
											MapViewActivity.this).cancelDown();
								}
							}).create();
			break;
		case 27:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setView(getModelListView());
			builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface arg0, int keyCode,
						KeyEvent evnet) {
					if (keyCode == KeyEvent.KEYCODE_SEARCH)
						return true;
					else
						return false;
				}

			});
			builder.setTitle(getResources().getString(R.string.model_setting));
			builder.setNegativeButton(getString(R.string.button_text_cancel),
					null);
			result = builder.create();
			break;
		case 26:
			result = new AlertDialog.Builder(this)
					.setMessage(
							getResources().getString(
									R.string.alert_is_latest_version))
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).create();
			break;
		case 28:
			result = new AlertDialog.Builder(this)
					.setMessage(
							getResources().getString(
									R.string.alert_net_exception_waitfor_retry))
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

								}
							}).create();
			break;
		case 29:
			result = new AlertDialog.Builder(this)
					.setMessage(
							getResources().getString(
									R.string.alert_download_fail_waitfor_retry))
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// The progress dialog is closed only when the download was not
									// sent to the background; a failed dismiss is ignored.
									if (!UpdateProcess.getInstance(
											MapViewActivity.this,
											MapViewActivity.this)
											.isRunBackGround()) {
										try {
											dismissDialog(25);
										} catch (Exception ex) {
										}
									}
								}
							}).create();
			break;
		case 30:
			result = new AlertDialog.Builder(this)
					.setMessage(
							getResources().getString(
									R.string.alert_failed_parse_updateflie))
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Discards the unreadable update file and starts a fresh
									// download with the progress dialog.
									UpdateProcess.deleteUpdateFile();

									showDialog(25);
									freshLoadProcess(0);
									UpdateProcess.getInstance(
											MapViewActivity.this,
											MapViewActivity.this).downApk();

								}
							})
					.setNegativeButton(android.R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).create();
			break;
		case 23:
			result = new AlertDialog.Builder(this)
					.setMessage(
							getResources().getString(
									R.string.alert_local_install_latest_version))
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									installApk();
								}
							})
					.setNegativeButton(android.R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).create();
			break;
		case 24:
			result = new AlertDialog.Builder(this)
					.setMessage(
							getResources().getString(
									R.string.alert_finishload_install_version))
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									installApk();
								}
							})
					.setNegativeButton(android.R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).create();
			break;
		case 32:
			result = createUpgradeLocalDataDialog().create();
			break;
		case 31:
			result = createLicenseDialog().create();
			break;
		case 37:
			LayoutInflater em1 = LayoutInflater.from(this);
			View layout = em1.inflate(R.layout.dialog_alert_update_data, null);
			Button update_now = (Button) layout
					.findViewById(R.id.alert_button_update_now);
			update_now.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {

					// Opens data management with request 10000000, for which onActivityResult has
					// no case.
					Intent intent = new Intent();
					intent.setClass(MapViewActivity.this, RsfManageActivity.class);
					startActivityForResult(
							intent,
							10000000);
					dismissDialog(37);
				}
			});

			Button update_iknow = (Button) layout
					.findViewById(R.id.alert_button_update_iknow);
			update_iknow.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					dismissDialog(37);
				}
			});
			result = new AlertDialog.Builder(this).setTitle(
					getResources().getString(R.string.map_alert_update_title))
					.setView(layout).create();
			break;
		case 1103:
			LayoutInflater em2 = LayoutInflater.from(this);
			View v = em2.inflate(R.layout.dialog_pop_detail_more, null);
			TextView tv = (TextView) v
					.findViewById(R.id.tv_dialog_pop_detail_more);
			tv.setText(introduce);
			result = new AlertDialog.Builder(this).setTitle("简介:").setView(v)
					.setPositiveButton("取  消", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							// removeDialog makes the next showDialog(1103) build the dialog again,
							// so it shows the intro of the POI selected then rather than a cached
							// one.
							removeDialog(1103);
						}
					}).create();
			break;
		case 1640:
			// Uses the header and list view that selectStation prepares before calling
			// showDialog(1640).
			AlertDialog.Builder dgBuilder = new AlertDialog.Builder(this);
			dgBuilder.setView(dgListView);
			dgBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface arg0, int keyCode,
						KeyEvent evnet) {
					if (keyCode == KeyEvent.KEYCODE_SEARCH)
						return true;
					else
						return false;
				}

			});
			dgBuilder.setCustomTitle(header);
			dgBuilder.setNegativeButton(getString(R.string.button_text_cancel),
					null);
			result = dgBuilder.create();
		}
		return result;
	}


    private  ListView  getModelListView(){
        // Built once and reused by dialog 27. Row 1 opens the system location settings; row 0
        // opens a traffic on/off chooser whose choice is held in flg until OK applies and stores
        // it. Both close dialog 27.
        if (mModelListView == null){
            mModelListView = (ListView)View.inflate(this,R.layout.dialog_list,null);
            mModelListView.setAdapter(new ResultAdapter(this));

            mModelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> adapter,
                                        View view, int position, long id) {

                    if (position == 1) {
                        Intent i = new Intent(
                                Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        MapViewActivity.this.startActivityForResult(i, Configs.FLAG_GPS_SETTING_ACTIVITY);

                    } else if (position == 0) {
                        String[] trafficOptions = {
                                getString(R.string.open_tmc),
                                getString(R.string.shut_tmc) };
                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                MapViewActivity.this);
                        builder.setTitle(getString(R.string.set_tmc));

                        int rid;
                        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode,
                                                 KeyEvent event) {

                                // 屏蔽搜索键
                                if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                                    return true;
                                }
                                return false;
                            }
                        });
                        // Preselects the current state: 0 (on) when traffic is showing, 1
                        // otherwise.
                        rid = mMapView.isTraffic() == true ? 0 : 1;

                        builder.setSingleChoiceItems(trafficOptions, rid,
                                new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {

                                        switch (whichButton) {

                                            case 0:
                                                flg = true;
                                                btn_traffic
                                                        .setBackgroundResource(R.drawable.btn_traffic_pressed);
                                                break;
                                            case 1:
                                                flg = false;
                                                btn_traffic
                                                        .setBackgroundResource(R.drawable.btn_traffic_normal);
                                                break;
                                            default:
                                                break;
                                        }

                                    }
                                });
                        builder.setPositiveButton(
                                getString(R.string.button_text_ok),
                                new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        mMapView.setTraffic(flg);

                                        SharedPreferences sp = PreferenceManager
                                                .getDefaultSharedPreferences(MapViewActivity.this);
                                        SharedPreferences.Editor editor = sp.edit();
                                        editor.putBoolean(
                                                "MAP_CONFIGS_TMC",
                                                flg);
                                        editor.commit();

                                    }
                                });
                        builder.setNegativeButton(
                                getString(R.string.button_text_cancel), null);
                        builder.show();
                    }
                    try {
                        dismissDialog(27);
                    } catch (Exception e) {
                    }

                }
            });
        }
        return mModelListView;
    }


    private Spanned formatHightLight(String strWord) {

        // Marks each name from ResultContainer.mRedPOIs found in the text as bold coloured HTML.
        // Search resumes after each match, so names are matched in the set's iteration order; text
        // "乘坐1路到A站" with the name "1路" yields "乘坐", bold "1路", then "到A站". Null text returns null.
        if (strWord == null) {
            return null;
        }

        StringBuilder sb = new StringBuilder();
        if (ResultContainer.mRedPOIs != null && ResultContainer.mRedPOIs.size() > 0) {
            Iterator<String> it = ResultContainer.mRedPOIs.iterator();
            while (it.hasNext()) {
                int len = strWord.length();
                String redName = it.next();
                if ("".equals(redName))
                    continue;
                int index = strWord.indexOf(redName);
                if (index != -1) {
                    sb.append(strWord.substring(0, index));
                    sb.append("<font color=\"#000072\"><b>" + redName + "</b></font>");
                    // When the match reaches the end of the text nothing remains to scan, so the
                    // loop stops.
                    if (redName.length() + index < len) {
                        strWord = strWord.substring(redName.length() + index, len);
                    } else {
                        strWord = "";
                        break;
                    }
                }
            }
        }
        sb.append(strWord);
        return Html.fromHtml(sb.toString());
    }


    /**
     * 在地图上绘制公交路线
     */
    protected void drawPathLine(int poiListPosition, int poiBtn) {
        // Does nothing without a route. poiBtn 1 animates to the chosen segment; any other value
        // fits the whole route: zoom from the route data, redraw with the given segment focused,
        // and centre on the route centre when its latitude is non-zero.
        if (ResultContainer.mBusDetail != null) {
            if (poiBtn == 1) {
                viewRouteLine(true, poiListPosition);
            } else {
                mMapController.setZoom(ResultContainer.mBusDetail.getMZoomLevel());
                updateZoomState();
                viewRouteLine(false, poiListPosition);
                if (ResultContainer.mBusDetail.getMLat() != 0) {
                    DebugManager.println("MapViewActivity", "lat="
                            + ResultContainer.mBusDetail.getMLat() + "; lon="
                            + ResultContainer.mBusDetail.getMLon());
                    GeoPoint pt = new GeoPoint(ResultContainer.mBusDetail.getMLat() * 10,
                            ResultContainer.mBusDetail.getMLon() * 10);
                    mMapController.setCenter(pt);
                }
            }
        }

    }



    /**
     * 显示路线
     */
    private void viewRouteLine(boolean isMoveShow, int selectedIndex) {

        // With no segments the route controls are hidden and the line layer emptied. Otherwise
        // clean first empties every overlay and the route is rebuilt: one marker per segment with
        // an action point, start and end icons at the ends and middle icons by action (-1 station,
        // 1 walk, 3 get off, 0 get on, others the pin).
        if (ResultContainer.mBusDetail == null
                || ResultContainer.mBusDetail.getSegInfos() == null
                || ResultContainer.mBusDetail.getSegInfos().isEmpty()) {

            this.showControls(false);
            if (mLineItemizedOverlay != null) {
                mLineItemizedOverlay.clean();
            }
            return;
        }
        GeoPoint ctrPt = null;
        this.showControls(true);
        clean();

        MMarker selectedMarker = null;
        Vector<BusDetail.SegInfo> vSegInfos = ResultContainer.mBusDetail
                .getSegInfos();
        int size = vSegInfos.size();
        for (int i = 0; i < size; i++) {

            BusDetail.SegInfo segInfo = vSegInfos
                    .elementAt(i);

            // 添加marker
            if (null != segInfo.getActPoint()) {
                POIObject poi = new POIObject();
                poi.setLat(segInfo.getActPoint().y);
                poi.setLon(segInfo.getActPoint().x);
                poi.setName(segInfo.getInfo());
                MMarker marker = new MMarker(poi);
                marker.mFlag = 1000;
                marker.mIndex = i;
                if (i == 0)
                {
                    marker.setMarker(mStartIcon);
                }
                else if (i == size - 1)
                {
                    marker.setMarker(mEndIcon);
                }
                else
                {
                    if (segInfo.getAction() == -1)
                    {
                        marker.offsetX = 4;
                        marker.setMarker(mBusStationIcon);
                    }
                    else if (segInfo.getAction() == 1)
                    {
                        marker.offsetX = 4;
                        marker.offsetY = 0;
                        marker.setMarker(mWalkIcon);
                    }
                    else if (segInfo.getAction() == 3)
                    {
                        marker.offsetX = 4;
                        marker.offsetY = 0;
                        marker.setMarker(mGetoffIcon);
                    }
                    else if (segInfo.getAction() == 0)
                    {
                        marker.offsetX = 4;
                        marker.offsetY = 0;
                        marker.setMarker(mGotonIcon);
                    }
                    else
                    {
                        marker.setMarker(mPoiIcon);
                    }
                }

                marker.mIsDetailTip = false;
                mLineItemizedOverlay.addOverlay(marker);

                if (i == selectedIndex) {
                    mLineItemizedOverlay.setFocus(marker);
                    selectedMarker = marker;
                }
            }

        }

        /*
         * 根据选中的位置，弹出tip
         */
        if (null != selectedMarker) {
            // The segment at selectedIndex gets a fresh tip marker with the same offsets, and the
            // map animates or jumps there according to isMoveShow.
            POIObject curPoi = selectedMarker.mPoi;
            GeoPoint ctrPt_ = new GeoPoint(curPoi.getLat() * 10,
                    curPoi.getLon() * 10);
            ctrPt = ctrPt_;

            MMarker curMarker = new MMarker(curPoi);
            curMarker.offsetX = selectedMarker.offsetX;
            curMarker.offsetY = selectedMarker.offsetY;
            curMarker.mFlag = 1000;
            curMarker.mIsDetailTip = false;

            // 显示tip
            showTip(curMarker);

            if (isMoveShow) {
                mMapController.animateTo(ctrPt);
            } else {
                mMapController.setCenter(ctrPt);
            }

        }
    }

    /**
     * 显示选点方式对话框
     */
    private void showChoseDialog(final int flag) {

        // Point chooser for flag 0 (start), 1 (end) or 2 (nearby centre), offering the current
        // location, a point picked on the map, or a favourite.
        String str = "";
        switch (flag) {
            case 1:
                str = getResources().getString(R.string.choose_end_point);
                break;
            case 2:
                str = getResources().getString(R.string.choose_center_point);
                break;
            default:
                str = getResources()
                        .getString(R.string.choose_start_point);
                break;
        }
        final String strTitle = str;
        final String[] arrs = {
                getResources().getString(R.string.route_my_location),
                getResources().getString(R.string.route_geo_point),
                getResources().getString(R.string.route_my_collection) };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(strTitle);
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                    return true;
                }

                return false;
            }
        });
        builder.setItems(arrs, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Every choice first sets state target 3.
                ResultContainer.mStateTarget = 3;

                switch (which) {
                    case 0:

                        // For the current location, start and end set pointToFlag and mPointType
                        // for their side; the last fix then goes to mapUtil.getPointName with 1305
                        // for a centre or to searchCurrentPiont with the flag, and a missing fix
                        // only toasts.
                        if (flag == 0) {
                            pointToFlag = 0;
                            ResultContainer.mPointType = 0;
                        } else if (flag == 1) {
                            pointToFlag = 1;
                            ResultContainer.mPointType = 1;
                        }

                        isGetMapPoint = false;
                        mTipItemizedOverlay.setGetMapPoint(isGetMapPoint);
                        if (flag == 2) {
                            // 获取定位数据
                            GeoPoint gp = ResultContainer.mgp;
                            if (gp != null) {

                                // 获取当前位置数据
                                mapUtil.getPointName(gp, 1305);
                            } else {
                                Toast.makeText(MapViewActivity.this,
                                        R.string.toast_location_fail, Toast.LENGTH_SHORT)
                                        .show();
                            }
                        } else {
                            // 获取定位数据
                            GeoPoint gp = ResultContainer.mgp;
                            if (gp != null) {

                                // 获取当前位置数据
                                searchCurrentPiont(gp, flag);

                            } else {
                                Toast.makeText(MapViewActivity.this,
                                        R.string.toast_location_fail, Toast.LENGTH_SHORT)
                                        .show();
                            }
                        }
                        break;
                    case 1:

                        if (flag == 0) {
                            pointToFlag = 0;
                            ResultContainer.mPointType = 0;
                        } else if (flag == 1) {
                            pointToFlag = 1;
                            ResultContainer.mPointType = 1;
                        }
                        // Picking on the map enters pick mode through routeToMapActivity(3, flag).
                        routeToMapActivity(3, flag);

                        break;
                    case 2:
                        isGetMapPoint = false;
                        mTipItemizedOverlay
                                .setGetMapPoint(isGetMapPoint);
                        MapViewActivity.this.showFavorite(flag);
                        break;

                    default:

                        break;
                }

            }
        });
        builder.setNegativeButton(getString(R.string.button_text_cancel),
                null);

        builder.show();

    }

    /**
     * 显示公交列表或跳入地图选点
     */
    protected void routeToMapActivity(int flag, int selectFlag) {
        // flag 1 shows the bus list with the fastest plan selected; flag 3 enters map picking for
        // selectFlag 0 (start), 2 (centre) or any other value (end). Other flags do nothing.
        switch (flag) {
            case 1:

                ResultContainer.destroy(2);
                ResultContainer.destroy(1);

                layout_route_buslist.setVisibility(View.VISIBLE);
                setInfo_Route_BusList();

                iv_route_buslist_fast.setSelected(true);

                break;
            case 3:

                GeoPoint p = null;
                if (selectFlag == 0) {
                    pointToFlag = 0;

                    // The map starts at the side's stored coordinates when both are non-zero,
                    // otherwise at the detail POI (or the current POI for a centre); coordinates
                    // are in 1/100000 degree and multiplied by 10.
                    if (ResultContainer.mSLat != 0
                            && ResultContainer.mSLon != 0) {
                        p = new GeoPoint(ResultContainer.mSLat * 10,
                                ResultContainer.mSLon * 10);

                        mMapController.setCenter(p);
                    } else {
                        POIObject pt = ResultContainer.detailPoiObject;

                        if (pt != null) {
                            p = new GeoPoint(pt.getLat() * 10, pt.getLon() * 10);
                            mMapController.setCenter(p);
                        }
                    }
                } else if (selectFlag == 2) {
                    pointToFlag = 2;
                    if (ResultContainer.mSLat != 0
                            && ResultContainer.mSLon != 0) {
                        p = new GeoPoint(ResultContainer.mSLat * 10,
                                ResultContainer.mSLon * 10);

                        mMapController.setCenter(p);
                    } else {
                        POIObject pt = ResultContainer.getMPoiObject();

                        if (pt != null) {
                            p = new GeoPoint(pt.getLat() * 10, pt.getLon() * 10);
                            mMapController.setCenter(p);
                        }
                    }
                } else {
                    pointToFlag = 1;
                    if (ResultContainer.mELat != 0
                            && ResultContainer.mELon != 0) {
                        p = new GeoPoint(ResultContainer.mELat * 10,
                                ResultContainer.mELon * 10);

                        mMapController.setCenter(p);
                    } else {
                        POIObject pt = ResultContainer.detailPoiObject;

                        if (pt != null) {
                            p = new GeoPoint(pt.getLat() * 10, pt.getLon() * 10);
                            mMapController.setCenter(p);
                        }
                    }
                }

                // Picking works at zoom 12 or closer; the tip overlay is cleared and put in pick
                // mode, and a toast names what to tap.
                if (mMapView.getZoomLevel() < 12) {

                    mMapController.setZoom(12);
                }

                isGetMapPoint = true;
                pointToFlag = selectFlag;

                String thisObjString = getResources()
                        .getString(R.string.mapview_toast_click_start_point);

                if (pointToFlag == 1)
                    thisObjString = getResources().getString(
                            R.string.mapview_toast_click_end_point);

                if (pointToFlag == 2)
                    thisObjString = getResources()
                            .getString(R.string.mapview_toast_get_center_location);

                Toast.makeText(
                                MapViewActivity.this,
                                thisObjString,
                                Toast.LENGTH_SHORT).show();

                mTipItemizedOverlay.clean();

                mTipItemizedOverlay.setGetMapPoint(isGetMapPoint);
                break;

            default:

                break;
        }
    }

    /**
     * @return 输入框文字与起点（终点）名称一致，或为我的位置、地图选点时返回该点，否则返回 null；
     *         文字既不是我的位置也不是地图选点时，清除已保存的起点（终点）
     */
    private POIObject isSetPoiToNull(boolean isStart, POIObject startPoi, POIObject endPoi) {

        // Matching text returns the stored point. "My location" or geo-point text also returns the
        // stored point and keeps it. Any other text clears the stored start or end point. A null
        // point returns null and clears nothing.
        if (isStart) {
            if (startPoi != null) {

                if (sv_route_start.getText().toString().equals(startPoi.getName()))
                    return startPoi;

                if (getResources().getString(R.string.mapview_my_location)
                        .equals(sv_route_start.getText().toString())
                        || getResources().getString(R.string.geo_point).equals(sv_route_start.getText().toString())
                        )
                    return startPoi;
                else
                    ResultContainer.searchRoute_data.setStartPoint(null);
            }
        } else {
            if (endPoi != null) {
                if (sv_route_end.getText().toString().equals(
                        endPoi.getName())) {
                    return endPoi;
                }
                if (getResources().getString(R.string.mapview_my_location)
                        .equals(sv_route_end.getText().toString())
                        || getResources().getString(R.string.geo_point).equals(sv_route_end.getText().toString()))
                    return endPoi;
                else
                    ResultContainer.searchRoute_data.setEndPoint(null);
            }
        }
        return null;
    }


	/**
	 * Validates both endpoints, then requests a route for type 0 (drive), 1 (bus) or 2 (walk); any
	 * other type stops after validation. The route data is created when none is held yet.
	 */
	private void searchRouteType(int type) {
		if (ResultContainer.searchRoute_data == null) {
			ResultContainer.searchRoute_data = new SearchRoute_data();
		}
		// 隐藏软键盘
		InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(ib_route_bus.getWindowToken(), 0);

		// Blank start or end text stops with a toast before any point is resolved.
		String route_start = sv_route_start.getText().toString();
		String route_end = sv_route_end.getText().toString();
		if (route_start == null || "".equals(route_start)) {
			Toast.makeText(this, R.string.toast_choose_start_point, Toast.LENGTH_SHORT).show();
		} else if (route_end == null || "".equals(route_end)) {
			Toast.makeText(this, R.string.toast_choose_end_point, Toast.LENGTH_SHORT).show();
		} else {
			POIObject startPoi = isSetPoiToNull(true, ResultContainer.searchRoute_data.getStartPoint(), ResultContainer.searchRoute_data.getEndPoint());
			POIObject endPoi = isSetPoiToNull(false, ResultContainer.searchRoute_data.getStartPoint(), ResultContainer.searchRoute_data.getEndPoint());
			String city;
			// Unresolved names are looked up first, start before end, each with its own result
			// code (1634, 1635) and the current mode; identical coordinates stop with a toast.
			if (startPoi == null) {// 搜索起点的站点
				city = btn_start_city.getText().toString();
				searchStation(city, route_start, 1634, type);
			} else if (endPoi == null) {// 搜索终点的站点
				city = btn_end_city.getText().toString();
				searchStation(city, route_end, 1635, type);
			} else if ((startPoi.getLon() == endPoi.getLon()) && (startPoi.getLat() == endPoi.getLat())) {
				Toast.makeText(this, R.string.toast_same_startandend_point, Toast.LENGTH_SHORT).show();
			} else {
				// Each mode sets mRouteType and sends its own request; driving is reset to type 0
				// and the bus plan to 3 before the URL is built. Drive and walk use the nationwide
				// city "全国" with codes 1602 and 1603; bus uses the start city with code 1601.
				switch (type) {
				case 0:// 驾车
					ResultContainer.mRouteType = 2;
					ResultContainer.searchRoute_data.setDriveType(0);
					StringBuilder url = new StringBuilder();
					url.append("http://maps.example/").append("route/?gb=02&")
					.append("&tp=6_1&st=").append(ResultContainer.searchRoute_data.getDriveType())// 驾车参数
					.append("&ch=UTF-8&ct=").append(Tools.encodeUTF8("全国"))
					.append("&q=")
					.append(DataAnalysis.getEncryptNum(startPoi.getLon())).append(",").append(DataAnalysis.getEncryptNum(startPoi.getLat())).append(";").append(DataAnalysis.getEncryptNum(endPoi.getLon())).append(",")
							.append(DataAnalysis.getEncryptNum(endPoi.getLat()))
							.append("&he=")
							.append(ResultContainer.screenHeight).append("&wi=").append(ResultContainer.screenWidth);

					mapUtil.getDataFromNet(url.toString(), 0, 0, 1602, getResources().getString(R.string.progress_title_wait_please), getResources().getString(R.string.progress_content_get_driveing_line));
					break;
				case 1:// 公交

					ResultContainer.mRouteType = 1;
					ResultContainer.searchRoute_data.setBusType(3);// 设置公交方案
					String startCity = btn_start_city.getText().toString();
					String endCity = btn_end_city.getText().toString();
					// Bus routes are requested only when the two city labels match; otherwise a
					// toast asks for a single city.
					if (startCity != null && endCity != null && !startCity.equals(endCity)) {
						Toast.makeText(this, "请在同一城市中搜索公交线路", Toast.LENGTH_SHORT).show();
					} else {
						StringBuilder busUrl = new StringBuilder();
						busUrl.append("http://maps.example/").append("bus/?gb=02&").append("&tp=7_1&mapbar=3.6T&ch=UTF-8&st=1&ltp=")
								.append(ResultContainer.searchRoute_data.getBusType())
								.append("&ct=").append(Tools.encodeUTF8(startCity)).append("&q=").append(DataAnalysis.getEncryptNum(startPoi.getLon())).append(",")
								.append(DataAnalysis.getEncryptNum(startPoi.getLat())).append(";")
								.append(DataAnalysis.getEncryptNum(endPoi.getLon())).append(",").append(DataAnalysis.getEncryptNum(endPoi.getLat()));
						mapUtil.getDataFromNet(busUrl.toString(), 3, 0, 1601, getResources().getString(R.string.progress_title_wait_please), getResources().getString(R.string.progress_content_get_bus_line));
					}
					break;
				case 2:// 步行
					ResultContainer.mRouteType = 6;
					StringBuilder walkUrl = new StringBuilder();
					walkUrl.append("http://maps.example/").append("route/?gb=02&").append("&tp=6_1&st=3&ch=UTF-8&ct=")
							.append(Tools.encodeUTF8("全国"))
							.append("&q=").append(DataAnalysis.getEncryptNum(startPoi.getLon())).append(",").append(DataAnalysis.getEncryptNum(startPoi.getLat())).append(";")
							.append(DataAnalysis.getEncryptNum(endPoi.getLon())).append(",").append(DataAnalysis.getEncryptNum(endPoi.getLat())).append("&he=").append(ResultContainer.screenHeight)
							.append("&wi=").append(ResultContainer.screenWidth);
					mapUtil.getDataFromNet(walkUrl.toString(), 0, 0, 1603, getResources().getString(R.string.progress_title_wait_please), getResources().getString(R.string.progress_content_get_walk_line));
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * 搜索 站点
	 * 
	 * @param city
	 * @param keyWord
	 * @param flag
	 */
	private void searchStation(String city, String keyWord, int flag, int searchType) {
		// Asks for the first page of 10 matches in the city; type 1 is sent for bus searches and 2
		// for every other mode, and the keyword is saved as a suggestion.
		StringBuffer url = new StringBuffer();
		url.append("http://maps.example/").append("search/?gb=02&").append("&tp=1_12&ch=UTF-8&fd=2&pn=1&rn=").append(10).append("&ct=")
				.append(Tools.encodeUTF8(city)).append("&q=").append(Tools.encodeUTF8(keyWord));
		switch (searchType)
		{
		case 1:
			url.append("&type=1");
			break;
		default:
			url.append("&type=2");
			break;
		}
		saveSuggest(keyWord);
		mapUtil.getDataFromNet(url.toString(), 3, 0, flag, getResources().getString(R.string.progress_title_wait_please), getResources().getString(R.string.progress_content_searching));
	}

	private void saveSuggest(String keyword) {
		SuggestionProviderUtil.insertSuggestion(this, keyword, 0, null);

	}

	private void searchCurrentPiont(GeoPoint gp, int flag) {
		// Reverse-geocodes the point in 1/100000-degree coordinates; flag is passed to mapUtil as
		// the result code.
		int lat = gp.getLatitudeE6() / 10;
		int lon = gp.getLongitudeE6() / 10;
		StringBuffer buf = new StringBuffer();
		buf.append("http://maps.example/").append("search/?gb=02&").append("&ch=utf-8&tp=8&nq=1").append("&q=")
				.append(DataAnalysis.getEncryptNum(lon)).append(",").append(DataAnalysis.getEncryptNum(lat));
		mapUtil.getMyDataFromNet(lat, lon, buf.toString(), 3, 0, flag, getResources().getString(R.string.progress_title_wait_please), getResources().getString(R.string.progress_content_get_location_msg));
	}

	/**
	 * 显示收藏夹
	 * 
	 * @param flag
	 */
	private void showFavorite(final int flag) {
		// Lists favourites as "name,address", adding the address only when it is non-empty; a pick
		// sets the start (flag 0), the nearby centre (2) or the end (other flags). An empty
		// favourites list only toasts.
		final Vector<POIObject> vPois = FavoriteProviderUtil.getAlls(this, 1, -1);
		if (vPois == null || vPois.isEmpty()) {
			Toast.makeText(this, R.string.toast_favorite_empty, Toast.LENGTH_SHORT).show();
		} else {
			String title = getResources().getString(R.string.choose_start_point);
			if (flag == 1) {
				title = getResources().getString(R.string.choose_end_point);
			}
			if (flag == 2) {
				title = getResources().getString(R.string.choose_center_point);
			}
			int size = vPois.size();
			String[] arrs = new String[size];
			for (int i = 0; i < size; i++) {
				POIObject mPoi = vPois.elementAt(i);
				StringBuffer sb = new StringBuffer(mPoi.getName());
				String address = mPoi.getAddress();
				if (!TextUtils.isEmpty(address)) {
					sb.append("," + address);
				}
				arrs[i] = sb.toString();
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(title);
			builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_SEARCH) {
						return true;
					}
					return false;
				}

			});
			builder.setItems(arrs, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (ResultContainer.searchRoute_data == null) {
						ResultContainer.searchRoute_data = new SearchRoute_data();
					}
					POIObject poi = vPois.elementAt(which);
					if (flag == 0) { // 起点
						setRouteInfo(poi, true, false);
					} else if (flag == 2) { // 中心点

						mapUtil.setNearInfo(poi);
					} else { // 终点
						setRouteInfo(poi, false, false);
					}
					// The captured list is cleared after a pick.
					vPois.clear();
				}
			});

			builder.setNegativeButton(this.getString(R.string.button_text_cancel), null);
			builder.show();
		}
	}

	/**
	 * 设置 路径 信息
	 * 
	 * @param poi
	 * @param startPoint
	 * @param onlyCity 为 true 时只记录经纬度
	 */
	protected void setRouteInfo(POIObject poi, boolean startPoint, boolean onlyCity) {
		// onlyCity true stores only the coordinates for the side; otherwise the POI is also stored
		// and its name (or the geo-point label) and city fill the form, with focus on that field.
		if (ResultContainer.searchRoute_data == null) {
			ResultContainer.searchRoute_data = new SearchRoute_data();
		}
		if (startPoint) { // 起点
			if (onlyCity) {

			} else {
				ResultContainer.searchRoute_data.setStartPoint(poi);

				if (Utils.isStrAvail(poi.getName())) {
					sv_route_start.setText(Utils.formatStr(poi.getName()));
					btn_start_city.setText(Utils.formatStr(poi.getRegionName()));
				} else {
					sv_route_start.setText(this.getResources().getString(R.string.geo_point));
				}
				sv_route_start.requestFocus();
				Editable txt = sv_route_start.getEditableText();
				if (txt != null) {
					Selection.setSelection(txt, 0);
				}
			}
			ResultContainer.mSLat = poi.getLat();
			ResultContainer.mSLon = poi.getLon();
		} else { // 终点
			if (onlyCity) {
			} else {
				ResultContainer.searchRoute_data.setEndPoint(poi);
				if (Utils.isStrAvail(poi.getName())) {
					sv_route_end.setText(Utils.formatStr(poi.getName()));
					btn_end_city.setText(Utils.formatStr(poi.getRegionName()));
				} else {
					sv_route_end.setText(this.getResources().getString(R.string.geo_point));
				}
				sv_route_end.requestFocus();
				Editable txt = sv_route_end.getEditableText();
				if (txt != null) {
					Selection.setSelection(txt, 0);
				}
			}
			ResultContainer.mELat = poi.getLat();
			ResultContainer.mELon = poi.getLon();
		}
	}

	/**
	 * 显示点详情气泡
	 */
	protected void showDetailPop() {
		// Fills the detail panel from the detail POI: an empty intro gets a placeholder and hides
		// the "more" link, the rating and count come from the POI, and the comment list, rating
		// and comment button appear only when the POI has a comment id.
		if (ResultContainer.detailPoiObject != null) {
			tv_poi_name.setText(ResultContainer.detailPoiObject.getName());
			tv_poi_address.setText(ResultContainer.detailPoiObject.getAddress());
			if (!ResultContainer.detailPoiObject.getPhone().equals("")) {
				bt_poi_phone.setText("电话：" + ResultContainer.detailPoiObject.getPhone());
			} else {
				bt_poi_phone.setText("");
			}
			introduce = ResultContainer.detailPoiObject.getDetail();
			if (!Utils.isStrAvail(introduce)) {
				introduce = "暂无简介信息";
				tv_poi_info_detail_more.setVisibility(View.INVISIBLE);
			} else {
				tv_poi_info_detail_more.setVisibility(View.VISIBLE);
			}
			tv_poi_info_detail.setText(introduce);
			cent = ResultContainer.detailPoiObject.getCommentCent();
			rb_detail_rank.setRating(cent);
			commentCount = ResultContainer.detailPoiObject.getCommentCount();
			String comment = String.format(this.getResources().getString(R.string.detail_comment_count), commentCount);
			tv_poi_comment_count.setText(comment);

			commentNid = ResultContainer.detailPoiObject.getNid();
			if (Utils.isStrAvail(commentNid)) {
				rl_pop_listView_id.setVisibility(View.VISIBLE);
				tv_pop_do_comment.setVisibility(View.VISIBLE);
				rb_detail_rank.setVisibility(View.VISIBLE);
				tv_poi_comment_count.setVisibility(View.VISIBLE);
				CommmentDataLoaderHandler dataLoaderHandler = new CommmentDataLoaderHandler(MapViewActivity.this, commentNid, this);
				adapter = new CommentPageableAdapter(lv_poi_comment, this, R.layout.loading, dataLoaderHandler);
				lv_poi_comment.setAdapter(adapter);
				lv_poi_comment.setOnScrollListener(adapter);

			} else {
				rl_pop_listView_id.setVisibility(View.GONE);
				tv_pop_do_comment.setVisibility(View.GONE);
				rb_detail_rank.setVisibility(View.GONE);
				tv_poi_comment_count.setVisibility(View.GONE);
			}

			layout_pop.setVisibility(View.VISIBLE);
		}
	}

	private void loadCommentList(boolean bForceLoad) {
		// Only a forced call with a comment id rebuilds the comment adapter.
		if (bForceLoad) {
			if (Utils.isStrAvail(commentNid)) {
				CommmentDataLoaderHandler dataLoaderHandler = new CommmentDataLoaderHandler(MapViewActivity.this, commentNid, this);
				adapter = new CommentPageableAdapter(lv_poi_comment, this, R.layout.loading, dataLoaderHandler);
				lv_poi_comment.setAdapter(adapter);
				lv_poi_comment.setOnScrollListener(adapter);
			}
		}
	}

	/**
	 * 搜索起点/终点时 可以选择多个站点 flag=0 起点的站点信息 flag=1 终点站点信息
	 * @param title
	 * @param description
	 * @param flag
	 */
	public void selectStation(String title, String description, final int flag) {
		// Header and list views are created once and reused; each call replaces the titles, icon
		// and adapter. Picking a row sets that route side to the chosen POI and its name, closes
		// dialog 1640 and reruns searchRouteType, which then finds the field text equal to the POI
		// name and keeps the point.
		if (header == null) {
			header = View.inflate(this, R.layout.dialog_header, null);
		}
		TextView titleView = (TextView)header.findViewById(R.id.title);
		TextView descView = (TextView)header.findViewById(R.id.description);
		ImageView iconView = (ImageView)header.findViewById(R.id.icon);

		titleView.setText(title);
		descView.setText(description);

		switch (flag) {
		case 0: // 起点站点信息
			iconView.setImageResource(R.drawable.ic_maps_indicator_startpoint_list);
			break;
		case 1: // 终点站点信息
			iconView.setImageResource(R.drawable.ic_maps_indicator_endpoint_list);
			break;
		}
		if (dgListView == null) {
			dgListView = (ListView)View.inflate(this, R.layout.dialog_list, null);
		}
		dgListView.setAdapter(new RouteSearchResultAdapter(this));
		// 设置 路径 结果 监听器
		dgListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				POIObject poi = mapUtil.tmp_search_route_results.elementAt(position);
				if (flag == 0) { // 起点站点
					sv_route_start.setText(poi.getName());
					if (ResultContainer.searchRoute_data == null) {
						ResultContainer.searchRoute_data = new SearchRoute_data();
					}

					ResultContainer.searchRoute_data.setStartPoint(poi);
				} else if (flag == 1) { // 终点站点
					sv_route_end.setText(poi.getName());
					if (ResultContainer.searchRoute_data == null) {
						ResultContainer.searchRoute_data = new SearchRoute_data();
					}

					ResultContainer.searchRoute_data.setEndPoint(poi);
				}

				try {
					dismissDialog(1640);
				} catch (Exception e) {

				}
				searchRouteType(mSearchType); // 再次搜索路径
			}

		});
		showDialog(1640);

	}

	/**
	 * 评论列表的分页适配器
	 */
	public class CommentPageableAdapter extends AbstractPageableAdapter<POIObject> {

		LayoutInflater mInflater;

		/**
		 * Paged comment list for the detail POI; rows bind from the loaded POIObject comment
		 * fields.
		 */
		public CommentPageableAdapter(ListView listView, Context context, int loadingViewResourceId, DataLoaderHandler handler) {
			super(listView, context, loadingViewResourceId, handler);
			mInflater = LayoutInflater.from(context);
		}

		public class ViewHolder {
			TextView item_username;
			TextView item_time;
			TextView item_more;
			TextView item_content;
			RatingBar item_ratingbar;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ViewHolder viewhold;
			if (view == null) {
				view = mInflater.inflate(R.layout.comment_list_item, null);
				viewhold = new ViewHolder();
				viewhold.item_username = (TextView)view.findViewById(R.id.comment_list_item_username);
				viewhold.item_time = (TextView)view.findViewById(R.id.comment_list_item_date);
				viewhold.item_content = (TextView)view.findViewById(R.id.comment_list_item_content);
				viewhold.item_ratingbar = (RatingBar)view.findViewById(R.id.comment_list_item_ratingbar);
				viewhold.item_more = (TextView)view.findViewById(R.id.comment_list_item_more);
				view.setTag(viewhold);
			} else {
				viewhold = (ViewHolder)view.getTag();
			}

			final POIObject item_position = this.getItem(position);
			if (item_position != null) {
				String username = item_position.getCommentUserName();
				String nickname = item_position.getCommentNickName();
				// Rows are numbered from 1 and prefer the nickname, then the user name, then an
				// anonymous label carrying the number.
				if (Utils.isStrAvail(nickname)) {
					viewhold.item_username.setText(position + 1 + ". " + Utils.formatStr(nickname));
				} else if (Utils.isStrAvail(username)) {
					viewhold.item_username.setText(position + 1 + ". " + Utils.formatStr(username));
				} else {
					viewhold.item_username.setText(String.format(MapViewActivity.this.getResources().getString(R.string.detail_comment_anonymity), position + 1));
				}

				viewhold.item_time.setText(MapUtils.formatDateAndTime(item_position.getCommentTime()));
				float rating = item_position.getCommentValue();
				viewhold.item_ratingbar.setRating(rating);
				String content = item_position.getCommentContent();
				viewhold.item_content.setText(content);
			}
			return view;
		}

	}


	
	public class PageableAdapter extends AbstractPageableAdapter<POIObject> {

		/**
		 * The empty constructor lets the back buttons call showLoading(false) when no search ever
		 * ran.
		 */
		public PageableAdapter() {

		}

		/**
		 * Paged result list for keyword, nearby and service searches, with one highlighted
		 * selected row.
		 */
		public PageableAdapter(ListView listView, Context context, int loadingViewResourceId,
                DataLoaderHandler handler) {
			super(listView, context, loadingViewResourceId, handler);
			mInflater = LayoutInflater.from(context);
		}

		LayoutInflater mInflater;

		public class ViewHolder {
			TextView tv_search_list_item_no;

			TextView tv_search_list_item_name;

			TextView tv_search_list_item_address;

			TextView tv_search_list_item_distince;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewhold;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.layer_search_item, null);
				viewhold = new ViewHolder();
				viewhold.tv_search_list_item_no =
						(TextView) convertView.findViewById(R.id.tv_search_list_item_no);
				viewhold.tv_search_list_item_name =
						(TextView) convertView.findViewById(R.id.tv_search_list_item_name);
				viewhold.tv_search_list_item_address =
						(TextView) convertView.findViewById(R.id.tv_search_list_item_address);
				viewhold.tv_search_list_item_distince =
						(TextView) convertView.findViewById(R.id.tv_search_list_item_distince);
				convertView.setTag(viewhold);
			} else {
				viewhold = (ViewHolder) convertView.getTag();
			}
			POIObject item_position = getItem(position);
			String name = null;
			String address = null;
			if (item_position != null) {
				DebugManager.println("PageableAdapter", "getView===" + position);
				viewhold.tv_search_list_item_no.setText(String.valueOf(position + 1) + ".");
				name = item_position.getName();
				viewhold.tv_search_list_item_name.setText(name);
				address = item_position.getAddress();
				viewhold.tv_search_list_item_address.setText(address);

				// A direction and distance are shown only when the result has no number and a
				// positive distance.
				if ("".equals(item_position.getNumber()) && item_position.getDis() > 0) {
					viewhold.tv_search_list_item_distince.setVisibility(View.VISIBLE);
					viewhold.tv_search_list_item_distince.setText(String.valueOf(item_position.getDirection())
							+ Utils.formatKM(item_position.getDis()));
				}
			}

			// Colours are set on every bind because rows are recycled; the selected row is blue
			// with white text, the others black on transparent.
			if (position == selectItem) {
				convertView.setBackgroundColor(Color.parseColor("#0068e8"));

				viewhold.tv_search_list_item_no.setTextColor(Color.WHITE);
				viewhold.tv_search_list_item_name.setTextColor(Color.WHITE);
				viewhold.tv_search_list_item_address.setTextColor(Color.WHITE);
				viewhold.tv_search_list_item_distince.setTextColor(Color.WHITE);

			} else {
				viewhold.tv_search_list_item_no.setTextColor(Color.BLACK);
				viewhold.tv_search_list_item_name.setTextColor(Color.BLACK);
				viewhold.tv_search_list_item_address.setTextColor(Color.BLACK);
				viewhold.tv_search_list_item_distince.setTextColor(Color.BLACK);

				convertView.setBackgroundColor(Color.TRANSPARENT);
			}
			return convertView;
		}

		/**
		 * -1 means no row is selected.
		 */
		private int selectItem = -1;

		public void setSelectItem(int position) {
			this.selectItem = position;
		}

	}
	
	/**
	 * Lists the mode settings from ResultContainer.getModelHm(); each entry is a String array
	 * holding an icon resource id as text and a name. The count is fixed when the adapter is
	 * built.
	 */
	private class ResultAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Vector<Object> modelVt;
		private int mCount;

		public ResultAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			modelVt = ResultContainer.getModelHm();
			if (modelVt != null) {
				mCount = modelVt.size();
			}
		}

		@Override
		public int getCount() {
			return mCount;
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
			final int mPosition = position;
			String icon = null;
			String name = null;
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.dialog_model_list_item, null);

				holder = new ViewHolder();
				holder.img = (ImageView) convertView.findViewById(R.id.icon_model);
				holder.model_name = (TextView) convertView.findViewById(R.id.model_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (modelVt != null && mPosition < modelVt.size()) {
				// each entry holds the icon resource id and the display name
				String[] strObject = (String[]) modelVt.get(mPosition);
				icon = strObject[0];
				name = strObject[1];
				holder.img.setImageDrawable(getResources().getDrawable(Utils.str2Int(icon.trim())));
				holder.model_name.setText(name);
			}
			convertView.setId(mPosition);

			return convertView;
		}

		class ViewHolder {
			ImageView img;
			TextView model_name;
		}
	}
	/**
	 * Bus result list with two header rows, so the count is results + 2 and row 2 shows "1." for
	 * the first line.
	 */
	private class RouteBusListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private int mCount;

		/**
		 * The count is fixed at construction; a null result list gives an empty list.
		 */
		public RouteBusListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			if (ResultContainer.bus_list_results != null) {
				mCount = ResultContainer.bus_list_results.size() + 2;
			} else {
				mCount = 0;
			}
		}

		@Override
		public int getCount() {
			return mCount;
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
			String name = null;
			BusLine mBusLine = null;
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.bus_list_item, null);

				holder = new ViewHolder();
				holder.text1 = (TextView) convertView.findViewById(R.id.text1);
				holder.text2 = (TextView) convertView.findViewById(R.id.text2);
				holder.text3 = (TextView) convertView.findViewById(R.id.text3);
				holder.icon1 = (ImageView) convertView.findViewById(R.id.icon1);
				holder.text2.setTextColor(Color.BLACK);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (ResultContainer.bus_list_results != null) {
				// rows 0 and 1 show the start and end points, bus lines follow
				if (position == 0) {
					holder.icon1.setVisibility(View.VISIBLE);
					holder.icon1.setImageResource(R.drawable.from);
					holder.text3.setVisibility(View.GONE);
					holder.text1.setVisibility(View.GONE);
					holder.text2.setText(ResultContainer.searchRoute_data.getStartPoint().getName());
				} else if(position == 1){
					holder.icon1.setVisibility(View.VISIBLE);
					holder.icon1.setImageResource(R.drawable.end);
					holder.text3.setVisibility(View.GONE);
					holder.text1.setVisibility(View.GONE);
					holder.text2.setText(ResultContainer.searchRoute_data.getEndPoint().getName());
				} else {
					convertView.setEnabled(true);
					if (position-2 < ResultContainer.bus_list_results.size()) {
						try {
							holder.icon1.setVisibility(View.GONE);
							holder.text3.setVisibility(View.VISIBLE);
							holder.text1.setVisibility(View.VISIBLE);
							holder.text3.setText(String.valueOf(position-1) + ".");
							mBusLine = ResultContainer.bus_list_results.elementAt(position-2);
							name = Utils.formatStr(mBusLine.getName());
							String strDis = Utils.formatKM((int) (mBusLine.getDis() * 1000.0));
							holder.text1.setText(strDis);
							holder.text2.setText(name);
						} catch (Exception e) {
						}

					}
				}
			}
			convertView.setId(position);

			return convertView;
		}
		@Override
		public boolean isEnabled(int position) {
			if(position != 0 && position != 1){
				return true;
			}else{
				return false;
			}
		}
		class ViewHolder {
			ImageView icon1;
			TextView text1;
			TextView text2;
			TextView text3;
		}
	}

	/**
	 * Segment list for driving and walking routes; each row's icon comes from RouteInfo.imgActions
	 * by the segment's action, and middle rows highlight listed names.
	 */
	private class RouteDriverAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private int mCount;

		public RouteDriverAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			if (ResultContainer.mBusDetail != null) {
				mCount = ResultContainer.mBusDetail.getSegInfos().size();
			} else {
				mCount = 0;
			}
		}

		@Override
		public int getCount() {
			return mCount;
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
			BusDetail.SegInfo segInfo1 = null;
			String name = null;
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.route_driver_list_item, null);

				holder = new ViewHolder();
				holder.icon1 = (ImageView) convertView.findViewById(R.id.icon1);
				holder.text2 = (TextView) convertView.findViewById(R.id.text2);
				holder.text2.setTypeface(Typeface.MONOSPACE);
				holder.text2.setPadding(4, 6, 4, 6);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (ResultContainer.mBusDetail != null) {
				// Any exception while binding leaves the row with the content it had.
				try {
					if (position < ResultContainer.mBusDetail.getSegInfos().size()) {
						BusDetail.SegInfo segInfo = ResultContainer.mBusDetail.getSegInfos().elementAt(position);
						holder.icon1.setImageResource(RouteInfo.imgActions[segInfo.getAction()]);
						segInfo1 = ResultContainer.mBusDetail.getSegInfos().elementAt(position);

						if (position == 0) {
							name = Utils.formatStr(segInfo1.getInfo());
							holder.text2.setText(name);

						} else if (position == ResultContainer.mBusDetail.getSegInfos().size() - 1) {
							name = Utils.formatStr(segInfo1.getInfo());
							holder.text2.setText(name);
						} else {
							name = Utils.formatStr(segInfo1.getInfo());
							Spanned tmpName = formatHightLight(name);
							if (tmpName != null && !"".equals(tmpName)) {
								holder.text2.setText(tmpName);
							} else {

								holder.text2.setText(name);
							}
						}
					}
				} catch (Exception e) {
				}

			}
			convertView.setId(position);

			return convertView;
		}

		class ViewHolder {
			ImageView icon1;
			TextView text2;
		}
	}

	/**
	 * Segment list for a bus line; first and last rows use the start and end icons and fall back
	 * to the geo-point label when their text is blank.
	 */
	private class RouteBusDetailAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private int mCount;

		public RouteBusDetailAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			if (ResultContainer.mBusDetail != null) {
				mCount = ResultContainer.mBusDetail.getSegInfos().size();
			} else {
				mCount = 0;
			}
		}

		@Override
		public int getCount() {
			return mCount;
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
			String name = null;
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.bus_detail_item, null);

				holder = new ViewHolder();
				holder.icon1 = (ImageView) convertView.findViewById(R.id.icon1);
				holder.text1 = (TextView) convertView.findViewById(R.id.text1);
				holder.text2 = (TextView) convertView.findViewById(R.id.text2);
				holder.text2.setTextColor(Color.BLACK);
				holder.text2.setTypeface(Typeface.MONOSPACE);
				holder.text2.setPadding(4, 6, 4, 6);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.text1.setVisibility(View.GONE);
			if (ResultContainer.mBusDetail != null) {
				if (position < ResultContainer.mBusDetail.getSegInfos().size()) {
					try {
						BusDetail.SegInfo segInfo = ResultContainer.mBusDetail.getSegInfos().elementAt(position);

						if (position == 0) {
							holder.icon1.setImageResource(R.drawable.from);
							name = Utils.formatStr(segInfo.getInfo());
							if (Utils.isStrAvail(name)) {
								holder.text2.setText(name);
							} else {
								holder.text2.setText(getResources().getString(R.string.geo_point));
							}
						} else if (position == ResultContainer.mBusDetail.getSegInfos().size() - 1) {
							holder.icon1.setImageResource(R.drawable.end);
							name = Utils.formatStr(segInfo.getInfo());

							if (Utils.isStrAvail(name)) {
								holder.text2.setText(name);
							} else {
								holder.text2.setText(getResources().getString(R.string.geo_point));
							}
						} else {
							holder.icon1.setImageResource(RouteInfo.imgActions[segInfo.getAction()]);
							name = Utils.formatStr(segInfo.getInfo());
							Spanned tmpName = formatHightLight(name);
							if (tmpName != null && !"".equals(tmpName)) {
								holder.text2.setText(tmpName);
							} else {

								holder.text2.setText(name);
							}
						}
					} catch (Exception e) {
					}

				}
			}
			convertView.setId(position);

			return convertView;
		}

		class ViewHolder {
			ImageView icon1;
			TextView text1;
			TextView text2;
		}
	}

	/**
	 * Reads mapUtil.tmp_search_route_results on every call, so it reflects the latest station
	 * search.
	 */
	private class RouteSearchResultAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public RouteSearchResultAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			if (mapUtil.tmp_search_route_results != null) {
				return mapUtil.tmp_search_route_results.size();
			}
			return 0;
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
			POIObject mPOIObject;
			String name;
			String address;
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.dialog_list_item, null);

				holder = new ViewHolder();
				holder.text1 = (TextView) convertView.findViewById(R.id.text1);
				holder.text2 = (TextView) convertView.findViewById(R.id.text2);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (mapUtil.tmp_search_route_results != null) {

				mPOIObject = mapUtil.tmp_search_route_results.elementAt(position);
				name = Utils.formatStr(mPOIObject.getName());
				address = Utils.formatStr(mPOIObject.getAddress());
				holder.text1.setText(String.valueOf(position + 1) + "." + name);
				holder.text2.setText(address);

			}
			convertView.setId(position);

			return convertView;
		}

		class ViewHolder {
			TextView text1;
			TextView text2;

		}
	}

}
