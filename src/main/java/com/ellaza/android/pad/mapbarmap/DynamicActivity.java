package com.ellaza.android.pad.mapbarmap;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import com.ellaza.android.MPoiObject;
import com.ellaza.android.dynamic.DynamicData;
import com.ellaza.android.dynamic.DynamicHttpHandler;
import com.ellaza.android.dynamic.MDynamicActivity;
import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.pad.com.POIObject;
import com.ellaza.android.pad.datamodel.DataAnalysis;

/**
 * A screen of a downloaded module (type 0), and the page inside each tab of a module's tab
 * screen. The engine asks the app, through these hooks, for its server, map centre, location,
 * city and POIs, and to start the screens a module calls for.
 */
public class DynamicActivity extends MDynamicActivity {

	/** Starts the module screen that the extras name: ACTIVITY_TYPE 1 is a tab screen. */
	static void startModule(Activity from, Intent intent, int requestCode) {
		intent.setClass(from, intent.getIntExtra("ACTIVITY_TYPE", 0) == 1 ? DynamicTabActivity.class
				: DynamicActivity.class);
		if (requestCode >= 0) {
			from.startActivityForResult(intent, requestCode);
		} else {
			from.startActivity(intent);
		}
	}

	/** The activity that owns the window: the tab screen for a page inside a tab. */
	private Activity host() {
		return getParent() != null ? getParent() : this;
	}

	@Override
	public View findViewById(int id) {
		return super.findViewById(id);
	}

	@Override
	public Context getContext() {
		return this;
	}

	@Override
	public boolean startConnectForNet() {
		ResultContainer.alertNet = true;
		return true;
	}

	/** The app keeps no module values of its own. */
	@Override
	public int getLocalData(int flag) {
		return -1;
	}

	@Override
	public void showDailog(String title, String[] arrs) {
		new AlertDialog.Builder(host()).setTitle(title).setItems(arrs, null)
				.setPositiveButton(getString(R.string.button_text_ok), null).show();
	}

	/**
	 * 10 picks a city (CityActivity answers with ACTIVITY_RETURN_VALUE and MAP_LOCATION), 11
	 * ends this screen with a result, 12 shows the map; the others open the module screen the
	 * intent names in this one's place.
	 */
	@Override
	public void onStartActivity(int requestCode, int subMenuOffset, Intent intent) {
		switch (subMenuOffset) {
		case 10:
			intent.setClass(this, CityActivity.class);
			startActivityForResult(intent, Configs.FLAG_CITY_ACTIVITY);
			break;
		case 11:
			setResult(requestCode, intent);
			finish();
			break;
		case 12:
			intent.setClassName(this, getPackageName() + ".MapViewActivity");
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			host().finish();
			break;
		default:
			// Another module screen takes this one's place (the back stack keeps its intent);
			// one started for a result keeps it.
			startModule(host(), intent, requestCode);
			if (requestCode < 0) {
				host().finish();
			}
			break;
		}
	}

	@Override
	public String getEncryptNum(int num) {
		return DataAnalysis.getEncryptNum(num);
	}

	@Override
	public String getServerAddr() {
		return Configs.SERVER_ADDRESS;
	}

	/** Map centre, degrees x 1E5 like the server's coordinates. */
	@Override
	public int getMapCtrLng() {
		if (ResultContainer.mMapCenter != null) {
			return ResultContainer.mMapCenter.getLongitudeE6() / 10;
		}
		return PreferenceManager.getDefaultSharedPreferences(this).getInt(Configs.MAP_CONFIGS_LON, 108936840) / 10;
	}

	@Override
	public int getMapCtrLat() {
		if (ResultContainer.mMapCenter != null) {
			return ResultContainer.mMapCenter.getLatitudeE6() / 10;
		}
		return PreferenceManager.getDefaultSharedPreferences(this).getInt(Configs.MAP_CONFIGS_LAT, 34271200) / 10;
	}

	/** My location, degrees x 1E5. */
	@Override
	public int getMyLocLongitude() {
		return (int) Math.round(ResultContainer.mGPSLon * 100000);
	}

	@Override
	public int getMyLocLatitude() {
		return (int) Math.round(ResultContainer.mGPSLat * 100000);
	}

	@Override
	public void setDetailTarget(int flag) {
		ResultContainer.mDetailTarget = flag;
	}

	@Override
	public int getLocationNum(String city) {
		return DataAnalysis.getLocationNum(city);
	}

	/** The search city, kept as "city@lon,lat" under MAP_SEARCH_KEYWORD. */
	@Override
	public String getMyLocCity() {
		String value = PreferenceManager.getDefaultSharedPreferences(this).getString(Configs.MAP_SEARCH_KEYWORD, null);
		return value == null ? "" : value.split("@")[0];
	}

	@Override
	public void setMyLocCity(String city) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		String value = sp.getString(Configs.MAP_SEARCH_KEYWORD, null);
		int at = value == null ? -1 : value.indexOf('@');
		sp.edit().putString(Configs.MAP_SEARCH_KEYWORD, at < 0 ? city : city + value.substring(at)).commit();
	}

	/** Back from the module: to the catalogue. */
	@Override
	public void onFinishAndBack() {
		Activity host = host();
		host.startActivity(new Intent(host, MoreServiceActivity.class));
		host.finish();
	}

	@Override
	public void cleanDynamicData() {
		ResultContainer.mDynamicData = null;
	}

	@Override
	public MPoiObject obtainPOIObject() {
		return new POIObject();
	}

	/** The POI the map screen shows. */
	@Override
	public MPoiObject obtainLocalPoiObject() {
		return ResultContainer.getMPoiObject();
	}

	@Override
	public HttpHandler createHttpConnection() {
		return new DynamicHttpHandler("Dynamic", this);
	}

	@Override
	public String getAppPM() {
		return getPackageName();
	}

	@Override
	public boolean onAlertForNet() {
		return !ResultContainer.alertNet;
	}

	@Override
	public void onSaveDynamicData(DynamicData dynamicData) {
		ResultContainer.mDynamicData = dynamicData;
	}

	@Override
	public int getEditTextResId() {
		return getResources().getIdentifier(getPackageName() + ":layout/dynamic_edit_text", null, null);
	}

	@Override
	public int getWebViewResId() {
		return getResources().getIdentifier(getPackageName() + ":layout/dynamic_web_view", null, null);
	}

	@Override
	public int getCancleResId() {
		return R.string.button_text_cancel;
	}

	@Override
	public int getEmptyDrawableResId() {
		return R.drawable.icon;
	}

	@Override
	public int getListIconId() {
		return R.drawable.icon;
	}
}
