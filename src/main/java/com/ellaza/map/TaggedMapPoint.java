/*
 * Adds a tag string and an integer level to a MapPoint. Both are set together and default to null
 * and -1, and they are appended to the point's text form.
 */
package com.ellaza.map;

/**
 * 带有Tag标签的MapPoint类
 */
public class TaggedMapPoint extends MapPoint {
	// 定义一个地图标注的信息
	private String tag = null;

	private int level = -1;

	/**
	 * 实例化一个带有Tag标签的地图对象
	 * 
	 * @param latitude
	 *            地图纬度
	 * @param longitude
	 *            地图经度
	 */
	public TaggedMapPoint(int latitude, int longitude) {
		super(latitude, longitude);
	}

	/**
	 * 为当前点设置标签和级别
	 */
	public final void setTagAndLevel(String pTag, int pLevel) {
		this.tag = pTag;
		this.level = pLevel;
	}

	public final String getTag() {
		return tag;
	}

	public final int getLevel() {
		return level;
	}

	@Override
	public String toString() {
		// A point with no tag or level set prints as "lon,lat,null,-1".
		return super.toString() + "," + tag + "," + level;
	}

}
