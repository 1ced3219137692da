/*
 * Holds an mvf file's file name, integer version, name and description as plain mutable fields,
 * and renders them in one line for display or logging.
 */
package com.ellaza.android.common;

/**
 * a mvf file description.
 */
public class MVFDescription {
	private String fileName = null;
	private int version = 0;
	private String name = null;
	private String description = null;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public String toString() {
		// For example, file "a.mvf", version 2, name "N" and description "D" give
		// "a.mvf[ver]2[N]D". Unset string fields print as "null".
		return (fileName + "[ver]" + version + "[" + name + "]" + description);
	}
}
