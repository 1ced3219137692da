/*
 * Declares, with no state or behaviour of its own, the accessors a point of interest must offer:
 * integer ids and coordinates, text fields such as name, address, phone, detail and link, and
 * methods that need a Context or report emptiness, a Point or a distance. Every body lives in a
 * subclass.
 */
package com.ellaza.android;

import android.content.Context;
import android.graphics.Point;

/**
 * A point of interest as the dynamic engine and the app share it; POIObject fills it in.
 */
public abstract class MPoiObject {

	public abstract void setFavID(int _favID);

	public abstract int getFavID();

	public abstract void setType(int _type);

	public abstract int getType();

	public abstract void setLon(int _lon);

	public abstract int getLon();

	public abstract void setLat(int _lat);

	public abstract int getLat();

	public abstract void setName(String _name);

	public abstract String getName();

	public abstract void setAddress(String _address);

	public abstract String getAddress();

	public abstract void setPhone(String _phone);

	public abstract String getPhone();

	public abstract void setRegionName(String _regionName);

	public abstract String getRegionName();

	public abstract String getDetail();

	public abstract void setDetail(String detail);

	public abstract String getLink();

	public abstract void setLink(String link);

	public abstract void setTypeName(String _typeName);

	public abstract String getTypeName();

	public abstract void setInfoFormAddress(Context context);

	public abstract String getCouponDetail(Context context);

	public abstract boolean isEmpty();

	public abstract Point getPoint();

	/**
	 * Coupon phone and content have setters only here; the one way they can come back out is
	 * getCouponDetail(Context).
	 */
	public abstract void setCouponPhone(String _couponPhone);

	public abstract void setCouponContent(String _couponContent);

	public abstract int getDis();

	public abstract void setDis(int dis);
}
