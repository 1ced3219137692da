/*
 * Supplies the app-specific values that the HttpHandler base class asks for: fixed platform,
 * product and version strings, a map tag, and device identifiers taken from MapTags. Every
 * constructor passes the same task tag and its own arguments straight to the matching base
 * constructor, and keeps the context, which getMapTag needs on each call.
 */
package com.ellaza.android.pad.mapbarmap.net;

import android.content.Context;

import com.ellaza.android.location.MapTags;
import com.ellaza.android.net.HttpHandler;

/**
 * APP对于httpHandler的具体实现
 */
public class MapHttpHandler extends HttpHandler{

	/**
	 * Passed as the first argument of every base constructor, so all requests from this handler
	 * share one task tag.
	 */
	private static final String TASK_TAG = "MapTask";
	/**
	 * Set by every constructor and read only by getMapTag, which hands it to MapTags.pop.
	 */
	private Context mContext;

	public MapHttpHandler(Context context) {
		super(TASK_TAG, context);
		this.mContext = context;
	}

	public MapHttpHandler(Context context, int requestCache, int connectStyle) {
		super(TASK_TAG, context, requestCache, connectStyle);
		this.mContext = context;
	}
	
	public MapHttpHandler(Context context, int requestCache, int connectStyle, boolean mapTag) {
		super(TASK_TAG, context, requestCache, connectStyle, mapTag);
		this.mContext = context;
	}

	public MapHttpHandler(Context context, int requestCache, int connectStyle, boolean mapTag,boolean replaceURL) {
		super(TASK_TAG, context, requestCache, connectStyle, mapTag,replaceURL);
		this.mContext = context;
	}

	public MapHttpHandler(Context context, int requestCache, int connectStyle, boolean mapTag, short cacheStyle) {
		super(TASK_TAG, context, requestCache, connectStyle, mapTag, cacheStyle);
		this.mContext = context;
	}
	
	
	public MapHttpHandler(Context context, int requestCache, int connectStyle, boolean mapTag, short cacheStyle, boolean replaceURL) {
		super(TASK_TAG, context, requestCache, connectStyle, mapTag, cacheStyle, replaceURL);
		this.mContext = context;
	}


	@Override
	public String getPlatform() {
		return "Android";
	}

	@Override
	public String getProduct() {
		return "PadMap";
	}

	@Override
	public String getSoftVersion() {
		return "V1.0.84440";
	}
	
	@Override
	public String getMapTag() {
		// The value comes from MapTags.pop on each call rather than being cached here.
		return MapTags.pop(mContext);
	}

	@Override
	public String getIMEI() {
		return MapTags.MPATAG_IMEI;
	}

	@Override
	public String getIMSI() {
		return MapTags.MPATAG_IMSI;
	}

	
	
}
