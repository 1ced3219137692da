/*
 * Builds the fixed levels 0 to 13 once. The scale starts at 20 at level 0, and each step
 * multiplies it by the ratio of MapConfig2's tile width at that level to the width at the next.
 * forLevel returns null outside 0 to 13, so next and previous return null past the ends.
 */
package com.ellaza.map;

import com.ellaza.android.maps.util.MapConfig2;

/**
 * 一个地图比例尺的缩放级别, 以及相关属性。
 * <p>级别越高地图范围越小。
 * 每个级别的地图缩放比率并不是固定的，而是成阶梯状。
 */
public final class ZoomLevel {

	/**
	 * 用于保存所有固定等级的地图缩放级别。
	 */
	private static final ZoomLevel[] levels;

	/**
	 * 该级别的比例值。
	 */
	private final int scale;

	/**
	 * 当前缩放级别序号。通常用一个整数表示，越接近真实场景越大，地图显示的范围越小。
	 */
	private final int level;

	static {
		levels = new ZoomLevel[14];

		int scale = 20;
		for (int i = 0; i <= 13; i++) {
			levels[i] = new ZoomLevel(i, scale);
			// If the width halves from one level to the next, the scale doubles, e.g. 20 becomes
			// 40. The cast truncates at each step, and the error carries forward to later levels.
			scale = (int) ((float) scale * MapConfig2.getScaleMeters(i)
					/ MapConfig2.getScaleMeters(i + 1));
		}
	}

	private ZoomLevel(int level, int scale) {
		this.level = level;
		this.scale = scale;
	}

	/**
	 * 返回指定序号的地图缩放级别。
	 */
	public static ZoomLevel forLevel(int level) {
		return (level >= 0) && (level <= 13) ? levels[level]
				: null;
	}

	/**
	 * 计算另一个缩放级别与当前级别的比例。
	 */
	public final float scaleRatioTo(ZoomLevel level2) {
		// Scales of 20 and 40 give 2.0. Above 1 means level2 has the larger scale value.
		return ((float) level2.scale) / scale;
	}

	/**
	 * 获得地图缩放级别。通常用一个整数表示，越接近真实场景越大，地图显示的范围越小。
	 */
	public final int getLevel() {
		return level;
	}

	/**
	 * 判断当前缩放级别是否比另一个级别更接近真实场景。
	 */
	public final boolean isDeeperThan(ZoomLevel level2) {
		// Only the level numbers are compared, not the scales.
		return level > level2.level;
	}

	/**
	 * 返回更深一级的缩放级别。
	 */
	public final ZoomLevel next() {
		return forLevel(level + 1);
	}

	/**
	 * 返回更浅一级的缩放级别。
	 */
	public final ZoomLevel previous() {
		return forLevel(level - 1);
	}

	@Override
	public final String toString() {
		return super.toString();
	}
}
