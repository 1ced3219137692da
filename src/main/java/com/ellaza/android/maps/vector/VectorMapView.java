/*
 * A GLSurfaceView that draws map tiles through a TileRenderer, rendering continuously onto a
 * translucent surface layered as a media overlay. Touch events are consumed without action, while
 * trackball motion is accumulated and requests a render.
 */
package com.ellaza.android.maps.vector;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import com.ellaza.android.maps.Camera3D;
import com.ellaza.android.maps.vector.render.MapVectorRenderer;

public class VectorMapView extends GLSurfaceView {
    private TileRenderer renderer = null;
    private Camera3D camera = null;
    private float trackballX;
    private float trackballY;

    public VectorMapView(Context context, Camera3D cam, MapVectorRenderer vectorRenderer) {
        super(context);
        setGLWrapper(new VectorGlWrapper(this));
        camera = cam;
        renderer = new TileRenderer(camera, this, vectorRenderer);
        // Requests 8 bits per RGBA channel, a 16-bit depth buffer and no stencil buffer.
        setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        setRenderer(renderer);
        setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        setZOrderMediaOverlay(true);
    }

    public TileRenderer getRenderer() {
        return renderer;
    }

    /**
     * After this, getRenderer returns null.
     */
    public void destroy() {
        camera = null;

        if (renderer != null) {
            renderer.release();
            renderer = null;
        }
    }

    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    public boolean onTrackballEvent(MotionEvent event) {
        // Each event's movement is scaled by 36 and added to the running totals.
        trackballX += event.getX() * 36.0F;
        trackballY += event.getY() * 36.0F;
        requestRender();
        return true;
    }
}
