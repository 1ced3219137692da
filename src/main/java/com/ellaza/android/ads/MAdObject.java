package com.ellaza.android.ads;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * One ad from the ad server's reply: its display time, distance, text, icon and link.
 */
public class MAdObject {
	private int mId;
	private byte mOpType;
	private int mTime;
	private int mDis;
	private String mName;
	private Bitmap mIcon;
	private String mUrl;

	public MAdObject(int id, byte opType) {
		mId = id;
		mOpType = opType;
	}

	/** How long the ad stays in view, in milliseconds. */
	public void setTime(int time) {
		mTime = time;
	}

	public int getTime() {
		return mTime;
	}

	/** Distance in metres; 0 or less shows none. */
	public void setDis(int dis) {
		mDis = dis;
	}

	public int getDis() {
		return mDis;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getName() {
		return mName;
	}

	/** The icon's image bytes; bytes that don't decode leave no icon. */
	public void setIcon(byte[] data) {
		mIcon = data == null || data.length == 0 ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	public Bitmap getIcon() {
		return mIcon;
	}

	public void setUrl(String url) {
		mUrl = url;
	}

	public String getUrl() {
		return mUrl;
	}

	public void recycle() {
		if (mIcon != null && !mIcon.isRecycled()) {
			mIcon.recycle();
		}
		mIcon = null;
	}
}
