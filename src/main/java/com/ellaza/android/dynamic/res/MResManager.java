/*
 * A lazily created single instance that, on first use, loads drawable and string tables from two
 * fixed files on external storage, then serves lookups by id. Each file loads separately, so a
 * missing or unreadable one leaves only its own table empty.
 */
package com.ellaza.android.dynamic.res;

import android.graphics.drawable.Drawable;

import java.io.FileInputStream;

public class MResManager {

	private static MResManager mResManager;
	private MResManager(){
		initData();
	}
	
	public static MResManager getInstance(){
		 if (mResManager == null) {
			 mResManager = new MResManager();
		 }
		 return mResManager;
	}
	
	@SuppressWarnings("resource")
	private void initData() {
		
		try {
			FileInputStream fis = new FileInputStream("/sdcard/external/mapbar/drawable.bin");
			try {
			// The whole file is read with one call into an array sized by available().
			int imageSize = fis.available();
			byte[] imageBytes = new byte[imageSize];
			fis.read(imageBytes);
			MDrawable.createDrawableRes(imageBytes);
			} finally {
			fis.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			FileInputStream fis = new FileInputStream("/sdcard/external/mapbar/string.bin");
			try {
			int bytesSize = fis.available();
			byte[] strBytes = new byte[bytesSize];
			fis.read(strBytes);
			MString.createStringRes(strBytes);
			} finally {
			fis.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 根据图片的id获得对应的图片资源
	 */
	public Drawable getDrawable(int id) {
		return MDrawable.getDrawable(id);
	}

	public CharSequence getString(int id) {
		return MString.getString(id);
	}
}
