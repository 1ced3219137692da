/*
 * Draws a textured unit quad with OpenGL ES 1.x at a position stored as map coordinates divided by
 * the resolution scale. All sprites share the vertex and texture-coordinate buffers, which are
 * built once in the static initializer; each sprite keeps its own translation and texture id.
 * moveTo and draw both lock the position array, so a draw never sees a half-applied move. setGeo
 * records a tile address together with its bounds.
 */
package com.ellaza.android.maps.vector;

import android.graphics.Rect;

import com.ellaza.android.maps.util.MapConfig2;
import com.ellaza.map.TileKey;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public final class Sprite {

	public float[] position = new float[3];

	public int zoom = 0;
	public int lon = 0;
	public int lat = 0;
	public Rect bounds = null;
	
	/**
	 * Must be declared before vertices, because static fields are initialised in textual order.
	 */
	private static float halfSize = 0.5f;
	
	/**
	 * The four corners are ordered for a triangle strip, so two triangles cover the square from
	 * -0.5 to 0.5.
	 */
	public static float[] vertices = new float[] { //
					-halfSize, -halfSize, 0, //
					-halfSize, halfSize, 0, //
					halfSize, -halfSize, 0,	//
					halfSize, halfSize, 0 //
	};

	public static FloatBuffer vertexBuffer = null;
	/**
	 * Each corner is mirrored in both axes: u = 0.5 - x and v = 0.5 - y for every vertex above.
	 */
	private static float[] texCoords = new float[] { 
					1, 1, 
					1, 0, 
					0, 1, 
					0, 0 
	};

	private static FloatBuffer texCoordBuffer = null;
	/**
	 * Read once when the class loads, so later changes to the configuration value do not affect
	 * it.
	 */
	public static float scale = MapConfig2.resolution;

	static {
		try {
			if (vertexBuffer == null) {
				// Four bytes per float; GL reads the data from direct, native-order storage.
				ByteBuffer vertices_buffer = ByteBuffer.allocateDirect(vertices.length << 2);
				vertices_buffer.order(ByteOrder.nativeOrder());
				vertexBuffer = vertices_buffer.asFloatBuffer();
				vertexBuffer.put(vertices);
				vertexBuffer.position(0);
			}
			if (texCoordBuffer == null) {
				ByteBuffer vertices_buffer2 = ByteBuffer.allocateDirect(texCoords.length << 2);
				vertices_buffer2.order(ByteOrder.nativeOrder());
				texCoordBuffer = vertices_buffer2.asFloatBuffer();
				texCoordBuffer.put(texCoords);
				texCoordBuffer.position(0);
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public int textureId = 0;
	
	public Sprite(String name, int x, int y, int textureId) {
		this.textureId = textureId;
		moveTo(x, y);
	}
	
	public final void setGeo(final int zoom, final int lon, final int lat) {
		this.zoom = zoom;
		this.lat = lat;
		this.lon = lon;
		bounds = TileKey.tileBoundsAt(this.zoom, (float) this.lon, (float) this.lat);
	}
	
	public final void draw(final GL10 gl) {
		gl.glPushMatrix();
		synchronized (position) {
			gl.glTranslatef(position[0], position[1], position[2]);
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);
			// vertices.length / 3 gives the 4 corners of the strip.
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, vertices.length / 3);
		}
		gl.glPopMatrix();
	}
	
	/**
	 * <p>Moves this sprite and returns a boolean value indicating whether it moved.</p>
	 * @param x
	 * @param y
	 * @return
	 */
	public final boolean moveTo(final float x, final float y) {
		// Computed before the write, so it compares against the old position. For example, with a
		// scale of 256, moving to (512, 256) from a stored (2, 1) returns false.
		boolean moved = x / scale != position[0] || y / scale != position[1];
		synchronized (position) {
			position[0] = x / scale;
			position[1] = y / scale;
			position[2] = 0.0f;
		}
		return moved;
	}
	
	@Override
	public final String toString() {
		return "[zm]" + zoom + "[lon]" + lon + "[lat]" + lat + "@" + position[0] + "," + position[1];
	}
}
