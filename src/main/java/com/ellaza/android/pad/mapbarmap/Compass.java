/*
 * Map overlay that draws a compass image turned to follow the device heading from the orientation
 * sensor. The constructor sizes the drawable and registers this object for sensor events.
 * onSensorChanged stores a new heading at most once per 200 ms and asks the map to redraw. draw
 * then rotates the canvas by the stored heading before painting the image.
 */
package com.ellaza.android.pad.mapbarmap;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.ellaza.android.maps.MapView;
import com.ellaza.android.maps.Overlay;

public class Compass extends Overlay implements SensorEventListener {

    private Drawable compass = null;

    private SensorManager sensorMgr = null;

    private Sensor sensor = null;

    private long lCompassTime = 0;

    public Compass(Context context, MapView mapView, Drawable marker) {
        super();
        this.mapView = mapView;
        compass = marker;

        initCompass();
        sensorMgr = (SensorManager) context
                .getSystemService(Context.SENSOR_SERVICE);
        if (sensorMgr != null) {
            sensor = sensorMgr.getDefaultSensor(Sensor.TYPE_ORIENTATION);
            sensorMgr.registerListener(this, sensor,
                    SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    private void initCompass() {

        int width = compass.getIntrinsicWidth();
        int height = compass.getIntrinsicHeight();
        // Bounds of 2w by 2h centred on (0,0) let the rotation in draw turn the image about its
        // own centre.
        compass.setBounds(-width, -height, width, height);

    }

    float mOrientation;

    MapView mapView;

    @Override
    public synchronized boolean draw(Canvas canvas, MapView mapView,
            boolean shadow, long when) {
        canvas.save();
        // Moving the origin to (w,h) puts the top-left corner of the 2w by 2h box at the canvas
        // corner.
        canvas.translate(compass.getIntrinsicWidth(),
                compass.getIntrinsicHeight());
        // The negative angle turns the image against the device heading, so a heading of 90
        // rotates it by -90 degrees.
        canvas.rotate(-1 * mOrientation);
        drawAt(canvas, compass, 0, 0, false);
        canvas.restore();
        return false;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Events closer than 200 ms to the last accepted one are dropped: with one accepted at
        // 1000 ms, one at 1150 is ignored and one at 1250 is taken.
        if (System.currentTimeMillis() - lCompassTime > 200) {
            lCompassTime = System.currentTimeMillis();
            mOrientation = event.values[0];
            // postInvalidate queues a redraw and can be called from any thread.
            mapView.postInvalidate();
        }

    }
}
