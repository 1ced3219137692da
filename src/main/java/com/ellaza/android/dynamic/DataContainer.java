/*
 * Process-wide static registry that keys MStoreInfo records by integer id and forwards each setter
 * and getter to the record for that id. Setters create a record when the id is absent, mostly with
 * a null list and back offset -1. Getters return null or -1 for unknown ids and never create one.
 * Two side tables hold a current tab index per id and the store ids to destroy on clearActivityId.
 * A record's isRecycleOnDestroy flag decides whether destroy or exit removes it, so the two calls
 * share the removal.
 */
package com.ellaza.android.dynamic;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class DataContainer {
	private static Hashtable<Integer, MStoreInfo> mHtResults = new Hashtable<Integer, MStoreInfo>();
	/**
	 * Only the values are used: each one is a store id that clearActivityId destroys.
	 */
	private static Hashtable<Integer, Integer> mHtActivitys = new Hashtable<Integer, Integer>();
	/**
	 * Ids with no entry read as tab index 0.
	 */
	private static Hashtable<Integer, Integer> mHtTabCurrentIndex = new Hashtable<Integer, Integer>();

	/**
	 * An existing record gets its list and back offset replaced through chained setters. Otherwise
	 * a new record is built with both.
	 */
	public static void add(int id, Vector<ArrayList<Object>> arrs, int offset) {
		if (mHtResults.containsKey(id)) {
			mHtResults.get(id).setResultList(arrs).setBackOffset(offset);
		} else {
			MStoreInfo store = new MStoreInfo(arrs, offset);
			mHtResults.put(id, store);
		}
	}

	/**
	 * Appends one row. A new record starts with a null list and back offset -1 before the row is
	 * added.
	 */
	public static void add(int id, ArrayList<Object> arrs) {
		if (mHtResults.containsKey(id)) {
			mHtResults.get(id).add(arrs);
		} else {
			MStoreInfo store = new MStoreInfo(null, -1);
			store.add(arrs);
			mHtResults.put(id, store);
		}
	}

	/**
	 * Always drops the tab index and calls detroy on the record. The record leaves the map only
	 * when it is not flagged recycle-on-destroy. Flagged records stay until exit is called for the
	 * same id.
	 */
	public static void destroy(int id) {
		if (mHtTabCurrentIndex.containsKey(id)) {
			mHtTabCurrentIndex.remove(id);
		}

		if (mHtResults.containsKey(id)) {
			MStoreInfo info = mHtResults.get(id);
			info.detroy();
			if (!info.isRecycleOnDestroy()) {
				mHtResults.remove(id);
			}
		}
	}

	public static void setCurrentTabIndex(int id, int offset) {
		mHtTabCurrentIndex.put(id, offset);
	}

	public static int getCurrentTabIndex(int id) {
		return mHtTabCurrentIndex.containsKey(id) ? mHtTabCurrentIndex.get(id)
				: 0;
	}

	/**
	 * Acts only on records flagged recycle-on-destroy: recycles, destroys and removes them.
	 * Unflagged or unknown ids are left untouched.
	 */
	public static void exit(int id) {
		if (mHtResults == null || !mHtResults.containsKey(id)) {
			return;
		}

		MStoreInfo info = mHtResults.get(id);
		if (info.isRecycleOnDestroy()) {
			info.recycle();
			info.detroy();
			mHtResults.remove(id);
		}
	}

	public static MStoreInfo getStoreInfo(int id) {
		return mHtResults.containsKey(id) ? mHtResults.get(id) : null;
	}

	public static void setResultDetail(int id, ArrayList<Object> arrs) {
		if (mHtResults.containsKey(id)) {
			mHtResults.get(id).setResultDetail(arrs);
		} else {
			MStoreInfo store = new MStoreInfo(null, -1);
			store.setResultDetail(arrs);
			mHtResults.put(id, store);
		}
	}

	public static ArrayList<Object> getResultDetail(int id) {
		return mHtResults.containsKey(id) ? mHtResults.get(id).getResultDetail()
				: null;
	}

	public static void setResultList(int id, Vector<ArrayList<Object>> arrs) {
		if (mHtResults.containsKey(id)) {
			mHtResults.get(id).setResultList(arrs);
		} else {
			MStoreInfo store = new MStoreInfo(arrs, -1);
			mHtResults.put(id, store);
		}
	}

	public static Vector<ArrayList<Object>> getResultList(int id) {
		return mHtResults.containsKey(id) ? mHtResults.get(id).getResultList()
				: null;
	}

	/**
	 * The record is stored under the sum id + actId, so later lookups must use that sum; for
	 * example, id 100 with actId 3 is stored under 103.
	 */
	public static void setId(int id, int actId) {
		if (mHtResults.containsKey(id + actId)) {
			mHtResults.get(id + actId).setId(id, actId);
		} else {
			MStoreInfo store = new MStoreInfo(id, actId);
			mHtResults.put((id + actId), store);
		}
	}

	public static void setBackOffset(int id, int offset) {
		if (mHtResults.containsKey(id)) {
			mHtResults.get(id).setBackOffset(offset);
		} else {
			MStoreInfo store = new MStoreInfo(null, offset);
			mHtResults.put(id, store);
		}
	}

	public static int getBackOffset(int id) {
		return mHtResults.containsKey(id) ? mHtResults.get(id).getBackOffset()
				: -1;
	}

	/**
	 * A record created here starts with back offset 0, not the -1 that the other setters use.
	 */
	public static void setDestroyOffset(int id, int offset) {
		if (mHtResults.containsKey(id)) {
			mHtResults.get(id).setDestroyOffset(offset);
		} else {
			MStoreInfo store = new MStoreInfo(null, 0);
			store.setDestroyOffset(offset);
			mHtResults.put(id, store);
		}
	}

	public static int getDestroyOffset(int id) {
		return mHtResults.containsKey(id) ? mHtResults.get(id)
				.getDestroyOffset() : -1;
	}

	/**
	 * Counts every stored record, including ones that destroy kept because they are flagged
	 * recycle-on-destroy.
	 */
	public static int size() {
		return mHtResults.size();
	}

	public static void put(int id, int key, int value) {
		if (mHtResults.containsKey(id)) {
			mHtResults.get(id).put(key, value);
		} else {
			MStoreInfo store = new MStoreInfo(null, -1);
			store.put(key, value);
			mHtResults.put(id, store);
		}
	}

	/**
	 * Returns -1 for an unknown id. Otherwise the record resolves the offset.
	 */
	public static int get(int id, int offset) {
		return mHtResults.containsKey(id) ? mHtResults.get(id).get(offset) : -1;
	}

	public static void putResDrawable(int id, int resId, Drawable draw) {
		if (mHtResults.containsKey(id)) {
			mHtResults.get(id).putResDrawable(resId, draw);
		} else {
			MStoreInfo store = new MStoreInfo(null, -1);
			store.putResDrawable(resId, draw);
			mHtResults.put(id, store);
		}
	}

	public static Drawable getResDrawable(int id, int resId) {
		return mHtResults.containsKey(id) ? mHtResults.get(id).getResDrawable(
				resId) : null;
	}

	public static void removeAllResDrawable(int id) {
		if (mHtResults.containsKey(id)) {
			mHtResults.get(id).removeAllResDrawable();
		}
	}

	public static void putDrawable(int id, String key, Drawable drawable) {
		if (mHtResults.containsKey(id)) {
			mHtResults.get(id).putDrawable(key, drawable);
		} else {
			MStoreInfo store = new MStoreInfo(null, -1);
			store.putDrawable(key, drawable);
			mHtResults.put(id, store);
		}
	}

	public static Drawable getDrawable(int id, String key) {
		return mHtResults.containsKey(id) ? mHtResults.get(id).getDrawable(key)
				: null;
	}

	public static void putImageState(int id, String key, int drawable) {
		if (mHtResults.containsKey(id)) {
			mHtResults.get(id).putImageState(key, drawable);
		} else {
			MStoreInfo store = new MStoreInfo(null, -1);
			store.putImageState(key, drawable);
			mHtResults.put(id, store);
		}
	}

	public static int getImageState(int id, String key) {
		return mHtResults.containsKey(id) ? mHtResults.get(id).getImageState(
				key) : -1;
	}

	public static void removeAllDrawable(int id) {
		if (mHtResults.containsKey(id)) {
			mHtResults.get(id).removeAllDrawable();
		}
	}

	/**
	 * Term data is kept per record and grouped by type.
	 */
	public static void setTermDatas(int atbId, int type,
			Vector<MTermDataInfo> infos) {
		if (mHtResults.containsKey(atbId)) {
			mHtResults.get(atbId).setTermDatas(type, infos);
		} else {
			MStoreInfo store = new MStoreInfo(null, -1);
			store.setTermDatas(type, infos);
			mHtResults.put(atbId, store);
		}
	}

	public static Vector<MTermDataInfo> getTermDatas(int atbId, int type) {
		return mHtResults.containsKey(atbId) ? mHtResults.get(atbId)
				.getTermDatas(type) : null;
	}

	public static void addBytes(int atbId, int type, byte[] b) {
		if (mHtResults.containsKey(atbId)) {
			mHtResults.get(atbId).addBytes(type, b);
		} else {
			MStoreInfo store = new MStoreInfo(null, -1);
			store.addBytes(type, b);
			mHtResults.put(atbId, store);
		}
	}

	public static byte[] getBytes(int atbId, int type) {
		return mHtResults.containsKey(atbId) ? mHtResults.get(atbId).getBytes(
				type) : null;
	}

	public static void addActivityId(int id, int type) {
		mHtActivitys.put(id, type);
	}

	public static void clearActivityId() {
		// remove through the iterator so the traversal stays valid
		Iterator<Integer> it = mHtTabCurrentIndex.keySet().iterator();
		while (it.hasNext()) {
			it.next();
			it.remove();
		}

		// Each stored value is a store id handed to destroy. The table is cleared only after the
		// loop, so the keySet being iterated does not change.
		for (int key : mHtActivitys.keySet()) {
			int val = mHtActivitys.get(key);
			DataContainer.destroy(val);
		}
		mHtActivitys.clear();
	}

	public static void addItemForArrs(Context context,
			MActivityInterface target, int id, String tab) {
		// A null tab does nothing and creates no record.
		if (tab != null) {
			if (mHtResults.containsKey(id)) {
				mHtResults.get(id).addItemForArrs(tab);
			} else {
				MStoreInfo store = new MStoreInfo(null, -1);
				store.addItemForArrs(tab);
				mHtResults.put(id, store);
			}
		}
	}

	public static void addItemForArrs(Context context,
			MActivityInterface target, int id, String tab, int tabFlag) {
		// Same as the overload above, with tabFlag passed through to the record.
		if (tab != null) {
			if (mHtResults.containsKey(id)) {
				mHtResults.get(id).addItemForArrs(tab, tabFlag);
			} else {
				MStoreInfo store = new MStoreInfo(null, -1);
				store.addItemForArrs(tab, tabFlag);
				mHtResults.put(id, store);
			}
		}
	}
}
