/*
 * Fills in the HttpHandler hooks with fixed platform and product strings, the IMEI and IMSI tags
 * taken from MapTags, and a map tag fetched through MapTags.pop. Every constructor hands its
 * arguments to a base constructor and then keeps the Context for that map-tag lookup.
 */
package com.ellaza.android.dynamic;

import android.content.Context;

import com.ellaza.android.location.MapTags;
import com.ellaza.android.net.HttpHandler;

public class DynamicHttpHandler extends HttpHandler {

	/**
	 * Kept here because getMapTag needs it. Each constructor sets it right after its super call.
	 */
	private Context mContext;
	private String version = "";

	public DynamicHttpHandler(String mLogTag, Context mContext) {
		super(mLogTag, mContext);
		this.mContext = mContext;
	}

	public DynamicHttpHandler(String mLogTag, Context mContext, int mRequestType, int mRequestMethod) {
		// This calls the same five-argument base constructor as the mNeedProtocolHead overload
		// below, with that flag fixed to true.
		super(mLogTag, mContext, mRequestType, mRequestMethod, true);
		this.mContext = mContext;
	}

	public DynamicHttpHandler(String mLogTag, Context mContext, int mRequestType, int mRequestMethod, boolean mNeedCache,
			boolean mNeedGzip) {
		super(mLogTag, mContext, mRequestType, mRequestMethod, mNeedCache, mNeedGzip);
		this.mContext = mContext;
	}

	public DynamicHttpHandler(String mLogTag, Context mContext, int mRequestType, int mRequestMethod, boolean mNeedCache,
			short mCacheStyle) {
		super(mLogTag, mContext, mRequestType, mRequestMethod, mNeedCache, mCacheStyle);
		this.mContext = mContext;
	}

	public DynamicHttpHandler(String mLogTag, Context mContext, int mRequestType, int mRequestMethod,
			boolean mNeedProtocolHead) {
		super(mLogTag, mContext, mRequestType, mRequestMethod, mNeedProtocolHead);
		this.mContext = mContext;
	}

	public DynamicHttpHandler(String mLogTag, Context mContext, int mRequestType, int mRequestMethod, boolean mNeedCache,
			short mCacheStyle, boolean mNeedGzip) {
		super(mLogTag, mContext, mRequestType, mRequestMethod, mNeedCache, mCacheStyle, mNeedGzip);
		this.mContext = mContext;
	}

	@Override
	public String getSoftVersion() {
		return version;
	}

	@Override
	public String getPlatform() {
		return "Android";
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
	public String getProduct() {
		return "Map";
	}

	@Override
	public String getMapTag() {
		// This is looked up on every call with the stored Context rather than cached.
		return MapTags.pop(mContext);
	}

}
