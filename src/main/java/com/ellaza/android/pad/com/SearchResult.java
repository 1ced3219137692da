/*
 * Wraps one page of POI search results: a vector of POIObject and a separately set total count,
 * which can differ from the vector's size. getPOIs hands out the vector itself, so changes made
 * through it alter this result.
 */
package com.ellaza.android.pad.com;

import com.ellaza.android.tools.Utils;

import java.util.Vector;

public class SearchResult {

	public SearchResult(){}

	private int totalCount; 			// 查询POI的 Total
	private Vector<POIObject> vPois = new Vector<POIObject>();	// 查询POI的POI信息列表;

	private SearchResult(int _totalCount) {
		totalCount = _totalCount;
	}

	/**
	 * Keeps the given vector reference; passing null makes getPOIs return null.
	 */
	public SearchResult(int _totalCount, Vector<POIObject> _vPois) {
		totalCount = _totalCount;
		vPois = _vPois;
	}

	/**
	 * Address, phone, region and type name pass through Utils.formatStr, while the name is stored
	 * unchanged.
	 */
	@SuppressWarnings("unused")
	private void addItem(int _type, int _lon, int _lat, String _name, String _address, String _phone,
			int _favID, String _regionName,String typeName) {
		if(_lon==0||_lat==0 || _name==null){//代表坐标不合法，则不添加该item到vector中
			return;
		}else{
			POIObject poiObj = new POIObject();
			poiObj.setType(_type);
			poiObj.setLon(_lon);
			poiObj.setLat(_lat);
			poiObj.setName(_name);
			poiObj.setAddress(Utils.formatStr(_address));
			poiObj.setPhone(Utils.formatStr(_phone));
			poiObj.setFavID(_favID);
			poiObj.setRegionName(Utils.formatStr(_regionName));
			poiObj.setTypeName(Utils.formatStr(typeName));
			vPois.addElement(poiObj);
		}
		return;
	}

	public void setTotalCount(int _totalCount) {
		totalCount = _totalCount;
	}

	/**
	 * Returns the stored totalCount, which may exceed the size of the list of items on this page.
	 */
	public int getTotalCount() {
		return totalCount;
	}

	public Vector<POIObject> getPOIs() {
		return vPois;
	}
}
