/*
 * Connects this app to the module list engine, which gets the catalogue URL, the storage folder
 * and an HTTP handler from here. When a module is picked, its DynamicData goes into
 * ResultContainer, a start intent is built once, and the module screen opens in place of this one.
 * Leaving through onDestroyAndFinish clears the stored data.
 */
package com.ellaza.android.pad.mapbarmap;

import android.content.Intent;

import com.ellaza.android.dynamic.DynamicData;
import com.ellaza.android.dynamic.DynamicHttpHandler;
import com.ellaza.android.dynamic.MDynamicListActivity;
import com.ellaza.android.net.HttpHandler;

/**
 * The "more services" screen (Configs.FLAG_MORESERVICE_ACTIVITY): the module catalogue from
 * Configs.UPDATE_ADDRESS_APP, the modules kept in Configs.MAPBAR_APP_PATH, and the start of the
 * module picked.
 */
public class MoreServiceActivity extends MDynamicListActivity {

	@Override
	public int getMenuIconResId() {
		return 0;
	}

	@Override
	public void cleanDynamicData() {
		ResultContainer.mDynamicData = null;
	}

	@Override
	public String getAppListUrl() {
		return Configs.UPDATE_ADDRESS_APP;
	}

	@Override
	public HttpHandler createHttpConnection() {
		return new DynamicHttpHandler("MoreService", this);
	}

	@Override
	public boolean startConnectForNet() {
		// Marks the network alert as given, so onAlertForNet returns false until alertNet is
		// cleared.
		ResultContainer.alertNet = true;
		return true;
	}

	/** Keeps the module's start data where CityActivity and the module screens find it. */
	@Override
	public boolean onSaveAndFinish(DynamicData data) {
		ResultContainer.mDynamicData = data;
		Intent intent = data.getIntent();
		// The intent is built only on the first start and saved back on the data, so later starts
		// reuse the same extras.
		if (intent == null) {
			intent = new Intent();
			intent.putExtra("ACTIVITY_TYPE", data.getAppType());
			intent.putExtra("APP_ID", data.getAppId());
			intent.putExtra("APP_FILE_PATH", data.getAppFile());
			intent.putExtra("NEW_ITEM_APPOFFSET", data.getAppOffset());
			data.setIntent(intent);
		}
		// A copy is started, so the saved intent stays unchanged; -1 makes startModule use a plain
		// startActivity.
		DynamicActivity.startModule(this, new Intent(intent), -1);
		finish();
		return true;
	}

	@Override
	public boolean onDestroyAndFinish() {
		cleanDynamicData();
		finish();
		return true;
	}

	@Override
	public void backActivity() {
		finish();
	}

	@Override
	public boolean onAlertForNet() {
		return !ResultContainer.alertNet;
	}

	@Override
	public String getAppSDcardPath() {
		return Configs.MAPBAR_APP_PATH;
	}
}
