/*
 * A plain holder for one bus line: its name, a description and its BusDetail, each stored as given
 * and null until set.
 */
package com.ellaza.android.pad.datamodel;

/**
 * 公交详情: a bus line with its description and stops.
 */
public class BusLineObject {
	private String lineName;
	private String description;
	private BusDetail busDetail;

	public String getLineName() {
		return lineName;
	}

	public void setLineName(String lineName) {
		this.lineName = lineName;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Returns the same reference that setBusDetail stored.
	 */
	public BusDetail getBusDetail() {
		return busDetail;
	}

	public void setBusDetail(BusDetail busDetail) {
		this.busDetail = busDetail;
	}
}
