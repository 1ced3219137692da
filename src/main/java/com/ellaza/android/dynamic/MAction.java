/*
 * Holds one view's action table, which maps action codes to offsets. The first offset stored for a
 * code is the one kept, and lookups of an unknown code return -1.
 */
package com.ellaza.android.dynamic;

import java.util.Hashtable;

/** 动作类：用以存储各activity的行为，如后退、切换偏离量等 */
public class MAction {

	public int mViewCode = -1;
	public int mViewId = -1;
	public boolean mIsItemAction = false;
	private Hashtable<Integer, Integer> mHtActions = new Hashtable<Integer, Integer>();

	public MAction(int viewCode, int viewId) {
		this.mViewCode = viewCode;
		this.mViewId = viewId;
	}

	/**
	 * A repeated code is ignored rather than overwritten, so call clean first to replace entries.
	 */
	public void setActionInfo(int actionCode, int actionOffset) {
		if (!mHtActions.containsKey(actionCode)) {
			mHtActions.put(actionCode, actionOffset);
		}
	}

	public int getActionOffset(int actionCode) {
		if (mHtActions.containsKey(actionCode)) {
			return mHtActions.get(actionCode);
		}
		return -1;
	}

	public void clean() {
		mHtActions.clear();
	}
}
