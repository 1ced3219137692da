package com.ellaza.android.maps.vector;

import android.graphics.RectF;

import com.ellaza.android.maps.Camera3D;
import com.ellaza.android.maps.util.MapConfig2;

import java.util.Hashtable;
import java.util.Vector;

/**
 * <p>
 * Places labels on the screen and avoids overlapping ones by bucketing
 * their bounding boxes into grid cells.<br/>
 * </p>
 */
public final class LabelPlacer
{
	private Camera3D camera = null;
	/** The hashtable used to bucket bounding rectagles into cells. */
	private Hashtable cells = new Hashtable();
	
	/**
	 * These start from the configuration at construction time. Until reset runs, the screen rect
	 * is zero-size and the cells take their initial size.
	 */
	private float baseSize = MapConfig2.labelSize * MapConfig2.densityScale;
	private static float marginRatio = 0.5f;
	private float margin = baseSize * (1 + marginRatio);
	/** The screen rect. */
	private RectF screen = new RectF(0, 0, 0, 0);
	
	private float cellWidth = baseSize;
	private float cellHeight = baseSize;
	
	/** The debug statistics. */
	private int addedCount = 0, insertCount = 0, maxBucket = 0;
	
	private static boolean enabled = true;
	
	public LabelPlacer(Camera3D camera) {
		this.camera = camera;
	}
	
	/**
	 * Only the low 16 bits of each argument are kept, with the first one in the high half. For
	 * example, cell (2,5) gives 0x00020005.
	 */
	private static Integer cellKey(int j, int i) {
		return new Integer(((j & 0x0000FFFF) << 16) + (0x0000FFFF & i));
	}
	
	/**
	 * <p>
	 * Inserts a rectangle into the grid, but only if it intersects the screen. The
	 * rectangle is inserted through bucketing into cells.
	 * </p>
	 * @param r
	 * The rectangle to be inserted.
	 */
	private void insert(final RectF r) {
		if (RectF.intersects(screen, r)) {
			addedCount ++;
			// Both edge cells are inclusive, so the rect is added to every cell it touches.
			// maxBucket records the longest cell list.
			int i = (int) (r.right / cellWidth);
			int l = (int) (r.left / cellWidth);
			int j = (int) (r.bottom / cellHeight);
			int k = (int) (r.top / cellHeight);
			for (; l <= i; l ++) {
				for (int h = k; h <= j; h ++) {
					Integer key = cellKey(l, h);
					Vector list = (Vector) cells.get(key);
					if (list == null) {
						list = new Vector();
						cells.put(key, list);
					}
					list.addElement(r);
					insertCount += 1;
					maxBucket = Math.max(maxBucket, list.size());
				}
			}
		} // r.intersects
	}
	
	/**
	 * <p>
	 * Checks whether a rectangle overlaps any rectangle already in the grid.
	 * Rectangles outside the screen count as colliding.
	 * </p>
	 * @param r
	 * The rectangle to be checked.
	 */
	private boolean collides(final RectF r) {
		// A rect off the screen counts as colliding, so labels outside the screen are hidden.
		if (!RectF.intersects(screen, r)) {
			return true;
		}
		
		int i = (int) (r.right / cellWidth);
		int l = (int) (r.left / cellWidth);
		int j = (int) (r.bottom / cellHeight);
		int k = (int) (r.top / cellHeight);
		
		boolean collided = false;
		// The search stops at the first overlapping rect.
		for (; l <= i && !collided; l ++) {
			for (int h = k; h <= j && !collided; h ++) {
				Integer key = cellKey(l, h);
				Vector cell = (Vector) cells.get(key);
				if (cell == null || cell.isEmpty()) {
					continue;
				}
				
				for (int m = 0; m < cell.size() && !collided; m ++) {
					RectF n3 = (RectF) cell.elementAt(m);
					if (RectF.intersects(n3, r)) {
						collided = true;
					}
				}
			}
		}
		
		return collided;
	}
	
	/**
	 * <p>Places a label at the given screen point. Returns 0 if it was placed
	 * at its default position, 1 if it was placed at the alternate position,
	 * and -1 if it is hidden.</p>
	 * @param label
	 * @param x
	 * @param y
	 * @return
	 */
	public final int placeLabel(LabelText label, float x, float y, boolean allowBreakWord) {
		// When disabled, every label reports its default position and nothing is registered.
		if (!enabled) {
			return 0;
		}
		// A non-zero mode is used as an angle in degrees. One box per character is placed along
		// that direction, one average character width apart. These boxes are inserted without any
		// collision check, and the result is always 0.
		if (label.mode != 0) {
			float unit = label.textWidth / label.text.length();
			float offx = (float) Math.cos(Math.toRadians(-label.mode - camera.getHeading())) * unit;
			float offy = unit * (float) Math.sin(Math.toRadians(-label.mode - camera.getHeading()));
			
			float half = margin / 2;
			// The start is half a step in and each step is added before its box, so the first box
			// centre lies 1.5 steps from (x,y).
			float tx = x + offx * 0.5f;
			float ty = y + offy * 0.5f;
			for (int i = 0; i < label.text.length(); i++) {
				tx += offx;
				ty += offy;
				RectF bounds = new RectF(tx - half, ty - half, tx + half, ty + half + half);
				insert(bounds);
			}
			return 0;
		}
		else
		{
			if(label.bounds==null){
				label.bounds = new TileRect(0, 0, 0, 0);
			}
			
			RectF bounds = label.bounds;
			float half = margin / 2.0f - 1;
			float width = margin + label.textWidth * MapConfig2.densityScale - 1;
			float height = label.multiline ? margin : 0;
			// By default the box extends right from x. When word breaking is allowed and the font
			// is larger than 64, the box is centred on x instead.
			if (!allowBreakWord || label.fontSize <= 64)
			{
				bounds.set(x, y - half, width + x, y + half + height);
			}
			else
			{
				bounds.set(x - width / 2.0f, y - half, width / 2.0f + x, y + half + height);
			}
			
			if (!collides(bounds)) {
				label.placed = 0;
				insert(bounds);
				return 0;
			}
			else if (label.fontSize < 64
					&& label.multiline == false
					&& label.lines != null
					&& label.text.length() > 0) {
				// The alternate position ends at x and is raised by the second-line height. It is
				// tried only for single-line labels smaller than 64.
				bounds.offsetTo(x - width, y - half - height);
				if (!collides(bounds)) {
					label.placed = 1;
					insert(bounds);
					return 1;
				}
			}
		}
		return -1;
	}
	
	/**
	 * <p>
	 * Makes this collision detection reusable: recomputes the sizes from the
	 * current configuration and camera, and clears the grid.
	 * </p>
	 */
	public final void reset()
	{
		baseSize = MapConfig2.labelSize * MapConfig2.densityScale;
		margin = baseSize * (1 + marginRatio);
		// The screen is extended by baseSize below, so labels that hang past the bottom edge still
		// count as on screen.
		screen.set(0, 0, camera.getImageWidth(), camera.getImageHeight() + baseSize);
		cellWidth = MapConfig2.resolution;
		// Rows are at least 4 label sizes tall, which gives at most about ten rows. For example, a
		// 800 pixel screen gives 80 pixel rows when 4*baseSize is smaller than 80.
		cellHeight = Math.max(screen.height() / 10.0f, baseSize * 4);
		addedCount = insertCount = maxBucket = 0;
		cells.clear();
	}
}
