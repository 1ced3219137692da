package com.ellaza.android.pad.mapbarmap;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.ellaza.android.dynamic.widget.AutoRunTextView;
import com.ellaza.android.location.CellLocationProvider;
import com.ellaza.android.maps.GeoPoint;
import com.ellaza.android.maps.MapActivity;
import com.ellaza.android.maps.MapController;
import com.ellaza.android.maps.MapView;
import com.ellaza.android.maps.OnZoomChangeListener;
import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.pad.com.POIObject;
import com.ellaza.android.pad.map.sms.ISmsAttention;
import com.ellaza.android.pad.widget.SuggestView;
import com.ellaza.android.pad.widget.Suggestible;
import com.ellaza.android.pad.widget.lazyloading.DataResponseHandler;
import com.ellaza.android.pad.widget.lazyloading.DataResult;
import com.ellaza.android.pad.widget.lazyloading.SearchDataLoaderHandler;
import java.util.Vector;

public class MapViewActivity extends MapActivity implements View.OnClickListener , View.OnTouchListener ,OnZoomChangeListener ,AdapterView.OnItemClickListener,Suggestible,ExpandableListView.OnChildClickListener,ExpandableListView.OnGroupExpandListener,ExpandableListView.OnGroupClickListener,DataResponseHandler<DataResult<POIObject>>{
	protected boolean bAutoLogon;
	protected boolean bHasFixedZoom;
	private ProgressDialog mProgressDialog;
	private Drawable mCompassIcon;
	protected boolean bTMC;
	protected int zoomLevel;
	protected int ctrLat;
	protected int ctrLon;
	protected String uid;
	protected long updateApkDate;
	protected long updateLocalDataDate;
	protected boolean hasShortCut;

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
	 * Fifteen scale values in strictly descending order.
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
	private String typeCode = "" ;
	private String typeName = "";
	/**
	 * Plain search is the default search type until another result type is chosen.
	 */
	private int mSearchType = RESULT_MAPBAR_SEARCH;
	protected int mPoiListPosition = 0;
	public int nSearchLayerFlag = 1;
	public int nNearbySearchLayerFlag =1;
	
	/**
	 * Created eagerly, so this is never null when a search is cancelled.
	 */
	protected SearchDataLoaderHandler searchHttpCancel =  new SearchDataLoaderHandler();
	protected HttpHandler mHttpCancel;
	protected PageableAdapter pageableAdapter;
	private CommentPageableAdapter adapter;
	protected Vector<POIObject> tmp_search_results;
	
	protected boolean bFromOutCall = false;
	protected int mSplashTime = 100;
	protected boolean isGetMapPoint = false;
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
	private int commentCount = 0;
	private float cent = 0.0F;
	private String commentNid = "";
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
	
	private class SmsReceiverBroadCast extends BroadcastReceiver{
		/**
		 * The toast reports the outcome of the sent SMS from the broadcast result code. Only
		 * RESULT_OK counts as success; every other code shows the failure message.
		 */
		public void onReceive(Context context, Intent intent) {
			switch (getResultCode()) {
				case RESULT_OK:
					Toast.makeText(MapViewActivity.this, R.string.loc_message_sending_success, 3000).show();
					break;
				default:
					Toast.makeText(MapViewActivity.this, R.string.loc_message_sending_fail, 3000).show();
					break;
			}
		}
	}
	/**
	 * These are fallback map coordinates used as defaults.
	 */
	private static final double DEFAULT_LATITUDE = 34.2712d;
	private static final double DEFAULT_LONGITUDE = 108.93684d;
	
	/**
	 * These two constants are alternative zoom levels for the my-location view: 12 by default and
	 * 9 for the first fix.
	 */
	private static final int MYLOCATION_DEFAULT_ZOOMLEVEL = 12;
	private static final int MYLOCATION_FIRSTLOCATE_ZOOMLEVEL = 9;
	
	protected TextView mTipTextView;
	private Drawable mTipBackground;
	protected RelativeLayout.LayoutParams mTipLayoutParams;
	protected TipItemizedOverlay mTipItemizedOverlay;
	public TipLabel tipLabel;
	
	protected Handler mHandler;
	MapView mMapView;
	MapController mMapController;
	GeoPoint point;
	protected MyLocation myLocationOverlay;
	private CellLocationProvider mCellLocationProvider;
	private Compass compass;
	private GestureDetector mPopGestureDetector;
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
				smsAlert(cnt);
			}
		}
		
		@Override
		public void InfoAttention(int cnt, String msg) throws RemoteException {
			if(cnt == 6){
				Toast.makeText(MapViewActivity.this, msg, 1).show();
			}
		}
	};
	
	private boolean isShowDialog = false;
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
			String txt = s.toString();
			if(txt != null && !"".equals(txt)){
				btn_search_go.setEnabled(true);
				btn_search_nearby_go.setEnabled(true);
			}else{
				btn_search_go.setEnabled(false);
				btn_search_nearby_go.setEnabled(false);
			}
		}
	};
	
	public int currentGroup = -1;
	private ScreenControlReceiverBroadCast screenReceiver = null;
	private SmsReceiverBroadCast smsReceiver = null;
	private boolean flg = false;
	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maps);
		// The first launch in this process gets a 300 ms splash, and later activity starts keep
		// the default 100 ms. The static flag stays set for as long as the process lives.
		if(!ResultContainer.isAppRuning){
			ResultContainer.isAppRuning = true;
			mSplashTime = 300;
		}
		mapUtil=new MapUtil(this);
		// This must run before showActivity, whose background thread posts to mHandler.
		mHandler = mapUtil.mHandler;
		
		ResultContainer.alertNet = true;
		
		// Debug output is switched off before the error logger is installed, so it starts in
		// non-debug mode.
		DebugManager.bDebug = false;
		DebugManager.catchLogError(this); 
		
		getDisplayMetrics(this);
		takeKeyEvents(true);
		// Views and the map are set up before preferences are loaded on the worker thread.
		initActivity();
		
		showActivity();
		
		mPopGestureDetector = new GestureDetector(this,new GestureDetector.SimpleOnGestureListener() {
			@Override
			public void onLongPress(MotionEvent e) {
				ResultContainer.isTrackMode = false;
				ResultContainer.detailPoiObject = null;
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
	 * Loads preferences off the UI thread, then posts message 1101 so the splash lasts at least
	 * mSplashTime ms. For example, if loading takes 40 ms with mSplashTime at 300, the message is
	 * delayed 260 ms. If loading took 300 ms or more, it is sent at once.
	 */
	private void showActivity(){
		new Thread(new Runnable(){
			public void run(){
				long t = SystemClock.elapsedRealtime();
				SharedPreferences sp =PreferenceManager.getDefaultSharedPreferences(MapViewActivity.this);
				loadSharedPreferences(sp);
				long cost = SystemClock.elapsedRealtime() - t;
				if(cost < mSplashTime){
					// mHandler comes from mapUtil in onCreate before this thread starts; the null
					// check only guards a handler that was never set.
					if(mHandler!=null) mHandler.sendEmptyMessageDelayed(1101,mSplashTime-cost);
				}else{
					if(mHandler!=null) mHandler.sendEmptyMessage(1101);
				}
				// The shortcut is added at most once per stored flag. The key hasShortCut is
				// written after adding, so the check depends on loadSharedPreferences having
				// filled the field first.
				if(!hasShortCut){
					addShortCut();
					SharedPreferences.Editor editor = sp.edit();
					editor.putBoolean("hasShortCut", true);
					editor.commit();
				}
			}}).start();
	}
	/**
	 * Local map data is opened before traffic, center and zoom are applied. The center and zoom
	 * come from the fields ctrLat, ctrLon and zoomLevel.
	 */
	private void initMapSetting() {
		mMapView.openLocalData("/sdcard/mapbar/local/china/");
		mMapView.setTraffic(bTMC);
		final GeoPoint p = new GeoPoint(ctrLat,ctrLon);
		mMapController.setCenter(p);
		mMapController.setZoom(zoomLevel);
		// Called after setZoom so the zoom state reflects the new level.
		updateZoomState();
	}	  
	
}
