/*
 * Public-field record for one hot search word: name, parent, number, city and its child type list.
 */
package com.ellaza.android.pad.datamodel;

import java.util.Vector;

public class MapBarHot_data {
	// 热词的名字
	public String name = null;

	// 热词的父节点
	public String parent = null;

	public String number = null;

	// 当前热词所属的城市id
	public String city = null;

	// 该热词下的一级类型列表。
	public Vector<String> nextLevelTypes = null;
}
