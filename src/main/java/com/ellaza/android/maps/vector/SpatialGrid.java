/*
 * Buckets screen-space rectangles into a uniform grid for hit testing. clear sizes the grid to the
 * camera's current image and empties it, and insert files a TileRect under every cell its bounds
 * span. findAt gathers the distinct map objects of stored TileRects that overlap a square of side
 * baseCellSize around a point. bounds is empty until clear runs, so findAt finds nothing before
 * then.
 */
package com.ellaza.android.maps.vector;

import android.graphics.RectF;

import com.ellaza.android.maps.Camera3D;
import com.ellaza.android.maps.util.MapConfig2;
import com.ellaza.map.TaggedMapPoint;

import java.util.Hashtable;
import java.util.Vector;

public final class SpatialGrid {

	private Camera3D camera = null;
	private Hashtable cells = new Hashtable();
	private RectF bounds = new RectF(0, 0, 0, 0);
	private float baseCellSize = MapConfig2.labelSize
			* MapConfig2.densityScale;
	private float cellWidth = baseCellSize;
	private float cellHeight = baseCellSize;

	public SpatialGrid(Camera3D camera) {
		this.camera = camera;
	}

	public final Vector findAt(float pointX, float pointY) {
		Vector found = new Vector();
		try {
			int k;
			int i;
			int j;
			RectF area = new RectF(pointX - baseCellSize / 2.0F,
					pointY - baseCellSize / 2.0F, pointX + baseCellSize / 2.0F,
					pointY + baseCellSize / 2.0F);
			if (this.bounds.contains(pointX, pointY)) {
				// Casting truncates, so with cellWidth 256 a square from 250 to 266 covers columns
				// 0 and 1; coordinates between -256 and 0 also land in column 0.
				k = (int) (area.right / this.cellWidth);
				i = (int) (area.left / this.cellWidth);
				j = (int) (area.bottom / this.cellHeight);
				int m = (int) (area.top / this.cellHeight);
				int x = i;
				while (x <= k) {
					int y = m;
					while (y <= j) {
						Integer key = cellKey(x, y);
						Vector entries = (Vector) this.cells.get(key);
						if ((entries != null) && (!entries.isEmpty())) {
							int z = 0;
							while (z < entries.size()) {
								RectF rect = (RectF) entries.elementAt(z);
								if ((RectF.intersects(rect, area))
										&& (rect instanceof TileRect)) {
									TileRect tileRect = (TileRect) rect;
									// A rect that spans several cells is seen once per cell, so
									// this check keeps each map object only once.
									if ((tileRect.mapObject != null)
											&& (!found.contains(tileRect.mapObject))) {
										found.addElement(identity(tileRect.mapObject));
									}
								}
								z += 1;
							}
						}
						y += 1;
					}
					x += 1;
				}
			}
		} catch (Exception e) {
			// An exception ends the search early and returns the objects found so far.
			e.printStackTrace();
		}
		return found;
	}

	public final void clear() {
		this.cells.clear();
		this.bounds.set(0.0F, 0.0F, this.camera.getImageWidth(),
				this.camera.getImageHeight());
		this.cellWidth = MapConfig2.resolution;
		// The cell height is a tenth of the image height but never less than four label cells; for
		// example, height 800 and baseCellSize 30 give max(80, 120) = 120.
		this.cellHeight = Math.max(this.bounds.height() / 10.0F, this.baseCellSize * 4.0F);
	}

	public final void insert(TileRect tileRect) {
		// Rectangles wholly outside the image are dropped; inserting the same rect twice stores it
		// twice in each cell.
		if (RectF.intersects(this.bounds, tileRect)) {
			int k = (int) (tileRect.right / this.cellWidth);
			int i = (int) (tileRect.left / this.cellWidth);
			int j = (int) (tileRect.bottom / this.cellHeight);
			int m = (int) (tileRect.top / this.cellHeight);
			int n = i;
			while (n <= k) {
				int i1 = m;
				while (i1 <= j) {
					Integer key = cellKey(n, i1);
					Vector entries = (Vector) this.cells.get(key);
					if (entries == null) {
						entries = new Vector();
						this.cells.put(key, entries);
					}
					entries.addElement(tileRect);
					i1 += 1;
				}
				n += 1;
			}
		}
	}

	private static TaggedMapPoint identity(TaggedMapPoint tmp) {
		return tmp;
	}

	// Packs column and row into one 32-bit key.
	private static Integer cellKey(int column, int row) {
		// For example, column 3 and row 5 give 0x30005; negative indices wrap, so -1 becomes
		// 0xFFFF.
		return new Integer(((column & 0xFFFF) << 16) + (row & 0xFFFF));
	}

}
