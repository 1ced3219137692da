package com.ellaza.android.maps;

import android.graphics.drawable.Drawable;

/**
 * A point with a title and snippet, shown by an ItemizedOverlay with its own marker or the
 * overlay's default one.
 */
public class OverlayItem {
	protected final GeoPoint mPoint;
	protected final String mTitle;
	protected final String mSnippet;
	protected Drawable mMarker;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		mPoint = point;
		mTitle = title;
		mSnippet = snippet;
	}

	public GeoPoint getPoint() {
		return mPoint;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getSnippet() {
		return mSnippet;
	}

	public void setMarker(Drawable marker) {
		mMarker = marker;
	}

	/**
	 * The marker (null when none was set) in the state the bits ask for: 1 pressed, 2 selected,
	 * 4 focused.
	 */
	public Drawable getMarker(int stateBitset) {
		if (mMarker != null) {
			int[] states = new int[3];
			int n = 0;
			if ((stateBitset & 1) != 0) {
				states[n++] = android.R.attr.state_pressed;
			}
			if ((stateBitset & 2) != 0) {
				states[n++] = android.R.attr.state_selected;
			}
			if ((stateBitset & 4) != 0) {
				states[n++] = android.R.attr.state_focused;
			}
			int[] set = new int[n];
			System.arraycopy(states, 0, set, 0, n);
			mMarker.setState(set);
		}
		return mMarker;
	}
}
