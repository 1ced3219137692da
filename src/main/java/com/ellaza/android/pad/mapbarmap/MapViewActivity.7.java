package com.ellaza.android.pad.mapbarmap;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.ellaza.android.maps.GeoPoint;
import com.ellaza.android.maps.MapActivity;
import com.ellaza.android.maps.MapController;
import com.ellaza.android.maps.OnZoomChangeListener;
import com.ellaza.android.net.HttpConnectionListener;
import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.pad.com.POIObject;
import com.ellaza.android.pad.datamodel.DataAnalysis;
import com.ellaza.android.pad.datamodel.SearchRoute_data;
import com.ellaza.android.pad.mapbarmap.net.MapHttpHandler;
import com.ellaza.android.pad.rsfmanage.RsfManager;
import com.ellaza.android.pad.widget.Suggestible;
import com.ellaza.android.pad.widget.lazyloading.DataResponseHandler;
import com.ellaza.android.pad.widget.lazyloading.DataResult;
import com.ellaza.android.tools.ByteArrayUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

public class MapViewActivity extends MapActivity implements View.OnClickListener,	View.OnTouchListener, OnZoomChangeListener, AdapterView.OnItemClickListener, Suggestible, ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupExpandListener, ExpandableListView.OnGroupClickListener, DataResponseHandler<DataResult<POIObject>> {


	protected MapUtil mapUtil;

	
	MapController mMapController;// mMapController负责管理MapView的地图中心点、zoom级别
	protected MyLocation myLocationOverlay;// 自定义的MyLocationOverlay，负责管理定位图层的位置与绘制
	protected TipItemizedOverlay mTipItemizedOverlay;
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
	
	/**小提示文本框*/
    protected TextView mTipTextView;
    /**当前搜索poi列表某个item的位置*/
    protected int mPoiListPosition = 0;
    
    /**@功能：本地搜索时需要显示的view控件*/
    protected ListView lv_search;
	protected TextView tv_search_count;
	protected TextView tv_search_no_info;
    /**@功能：周边搜索时需要显示的view控件*/
    protected ListView lv_search_nearby;
	protected TextView tv_search_nearby_count;
	protected TextView tv_search_nearby_no_info;
	/**@功能：本地搜索界面切换*/
	public int nSearchLayerFlag = 1;
	/**@功能：周边搜索界面切换*/
	public int nNearbySearchLayerFlag = 1;
	
	/** POI标记图标 */
	private Drawable mPoiIcon;

	
	/**获取地图中心点的标志位*/
	protected boolean isGetMapPoint = false;
	
	protected ImageView iv_route_scan;
	
	/** 反向选点 */
	protected int pointToFlag = 1;

    protected Handler mHandler;
	
	/**
	 * @功能：获取当前poi
	 * @param vPOIs 当前的poi列表
	 * @param position 当前点击的poi位置
	 */
	protected POIObject getCurPoi(Vector<POIObject> vPOIs, int position) {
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
		if (poi != null && isGetMapPoint) {
			isGetMapPoint = false;
			mTipItemizedOverlay.setGetMapPoint(false);
			mTipItemizedOverlay.clean();
			returnMapPoint(poi);
		}
	}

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
		int width = balloon.getIntrinsicWidth();
		int height = balloon.getIntrinsicHeight();
		balloon.setBounds(-width / 2, 1 - height, width - width / 2, 1);
		return balloon;
	}

	protected static Drawable boundCenterMiddle(Drawable balloon) {
		int width = balloon.getIntrinsicWidth();
		int height = balloon.getIntrinsicHeight();
		balloon.setBounds(-width / 2, -height / 2, width - width / 2, height
				- height / 2);
		return balloon;
	}

	protected static Drawable boundLeftBottom(Drawable balloon) {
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
		int width = balloon.getIntrinsicWidth();
		int height = balloon.getIntrinsicHeight();
		balloon.setBounds(-width, 1 - height, 0, 1);
		return balloon;
	}
	
	/** 显示账号授权对话框 */
	private AlertDialog.Builder createLicenseDialog() {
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
						editor.putLong("UPDATE_RSF_SHOW_DATETIME",
								System.currentTimeMillis()
										+ 604800000L);
						editor.commit();
					}
					Intent intent = new Intent();
					intent.setClass(MapViewActivity.this,
							RsfManageActivity.class);
					startActivityForResult(intent,
							48);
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
	
	private View dialogView;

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
	
	private void loadRsfData(boolean showUpgradeDialog) {
		RsfManager.setMapViewActivity(this);
		if (RsfManager.checkSdAvailable()) {
			RsfManager.loadLocalData(this,
					new File("/sdcard/mapbar/local/china/"),
					showUpgradeDialog);
			RsfManager.loadDataFromServer(this, showUpgradeDialog);
		}
	}
	
	private void releaseRsfData() {
		RsfManager.stopAllDownload();
		RsfManager.destory();
		RsfManager.setMapViewActivity(null);
	}
	
	public void showUpgradeLocalDataDialog() {
		if (mHandler != null) {
			mHandler.sendEmptyMessage(32);
		}
	}
	
   /**
    * 注册或激活完成通知
    */
    public void onFinishLogin(int flag) {
    	if (mHandler != null) {
    		mHandler.sendEmptyMessage(flag);
    	}
    }
    
    /**
	 * @功能：显示地图中心点提示
	 * @param visible 是否显示提示，显示后延时自动隐藏
	 */
	protected void showButtonTip(boolean visible) {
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
}
