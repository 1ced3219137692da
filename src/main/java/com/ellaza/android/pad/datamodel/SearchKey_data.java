package com.ellaza.android.pad.datamodel;

import android.graphics.Point;

import com.ellaza.android.pad.com.POIObject;

/**
 * 搜索关键字等数据: the centre of a nearby search, its city, category and keyword.
 */
public class SearchKey_data {
	private POIObject poi;
	/** The category group open in the list, -1 for none. */
	private int groupPosition = -1;
	private String city;
	private String type;
	private String keyword;

	public POIObject getPoi() {
		return poi;
	}

	public void setPoi(POIObject poi) {
		this.poi = poi;
	}

	public int getGroupPosition() {
		return groupPosition;
	}

	public void setGroupPosition(int groupPosition) {
		this.groupPosition = groupPosition;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	/** The search centre: x the longitude, y the latitude; null without a centre. */
	public Point getPoint() {
		return poi == null ? null : poi.getPoint();
	}
}
