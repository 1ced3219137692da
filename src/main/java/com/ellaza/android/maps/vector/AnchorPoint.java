/*
 * Holds a center point and a bounds array ordered xmin, ymin, xmax, ymax, taken from the
 * constructor arguments.
 */
package com.ellaza.android.maps.vector;

public final class AnchorPoint {
	public float x = 0;
	public float y = 0;
	public int[] bounds = null;
	
	public AnchorPoint(final GridMesh mesh, float cx, float cy, float zoom, int xmin, int ymin, int xmax, int ymax) {
		x = cx;
		y = cy;
		bounds = new int[] {xmin, ymin, xmax, ymax}; 		
	}
}
