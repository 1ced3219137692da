/*
 * Stores named int, String, boolean and String array extras in one Hashtable and returns defaults
 * for missing keys: false, -1 or an empty string.
 */
package com.ellaza.android.dynamic;

import java.util.Hashtable;

/**
 * 类似android中的Intent
 *
 */
public class MIntent {
	/**
	 * Hashtable rejects null keys and values, so putting a null String or array throws
	 * NullPointerException.
	 */
	private Hashtable<String, Object> ht_Extras;

	public MIntent() {
		ht_Extras = new Hashtable<String, Object>();
	}

	public void putExtraInt(String key, int value) {
		ht_Extras.put(key, value);
	}

	public void putExtraString(String key, String value) {
		ht_Extras.put(key, value);
	}

	public void putExtraBoolean(String key, boolean value) {
		ht_Extras.put(key, value);
	}
	
	public void putExtraArray(String key, String[] value){
		ht_Extras.put(key, value);
	}

	public boolean getBoolean(String key) {
		return ht_Extras.containsKey(key) ? ((Boolean) ht_Extras.get(key))
				.booleanValue() : false;
	}

	public int getInt(String key) {
		// A key stored with another type throws ClassCastException here.
		return ht_Extras.containsKey(key) ? ((Integer) ht_Extras.get(key))
				.intValue() : -1;
	}
	
	public String getString(String key) {
		return ht_Extras.containsKey(key) ? (String) ht_Extras.get(key) : "";
	}

	public Hashtable<String, Object> getExtras() {
		return ht_Extras;
	}
}
