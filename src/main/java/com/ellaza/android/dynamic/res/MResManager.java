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
			FileInputStream fisCoupon = new FileInputStream("/sdcard/external/mapbar/drawable.bin");
			try {
			int imageSize = fisCoupon.available();
			byte[] imageBytes = new byte[imageSize];
			fisCoupon.read(imageBytes);
			MDrawable.createDrawableRes(imageBytes);
			} finally {
			fisCoupon.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			FileInputStream fisCoupon = new FileInputStream("/sdcard/external/mapbar/string.bin");
			try {
			int bytesSize = fisCoupon.available();
			byte[] strBytes = new byte[bytesSize];
			fisCoupon.read(strBytes);
			MString.createStringRes(strBytes);
			} finally {
			fisCoupon.close();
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
