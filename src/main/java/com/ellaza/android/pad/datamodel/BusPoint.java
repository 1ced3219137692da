package com.ellaza.android.pad.datamodel;

/**
 * 公交站点: a stop with the lines through it, its position and the link of its detail.
 */
public class BusPoint {
	private String nameLine;
	private int lon;
	private int lat;
	private String type;
	private String link;

	public void setNameLine(String nameLine) {
		this.nameLine = nameLine;
	}

	public void setLon(int lon) {
		this.lon = lon;
	}

	public void setLat(int lat) {
		this.lat = lat;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setLink(String link) {
		this.link = link;
	}
}
