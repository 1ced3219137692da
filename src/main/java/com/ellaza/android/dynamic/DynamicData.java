/*
 * Holds how one dynamic app is launched: activity type, id, file, initial offset, an optional
 * Intent and an atb id.
 */
package com.ellaza.android.dynamic;

import android.content.Intent;

public class DynamicData {
	/**
	 * Left at -1 when the four-argument constructor is used.
	 */
	public int mAtbID = -1;
	private int appActivityType;
	private int appId;
	private String appFile;
	private int appInitOffset;
	private Intent mIntent;

	/**
	 * After construction only the type, offset and intent can change. The id and file are fixed.
	 */
	public DynamicData(int type, int id, String file, int offset) {
		appActivityType = type;
		appId = id;
		appFile = file;
		appInitOffset = offset;
	}

	public DynamicData(int type, int id, String file, int offset, int atbId) {
		appActivityType = type;
		appId = id;
		appFile = file;
		appInitOffset = offset;
		mAtbID = atbId;
	}

	public void setAppType(int type) {
		appActivityType = type;
	}

	public int getAppType() {
		return appActivityType;
	}

	public int getAppId() {
		return appId;
	}

	public String getAppFile() {
		return appFile;
	}

	public void setAppOffset(int offset) {
		appInitOffset = offset;
	}

	public int getAppOffset() {
		return appInitOffset;
	}

	public void setIntent(Intent intent) {
		mIntent = intent;
	}

	public Intent getIntent() {
		return mIntent;
	}
}
