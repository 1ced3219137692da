package com.ellaza.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.ellaza.android.maps.vector.local.MVFReader;
import com.ellaza.map.TaggedMapPoint;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * The map. It owns a Camera3D and the MapTileRenderer that draws the tiles; over them it draws
 * its overlays and then its child views, each placed at the GeoPoint of its LayoutParams. A drag
 * pans the map, spreading or pinching two fingers zooms one level, and a tap goes to the
 * overlays, topmost first, then to the label listener if it hits a label of the map.
 */
public class MapView extends MapViewBase {
	/** The deepest zoom level; TileKey names tiles up to level 13. */
	private static final int MAX_ZOOM = 13;

	private final Camera3D camera;
	private final MapViewBase.Renderer renderer;
	private final Projection projection;
	private final MapController controller = new MapController(this);
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapConfig mapConfig = new MapConfig();
	private final int touchSlop;
	private OnZoomChangeListener zoomListener = null;
	private OnLabelListener labelListener = null;
	private boolean traffic = false;
	private String localDataPath = null;
	private boolean localData = false;
	private float downX, downY, lastX, lastY;
	private boolean dragging = false;
	/** Finger spacing when the second finger went down; 0 while there is no pinch. */
	private float pinchStart = 0;

	/**
	 * Child views are anchored at point (or at the view's top-left when point is null), moved by
	 * x and y pixels, and aligned there by alignment, a Gravity value (17 centres the child).
	 */
	public static class LayoutParams extends android.view.ViewGroup.LayoutParams {
		public GeoPoint point;
		public int x;
		public int y;
		public int alignment;

		public LayoutParams(int width, int height, GeoPoint point, int x, int y, int alignment) {
			super(width, height);
			this.point = point;
			this.x = x;
			this.y = y;
			this.alignment = alignment;
		}
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		camera = new Camera3D(this, dm.widthPixels, dm.heightPixels);
		projection = new Projection(camera);
		renderer = new MapTileRenderer(this, camera);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public Projection getProjection() {
		return projection;
	}

	public GeoPoint getMapCenter() {
		return camera.getMapCenter();
	}

	@Override
	public int getZoomLevel() {
		return camera.getZoomLevel();
	}

	@Override
	public MapConfig getMapConfig() {
		return mapConfig;
	}

	public void setOnZoomChangeListener(OnZoomChangeListener listener) {
		zoomListener = listener;
	}

	public void setOnLabelListener(OnLabelListener listener) {
		labelListener = listener;
	}

	/**
	 * Traffic tiles are drawn over the map while on; switching off drops the ones fetched.
	 */
	public void setTraffic(boolean on) {
		if (traffic && !on) {
			renderer.clearTraffic();
		}
		traffic = on;
		postInvalidate();
	}

	public boolean isTraffic() {
		return traffic;
	}

	/**
	 * Offers the folder of offline .mvf files to MVFReader's data files and redraws from them;
	 * useLocalData turns true once a file of it was read.
	 */
	public void openLocalData(String dir) {
		localDataPath = dir;
		renderer.clear();
		localData = MVFReader.loadDataFile(dir) || localData;
		postInvalidate();
	}

	public void reloadLocalData() {
		if (localDataPath != null) {
			openLocalData(localDataPath);
		}
	}

	public boolean useLocalData() {
		return localData;
	}

	public String getLocalDataPath() {
		return localDataPath;
	}

	void moveTo(GeoPoint point) {
		camera.setMapCenter(point);
		mapMoved();
	}

	/**
	 * Keeps the level within 0..MAX_ZOOM and tells the zoom listener when it changed.
	 */
	void zoomTo(int zoomLevel) {
		zoomLevel = Math.max(0, Math.min(MAX_ZOOM, zoomLevel));
		if (zoomLevel != camera.getZoomLevel()) {
			camera.setZoomLevel(zoomLevel);
			mapMoved();
			if (zoomListener != null) {
				zoomListener.onZoomChanged(zoomLevel);
			}
		}
	}

	/**
	 * Redraws and places the child views again; layout is asked for on the UI thread.
	 */
	private void mapMoved() {
		postInvalidate();
		if (Looper.myLooper() == Looper.getMainLooper()) {
			requestLayout();
		} else {
			post(new Runnable() {
				@Override
				public void run() {
					requestLayout();
				}
			});
		}
	}

	@Override
	protected boolean checkLayoutParams(android.view.ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	@Override
	protected android.view.ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, null, 0, 0,
				Gravity.TOP | Gravity.LEFT);
	}

	@Override
	public android.view.ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		return generateLayoutParams(new android.view.ViewGroup.LayoutParams(getContext(), attrs));
	}

	@Override
	protected android.view.ViewGroup.LayoutParams generateLayoutParams(android.view.ViewGroup.LayoutParams p) {
		return new LayoutParams(p.width, p.height, null, 0, 0, Gravity.TOP | Gravity.LEFT);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		camera.setImageWidth(w);
		camera.setImageHeight(h);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		Point p = new Point();
		Rect out = new Rect();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			if (lp.point != null) {
				projection.toPixels(lp.point, p);
			} else {
				p.set(0, 0);
			}
			int x = p.x + lp.x;
			int y = p.y + lp.y;
			Gravity.apply(lp.alignment, child.getMeasuredWidth(), child.getMeasuredHeight(),
					new Rect(x, y, x, y), out);
			child.layout(out.left, out.top, out.right, out.bottom);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		renderer.drawMap(canvas, true);
		long when = getDrawingTime();
		for (int i = 0; i < overlays.size(); i++) {
			overlays.get(i).draw(canvas, this, true, when);
		}
		for (int i = 0; i < overlays.size(); i++) {
			overlays.get(i).draw(canvas, this, false, when);
		}
		super.dispatchDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		for (int i = overlays.size() - 1; i >= 0; i--) {
			if (overlays.get(i).onTouchEvent(event, this)) {
				return true;
			}
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = event.getX();
			downY = lastY = event.getY();
			dragging = false;
			pinchStart = 0;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			pinchStart = spacing(event);
			dragging = true;
			break;
		case MotionEvent.ACTION_POINTER_UP:
			if (pinchStart > 0) {
				float ratio = spacing(event) / pinchStart;
				if (ratio > 1.5f) {
					controller.zoomIn();
				} else if (ratio < 0.67f) {
					controller.zoomOut();
				}
			}
			pinchStart = 0;
			// the finger left on the screen goes on panning from where it is
			int left = event.getActionIndex() == 0 ? 1 : 0;
			lastX = event.getX(left);
			lastY = event.getY(left);
			break;
		case MotionEvent.ACTION_MOVE:
			if (pinchStart > 0 || (!dragging && Math.abs(event.getX() - downX) < touchSlop
					&& Math.abs(event.getY() - downY) < touchSlop)) {
				break;
			}
			dragging = true;
			int dx = Math.round(event.getX() - lastX);
			int dy = Math.round(event.getY() - lastY);
			if (dx != 0 || dy != 0) {
				lastX += dx;
				lastY += dy;
				Point center = projection.toPixels(camera.getMapCenter(), null);
				moveTo(projection.fromPixels(center.x - dx, center.y - dy));
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!dragging) {
				tap(event.getX(), event.getY());
			}
			break;
		}
		return true;
	}

	private static float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	private void tap(float x, float y) {
		GeoPoint p = projection.fromPixels((int) x, (int) y);
		for (int i = overlays.size() - 1; i >= 0; i--) {
			if (overlays.get(i).onTap(p, this)) {
				return;
			}
		}
		Vector<TaggedMapPoint> labels = renderer.checkHitLabels(x, y);
		if (labelListener != null && labels != null && !labels.isEmpty()) {
			TaggedMapPoint label = labels.elementAt(0);
			labelListener.onLabel(new GeoPoint(label), label.getTag(), label.getLevel());
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		renderer.destory();
		super.onDetachedFromWindow();
	}
}
