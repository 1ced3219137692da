/*
 * Renders the map with OpenGL ES as textured tile sprites plus a label overlay. onSurfaceCreated
 * creates 32 texture names, keeping the first for the overlay and pooling the rest. Each
 * onDrawFrame asks the MapTileProvider for tiles around snapCamera and uploads any new tile bitmap
 * into a pooled texture keyed by tile.key. It then draws the cached sprites whose keys were
 * visible this frame and returns stale ones to the pool. camera supplies the image size and
 * projection mode, while snapCamera, obtained once through camera.snap(), drives tile fetching and
 * the 3D tilt.
 */
package com.ellaza.android.maps.vector;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.opengl.GLUtils;

import com.ellaza.android.maps.Camera3D;
import com.ellaza.android.maps.MapConfig;
import com.ellaza.android.maps.MapTile;
import com.ellaza.android.maps.util.MapConfig2;
import com.ellaza.android.maps.vector.render.MapVectorRenderer;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TreeSet;
import java.util.Vector;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public final class TileRenderer implements GLSurfaceView.Renderer {
	private Camera3D camera = null;
	private Camera3D snapCamera = null;
	private GL10 gl = null;
	/**
	 * Total number of texture names: one for the overlay and the others for tiles.
	 */
	private static int textureCount = 32;
	private int[] textureIds = new int[textureCount];
	/**
	 * A sorted set, so takeFreeTexture hands out the lowest free id.
	 */
	private TreeSet freeTextures = new TreeSet();
	/**
	 * Maps a tile key to the Sprite holding its uploaded texture; entries survive between frames
	 * until they are evicted.
	 */
	private Hashtable texturesByKey = new Hashtable();
	public float rotation = 0.0F;
	public float rotationSpeed = 0.0F;
	private long startTime = 0L;
	private long frameCount = 0L;
	private OverlayRenderer overlay = null;
	private Bitmap surfaceBitmap = null;
	private Point origin = new Point();
	private int blankTexture = 0;
	/**
	 * Keys of the tiles drawn this frame, used to choose which cached sprites to draw.
	 */
	private Hashtable visibleTiles = new Hashtable();
	private MapConfig config = null;
	private MapTileProvider tileManager = null;
	private int viewWidth = 480;
	private int viewHeight = 800;

	public TileRenderer(Camera3D camera3D, GLSurfaceView glSurfaceView, MapVectorRenderer mapVectorRenderer) {
		new TreeSet();
		this.camera = camera3D;
		this.snapCamera = camera3D.snap();
		this.overlay = new OverlayRenderer(mapVectorRenderer);
		this.config = mapVectorRenderer.getMapConfig();
		this.tileManager = new MapTileProvider(mapVectorRenderer.mapView, this.camera, this);
	}

	private static void checkGlError(GL10 gl) {
		int err = gl.glGetError();
		if (err != GL10.GL_NO_ERROR) {
			System.out.println("GLError 0x" + Integer.toHexString(err));
		}
	}

	/**
	 * Returns null when the pool is empty, and loadTexture then creates no sprite for the tile.
	 */
	private synchronized Integer takeFreeTexture() {
		Integer textureIdInteger = null;
		if (!this.freeTextures.isEmpty()) {
			textureIdInteger = ((Integer) this.freeTextures.first());
			this.freeTextures.remove(textureIdInteger);
		}
		return textureIdInteger;
	}

	private synchronized void releaseTexture(int textureId) {
		this.freeTextures.add(new Integer(textureId));
	}

	private void drawTiles(GL10 gl) {
		try {
			Vector tiles = new Vector();
			this.tileManager.fetchTiles(this.snapCamera, tiles, this.origin);
			// visibleTiles is cleared only when tiles arrive, so an empty fetch keeps the previous
			// frame's set.
			if (!tiles.isEmpty()) {
				this.visibleTiles.clear();
				// Walks the list from the end and draws only tiles whose level is 0 or less and
				// that are marked visible.
				for (int i = tiles.size() - 1; i >= 0; i--) {
					MapTile tile = (MapTile) tiles.elementAt(i);
					if ((tile.level <= 0) && (tile.visible)) {
						drawTile(gl, tile);
					}
				}
			} else {
				System.out.println("[ERROR][snap]" + this.snapCamera + "[cam]"
						+ this.camera);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void drawTile(GL10 gl, MapTile tile) {
		if (tile == null)
			return;
		try {
			String url = tile.key;
			this.visibleTiles.put(url, tile);
			// Places the tile relative to the image centre; for example, image width 480,
			// resolution 256, viewRect.left 0 and origin.x 10 give 240 - 128 - 10 = 102. The
			// vertical offset uses currentResolution instead.
			float left = this.camera.getImageWidth() / 2 - MapConfig2.resolution / 2
					- (tile.viewRect.left + this.origin.x);
			float top = this.camera.getImageHeight() / 2 - MapConfig2.currentResolution / 2
					- (tile.viewRect.top + this.origin.y);
			if (this.texturesByKey.containsKey(url)) {
				// A cached texture needs no bitmap, so only its position and geo data are updated.
				loadTexture(gl, null, url, left, top, tile.zm, tile.mapRect.centerX(),
						tile.mapRect.centerY());
			} else {
				Bitmap bmp = tile.bmp;
				if ((bmp != null) && (!bmp.isRecycled()))
					loadTexture(gl, bmp, url, left, top, tile.zm, tile.mapRect.centerX(),
							tile.mapRect.centerY());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final boolean hasTexture(String url) {
		boolean bool = false;
		if (this.texturesByKey.containsKey(url))
			bool = true;
		return bool;
	}

	private boolean loadTexture(GL10 gl, Bitmap bmp, String url, float left,
			float top, int zm, int centerX, int centerY) {
		Sprite sprite = (Sprite) this.texturesByKey.get(url);
		// A new texture is made only for an unseen key with a live bitmap, and the bitmap's
		// monitor is held while it is read.
		if ((sprite == null) && (bmp != null) && (!bmp.isRecycled())) {
			synchronized (bmp) {
				Integer textureIdInteger = takeFreeTexture();
				if (textureIdInteger != null) {
					System.out.println("[newTile][" + this.freeTextures.size()
							+ "/" + this.texturesByKey.size() + "]" + left + ","
							+ top + "[zm]" + zm + "," + centerX + "," + centerY
							+ "[text]" + textureIdInteger + "[url]" + url + "[code]"
							+ url.hashCode());
					try {
						gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIdInteger);
						checkGlError(gl);
						gl.glTexParameterf(GL10.GL_TEXTURE_2D,
								GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
						gl.glTexParameterf(GL10.GL_TEXTURE_2D,
								GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
						checkGlError(gl);
						gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE,
								GL10.GL_REPLACE);
						GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bmp, 0);
						checkGlError(gl);
					} catch (Exception e) {
						e.printStackTrace();
						// If the upload fails, the id goes back to the pool and no sprite is
						// stored.
						releaseTexture(textureIdInteger.intValue());
						return false;
					}
					sprite = new Sprite(url, Math.round(left), Math.round(top),
							textureIdInteger.intValue());
					this.texturesByKey.put(url, sprite);
				}
			}
		}
		boolean ret = false;
		if (sprite != null) {
			// The result is whatever Sprite.moveTo reports, or false when no sprite exists.
			ret = sprite.moveTo(left, top);
			sprite.setGeo(zm, centerX, centerY);
		}
		return ret;
	}

	public final void onDrawFrame(GL10 gl) {
		gl.glEnable(GL10.GL_TEXTURE_2D);
		// Tiles are fetched and uploaded before the frame is set up, so visibleTiles is current
		// for the draw loop below.
		drawTiles(gl);
		setupProjection(gl);
		if (this.startTime == 0L) {
			this.startTime = System.currentTimeMillis();
		}
		this.frameCount += 1L;
		this.gl = gl;
		// This clear uses the colour set by the previous frame, or the white set in
		// onSurfaceCreated on the first frame.
		gl.glClear(16640);
		float r;
		float g;
		float b;
		float a;
		if (this.config.getTransparencyMode() == 255) {
			r = g = b = a = 1.0F;
			gl.glClearColor(r, g, b, a);
		} else {
			r = g = b = a = 0.0F;
			gl.glClearColor(r, g, b, a);
		}
		gl.glEnable(GL10.GL_BLEND);
		// Adds the source colour unscaled over the destination weighted by one minus source alpha,
		// as is done for premultiplied alpha.
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

		GLU.gluLookAt(gl, 0.0F, 0.0F, -1.732F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F);
		checkGlError(gl);

		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

		gl.glPushMatrix();

		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		checkGlError(gl);
		checkGlError(gl);

		if (this.snapCamera.is3DView()) {
			// Tilts by 90 minus the elevation, so elevation 90 gives no tilt and elevation 30
			// gives 60 degrees, then turns by the negative heading about z.
			gl.glRotatef(90 - this.snapCamera.getElevation(), 1.0F, 0.0F, 0.0F);
			gl.glRotatef(-((float) this.snapCamera.getHeading()), 0.0F, 0.0F,
					1.0F);
		}
		checkGlError(gl);

		int zoom = this.snapCamera.getZoomLevel();
		Rect rect1 = this.snapCamera.getMapRegion();
		int w = rect1.width();
		int h = rect1.height();
		// The map region grown by its own width and height on every side; a region from 0 to 100
		// becomes -100 to 200.
		Rect screen = new Rect(rect1.left - w, rect1.top - h, rect1.right + w,
				rect1.bottom + h);
		Enumeration keys = this.texturesByKey.keys();
		while (keys.hasMoreElements()) {
			String url = (String) keys.nextElement();
			Sprite sprite = (Sprite) this.texturesByKey.get(url);
			if (!this.visibleTiles.containsKey(url)) {
				// A sprite is evicted only when more than 16 sprites are cached and it lies
				// outside the grown region or is more than one zoom level away.
				if ((sprite != null)
						&& (this.texturesByKey.size() > textureCount / 2) && ((!Rect
								.intersects(sprite.bounds, screen)) || (Math
								.abs(sprite.zoom - zoom) > 1))) {
					this.texturesByKey.remove(url);
					releaseTexture(sprite.textureId);
				}
			} else if (sprite != null) {
				sprite.draw(gl);
			}
		}
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		this.rotation += this.rotationSpeed;
		drawDebugShape(gl);
		gl.glPopMatrix();

		gl.glPushMatrix();
		this.overlay.drawLabels(gl, this.camera, this.origin);
		gl.glPopMatrix();

		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisable(GL10.GL_BLEND);

		if (this.frameCount % 100L == 0L) {
			// Averages whole milliseconds per frame; 5000 ms over 100 frames gives 50 ms and 20
			// fps, and an average under 1 ms gives Infinity.
			float fps = 1000.0F
					/ (float) ((System.currentTimeMillis() - this.startTime) / this.frameCount);
			System.out.print("[fps]" + fps);
		}
	}

	private static void drawDebugShape(GL10 gl) {
		try {
			// Draws Sprite's shared vertices shrunk to a fifth in translucent red with texturing
			// off, then restores white; texturing is turned back on at the start of the next
			// frame.
			if ((Sprite.vertexBuffer != null) && (Sprite.vertices != null)) {
				gl.glDisable(GL10.GL_TEXTURE_2D);
				gl.glPushMatrix();
				gl.glScalef(0.2F, 0.2F, 0.2F);
				gl.glColor4f(1.0F, 0.0F, 0.0F, 0.2F);
				gl.glVertexPointer(3, GL10.GL_FLOAT, 0, Sprite.vertexBuffer);

				gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, Sprite.vertices.length / 3);
				gl.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
				gl.glPopMatrix();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setupProjection(GL10 gl) {
		// Leaves GL_PROJECTION as the current mode, so the gluLookAt, rotations and push and pop
		// calls in onDrawFrame all act on the projection matrix.
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		gl.glViewport(0, 0, this.viewWidth, this.viewHeight);
		if (this.camera.is3DView()) {
			GLU.gluPerspective(gl, 45.0F, (float) viewWidth / viewHeight, 0.1F, 1000.0F);
		} else {
			// Orthographic bounds in tile units; a 480-pixel-wide view with resolution 256 spans
			// ±0.9375.
			gl.glOrthof(-viewWidth / 2.0F / MapConfig2.resolution, viewWidth
					/ 2.0F / MapConfig2.resolution,
							-viewHeight / 2.0F / MapConfig2.resolution, viewHeight
							/ 2.0F / MapConfig2.resolution, -1.0F, 1000.0F);
		}
	}

	public final void onSurfaceChanged(GL10 gl, int w, int h) {
		this.gl = gl;
		int height = h;
		// A zero height is raised to 1 so that the aspect ratio in setupProjection never divides
		// by zero.
		if (h == 0)
			height = 1;
		this.viewWidth = w;
		this.viewHeight = height;
		new Size(this.viewWidth, this.viewHeight);
		if (this.surfaceBitmap != null) {
			this.surfaceBitmap.recycle();
			this.surfaceBitmap = null;
		}
		if (this.surfaceBitmap == null) {
			// The overlay bitmap is sized to the camera image rather than the surface, and it is
			// given blankTexture, which onSurfaceCreated has already set.
			this.surfaceBitmap = Bitmap.createBitmap(this.camera.getImageWidth(),
					this.camera.getImageHeight(), Bitmap.Config.ARGB_4444);
			this.overlay
					.setBitmap(this.surfaceBitmap, w, height, this.blankTexture);
		}
		this.overlay.updateLabels(this.gl, this.camera);
	}

	public final void onSurfaceCreated(GL10 gl, EGLConfig eglConfig) {
		this.gl = gl;
		gl.glDisable(GL10.GL_DITHER);
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);

		gl.glClearColor(1.0F, 1.0F, 1.0F, 1.0F);

		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glShadeModel(GL10.GL_SMOOTH);

		gl.glEnable(GL10.GL_ALPHA_TEST);
		gl.glDisable(GL10.GL_DEPTH_TEST);
		gl.glGenTextures(textureCount, this.textureIds, 0);
		// The first texture is reserved for the label overlay; the rest form the tile pool.
		for (int i = 0; i < this.textureIds.length; i++)
			if (i == 0) {
				this.blankTexture = this.textureIds[0];
			} else
				this.freeTextures.add(new Integer(this.textureIds[i]));
	}

	public final void release() {
		try {
			// Textures are deleted through the last GL object received; any exception is printed
			// and swallowed.
			this.tileManager.stop();
			if (this.surfaceBitmap != null) {
				this.surfaceBitmap.recycle();
				this.surfaceBitmap = null;
			}
			if (this.gl != null)
				this.gl.glDeleteTextures(textureCount, this.textureIds, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
