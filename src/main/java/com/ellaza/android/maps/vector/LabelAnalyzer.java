/*
 * Runs a background thread that re-renders map labels when the watched camera changes or an update
 * event marks them dirty, and then asks the view to redraw. The thread starts in the constructor
 * and checks every 100 ms. It copies the target camera into its own snapshot, so rendering reads
 * an object that changes only through assign. stop ends the loop at its next check.
 */
package com.ellaza.android.maps.vector;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Typeface;

import com.ellaza.android.common.UpdateCallback;
import com.ellaza.android.maps.Camera3D;
import com.ellaza.android.maps.MapViewBase;
import com.ellaza.android.maps.util.MapConfig2;
import com.ellaza.android.maps.vector.render.MapVectorRenderer;

public final class LabelAnalyzer implements UpdateCallback, Runnable
{
	/**
	 * Volatile so that a stop call from another thread is seen by the loop.
	 */
	private volatile boolean running = true;
	/**
	 * Starts true, so the first pass renders labels once even when the camera has not changed.
	 */
	private boolean dirty = true;
	
	private Paint paint = null;
	private MapVectorRenderer renderer = null;
	private MapViewBase view = null;
	private Camera3D camera = null;
	private Camera3D targetCamera = null;

	/** Lock object used to thread safe monitoring. */
	private Object lock = new Object();
	
	public LabelAnalyzer(MapVectorRenderer mapRenderer, MapViewBase mapView, Camera3D cam)
	{
		renderer = mapRenderer;
		view = mapView;
		targetCamera = cam;
		camera = cam.snap();
		
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setColor(Color.WHITE);
		paint.setStyle(Style.FILL);
		paint.setTextSize(MapConfig2.labelSize);
		paint.setTextScaleX(0.9f);
		paint.setTypeface(Typeface.SANS_SERIF);
		paint.setSubpixelText(true);
		
		Thread labelAnalyzerThread = new Thread(this);
		labelAnalyzerThread.setName("LabelAnalyzer");
		labelAnalyzerThread.setPriority(Thread.NORM_PRIORITY - 1);
		labelAnalyzerThread.start();
	}
	
	public final void stop()
	{
		try {
			running = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public final void run()
	{
		System.currentTimeMillis();
		while (running)
		{
			try {				
				// A camera change since the last pass marks labels dirty and brings the snapshot
				// up to date before rendering.
				if (!camera.equals(targetCamera))
				{
					dirty = true;
					camera.assign(targetCamera);
				}
					
				synchronized (lock)
				{
					// update blocks on the same lock while renderLabels runs, so a mark made
					// during a render waits and is handled on the next pass rather than lost.
					if (dirty) {
						dirty = false;
						// A failed render is only logged and is not retried until something marks
						// labels dirty again.
						try {
							renderer.renderLabels(camera);
							view.postInvalidate();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} // lock
				
				Thread.sleep(100);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public final void update(int eventType, String message)
	{
		// Event types 2 and 0 both request a re-render; any other type is ignored.
		if (eventType == 2)
		{
			synchronized (lock) {
				dirty = true;
			}
		}
		else if (eventType == 0)
		{
			synchronized (lock) {
				dirty = true;
			}
		}
	}
}
