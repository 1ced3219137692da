/*
 * Holds one list row as ordered strings, filled directly or by splitting a "$"-joined string, plus
 * an optional view type and a vector of child rows built by the two-argument addStrings.
 */
package com.ellaza.android.dynamic;

import java.util.ArrayList;
import java.util.Vector;

public class MListItemData {	
	private int viewType = 0;
	private ArrayList<String> mList;
	private Vector<MListItemData> vMListItemData;

	public MListItemData() {
		mList = new ArrayList<String>();
	}

	public void clean() {
		if (mList != null) {
			mList.clear();
		}
	}
	
	public int size() {
		return mList.size();
	}
	
	public Object get(int location){
		Object obj = null;
		// Out-of-range indices give null here, whereas getString and getInt throw.
		if(location >= 0 && location < size()){
			obj = mList.get(location);
		}
		return obj;
	}

	
	public void addString(String obj) {
		mList.add(obj);
	}

	public void addStrings(String obj) {
		// split takes a regex, so "$" is escaped; "a$b$c" adds three entries, and trailing empty
		// pieces are dropped, so "a$b$" adds two.
		final String[] arrs = obj.split("\\$");
		int len = arrs.length;
		for (int i = 0; i < len; i++) {
			mList.add(arrs[i]);
		}
	}
	

	
	/**
	 * splite is a regex, and each piece becomes a child row split again on "$", so "a$b#c" with
	 * "#" gives the children [a, b] and [c]. Each call replaces the previous child vector.
	 */
	public void addStrings(String obj, String splite) {
		final String[] objs = obj.split(splite);
		vMListItemData = new Vector<MListItemData>();
		
		for (int j = 0; j < objs.length; j++) {
			MListItemData mListItemData = new MListItemData();
			String[] arrs = null;
			if((objs[j]).indexOf("$") != -1){
				arrs = objs[j].split("\\$");
				
				int len = arrs.length;
				for (int i = 0; i < len; i++) {
					mListItemData.mList.add(arrs[i]);
				}				
			}else{
				mListItemData.mList.add(objs[j]);
			}					
				vMListItemData.add(mListItemData);			
		}
	}
	
	public Vector<MListItemData> getVector(){
		if(vMListItemData == null){
			vMListItemData = new Vector<MListItemData>();
		}
		return vMListItemData;
	}
	
	
	public String getString(int location) {

		return mList.get(location);
	}

	public void addInt(int obj) {
		addString(String.valueOf(obj));
	}

	public int getInt(int location) {

		// Throws NumberFormatException when the stored string is not a whole number.
		return Integer.parseInt(mList.get(location));
	}

	public void add(String obj) {
		mList.add(obj);
	}


	public void setViewType(int viewType) {
		this.viewType = viewType;
	}

	public int getViewType() {
		return viewType;
	}
	
		
}
