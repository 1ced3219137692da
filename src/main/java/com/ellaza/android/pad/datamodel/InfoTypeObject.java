/*
 * Holds one category of the nearby search, with its shown name, its code and a list of child
 * categories of the same type, so categories can nest to any depth.
 */
package com.ellaza.android.pad.datamodel;

import java.util.ArrayList;

/**
 * 周边分类: a category of the nearby search and its sub-categories.
 */
public class InfoTypeObject {
	private String typeName;
	private String typeCode;
	private ArrayList<InfoTypeObject> children;
	/** "1" shows the category expanded. */
	private String expandFlag;

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getTypeCode() {
		return typeCode;
	}

	public void setTypeCode(String typeCode) {
		this.typeCode = typeCode;
	}

	/**
	 * Returns the stored list itself rather than a copy, so a caller's changes show here; it is
	 * null until setChildren is called.
	 */
	public ArrayList<InfoTypeObject> getChildren() {
		return children;
	}

	public void setChildren(ArrayList<InfoTypeObject> children) {
		this.children = children;
	}

	public String getExpandFlag() {
		return expandFlag;
	}

	public void setExpandFlag(String expandFlag) {
		this.expandFlag = expandFlag;
	}
}
