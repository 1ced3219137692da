package com.ellaza.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;

/**
 * Shows the user's position as a dot with its accuracy circle. It takes fixes from the GPS while
 * enabled, and from any provider that is given it as a LocationListener.
 */
public class MyLocationOverlay extends Overlay implements LocationListener {
	private final Context context;
	private final MapView mapView;
	private final ArrayList<Runnable> firstFixRunnables = new ArrayList<Runnable>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean myLocationEnabled = false;
	private Location lastFix = null;
	private GeoPoint myLocation = null;

	public MyLocationOverlay(Context context, MapView mapView) {
		this.context = context;
		this.mapView = mapView;
	}

	public void enableMyLocation() {
		myLocationEnabled = true;
		try {
			LocationManager lm = (LocationManager) context
					.getSystemService(Context.LOCATION_SERVICE);
			lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this,
					Looper.getMainLooper());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void disableMyLocation() {
		myLocationEnabled = false;
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		lm.removeUpdates(this);
	}

	public boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}

	/**
	 * The app's own Compass overlay draws the compass, so this overlay draws none.
	 */
	public void enableCompass() {
	}

	public void disableCompass() {
	}

	public GeoPoint getMyLocation() {
		return myLocation;
	}

	public Location getLastFix() {
		return lastFix;
	}

	/**
	 * Runs the runnable on the first fix, or now if there is one already.
	 */
	public void runOnFirstFix(Runnable runnable) {
		if (myLocation != null) {
			runnable.run();
		} else {
			firstFixRunnables.add(runnable);
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		lastFix = location;
		myLocation = new GeoPoint((int) (location.getLatitude() * 1E6),
				(int) (location.getLongitude() * 1E6));
		ArrayList<Runnable> runnables = new ArrayList<Runnable>(firstFixRunnables);
		firstFixRunnables.clear();
		for (Runnable r : runnables) {
			r.run();
		}
		mapView.postInvalidate();
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	protected boolean dispatchTap() {
		return false;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (shadow || !myLocationEnabled || myLocation == null) {
			return;
		}
		Point p = mapView.getProjection().toPixels(myLocation, null);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0x303366FF);
		canvas.drawCircle(p.x, p.y,
				mapView.getProjection().metersToEquatorPixels(lastFix.getAccuracy()), paint);
		paint.setColor(0xFF3366FF);
		canvas.drawCircle(p.x, p.y, 8, paint);
	}

	/**
	 * A tap within 20 pixels of the position goes to dispatchTap.
	 */
	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		if (myLocation == null) {
			return false;
		}
		Point tap = mapView.getProjection().toPixels(p, null);
		Point me = mapView.getProjection().toPixels(myLocation, null);
		if (Math.abs(tap.x - me.x) <= 20 && Math.abs(tap.y - me.y) <= 20) {
			return dispatchTap();
		}
		return false;
	}
}
