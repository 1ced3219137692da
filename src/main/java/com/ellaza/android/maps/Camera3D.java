/*
 * Holds a map view's state (center, zoom level, elevation, heading, roll and image size) and
 * derives two things from it: a canvas transform, and the scale factors that turn model
 * coordinates into view coordinates. Angle and size setters rebuild the android Camera-based
 * matrix and its inverse through updateInternalMatrices. Center, zoom and width setters refresh
 * nLonScale and nLatScale from the MapDataConfig tables through syncInternal. Rendering goes
 * between prepareCanvas and restoreCanvas, and snap builds an independent copy through assign.
 */
package com.ellaza.android.maps;

import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;

import com.ellaza.android.maps.util.MapConfig2;
import com.ellaza.android.maps.vector.config.MapDataConfig;

/**
 * 模拟3D相机。<br>
 * 地图的相关参数，包含：<br>
 * <ul>
 * <li>地图中心</li>
 * <li>地图比例</li>
 * <li>相机仰角</li>
 * <li>相机转角</li>
 * <li>图像尺寸</li>
 * </ul>
 */
public class Camera3D {

	/**
	 * 地图东西方向内部比例。
	 */
	public static int[] MAP_LON_STEPS = { 9000000, 4000000, 2000000, 1000000,
			500000, 200000, 100000, 50000, 20000, 10000, 5000, 2000, 1000, 500,
			200, 100, 50, 20, };
	/**
	 * 地图南北方向内部比例
	 */
	public static int[] MAP_LAT_STEPS = { 7200000, 3200000, 1600000, 800000,
			400000, 160000, 80000, 40000, 16000, 8000, 4000, 1600, 800, 400,
			160, 80, 40, 16, };
	/** 地图中心点 */
	private GeoPoint mapCenter = new GeoPoint(39923450, 116345670);
	/** 地图东西方向内部宽度 */
	private int mapWidth = 10000;
	/** 图像宽度 */
	private int imageWidth = 600;
	/** 图像高度 */
	private int imageHeight = 400;
	/** 仰角 */
	private int elevation = 90; // 0~90
	/** 方位角 */
	private int heading = 0; // 0~360
	/** 滚动角 */
	private int roll = 0;
	/** 地图级别 */
	private int zoomLevel = 12;
	/** 地图 */
	private MapViewBase mapView = null;
	/** 地图区域高度所占的百分比。 */
	private int mapRegionPercent = 80;

	/** 东西方向比例 */
	public int nLonScale = 0;
	/** 南北方向比例 */
	public int nLatScale = 0;

	/**
	 * The Camera composes the rotations, matrix is the resulting canvas transform and
	 * inverseMatrix maps back; both stay identity until an angle or size setter runs
	 * updateInternalMatrices.
	 */
	private Camera camera = new Camera();
	private Matrix matrix = new Matrix();
	private Matrix inverseMatrix = new Matrix();

	/**
	 * 初始化函数
	 * 
	 * @param mapView
	 *            地图控件。
	 * @param w
	 *            图像宽度。
	 * @param h
	 *            图像高度。
	 */
	public Camera3D(MapViewBase mapView, int w, int h) {
		this.mapView = mapView;
		this.imageWidth = w;
		this.imageHeight = h;
	}

	/**
	 * 设置地图中心点和地图级别
	 * 
	 * @param mapCenter
	 * @param zoomLevel
	 */
	public void setMapCenterAndZoom(GeoPoint mapCenter, int zoomLevel) {
		this.setMapCenter(mapCenter);
		this.setZoomLevel(zoomLevel);
	}

	/**
	 * 判断当前地图是3D还是2D视图。
	 * 
	 * @return boolean
	 */
	public boolean is3DView() {
		// The view counts as 2D only when looking straight down (elevation 90) with heading 0;
		// roll is not considered, so a roll alone does not make prepareCanvas apply the matrix.
		return (heading != 0 || elevation != 90);
	}

	/**
	 * 准备Canvas。
	 * 
	 * @param canvas
	 */
	public void prepareCanvas(Canvas canvas) {
		// The canvas is saved even in 2D, so every prepareCanvas call can be paired with
		// restoreCanvas.
		canvas.save();
		if (is3DView()) {
			canvas.concat(this.matrix);
		}
	}

	/**
	 * 画面角度更新时，更新Camera3D。
	 */
	private void updateInternalMatrices() {
		try {
			camera.save();
			// Converts elevation into tilt from vertical: elevation 90 gives 0 degrees about X,
			// elevation 30 gives 60.
			camera.rotateX(90 - elevation);
			camera.rotateY(roll);
			camera.rotateZ(heading);
			camera.getMatrix(this.matrix);
			// The pre and post translations make the rotation pivot on the image center; for a
			// 600x400 image that pivot is (300, 200).
			this.matrix.preTranslate(-this.imageWidth / 2,
					-this.imageHeight / 2);
			this.matrix.postTranslate(this.imageWidth / 2, this.imageHeight / 2);
			// Popping the state saved above keeps rotations from accumulating across rebuilds.
			camera.restore();

			// Matrix.invert returns false and leaves inverseMatrix as it was when the matrix
			// cannot be inverted; the result is not checked here.
			matrix.invert(inverseMatrix);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the live instance, so a caller that modifies it alters this camera's transform.
	 */
	public final Matrix getMatrix() {
		return this.matrix;
	}

	public final Matrix getInverseMatrix() {
		return this.inverseMatrix;
	}

	/**
	 * 恢复Canvas状态。
	 * 
	 * @param canvas
	 */
	public void restoreCanvas(Canvas canvas) {
		canvas.restore();
	}

	/**
	 * 设置地图仰角。
	 * 
	 * @param elevation
	 */
	public void setElevation(int elevation) {
		// Values outside 0 to 90 are ignored, and an unchanged value skips both the rebuild and
		// the redraw.
		if (elevation >= 0 && elevation <= 90
				&& this.elevation != elevation) {
			this.elevation = elevation;
			updateInternalMatrices();

			if (this.mapView != null) {
				this.mapView.postInvalidate();
			}
		}

	}

	/**
	 * 取得地图仰角。
	 * 
	 * @return int 地图仰角。
	 */
	public int getElevation() {
		return this.elevation;
	}

	/**
	 * 取得地图航向。
	 * 
	 * @return
	 */
	public int getHeading() {
		return this.heading;
	}

	/**
	 * 设置地图航向。
	 * 
	 * @param heading
	 */
	public void setHeading(int heading) {
		setHeading(heading, true);
	}

	/**
	 * 设置地图航向。
	 * 
	 * @param heading
	 * @param refresh
	 *            是否刷新地图。
	 */
	public void setHeading(int heading, boolean refresh) {
		// Java's % keeps the dividend's sign, so -90 gives -90 and is shifted to 270, while 450
		// gives 90.
		int nRes = heading % 360;
		if (nRes < 0) {
			nRes += 360;
		}
		if (this.heading != nRes) {
			this.heading = nRes;
			updateInternalMatrices();

			// With refresh false the matrix is still rebuilt, but no redraw is requested.
			if (refresh && this.mapView != null) {
				this.mapView.postInvalidate();
			}
		}
	}

	/**
	 * 设置Camera滚动角度。
	 * 
	 * @param roll
	 */
	public void setRoll(int roll) {
		// Roll is neither range-checked nor normalized, and unlike the other angle setters it
		// never requests a redraw.
		if (this.roll != roll) {
			this.roll = roll;
			updateInternalMatrices();
		}
	}

	/**
	 * 获得Camera滚动角度。
	 * 
	 * @return
	 */
	public int getRoll() {
		return this.roll;
	}

	/**
	 * 仰角转弧度。
	 * 
	 * @return
	 */
	public double getElevationRadians() {
		// Returns the tilt from vertical rather than the elevation itself: elevation 90 gives 0,
		// and elevation 60 gives π/6.
		return Math.toRadians((90 - this.elevation));
	}

	/**
	 * 设置地图控件。
	 * 
	 * @param mapView
	 */
	public void setMapView(MapViewBase mapView) {
		this.mapView = mapView;
	}

	/**
	 * 当前地图中心点。
	 * 
	 * @return GeoPoint 当前地图中心点。
	 */
	public GeoPoint getMapCenter() {
		return mapCenter;
	}

	// 地图东西方向内部宽度。
	public int getMapWidth() {
		return mapWidth;
	}

	/**
	 * 设置当前地图东西方向内部宽度。
	 * 
	 * @param mapWidth
	 */
	public void setMapWidth(final int mapWidth) {
		// setZoomLevel and getMapRegion both recompute mapWidth from the zoom step and image
		// width, so the value set here lasts only until one of them runs.
		this.mapWidth = mapWidth;
		syncInternal();
	}

	/**
	 * 当前对应图像的宽度。
	 * 
	 * @return
	 */
	public int getImageWidth() {
		return imageWidth;
	}

	/**
	 * 设置当前图像的宽度。
	 * 
	 * @param imageWidth
	 */
	public void setImageWidth(int imageWidth) {
		final int oldWidth = this.imageWidth;
		this.imageWidth = imageWidth;
		syncInternal();

		// The matrix pivots on the image center, so it is rebuilt only when the width actually
		// changes.
		if (oldWidth != imageWidth) {
			updateInternalMatrices();
		}
	}

	/**
	 * 当前图像高度
	 * 
	 * @return 图像高度。
	 */
	public int getImageHeight() {
		return imageHeight;
	}

	/**
	 * 设置当前图像高度<br>
	 * 
	 * @param imageHeight
	 *            图像高度。
	 */
	public void setImageHeight(int imageHeight) {
		final int oldHeight = this.imageHeight;
		this.imageHeight = imageHeight;
		
		if (oldHeight != imageHeight) {
			updateInternalMatrices();
		}
	}

	/**
	 * 设置当前地图中心点
	 * 
	 * @param mapCenter
	 *            地图中心点。
	 */
	public void setMapCenter(GeoPoint mapCenter) {
		// A null center is ignored. The stored point is a fresh GeoPoint, so the camera never
		// shares the caller's instance.
		if (mapCenter != null && (this.mapCenter == null || !this.mapCenter.equals(mapCenter))) {
			this.mapCenter = new GeoPoint(mapCenter.getLatitudeE6(),
					mapCenter.getLongitudeE6());
			syncInternal();
		}
	}

	/**
	 * 设置当前地图级别
	 * 
	 * @param zoomLevel
	 *            当前地图级别。
	 */
	public void setZoomLevel(int zoomLevel) {
		if (this.zoomLevel != zoomLevel) {
			this.zoomLevel = zoomLevel;
			// zoomLevel indexes MAP_LON_STEPS (18 entries, 0 to 17) with no bound check, after it
			// has already been assigned. The width in map units is step × imageWidth / (2 ×
			// MapConfig2.resolution).
			mapWidth = (int) ((float) MAP_LON_STEPS[this.zoomLevel] * imageWidth / (MapConfig2.resolution << 1));
			syncInternal();
		}
	}

	/**
	 * 取得当前地图级别
	 * 
	 * @return 地图级别。
	 */
	public int getZoomLevel() {
		return zoomLevel;
	}

	/**
	 * 数据相关参数，取得相关参数。
	 */
	private void syncInternal() {
		// Both scales depend only on zoomLevel, which indexes the MapDataConfig tables directly.
		nLonScale = MapDataConfig.MAP_LON_SCALES[zoomLevel];
		nLatScale = MapDataConfig.MAP_LAT_SCALES[zoomLevel];
	}

	/**
	 * 取得当前显示的地图区域。
	 * 
	 * @return Rect 当前显示的地图区域。
	 */
	public Rect getMapRegion() {
		mapWidth = (int) ((float) MAP_LON_STEPS[zoomLevel] * imageWidth / (MapConfig2.resolution << 1));
		// Dividing E6 by 10 gives the region's units: longitude 116345670 becomes 11634567, and
		// with mapWidth 10000 the left edge is 11629567.
		int lft = mapCenter.getLongitudeE6() / 10 - mapWidth / 2;
		// The height keeps the image's aspect ratio, cut to mapRegionPercent. Width 10000 on a
		// 600x400 image gives 10000/600×400×80/100 = 5333.
		int hgt = (int) (mapWidth * 1.0f / imageWidth * imageHeight
				* mapRegionPercent / 100);
		int top = mapCenter.getLatitudeE6() / 10 - hgt / 2;
		// Rect's top holds the smaller, southern latitude, because top is the center minus half
		// the height.
		return new Rect(lft, top, lft + mapWidth, top + hgt);
	}

	/**
	 * 将模型空间坐标点到屏幕坐标点X轴的转换。
	 * 
	 * @param x
	 *            模型空间坐标点X轴。
	 * 
	 * @param y
	 *            模型空间坐标点Y轴。
	 * 
	 * @return double 屏幕坐标点X轴值。
	 */
	public double toViewX(double x, double y, double z) {
		// Only x and the east-west scale are used and y and z are ignored; any 3D effect comes
		// from the canvas matrix. With nLonScale 50, x 200 maps to 100.
		return x * nLonScale / 100;
	}

	public double toViewX(double x, double y) {
		return toViewX(x, y, 0);
	}

	/**
	 * 将模型空间坐标点到屏幕坐标点Y轴的转换。
	 * 
	 * @param x
	 *            模型空间坐标点X轴。
	 * 
	 * @param y
	 *            模型空间坐标点Y轴。
	 * 
	 * @return double 屏幕坐标点Y轴值。
	 */
	public double toViewY(double x, double y, double z) {
		// Only y and the north-south scale are used, divided by 100 as in toViewX.
		return y * nLatScale / 100;
	}

	public double toViewY(double x, double y) {
		return toViewY(x, y, 0);
	}

	@Override
	public String toString() {
		StringBuffer strBuff = new StringBuffer();
		strBuff.append(mapCenter + ",").append(zoomLevel + ",")
				.append(elevation + ",").append(heading + ",")
				.append(imageWidth + "," + imageHeight);
		return strBuff.toString();
	}

	/**
	 * Leaves out elevation and heading, so cameras that differ only in angles give the same
	 * string.
	 */
	public String toCoreString() {
		StringBuffer strBuff = new StringBuffer();
		strBuff.append(mapCenter + ",").append(zoomLevel + ",").append(imageWidth + "," + imageHeight);
		return strBuff.toString();
	}
	
	/**
	 * 复制。
	 * 
	 * @param other
	 */
	public void assign(final Camera3D other) {
		// mapWidth, mapView and mapRegionPercent are not copied. The matrices are copied by value
		// rather than rebuilt, which relies on the source's matrices matching its angles and size.
		this.zoomLevel = other.zoomLevel;
		this.mapCenter = new GeoPoint(other.getMapCenter().getLatitudeE6(), other.getMapCenter().getLongitudeE6());
		this.matrix.set(other.matrix);
		this.inverseMatrix.set(other.inverseMatrix);
		this.imageHeight = other.imageHeight;
		this.imageWidth = other.imageWidth;
		this.elevation = other.elevation;
		this.heading = other.heading;
		this.roll = other.roll;

		syncInternal();
	}

	/**
	 * 生成快照。
	 * 
	 * @return
	 */
	public Camera3D snap() {
		// The snapshot shares the map view, so redraws its setters request go to the same view.
		Camera3D newCamera3D = new Camera3D(this.mapView, this.imageWidth,
				this.imageHeight);
		newCamera3D.assign(this);
		return newCamera3D;
	}

	@Override
	public boolean equals(Object obj) {
		boolean bRet = false;
		if (obj != null && (obj instanceof Camera3D)) {
			Camera3D other = (Camera3D) obj;
			// Roll, mapWidth and mapRegionPercent take no part in the comparison.
			if (mapCenter.getLatitudeE6() == other.mapCenter.getLatitudeE6()
					&& mapCenter.getLongitudeE6() == other.mapCenter
							.getLongitudeE6() && zoomLevel == other.zoomLevel
					&& elevation == other.elevation
					&& heading == other.heading
					&& imageHeight == other.imageHeight
					&& imageWidth == other.imageWidth) {
				bRet = true;
			}
		}
		return bRet;
	}

}
