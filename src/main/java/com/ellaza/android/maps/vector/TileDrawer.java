/*
 * Contract for drawing onto a Canvas with a transform matrix, a point array and a Camera3D.
 */
package com.ellaza.android.maps.vector;

import android.graphics.Canvas;
import android.graphics.Matrix;

import com.ellaza.android.maps.Camera3D;

public interface TileDrawer {
	public abstract void draw(Canvas canvas, Matrix matrix, float[] points,
			Camera3D paramCamera3D);
}
