package com.ellaza.android.pad.datamodel;

/**
 * 城市: name, the row id of its province and its letter-coded location.
 */
public class CityInfo {
	private String name;
	private int id;
	private String location;

	public CityInfo(String name, int id, String location) {
		this.name = name;
		this.id = id;
		this.location = location;
	}

	public String getName() {
		return name;
	}

	public int getId() {
		return id;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	/** Lists show the city's name. */
	@Override
	public String toString() {
		return name;
	}
}
