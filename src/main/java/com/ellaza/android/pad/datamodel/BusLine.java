/*
 * Holds one bus line entry: its distance, display name, line name and a link string, all set and
 * read through plain accessors with no checks.
 */
package com.ellaza.android.pad.datamodel;

/**
 * 返回结果
 */
public class BusLine {
	/** 换乘距离*/
	private double dis;
	/** 公交路线名*/
	private String name;
	/** 公交路线*/
	private String lineName;
	//下一站的link
	private String link;
	
	public String getLineName() {
		return lineName;
	}
	
	public void setLineName(String lineName) {
		this.lineName = lineName;
	}

	public void setName(String _name) {
		name = _name;
	}

	public String getName() {
		return name;
	}

	public void setDis(double _dis) {
		dis = _dis;
	}

	public double getDis() {
		return dis;
	}
	
	public void setLink(String _link) {
		link = _link;
	}

	public String getLink() {
		return link;
	}
}
