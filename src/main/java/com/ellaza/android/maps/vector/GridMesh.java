/*
 * Builds the buffers for a regular grid of width by height vertices: direct native-order float
 * buffers for xyz positions and uv texture coordinates, and a char index buffer with two triangles
 * per grid cell. The indices are fixed at construction, while setVertex fills positions and
 * texture coordinates later, in the same row-major order (j * width + i).
 */
package com.ellaza.android.maps.vector;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.CharBuffer;
import java.nio.FloatBuffer;

public final class GridMesh {

	private int width = 0;
	private int height = 0;
	private FloatBuffer positions = null;
	private FloatBuffer texCoords = null;
	private CharBuffer indices = null;
	
	/**
	 * Builds a grid of w by h vertices and the triangle indices joining them.
	 */
	public GridMesh(int w, int h) {
		if (w < 0 || w >= 65536) {
			throw new IllegalArgumentException("w");
		}
		if (h < 0 || h >= 65536) {
			throw new IllegalArgumentException("h");
		}
		// Indices are stored as 16-bit chars, so every vertex number has to stay below 65536.
		if (w * h >= 65536) {
			throw new IllegalArgumentException("w * h >= 65536");
		}
		
		width = w;
		height = h;
		
		// number of vertices in the grid
		int count = w * h;
		positions = ByteBuffer.allocateDirect(count * 4 * 3)
			.order(ByteOrder.nativeOrder()).asFloatBuffer();
		texCoords = ByteBuffer.allocateDirect((count * 4) << 1)
			.order(ByteOrder.nativeOrder()).asFloatBuffer();

		// From here w and h count cells, one fewer than vertices per side; a 3 by 2 grid gives 2
		// by 1 cells and 12 indices.
		w = width - 1;
		h = height - 1;
		indices = ByteBuffer.allocateDirect(w * h * 6 * 2)
			.order(ByteOrder.nativeOrder()).asCharBuffer();
		int t = 0;
		for (int j = 0; j < h; j++) {
			for (int i = 0; i < w; i++) {
				char a = (char) (j * width + i + 1);
				char b = (char) ((j + 1) * width + i);
				// With width 3, cell (0, 0) yields triangles 0, 1, 3 and 1, 3, 4, which share the
				// diagonal from 1 to 3.
				indices.put(t++, (char) (j * width + i));
				indices.put(t++, a);
				indices.put(t++, b);
				indices.put(t++, a);
				indices.put(t++, b);
				indices.put(t++, (char) ((j + 1) * width + i + 1));
			}
		}
	}

	public final void setVertex(int i, int j, float x, float y, float z, float u, float v) {
		if (i < 0 || i >= width) {
			throw new IllegalArgumentException("i");
		}
		if (j < 0 || j >= height) {
			throw new IllegalArgumentException("j");
		}
		
		// This is the same row-major vertex number the index buffer uses; positions take three
		// floats per vertex and texture coordinates two.
		int t = j * width + i;
		positions.put(t * 3 + 0, x);
		positions.put(t * 3 + 1, y);
		positions.put(t * 3 + 2, z);
		texCoords.put(t << 1, u);
		texCoords.put((t << 1) + 1, v);
	}
}
