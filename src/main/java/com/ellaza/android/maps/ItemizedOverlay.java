package com.ellaza.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

/**
 * An overlay of OverlayItems, each drawn as its marker (or the default marker) with the marker's
 * bounds taken relative to the item's point. Subclasses call populate after each change.
 */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final Drawable mDefaultMarker;
	private ArrayList<Item> mItems = new ArrayList<Item>();
	private int mLastFocusedIndex = -1;

	public ItemizedOverlay(Drawable defaultMarker) {
		mDefaultMarker = defaultMarker;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	protected final void populate() {
		ArrayList<Item> items = new ArrayList<Item>();
		for (int i = 0; i < size(); i++) {
			items.add(createItem(i));
		}
		mItems = items;
	}

	protected void setLastFocusedIndex(int i) {
		mLastFocusedIndex = i;
	}

	public void setFocus(Item item) {
		mLastFocusedIndex = mItems.indexOf(item);
	}

	/**
	 * Item 0 ends up on top, and the focused item above all, in its focused state.
	 */
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		ArrayList<Item> items = mItems;
		Point pt = new Point();
		for (int i = items.size() - 1; i >= 0; i--) {
			if (i != mLastFocusedIndex) {
				drawAt(canvas, markerOf(items.get(i), 0), mapView, items.get(i), pt, shadow);
			}
		}
		if (mLastFocusedIndex >= 0 && mLastFocusedIndex < items.size()) {
			Item item = items.get(mLastFocusedIndex);
			drawAt(canvas, markerOf(item, 4), mapView, item, pt, shadow);
		}
	}

	private void drawAt(Canvas canvas, Drawable marker, MapView mapView, Item item, Point pt,
			boolean shadow) {
		mapView.getProjection().toPixels(item.getPoint(), pt);
		drawAt(canvas, marker, pt.x, pt.y, shadow);
	}

	private Drawable markerOf(Item item, int state) {
		Drawable marker = item.getMarker(state);
		return marker != null ? marker : mDefaultMarker;
	}

	/**
	 * Sets the bounds so that the drawable's bottom centre sits on the point.
	 */
	protected static Drawable boundCenterBottom(Drawable drawable) {
		int w = drawable.getIntrinsicWidth();
		int h = drawable.getIntrinsicHeight();
		drawable.setBounds(-w / 2, -h, w - w / 2, 0);
		return drawable;
	}

	protected boolean onTap(int index) {
		return false;
	}

	/**
	 * Hands the tap to onTap(index) of the first item, topmost first, whose marker covers it.
	 */
	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		ArrayList<Item> items = mItems;
		Projection projection = mapView.getProjection();
		Point tap = projection.toPixels(p, null);
		Point pt = new Point();
		int focused = mLastFocusedIndex;
		if (focused >= 0 && focused < items.size() && hits(items.get(focused), projection, tap, pt)) {
			return onTap(focused);
		}
		for (int i = 0; i < items.size(); i++) {
			if (i != focused && hits(items.get(i), projection, tap, pt)) {
				return onTap(i);
			}
		}
		return false;
	}

	private boolean hits(Item item, Projection projection, Point tap, Point pt) {
		projection.toPixels(item.getPoint(), pt);
		return markerOf(item, 0).getBounds().contains(tap.x - pt.x, tap.y - pt.y);
	}
}
