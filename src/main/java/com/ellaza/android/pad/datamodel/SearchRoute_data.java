/*
 * Holds the options for one route search: start and end points, the drive, bus and walk mode
 * values, bus city, fare and walking options, a state and a search type. Callers fill it through
 * setters and read it back through getters. Start and end points pass through POIObject.clonePOI
 * when set, and isPoiStart and isPoiEnd report whether each point is usable.
 */
package com.ellaza.android.pad.datamodel;

import com.ellaza.android.pad.com.POIObject;

public class SearchRoute_data {
	private int driveType = 0;//驾车
	/**
	 * Starts at -1, while the drive and walk modes start at 0.
	 */
	private int busType = -1;//公交
	private int walkType = 0;//步行
	private POIObject startPoint = null;
	private POIObject endPoint = null;

	private int iState;
	//公交城市
	private String busCity;
	//公交计费标准
	private boolean spend;
	//公交是否包含步行0不包含1包含
	private String containFoot="0";
	private int searchType;
	
	private boolean sunder;
	private boolean cross;
	
	public String getBusCity() {
		return busCity;
	}

	public void setBusCity(String busCity) {
		this.busCity = busCity;
	}

	/**
	 * Returns false when the start point is null or either coordinate equals 0. For example, lon
	 * 116.4 with lat 0 gives false, so a point with one zero coordinate counts as unset.
	 */
	public boolean isPoiStart(){
		return startPoint == null ? false : (startPoint.getLon() == 0 ||  startPoint.getLat() == 0) ? false : true;			
	}
	public boolean isPoiEnd(){
		return endPoint == null ? false : (endPoint.getLon() == 0 ||  endPoint.getLat() == 0) ? false : true;					
	}
	/**
	 * Stores what POIObject.clonePOI returns for the argument, not the caller's reference; null
	 * clears the point.
	 */
	public void setStartPoint(POIObject point) {
		if(point!=null){
			startPoint = POIObject.clonePOI(point);
		}else{
			startPoint = null;
		}
	}

	public void setEndPoint(POIObject point) {
		if(point!=null){
			endPoint = POIObject.clonePOI(point);
		}else{
			endPoint = null;
		}
	}

	public POIObject getStartPoint() {
		return startPoint;
	}

	public POIObject getEndPoint() {
		return endPoint;
	}

	public void setState(int state){
		this.iState = state;
	}
	public int getState(){
		return this.iState;
	}
	public int getSearchType() {
		return searchType;
	}

	public void setSearchType(int searchType) {
		this.searchType = searchType;
	}

	public boolean isSpend() {
		return spend;
	}
	public String getContainFoot() {
		return containFoot;
	}

	public void setContainFoot(String containFoot) {
		this.containFoot = containFoot;
	}
	public void setSpend(boolean spend) {
		this.spend = spend;
	}

	public int getDriveType() {
		return driveType;
	}

	public void setDriveType(int dtype) {
		this.driveType = dtype;
	}

	public int getBusType() {
		return busType;
	}

	public void setBusType(int btype) {
		this.busType = btype;
	}

	public int getWalkType() {
		return walkType;
	}

	public void setWalkType(int wtype) {
		this.walkType = wtype;
	}

	public boolean isSunder() {
		return sunder;
	}

	public void setSunder(boolean sunder) {
		this.sunder = sunder;
	}

	public boolean isCross() {
		return cross;
	}

	public void setCross(boolean cross) {
		this.cross = cross;
	}
}
