/*
 * Public mutable fields carry a list entry's display text, its icon as a resource id or a
 * Drawable, offsets, launch data and parent grouping. Each setter simply assigns one field.
 * Implementing Comparable lets lists of items be sorted directly.
 */
package com.ellaza.android.dynamic;

import android.graphics.drawable.Drawable;

/**
 * List item, ordered by sort and then by id.
 */

public class DataItem implements Comparable<Object> {

	public DataItem() {
	}

	/**
	 * tabName becomes the title and name becomes the detail.
	 */
	public DataItem(String tabName, int iconId, String name) {
		title = tabName;
		icon = iconId;
		detail = name;
	}

	public int id;
	public Drawable iconImage;
	public int icon;
	public int offset;
	public String title = "";
	public String detail = "";
	public String version;
	public int activityType = 0;
	public int intentOffset = 0;
	public String appPath = "";
	
	public int sort = 0;
	/**
	 * -1 when the item has no parent.
	 */
	public int parentID = -1;
	public String parentTitle = "";
	public Drawable parentIcon = null;

	public void setDrawable(Drawable drawable) {
		iconImage = drawable;
	}

	public void setOffset(int ofs) {
		offset = ofs;
	}

	public void setTitle(String t) {
		title = t;
	}

	public void setDetail(String d) {
		detail = d;
	}

	public void setId(int _id) {
		id = _id;
	}

	public void setVersion(String _version) {
		version = _version;
	}

	public void setActivityType(int _activityType) {
		activityType = _activityType;
	}
	
	public void setIntentOffset(int _intentOffset) {
		intentOffset = _intentOffset;
	}

	public void setAppPath(String _appPath) {
		appPath = _appPath;
	}

	@Override
	public int compareTo(Object obj) {
		DataItem other = (DataItem) obj;
		// Items with the same sort compare by id, so sort 1 id 5 against sort 1 id 9 gives -4 and
		// the lower id comes first. With different sort values, only sort decides. A non-DataItem
		// argument throws ClassCastException at the cast.
		return sort == other.sort ? id - other.id : sort - other.sort;
	}
}
