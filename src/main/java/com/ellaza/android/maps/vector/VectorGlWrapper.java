/*
 * Has GLSurfaceView wrap each GL object in WrappedGl; the map view passed in is not kept.
 */
package com.ellaza.android.maps.vector;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.opengles.GL;

public final class VectorGlWrapper implements GLSurfaceView.GLWrapper
{
	public VectorGlWrapper(VectorMapView mapView)
	{
	}

	@Override
	public final GL wrap(GL gl)
	{
		return new WrappedGl(gl);
	}
}
