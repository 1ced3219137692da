package com.ellaza.android.common;

/**
 * Record the information of a map file.
 */
public final class MapFileInfo {

	/**
	 * Constructor, takes the information of a map file.
	 * 
	 * @param version
	 *            map file version.
	 * @param name
	 *            map file name.
	 */
	public MapFileInfo(int version, String name, int horizonScope,
			int[] basetime,int[] basefrequence,int level,int type) {
	}
}
