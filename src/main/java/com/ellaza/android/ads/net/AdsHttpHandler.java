/*
 * Supplies the identity values the HttpHandler base class asks for through overridden getters, and
 * tags its work with "AdsTask". The getters return fixed strings or MapTags values. The user-agent
 * string is built once from those getters, the package name and device build fields. It is then
 * cached in a static buffer that every instance shares.
 */
package com.ellaza.android.ads.net;

import android.content.Context;
import android.os.Build;

import com.ellaza.android.location.MapTags;
import com.ellaza.android.net.HttpHandler;

public class AdsHttpHandler extends HttpHandler {
	private static final String TASK_TAG = "AdsTask";
	/**
	 * Static and filled only on the first getUserAgentString call, so the package name of
	 * whichever context called first is reused by every later instance.
	 */
	private static StringBuffer sbUserAgent = null;
	private Context mContext;
	
	public AdsHttpHandler(Context context) {
		super(TASK_TAG, context);
		this.mContext = context;
	}
	
	public AdsHttpHandler(Context context, int type, int method) {
		super(TASK_TAG, context, type, method, false, true);
		this.mContext = context;
	}

	@Override
	public String getIMEI() {
		return MapTags.MPATAG_IMEI;
	}

	@Override
	public String getIMSI() {
		return MapTags.MPATAG_IMSI;
	}

	@Override
	public String getMapTag() {
		return MapTags.pop(mContext);
	}

	@Override
	public String getPlatform() {
		return "Android";
	}

	@Override
	public String getProduct() {
		return "Ads";
	}

	@Override
	public String getSoftVersion() {
		return "V1.0.6";
	}
	
	@Override
	protected String getUserAgentString() {
		// Stays empty and is returned as "" if building the string throws.
		String userAgent = "";
		try {
			if (sbUserAgent == null) {
				sbUserAgent = new StringBuffer();
				// The result looks like "Android_Ads_V1.0.6.<package>;<IMEI tag>;<IMSI
				// tag>;<brand>;<model>;<sdk>", with fields separated by ";".
				sbUserAgent.append(getPlatform()).append("_")
				.append(getProduct()).append("_")
				.append(getSoftVersion()).append(".").append(mContext.getPackageName()).append(";")
				.append(MapTags.MPATAG_IMEI).append(";")
				.append(MapTags.MPATAG_IMSI).append(";")
				.append(Build.BRAND).append(";")				
				.append(Build.MODEL).append(";")
				.append(Build.VERSION.SDK);
			}
			userAgent = sbUserAgent.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return userAgent;
	}	
}
