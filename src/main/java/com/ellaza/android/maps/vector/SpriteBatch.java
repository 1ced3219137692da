package com.ellaza.android.maps.vector;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

/**
 * Text labels for the GL path: addLabel draws each text once into a shared bitmap of width x
 * height (filled row by row), endUpdate loads that bitmap as one texture, and drawLabel draws a
 * label's part of it as a quad at a screen point, between beginDraw and endDraw.
 */
public final class SpriteBatch {
	private boolean filter;
	private int width;
	private int height;
	private Bitmap bitmap = null;
	private Canvas canvas = null;
	private int[] texture = new int[1];
	private Vector rects = new Vector();
	private float rowX = 0;
	private float rowY = 0;
	private float rowHeight = 0;
	private FloatBuffer vertices;
	private FloatBuffer texCoords;

	public SpriteBatch(boolean filter, int width, int height) {
		this.filter = filter;
		this.width = width;
		this.height = height;
		vertices = ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		texCoords = ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
	}

	public final void recycle(GL10 gl) {
		if (texture[0] != 0) {
			gl.glDeleteTextures(1, texture, 0);
			texture[0] = 0;
		}
	}

	public final void beginUpdate(GL10 gl) {
		recycle(gl);
		if (bitmap == null) {
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			canvas = new Canvas(bitmap);
		}
	}

	public final void clear() {
		rects.clear();
		rowX = rowY = rowHeight = 0;
		if (bitmap != null) {
			bitmap.eraseColor(0);
		}
	}

	/**
	 * Draws the text with each paint, the last one first, and returns the label's id.
	 */
	public final int addLabel(GL10 gl, String text, Paint[] paints) {
		Paint.FontMetrics fm = paints[0].getFontMetrics();
		float w = paints[0].measureText(text) + 4;
		float h = fm.descent - fm.ascent + 4;
		if (rowX + w > width) {
			rowX = 0;
			rowY += rowHeight;
			rowHeight = 0;
		}
		for (int i = paints.length - 1; i >= 0; i--) {
			canvas.drawText(text, rowX + 2, rowY + 2 - fm.ascent, paints[i]);
		}
		rects.addElement(new RectF(rowX, rowY, rowX + w, rowY + h));
		rowX += w;
		rowHeight = Math.max(rowHeight, h);
		return rects.size() - 1;
	}

	public final void endUpdate(GL10 gl) {
		gl.glGenTextures(1, texture, 0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, texture[0]);
		int mode = filter ? GL10.GL_LINEAR : GL10.GL_NEAREST;
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, mode);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, mode);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
	}

	/**
	 * Sets a pixel projection of the screen (origin at the top left).
	 */
	public final void beginDraw(GL10 gl, int screenWidth, int screenHeight) {
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, texture[0]);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glPushMatrix();
		gl.glLoadIdentity();
		gl.glOrthof(0, screenWidth, screenHeight, 0, -1, 1);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glPushMatrix();
		gl.glLoadIdentity();
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	}

	public final void drawLabel(GL10 gl, float x, float y, int id) {
		RectF r = (RectF) rects.elementAt(id);
		float w = r.width();
		float h = r.height();
		vertices.put(new float[] { x, y, x, y + h, x + w, y, x + w, y + h }).position(0);
		texCoords.put(new float[] { r.left / width, r.top / height, r.left / width, r.bottom / height,
				r.right / width, r.top / height, r.right / width, r.bottom / height }).position(0);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertices);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoords);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
	}

	public final void endDraw(GL10 gl) {
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glPopMatrix();
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glPopMatrix();
	}
}
