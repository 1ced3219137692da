/*
 * Fetches two kinds of banner ads over HTTP: location ads built from the last cell position, and
 * keyword ads built from a search string. It decodes each binary reply into shared display
 * settings and one of two ad lists, and reports progress to registered views. Callers get the
 * shared instance from getInstance, register views with addListener, and start fetching with
 * startGetData or refreshAd. Each reply's downloadEnd parses the bytes and notifies listeners,
 * then onReceiveAd schedules the next fetch of the same kind on mHandler using the refresh time
 * sent by the server. onLocationChanged stores the coordinates that getUrl sends; removing the
 * last listener stops timers and location, and destory releases everything and clears the
 * singleton.
 */
package com.ellaza.android.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;

import com.ellaza.android.ads.net.AdsHttpHandler;
import com.ellaza.android.location.CellLocationProvider;
import com.ellaza.android.pad.datamodel.DataAnalysis;
import com.ellaza.android.location.MapTags;
import com.ellaza.android.net.HttpConnectionListener;
import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.pad.com.Tools;
import com.ellaza.android.pad.mapbarmap.Configs;
import com.ellaza.android.tools.ByteArrayUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Vector;

public class MAdDataManager implements LocationListener {

	/**
	 * getUrl copies this prefix into every request of both kinds and appends the query parameters
	 * directly after it, so a change here takes effect from the next request on.
	 */
	public static String ADSERVER = "http://ads.example/ad/?user=";

	/**
	 * Minimum move before a location update triggers a refresh, in the 1e-5 degree units that
	 * distanceChanged returns; 1000 units is 0.01 degree.
	 */
	private static final long MIN_AD_FRESH_FORLOCDIS = 1000;
	/**
	 * Age in milliseconds (one hour) after which startGetData refetches location ads even when
	 * some are cached.
	 */
	private static final int AD_EXPIRE_TIME = 3600000;
	/**
	 * A server refresh time at or below this many milliseconds turns the periodic timer off; see
	 * onReceiveAd.
	 */
	private static final int MIN_AD_FRESH_TIME = 10000;
	
	/**
	 * Message codes for mHandler: MSG triggers a keyword fetch and ALL triggers a location fetch.
	 */
	private static final int ADMOD_GETDATA_MSG_FLAG = 1000001;
	private static final int ADMOD_GETDATA_ALL_FLAG = 1000002;

	/**
	 * Shared instance, set by getInstance and reset to null by destory.
	 */
	private static MAdDataManager mAdDataManager = null;
	private Context mContext;
	private CellLocationProvider mCellLocationProvider;

	private HttpHandler mKeywordHttpHandler;
	private HttpHandler mLocationHttpHandler;

	private int mRegistered = 1;

	/**
	 * These display settings start at the defaults below and are overwritten by every successful
	 * reply of either kind, so the most recent reply decides them. A value of -1 means no reply
	 * has set that value yet.
	 */
	private int mFontSize = 14;
	private String mFontFamily = "宋体";
	private int mFontColor = Color.BLACK; // 广告位字体颜色.
	private int mPressedFontColor = Color.BLACK; // 按下状态广告位字体颜色.
	private int mAdHeight = -1; // 广告位高度
	private int mAdHideTime = -1; // 显示关闭广告后经过多长时间，再次显示广告.
	private int mAdFreshTime = -1; // 广告刷新时间
	private int mAdBgColor = 0; // 广告背景颜色.
	private int mAdPressedColor = 0xffee7f27; // 广告位按下时背景颜色.
	private int mAnimationType = 4;

	/**
	 * Background images decoded from location replies and keyword replies respectively; destory
	 * releases them through recycleDrawable.
	 */
	private Drawable mBackGroundImg;
	private Drawable mBackGroundImgKeyord;
	/**
	 * Set by the first startGetData so that later calls skip fetching; cleared when the last
	 * listener is removed or onReceiveAd finds no listeners.
	 */
	private boolean hasGetData = false;
	/**
	 * True once the last listener is removed; canRequest and the timer messages then refuse to
	 * fetch until addListener clears it.
	 */
	private boolean isNoAdView = false;
	/**
	 * Location ads and keyword ads. A reply replaces the matching list only when it carries at
	 * least one ad; both are null after destory.
	 */
	private Vector<MAdObject> vMAdmobs;
	private Vector<MAdObject> vMAdmobsKeyword;
	/**
	 * Last position in microdegrees (degrees times 1e6), stored by onLocationChanged. A zero in
	 * either value makes getUrl send an empty up parameter.
	 */
	private int mLat = 0;
	private int mLng = 0;
	private String mKeyword = "";

	/**
	 * Operator class sent as the sp parameter. It stays 0 when the SIM is not ready, the operator
	 * code is empty, or the constructor throws.
	 */
	private int mSpCode = 0;
	private String mPhoneCode = "";

	private ArrayList<MAdDataListener> mListeners = new ArrayList<MAdDataListener>();
	/**
	 * Starts true even though no provider exists yet. Because addListener calls enableLocation
	 * only when this is false, the provider is first created by an explicit enableLocation call.
	 */
	private boolean isLocWorking = true;

	/**
	 * Reads the device and SIM identifiers from TelephonyManager, copies them into MapTags static
	 * fields, and classifies the operator into mSpCode. An exception, such as a SecurityException
	 * when permission is missing, is printed, and the fields not yet set keep their defaults.
	 */
	private MAdDataManager(Context context) {
		mContext = context;
		vMAdmobs = new Vector<MAdObject>();
		vMAdmobsKeyword = new Vector<MAdObject>();
		try {
			TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			mPhoneCode = telMgr.getDeviceId();
			// Appending null to the URL would insert the text null, so a missing device id becomes
			// an empty code value.
			if (mPhoneCode == null)
				mPhoneCode = "";
			MapTags.MAPTAG_MCC = telMgr.getSimOperator();
			MapTags.MPATAG_IMEI = telMgr.getDeviceId();
			MapTags.MPATAG_IMSI = telMgr.getSimSerialNumber();
			if (telMgr.getSimState() == TelephonyManager.SIM_STATE_READY) {
				String operatorID = telMgr.getSimOperator();
				if (operatorID != null && !operatorID.equals("")) {
					// The listed operator codes give 0, the next code gives 1, and any other
					// non-empty code gives 2.
					if (operatorID.equals("46000") || operatorID.equals("46002") || operatorID.equals("45412")) {
						mSpCode = 0;
					} else if (operatorID.equals("46001")) {
						mSpCode = 1;
					} else {
						mSpCode = 2;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates the instance on the first call. Later calls only swap in the newest context, which
	 * later enableLocation calls and request handlers use.
	 */
	public static MAdDataManager getInstance(Context context) {
		if (mAdDataManager == null) {
			mAdDataManager = new MAdDataManager(context);
		} else {
			mAdDataManager.mContext = context;
		}
		return mAdDataManager;
	}

	/**
	 * Creates the cell provider once and registers this object as its listener; repeated calls
	 * reuse that provider and only re-enable it.
	 */
	public void enableLocation() {
		if (mCellLocationProvider == null) {
			mCellLocationProvider = new CellLocationProvider(mContext);
			mCellLocationProvider.addLocationListener(this);
		}
		mCellLocationProvider.enableLocation();
		isLocWorking = true;
	}

	/**
	 * Does nothing when no provider was ever created, which leaves isLocWorking unchanged.
	 */
	public void disableLocation() {
		if (mCellLocationProvider != null) {
			isLocWorking = false;
			mCellLocationProvider.disableLocation();
		}
	}

	public String getKeyWord() {
		return mKeyword;
	}
	public void setKeyWord(String keyword) {
		mKeyword = keyword;
	}
	/**
	 * Fetches one kind immediately. The pending timer of that kind is removed first so the fetch
	 * is not run twice. A keyword refresh is ignored while no keyword is set.
	 */
	public void refreshAd(boolean isLocation){
		if(isLocation){
			mHandler.removeMessages(ADMOD_GETDATA_ALL_FLAG);
			getLocationAdFromNet();
		}else{
			if(!TextUtils.isEmpty(mKeyword)){
				mHandler.removeMessages(ADMOD_GETDATA_MSG_FLAG);
				getKeywordAdFromNet();
			}
		}
	}
	
	private boolean canRequest() {
		return !isNoAdView;
	}

	/**
	 * Starts the first location fetch of a listener session. It returns false only on the path
	 * that calls getLocationAdFromNet. It returns true when data was already requested or cached
	 * location ads are less than an hour old, so any second call returns true until the last
	 * listener is removed.
	 */
	public boolean startGetData() {
		if (!hasGetData) {
			hasGetData = true;
			if (vMAdmobs == null || vMAdmobs.isEmpty() || (SystemClock.elapsedRealtime() - mLastLocationADTime) > (AD_EXPIRE_TIME)) {
				getLocationAdFromNet();
			} else {
				return true;
			}
		} else {
			return true;
		}
		return false;
	}

	/**
	 * Builds the query from the base prefix, fixed paging parameters, the device code, the encoded
	 * position and the operator class. For example, mLat 39900000 and mLng 116400000 pass 11640000
	 * and then 3990000 (microdegrees divided by 10) to getEncryptNum, longitude first.
	 */
	private String getUrl(boolean isFlag) {
		String latlng = "";
		if (mLat == 0 || mLng == 0) {
		} else {
			latlng = new StringBuilder().append(DataAnalysis.getEncryptNum(mLng / 10)).append(",")
					.append(DataAnalysis.getEncryptNum(mLat / 10)).toString();
		}
		String key = "";
		// Only keyword requests carry the UTF-8 encoded keyword; location requests send an empty
		// q.
		if (mKeyword != null && isFlag) {
			key = Tools.encodeUTF8(mKeyword);
		}

		StringBuilder sb = new StringBuilder(ADSERVER);
		sb.append("&tp=38_1&ch=utf-8&code=").append(mPhoneCode).append("&pn=1&rn=50");
		sb.append("&up=").append(latlng).append("&q=").append(key).append("&sp=").append(mSpCode);
		return sb.toString();
	}

	/**
	 * Ignores duplicate listeners. Registering a listener re-enables requests after all listeners
	 * had left and restarts location if it was disabled. After destory mListeners is null, so this
	 * does nothing.
	 */
	public void addListener(MAdDataListener adDataListener) {
		if (mListeners != null && adDataListener != null) {
			isNoAdView = false;
			if (!mListeners.contains(adDataListener)) {
				mListeners.add(adDataListener);
			}
			if (!isLocWorking) {
				enableLocation();
			}
		}
	}

	/**
	 * When the last listener leaves, both timers are cancelled, startGetData may fetch again
	 * later, and location updates stop.
	 */
	public void removeListener(MAdDataListener adDataListener) {
		if (mListeners != null) {
			if (adDataListener != null) {
				if (mListeners.contains(adDataListener)) {
					mListeners.remove(adDataListener);
				}
				int size = mListeners.size();
				if (size == 0) {
					isNoAdView = true;
					hasGetData = false;
					mHandler.removeMessages(ADMOD_GETDATA_MSG_FLAG);
					mHandler.removeMessages(ADMOD_GETDATA_ALL_FLAG);
					if (isLocWorking) {
						disableLocation();
					}
				}
			}
		}
	}

	// ====================get ad data===========================

	public int getRegistered() {
		return mRegistered;
	}

	public int getFontSize() {
		return mFontSize;
	}

	public String getFontFamily() {
		return mFontFamily;
	}

	public int getFontColor() {
		return mFontColor;
	}

	public int getPressedFontColor() {
		return mPressedFontColor;
	}

	public int getAdHeight() {
		return mAdHeight;
	}

	public int getAdHideTime() {
		return mAdHideTime;
	}

	public int getAdBgColor() {
		return mAdBgColor;
	}

	public int getAdPressedColor() {
		return mAdPressedColor;
	}

	public int getAnimationType() {
		return mAnimationType;
	}

	/**
	 * Returns the keyword background when isKeyType is true; either image stays null until a reply
	 * carries one.
	 */
	public Drawable getBackGroundImg(boolean isKeyType) {
		return isKeyType ? mBackGroundImgKeyord : mBackGroundImg;
	}

	/**
	 * Returns the field itself, so callers see it cleared and refilled in place when the next
	 * reply with ads is parsed.
	 */
	public Vector<MAdObject> getMAdmobs(boolean keyType) {
		return !keyType ? vMAdmobs : vMAdmobsKeyword;
	}

	/**
	 * Returns 0 when the list is null, as it is after destory.
	 */
	public int getAdCount(boolean keyType) {
		if (keyType) {
			if (vMAdmobsKeyword != null) {
				return vMAdmobsKeyword.size();
			}
		} else {
			if (vMAdmobs != null) {
				return vMAdmobs.size();
			}
		}
		return 0;
	}

	// =================事件分别================================

	private void startFreshData() {
		// Only listeners whose window is VISIBLE receive start and finish notices.
		if (mListeners != null) {
			int size = mListeners.size();
			for (int i = 0; i < size; i++) {
				MAdDataListener mAdDataListener = mListeners.get(i);
				int visible = mAdDataListener.getWindowVisibility();
				if (visible == View.VISIBLE) {
					mAdDataListener.startFreshData();
				}
			}
		}
	}

	private void finishFreshData() {
		if (mListeners != null) {
			int size = mListeners.size();
			for (int i = 0; i < size; i++) {
				MAdDataListener mAdDataListener = mListeners.get(i);
				int visible = mAdDataListener.getWindowVisibility();
				if (visible == View.VISIBLE) {
					mAdDataListener.finishFreshData();
				}
			}
		}
	}

	private void stopAnimation() {
		// Every listener gets this, visible or not, just before a reply replaces the ad list.
		if (mListeners != null) {
			int size = mListeners.size();
			for (int i = 0; i < size; i++) {
				MAdDataListener mAdDataListener = mListeners.get(i);
				mAdDataListener.stopAnimation();
			}
		}
	}

	// flag 1: keyword ads, otherwise location ads
	private void onReceiveAd(int flag) {
		// With no listeners left, clears the fetch state and pending timers instead of scheduling
		// a new fetch.
		if (mListeners != null) {
			int size = mListeners.size();
			if (size == 0) {
				hasGetData = false;
				mHandler.removeMessages(ADMOD_GETDATA_MSG_FLAG);
				mHandler.removeMessages(ADMOD_GETDATA_ALL_FLAG);
			} else {
				// Schedules the next fetch of the same kind. For example, a server refresh time of
				// 30000 sends the next request 30 s later, while 8000 or the initial -1 schedules
				// nothing.
				if (mAdFreshTime > MIN_AD_FRESH_TIME) {
					if (flag == 1) {
						mHandler.sendEmptyMessageDelayed(ADMOD_GETDATA_MSG_FLAG, mAdFreshTime);
					} else {
						mHandler.sendEmptyMessageDelayed(ADMOD_GETDATA_ALL_FLAG, mAdFreshTime);
					}
				}
			}
		}
	}

	/**
	 * Returns true as soon as one listener reports isAdViewVisible, and false when there are no
	 * listeners.
	 */
	private boolean isHaveVisibleView() {
		if (mListeners != null) {
			int size = mListeners.size();
			boolean isFlag = false;
			for (int i = 0; i < size; i++) {
				MAdDataListener mAdDataListener = mListeners.get(i);
				if (mAdDataListener.isAdViewVisible()) {
					isFlag = true;
					break;
				}
			}
			return isFlag;
		}
		return false;
	}

	// ==========================================================

	private void getKeywordAdFromNet() {
		// While no ad view is visible, sends no request and retries after mAdFreshTime when that
		// exceeds 10000 ms. Otherwise it cancels the previous keyword handler before starting a
		// new one, so each kind has at most one handler object at a time.
		if (canRequest()) {
			if (!isHaveVisibleView()) {
				if (mAdFreshTime > MIN_AD_FRESH_TIME) {
					mHandler.sendEmptyMessageDelayed(ADMOD_GETDATA_MSG_FLAG, mAdFreshTime);
				}
			} else {
				String url = getUrl(true);
				if (!TextUtils.isEmpty(url)) {
					if (mKeywordHttpHandler != null) {
						mKeywordHttpHandler.cancel(true);
					}
					startFreshData();
					mKeywordHttpHandler = new AdsHttpHandler(mContext, 0, 1);
					mKeywordHttpHandler.setHttpListener(mHttpConnectionListener);
					mKeywordHttpHandler.setRequestUrl(url);
					mKeywordHttpHandler.execute();
				}
			}
		}
	}

	/**
	 * Parses keyword replies in this order: a result byte, a charset index, seven skipped bytes, a
	 * length-prefixed phone number that is skipped, the font size byte, the length-prefixed font
	 * family, seven 4-byte settings, the animation byte, a length-prefixed background image,
	 * sixteen skipped bytes, the ad count, four skipped bytes, and then one record per ad.
	 */
	private HttpConnectionListener mHttpConnectionListener = new HttpConnectionListener() {
		public void downloadEnd(HttpHandler http, Object data) {
			if (data != null) {
				byte[] response;
				byte[] bTmp;
				try {
					response = (byte[]) data;
					bTmp = new byte[4];
					int offset = 0;
					byte totalResult = response[offset];// result success 1 fail 0
					offset += 1;
					// A zero result byte means no ads. Listeners are finished and the timer is
					// rescheduled without touching settings or the list.
					if (totalResult == 0) {
						finishFreshData();
						onReceiveAd(1);
						return;
					}
					byte strSign = response[offset];// charset index
					offset += 1;
					String encode = Tools.getStrCode((int) strSign);
					// These seven header bytes are skipped without being read.
					offset += 1 + 4 + 1 + 1; // header fields before the phone number

					System.arraycopy(response, offset, bTmp, 0, 4);// PhoneNum length
					offset += 4;
					int phoneLen = ByteArrayUtil.byte2Int(bTmp);
					offset += phoneLen;

					// The font size is a single signed byte, so it ranges from -128 to 127.
					mFontSize = response[offset];// FontSize
					offset += 1;

					System.arraycopy(response, offset, bTmp, 0, 4);// FontFamily length
					offset += 4;
					int fontLen = ByteArrayUtil.byte2Int(bTmp);
					byte[] fontFamilyByte = new byte[fontLen];
					System.arraycopy(response, offset, fontFamilyByte, 0, fontLen);
					offset += fontLen;
					mFontFamily = new String(fontFamilyByte, encode);

					System.arraycopy(response, offset, bTmp, 0, 4);// AdHeight
					offset += 4;
					mAdHeight = ByteArrayUtil.byte2Int(bTmp);

					System.arraycopy(response, offset, bTmp, 0, 4);// FontColor
					offset += 4;
					mFontColor = ByteArrayUtil.byte2Int(bTmp);

					System.arraycopy(response, offset, bTmp, 0, 4);// mAdHideTime
					offset += 4;
					mAdHideTime = ByteArrayUtil.byte2Int(bTmp);

					System.arraycopy(response, offset, bTmp, 0, 4);// mAdFreshTime
					offset += 4;
					mAdFreshTime = ByteArrayUtil.byte2Int(bTmp);

					System.arraycopy(response, offset, bTmp, 0, 4);// mAdBgColor
					offset += 4;
					mAdBgColor = ByteArrayUtil.byte2Int(bTmp);

					System.arraycopy(response, offset, bTmp, 0, 4);// mAdPressedColor
					offset += 4;
					mAdPressedColor = ByteArrayUtil.byte2Int(bTmp);

					System.arraycopy(response, offset, bTmp, 0, 4);// mAdPressedFontColor
					offset += 4;
					mPressedFontColor = ByteArrayUtil.byte2Int(bTmp);

					mAnimationType = response[offset];// mAnimationType
					offset += 1;

					System.arraycopy(response, offset, bTmp, 0, 4);// mBackGroundImg length
					offset += 4;
					int bgImgLen = ByteArrayUtil.byte2Int(bTmp);
					// A length of zero or less keeps the previous keyword background.
					if (bgImgLen > 0) {
						byte[] bgImgByte = new byte[bgImgLen];
						System.arraycopy(response, offset, bgImgByte, 0, bgImgLen);
						offset += (bgImgLen);
						mBackGroundImgKeyord = byteToDrawable(bgImgByte);
					}
					// Twelve bytes are skipped here; together with the next four, sixteen unread
					// bytes lie between the image and the ad count.
					offset += (12);

					offset += 4; // mobile length
					System.arraycopy(response, offset, bTmp, 0, 4);// ad count
					offset += 4;
					int size = ByteArrayUtil.byte2Int(bTmp);
					offset += 4; // advisement length
					// A count of zero keeps the previous keyword list unchanged.
					if (size > 0) {
						stopAnimation();
						if (vMAdmobsKeyword != null)
							vMAdmobsKeyword.clear();
						else
							vMAdmobsKeyword = new Vector<MAdObject>();
						for (int i = 0; i < size; i++) {
							System.arraycopy(response, offset, bTmp, 0, 4);// ID
							offset += 4;
							int id = ByteArrayUtil.byte2Int(bTmp);
							System.arraycopy(response, offset, bTmp, 0, 4);// Interval
							offset += 4;
							int mobileInterval = ByteArrayUtil.byte2Int(bTmp);
							// A display interval of zero or less defaults to 5000.
							if (mobileInterval <= 0) {
								mobileInterval = 5000;
							}
							byte opType = response[offset];// opType
							offset += 1;
							offset += 2;
							final MAdObject mAdObject = new MAdObject(id, opType);
							mAdObject.setTime(mobileInterval);
							System.arraycopy(response, offset, bTmp, 0, 4);// dis
							offset += 4;
							int dis = ByteArrayUtil.byte2Int(bTmp);
							mAdObject.setDis(dis);
							System.arraycopy(response, offset, bTmp, 0, 4);// nameLen
							offset += 4;
							int nameLen = ByteArrayUtil.byte2Int(bTmp);
							byte[] nameByte = new byte[nameLen];
							System.arraycopy(response, offset, nameByte, 0, nameLen);// name
							offset += nameLen;
							String name = new String(nameByte, encode);
							mAdObject.setName(name);
							System.arraycopy(response, offset, bTmp, 0, 4);// icon length
							offset += 4;
							int iconSize = ByteArrayUtil.byte2Int(bTmp);
							byte[] iconData = new byte[iconSize];
							System.arraycopy(response, offset, iconData, 0, iconSize);
							offset += iconSize;
							mAdObject.setIcon(iconData);
							System.arraycopy(response, offset, bTmp, 0, 4);// OpUrl length
							offset += 4;
							int OpUrlSize = ByteArrayUtil.byte2Int(bTmp);
							byte[] OpUrlData = new byte[OpUrlSize];
							System.arraycopy(response, offset, OpUrlData, 0, OpUrlSize);
							offset += OpUrlSize;
							String OpUrl = new String(OpUrlData, encode);
							mAdObject.setUrl(OpUrl);
							// Eight trailing bytes of each ad record are skipped without being
							// read.
							offset += 8;
							// If the keyword was cleared while the request was in flight, parsed
							// ads are dropped, and the list stays empty after the clear above.
							if ((mKeyword == null || "".equals(mKeyword))) {
							} else {
								vMAdmobsKeyword.add(mAdObject);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Runs for every reply that does not return early, including a null one, so listeners
			// always get the finish notice and the timer is rescheduled.
			finishFreshData();
			onReceiveAd(1);
		}
	};

	/**
	 * Mirrors getKeywordAdFromNet, but sends no keyword, uses the location reply listener, and
	 * reschedules with the ALL message.
	 */
	private void getLocationAdFromNet() {
		if (canRequest()) {
			if (!isHaveVisibleView()) {
				if (mAdFreshTime > MIN_AD_FRESH_TIME) {
					mHandler.sendEmptyMessageDelayed(ADMOD_GETDATA_ALL_FLAG, mAdFreshTime);
				}
			} else {
				String url = getUrl(false);
				if (!TextUtils.isEmpty(url)) {
					if (mLocationHttpHandler != null) {
						mLocationHttpHandler.cancel(true);
					}
					startFreshData();
					mLocationHttpHandler = new AdsHttpHandler(mContext, 0, 1);
					mLocationHttpHandler.setHttpListener(mHttpConnectionListenerAll);
					mLocationHttpHandler.setRequestUrl(url);
					mLocationHttpHandler.execute();
				}
			}
		}
	}

	/**
	 * Reads the same layout as the keyword parser. It differs only in writing mBackGroundImg and
	 * vMAdmobs, keeping every ad whatever the keyword, ignoring exceptions silently, and passing 2
	 * to onReceiveAd.
	 */
	private HttpConnectionListener mHttpConnectionListenerAll = new HttpConnectionListener() {
		public void downloadEnd(HttpHandler http, Object data) {
			if (data != null) {
				byte[] response;
				byte[] bTmp;
				try {
					response = (byte[]) data;
					bTmp = new byte[4];
					int offset = 0;
					byte totalResult = response[offset];// result success 1 fail 0
					offset += 1;
					if (totalResult == 0) {
						finishFreshData();
						onReceiveAd(2);
						return;
					}

					byte strSign = response[offset];// charset index
					offset += 1;
					String encode = Tools.getStrCode((int) strSign);

					offset += 1 + 4 + 1 + 1; // header fields before the phone number

					System.arraycopy(response, offset, bTmp, 0, 4);// PhoneNum length
					offset += 4;
					int phoneLen = ByteArrayUtil.byte2Int(bTmp);
					offset += phoneLen;

					mFontSize = response[offset];// FontSize
					offset += 1;

					System.arraycopy(response, offset, bTmp, 0, 4);// FontFamily length
					offset += 4;
					int fontLen = ByteArrayUtil.byte2Int(bTmp);
					byte[] fontFamilyByte = new byte[fontLen];
					System.arraycopy(response, offset, fontFamilyByte, 0, fontLen);
					offset += fontLen;
					mFontFamily = new String(fontFamilyByte, encode);

					System.arraycopy(response, offset, bTmp, 0, 4);// AdHeight
					offset += 4;
					mAdHeight = ByteArrayUtil.byte2Int(bTmp);

					System.arraycopy(response, offset, bTmp, 0, 4);// FontColor
					offset += 4;
					mFontColor = ByteArrayUtil.byte2Int(bTmp);

					System.arraycopy(response, offset, bTmp, 0, 4);// mAdHideTime
					offset += 4;
					mAdHideTime = ByteArrayUtil.byte2Int(bTmp);

					System.arraycopy(response, offset, bTmp, 0, 4);// mAdFreshTime
					offset += 4;
					mAdFreshTime = ByteArrayUtil.byte2Int(bTmp);

					System.arraycopy(response, offset, bTmp, 0, 4);// mAdBgColor
					offset += 4;
					mAdBgColor = ByteArrayUtil.byte2Int(bTmp);

					System.arraycopy(response, offset, bTmp, 0, 4);// mAdPressedColor
					offset += 4;
					mAdPressedColor = ByteArrayUtil.byte2Int(bTmp);

					System.arraycopy(response, offset, bTmp, 0, 4);// mAdPressedFontColor
					offset += 4;
					mPressedFontColor = ByteArrayUtil.byte2Int(bTmp);

					mAnimationType = response[offset];// mAnimationType
					offset += 1;

					System.arraycopy(response, offset, bTmp, 0, 4);// mBackGroundImg length
					offset += 4;
					int bgImgLen = ByteArrayUtil.byte2Int(bTmp);
					if (bgImgLen > 0) {
						byte[] bgImgByte = new byte[bgImgLen];
						System.arraycopy(response, offset, bgImgByte, 0, bgImgLen);
						offset += (bgImgLen);
						mBackGroundImg = byteToDrawable(bgImgByte);
					}
					offset += (12);

					offset += 4; // mobile length
					System.arraycopy(response, offset, bTmp, 0, 4);// ad count
					offset += 4;
					int size = ByteArrayUtil.byte2Int(bTmp);
					offset += 4; // advisement length
					if (size > 0) {
						stopAnimation();
						if (vMAdmobs != null)
							vMAdmobs.clear();
						else
							vMAdmobs = new Vector<MAdObject>();
						for (int i = 0; i < size; i++) {
							System.arraycopy(response, offset, bTmp, 0, 4);// ID
							offset += 4;
							int id = ByteArrayUtil.byte2Int(bTmp);
							System.arraycopy(response, offset, bTmp, 0, 4);// Interval
							offset += 4;
							int mobileInterval = ByteArrayUtil.byte2Int(bTmp);
							if (mobileInterval <= 0) {
								mobileInterval = 5000;
							}
							byte opType = response[offset];// opType
							offset += 1;
							offset += 2;
							final MAdObject mAdObject = new MAdObject(id, opType);
							mAdObject.setTime(mobileInterval);
							System.arraycopy(response, offset, bTmp, 0, 4);// dis
							offset += 4;
							int dis = ByteArrayUtil.byte2Int(bTmp);
							mAdObject.setDis(dis);
							System.arraycopy(response, offset, bTmp, 0, 4);// nameLen
							offset += 4;
							int nameLen = ByteArrayUtil.byte2Int(bTmp);
							byte[] nameByte = new byte[nameLen];
							System.arraycopy(response, offset, nameByte, 0, nameLen);// name
							offset += nameLen;
							String name = new String(nameByte, encode);
							mAdObject.setName(name);
							System.arraycopy(response, offset, bTmp, 0, 4);// icon length
							offset += 4;
							int iconSize = ByteArrayUtil.byte2Int(bTmp);
							byte[] iconData = new byte[iconSize];
							System.arraycopy(response, offset, iconData, 0, iconSize);
							offset += iconSize;
							mAdObject.setIcon(iconData);
							System.arraycopy(response, offset, bTmp, 0, 4);// OpUrl length
							offset += 4;
							int OpUrlSize = ByteArrayUtil.byte2Int(bTmp);
							byte[] OpUrlData = new byte[OpUrlSize];
							System.arraycopy(response, offset, OpUrlData, 0, OpUrlSize);
							offset += OpUrlSize;
							String OpUrl = new String(OpUrlData, encode);
							mAdObject.setUrl(OpUrl);
							offset += 8;
							vMAdmobs.add(mAdObject);
						}
					}
				} catch (Exception e) {
				}
			}
			finishFreshData();
			onReceiveAd(2);
		}
	};



	/**
	 * Built without a Looper argument, so messages run on the thread that constructed the
	 * instance. Each timer message checks isNoAdView again before it fetches.
	 */
	@SuppressWarnings("deprecation")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case ADMOD_GETDATA_MSG_FLAG:
				if (!isNoAdView) {
					getKeywordAdFromNet();
				}
				break;
			case ADMOD_GETDATA_ALL_FLAG:
				if (!isNoAdView) {
					getLocationAdFromNet();
				}
				break;
			}
		};
	};

	
	/**
	 * Decodes the image bytes and, only when Configs.SDK_INT is above 3, calls setDensity(0)
	 * through reflection so the bitmap is not density-scaled. It returns null on any failure,
	 * including bytes that do not decode.
	 */
	private Drawable byteToDrawable(byte[] b) {
		BitmapDrawable d = null;
		try {
			Bitmap bitmap = BitmapFactory.decodeByteArray(b, 0, b.length, null);
			if (Configs.SDK_INT > 3) {
				Method m = bitmap.getClass().getMethod("setDensity", int.class);
				if (m != null)
					m.invoke(bitmap, 0);
			}
			d = new BitmapDrawable(bitmap);
		} catch (Exception e) {
		}
		return d;
	}

	/**
	 * elapsedRealtime of the last location-triggered refresh, read by startGetData's one-hour
	 * expiry; it is 0 until the first qualifying location update.
	 */
	private long mLastLocationADTime;
	
	/**
	 * Stores a new position and refreshes only when the move exceeds the threshold, requests are
	 * allowed, and a view is visible. Otherwise the stored position is kept, so the next update is
	 * measured from the position that last triggered a fetch.
	 */
	@Override
	public void onLocationChanged(Location loc) {
		if ((distanceChanged(loc, mLat, mLng) > MIN_AD_FRESH_FORLOCDIS) && canRequest()) {
			if (isHaveVisibleView()) {
				mLastLocationADTime = SystemClock.elapsedRealtime();
				mLat = (int) (loc.getLatitude() * 1E6);
				mLng = (int) (loc.getLongitude() * 1E6);
				refreshAd(true);
			}
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	/**
	 * Returns the larger of the latitude and longitude differences in 1e-5 degree units, scaling
	 * the new fix by 1e5 and the stored microdegrees down by 10. For example, a stored 39890000
	 * becomes 3989000; a new latitude of 39.905 gives about 3990500, a difference of about 1500,
	 * which exceeds 1000 and triggers a refresh.
	 */
	public double distanceChanged(Location loc, int oldLat, int oldLng) {
		int newLat = (int) (loc.getLatitude() * 100000);
		int newLng = (int) (loc.getLongitude() * 100000);
		double dis = Math.max(Math.abs(newLat - oldLat / 10), Math.abs(newLng - oldLng / 10));
		return dis;
	}
	
	/**
	 * Detaches the drawable's callback and recycles its bitmap when it is a BitmapDrawable,
	 * ignoring errors. A recycled bitmap can no longer be drawn.
	 */
	public void recycleDrawable(Drawable drawable) {
		if (drawable != null) {
			try {
				drawable.setCallback(null);
				if (drawable instanceof BitmapDrawable) {
					((BitmapDrawable) drawable).getBitmap().recycle();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Recycles each ad and skips any that throw, then empties the vector.
	 */
	private void clearAdData(Vector<MAdObject> vector) {
		if (vector != null) {
			try {
				final int n = vector.size();
				for (int i = 0; i < n; i++) {
					try {
						MAdObject mAd = vector.get(i);
						mAd.recycle();
					} catch (Exception e) {
					}
				}
				vector.clear();
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Stops location, drops both timers, frees the images and ads, then clears every reference.
	 * The finally block clears the singleton even if a step throws, so the next getInstance builds
	 * a fresh instance; on this instance, addListener then does nothing and getAdCount returns 0.
	 */
	public void destory() {
		try {
			if (isLocWorking) {
				disableLocation();
			}
			mHandler.removeMessages(ADMOD_GETDATA_MSG_FLAG);
			mHandler.removeMessages(ADMOD_GETDATA_ALL_FLAG);
			recycleDrawable(mBackGroundImg);
			recycleDrawable(mBackGroundImgKeyord);
			clearAdData(vMAdmobs);
			clearAdData(vMAdmobsKeyword);
			mBackGroundImg = null;
			mBackGroundImgKeyord = null;
			vMAdmobsKeyword = null;
			vMAdmobs = null;
			if (mListeners != null) {
				mListeners.clear();
				mListeners = null;
			}
			mCellLocationProvider = null;
			mKeywordHttpHandler = null;
			mLocationHttpHandler = null;
			mContext = null;
		} catch (Exception e) {
		} finally {
			mAdDataManager = null;
		}
	}
}
