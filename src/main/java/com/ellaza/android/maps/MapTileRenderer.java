/*
 * Paints a tiled map onto a canvas from tiles that a background analyzer thread lays out for a
 * snapshot of the camera. The analyzer, or drawMap itself on a zoom change, runs prepareViewport:
 * updateTileList computes the grid of tile keys around the map center, prepareTiles turns them
 * into MapTile objects with bitmaps from the vector tile cache, and prepareUpperLevelViewport adds
 * coarser-zoom tiles that cover tiles still lacking a bitmap. The resulting lists and the snapshot
 * camera are swapped in together under tilesLock, and drawMap shifts the tiles by the pixel
 * distance between that snapshot and the live camera. viewportDirty, set by cache callbacks,
 * camera moves and missing tiles, asks the analyzer for another pass.
 */
package com.ellaza.android.maps;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import com.ellaza.android.common.UpdateCallback;
import com.ellaza.android.maps.util.MapConfig2;
import com.ellaza.android.maps.util.TileCache;
import com.ellaza.android.maps.util.TileCacheFactory;
import com.ellaza.android.maps.vector.cache.VectorTileCache;
import com.ellaza.android.maps.vector.config.MapDataConfig;
import com.ellaza.android.maps.vector.config.StyleConfig;
import com.ellaza.android.maps.vector.render.MapVectorRenderer;
import com.ellaza.map.MapPoint;
import com.ellaza.map.TaggedMapPoint;
import com.ellaza.map.TileKey;

import java.io.File;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

/**
 * Acts as the view's renderer, as the cache listener whose update() marks the viewport dirty, and
 * as the body of the analyzer thread started by the constructor.
 */
public final class MapTileRenderer implements UpdateCallback,
		MapViewBase.Renderer, Runnable {
	// --------------------------------------------------------------------------------------
	private MapView mapView = null;
	/**
	 * Starts at 12 and is recomputed from the image size when a cache is first created, which also
	 * sets the two capacities below.
	 */
	private int tileCount = 12;
	/**
	 * Field initializers run in order, so this starts at 12 too; getMapCache later sets it to
	 * twice the recomputed tile count.
	 */
	private int cacheCapacity = tileCount;
	private int trafficCacheCapacity = tileCount;
	// 地图图片缓存(map cache)
	private TileCache mapCache = null;
	/**
	 * Created lazily by getTrafficCache in its own "traffic" directory, separate from the vector
	 * map cache.
	 */
	private TileCache trafficCache = null;
	/**
	 * Live camera, moved by the view; the analysis always works on a copy so the camera can keep
	 * changing during a pass.
	 */
	private Camera3D camera = null;
	private MapVectorRenderer vectorRenderer = null;
	// 当前显示视图的瓦片
	private Vector visibleTiles = new Vector();
	// 脏矩形以外需要更新的瓦片
	private Vector pendingTiles = new Vector();
	private Object tilesLock = new Object(); // 瓦片集操作的锁
	/**
	 * Lets only one prepareViewport pass run at a time, whether it comes from the analyzer thread
	 * or from drawMap.
	 */
	private Object prepareLock = new Object();
	/**
	 * Camera state that the published visibleTiles were laid out for; drawMap compares it with the
	 * live camera to find how far to shift the tiles.
	 */
	private Camera3D snapCamera = null;
	private Paint tilePaint = new Paint();
	private Paint fillPaint = new Paint();
	/**
	 * Volatile because the analyzer loop reads it on its own thread while destory clears it on
	 * another.
	 */
	private volatile boolean running = true;
	/**
	 * Set during a prepareViewport pass; at an unchanged zoom drawMap skips its own synchronous
	 * pass while this is set and only shifts the old tiles.
	 */
	private boolean preparing = false;
	private boolean viewportDirty = true; // 是否需要重新预绘图

	// ---------------------------------------------------------------------------------------------
	public MapTileRenderer(MapView mapView, Camera3D camera) {
		super();
		this.mapView = mapView;
		this.camera = camera;
		// The snapshot exists before the thread starts, so the first drawMap and run both have a
		// camera state to compare against.
		this.snapCamera = this.camera.snap();

		this.vectorRenderer = new MapVectorRenderer(mapView, camera);

		tilePaint.setAntiAlias(true);
		tilePaint.setFilterBitmap(true);
		// 背景色填充画笔
		fillPaint.setColor(MapConfig.DEFAULT_BG_COLOR);

		// 启动瓦片预分析线程
		Thread analyzer = new Thread(this, "LayerTileAnalyzer");
		// Thread.MIN_PRIORITY is 1, so the analyzer runs at priority 4, below the default of 5.
		analyzer.setPriority(Thread.MIN_PRIORITY + 3);
		// Started last, after every field the thread reads is assigned.
		analyzer.start();
	}

	// ---------------------------------------------------------------------------------------------
	public final MapVectorRenderer getRenderer() {
		return this.vectorRenderer;
	}

	// ---------------------------------------------------------------------------------------------
	@Override
	public final boolean drawMap(Canvas canvas, boolean paintLabel) {
		// Returns true only when the whole paint, overlays included, finished within the 500 ms
		// budget of checkPaintTimeExceeded.
		boolean painted = false;
		long paintStartTime = System.currentTimeMillis();
		// A transparency mode of 0xFF means fully opaque; only then is the background filled, and
		// the same value later becomes the tile paint alpha.
		boolean fillBackground = (mapView.getMapConfig().getTransparencyMode() == 0xFF);
		if (fillBackground) {
			/*
			 * 填充背景色
			 */
			canvas.drawColor(mapView.getMapConfig().getBackgroundColor());
		}
		long t0 = System.currentTimeMillis();
		int zoomLevel = this.camera.getZoomLevel();
		boolean is3DView = this.camera.is3DView();
		// A zoom change forces a synchronous pass, waiting on prepareLock if the analyzer is busy,
		// because the pixel offset is computed at the live zoom and cannot realign tiles laid out
		// for another zoom; at the same zoom the old tiles are simply shifted.
		if (!this.snapCamera.equals(this.camera)) {
			// 比较相机状态
			if (zoomLevel != this.snapCamera.getZoomLevel()) {// 缩放层级发生变化
				// 缩放切换时，检测是否需要更新snapCamera的分析数据
				this.prepareViewport();
			} else {
				if (!this.preparing) {
					this.prepareViewport();
				}
			}
		}
		Vector tiles = null;
		Vector semiVisualTiles = null;
		Point tileDist = null; // 像素
		// Reading the lists and the snapshot center under the same lock as the swap in
		// prepareViewport keeps all three from one pass.
		synchronized (this.tilesLock) {
			tiles = this.visibleTiles;
			semiVisualTiles = this.pendingTiles;
			// Pixel shift from the snapshot center to the live center; it is added to every tile's
			// layout rectangle below.
			tileDist = this.getSnapOffset(this.snapCamera.getMapCenter());
		}
		if (tiles != null && tileDist != null) {
			// Tiles and traffic are drawn between prepareCanvas and restoreCanvas, and the
			// overlays after the canvas is restored.
			camera.prepareCanvas(canvas);
			try {
				/*
				 * 遍历所有图块，依次绘制到屏幕上
				 */
				RectF snapRect = new RectF(0, 0, 0, 0);
				RectF hRect = null; // 横向脏矩形
				RectF vRect = null; // 纵向脏矩形

				RectF clsRect = new RectF(0, 0, 0, 0);
				RectF viewRect = new RectF(0, 0, this.camera.getImageWidth(),
						this.camera.getImageHeight());
				boolean dirty = false;
				Matrix revMat = this.camera.getMatrix();
				// 快照至实时吸附的脏矩形区域
				if (tileDist.x != 0 || tileDist.y != 0) {
					dirty = true;
					if (tileDist.x != 0) {
						if (tileDist.x > 0) {
							// 左侧脏矩形
							hRect = new RectF(0, 0, tileDist.x,
									viewRect.bottom);
						} else {
							hRect = new RectF(viewRect.right + tileDist.x,
									0, viewRect.right, viewRect.bottom);
						}
					}
					if (tileDist.y != 0) {
						if (tileDist.y > 0) {
							vRect = new RectF(0, 0, viewRect.right,
									tileDist.y);
						} else {
							vRect = new RectF(0, viewRect.bottom
									+ tileDist.y, viewRect.right,
									viewRect.bottom);
						}
					}
				}
				/*
				 * 标记脏矩形区域，并尝试利用更上层的瓦片填补空白区域
				 */
				// 遍历所有需要重新绘制的图块
				Rect sourceRect = new Rect(0, 0, MapConfig2.resolution,
						MapConfig2.currentResolution);
				Rect clippedSourceRect = new Rect(0, 0, MapConfig2.resolution,
						MapConfig2.currentResolution);
				RectF clippedDistRect = new RectF(0, 0, MapConfig2.resolution,
						MapConfig2.currentResolution);

				// 存在不可见瓦片，需要根据重叠面积重新选择绘制方法
				boolean needRepaint = !semiVisualTiles.isEmpty() || dirty;
				// Tiles without a bitmap are asked for again after this draw: TileLoader posts a
				// redraw when their data arrives, and the cache renders only what is asked for.
				if (!semiVisualTiles.isEmpty()) {
					this.viewportDirty = true;
				}
				mapView.getMapConfig();
				this.drawTilesInViewport(canvas, paintStartTime, fillBackground,
						tiles, tileDist, zoomLevel, is3DView, dirty, snapRect,
						viewRect, revMat, hRect, vRect, sourceRect,
						clippedSourceRect, clippedDistRect, needRepaint,
						false, paintLabel);
			} catch (Exception e) {
				// Catching here still lets the traffic layer draw and the canvas be restored.
				e.printStackTrace();
			}
			//全球路况
			drawTraffic(canvas);
			camera.restoreCanvas(canvas);
			long t4 = System.currentTimeMillis();
			if (paintLabel) {
				/*
				 * 绘制图层的交互图标图层
				 */

				vectorRenderer.drawOverlays(canvas);
			}
			long t5 = System.currentTimeMillis();
			painted = !this.checkPaintTimeExceeded(paintStartTime);
		}
		return painted;
	}

	// 绘制图块至显示缓存
	private void drawTilesInViewport(Canvas canvas, long paintStartTime,
			boolean fillBackground, Vector tiles, Point tileDist, int zoomLevel, boolean is3DView,
			boolean dirty, RectF snapRect, RectF viewRect, Matrix revMat,
			RectF hRect, RectF vRect, Rect sourceRect,
			Rect clippedSourceRect, RectF clippedDistRect, boolean needRepaint,
			boolean transparent, boolean paintLabel) {
		// Time of the last skip of a tile more than one level away, used to limit how long
		// adjacent-level tiles keep being drawn.
		long skipStartTime = paintStartTime;
		// prepareViewport puts current-level tiles first and coarser fill tiles after them, so
		// walking backward paints the coarse tiles first and the current-level tiles on top.
		for (int mI = tiles.size() - 1; mI >= 0; mI--) {
			// Stops at the 500 ms budget; the remaining tiles go undrawn in this frame.
			if (this.checkPaintTimeExceeded(paintStartTime)) {
				break;
			}
			MapTile tile = (MapTile) tiles.elementAt(mI);
			// With nothing missing and no shift, the current level covers the view by itself and
			// coarser tiles are skipped.
			if (!needRepaint) {
				if (tile.zm != zoomLevel) {
					continue;
				}
			}
			// 绘制耗时较长时跳过非当前层级的瓦片
			if (paintLabel && System.currentTimeMillis() - paintStartTime > 50
					&& tile.zm != zoomLevel) {
				if (Math.abs(tile.zm - zoomLevel) > 1) {
					skipStartTime = System.currentTimeMillis();
					continue;
				}
				if (System.currentTimeMillis() - skipStartTime > 100) {
					continue;
				}
			}
			// prepareUpperLevelViewport sets visible on coarse tiles that cover a missing tile;
			// when the view is shifted, visibility is instead recomputed from the shifted
			// rectangle.
			boolean tileVisible = tile.visible; // 瓦片是否可见
			if (dirty) {
				// 是否在可见区域内
				snapRect.set(tile.viewRect.left + tileDist.x, tile.viewRect.top
						+ tileDist.y,
						tile.viewRect.right + tileDist.x, tile.viewRect.bottom
								+ tileDist.y);
				// In 3D the shifted rectangle goes through the camera matrix before it is tested
				// against the screen.
				if (is3DView) {
					revMat.mapRect(snapRect);
				}
				if (RectF.intersects(viewRect, snapRect)) {
					snapRect.intersect(viewRect);
					tileVisible = true;
				} else {
					tileVisible = false;
				}
			}
			// Only tiles with a live bitmap are drawn; a recycled bitmap cannot be drawn.
			if (tileVisible && tile != null && tile.bmp != null
					&& !tile.bmp.isRecycled()) {
				final MapConfig mapConfig = mapView.getMapConfig();
				int bmpAlpha = mapConfig.getTransparencyMode();
				tilePaint.setAlpha(bmpAlpha);
				if (tile.zm == zoomLevel || needRepaint) {
					// Layout rectangle from the snapshot, moved by the snapshot-to-live shift.
					RectF distRect = new RectF(tile.viewRect.left
							+ tileDist.x, tile.viewRect.top
							+ tileDist.y,
							tile.viewRect.right + tileDist.x,
							tile.viewRect.bottom + tileDist.y);
					clippedSourceRect.set(sourceRect);
					clippedDistRect.set(distRect);
					// Clipping is done only in the flat view; in 3D the whole tile is drawn and
					// the canvas transform from prepareCanvas positions it.
					if (!is3DView) {
						// 非3D模式
						if (viewRect.contains(distRect)) {
							// 瓦片内区域在显示范围内
							// 原始裁剪区域全部绘制
							clippedSourceRect.set(sourceRect);
							clippedDistRect.set(distRect);
						} else if (RectF.intersects(viewRect, distRect)) {
							// 瓦片内区域部分显示
							// 只绘制该区域的内容
							clippedDistRect.set(distRect);
							clippedDistRect.intersect(viewRect);
							// A coarse tile not flagged as covering a missing tile is drawn only
							// inside the exposed edge strips, so it fills the gap from the shift
							// without covering current-level tiles elsewhere; continue then skips
							// the normal paint.
							if (!tile.visible) {
								// 缩小图块的填补
								RectF tmpRect = new RectF();
								// Keeps the viewport clip because intersecting with the horizontal
								// strip overwrites clippedDistRect, and the vertical strip must
								// start again from the clip.
								tmpRect.set(clippedDistRect);
								// 分脏矩形绘制
								if (hRect != null) {
									clippedDistRect
											.intersect(hRect);
									if (!clippedDistRect.isEmpty()) {
										clippedSourceRect.set(
												Math.round((clippedDistRect.left - distRect.left)
														/ distRect.width()
														* sourceRect.width()),
												Math.round((clippedDistRect.top - distRect.top)
														/ distRect.height()
														* sourceRect.height()),
												Math.round((clippedDistRect.right - distRect.left)
														/ distRect.width()
														* sourceRect.width()),
												Math.round((clippedDistRect.bottom - distRect.top)
														/ distRect.height()
														* sourceRect.height()));
										paintTile(
												tile,
												canvas,
												clippedSourceRect,
												clippedDistRect,
												mapConfig,
												fillBackground,
												needRepaint);
									}
								}
								if (vRect != null) {
									clippedDistRect.set(tmpRect);
									clippedDistRect
											.intersect(vRect);
									if (!clippedDistRect.isEmpty()) {
										clippedSourceRect.set(
												Math.round((clippedDistRect.left - distRect.left)
														/ distRect.width()
														* sourceRect.width()),
												Math.round((clippedDistRect.top - distRect.top)
														/ distRect.height()
														* sourceRect.height()),
												Math.round((clippedDistRect.right - distRect.left)
														/ distRect.width()
														* sourceRect.width()),
												Math.round((clippedDistRect.bottom - distRect.top)
														/ distRect.height()
														* sourceRect.height()));
										paintTile(
												tile,
												canvas,
												clippedSourceRect,
												clippedDistRect,
												mapConfig,
												fillBackground,
												needRepaint);
									}
								}
								continue;
							}
							// The source rectangle takes the same fraction of the bitmap as the
							// clip takes of the destination. Example: a 256 px destination from
							// -56 to 200 clipped at 0 gives a source left edge of round(56 / 256 *
							// 256) = 56 for a 256 px source.
							clippedSourceRect
									.set(
											Math
													.round((clippedDistRect.left - distRect.left)
															/ distRect.width()
															* sourceRect.width()),
											Math
													.round((clippedDistRect.top - distRect.top)
															/ distRect.height()
															* sourceRect.height()),
											Math
													.round((clippedDistRect.right - distRect.left)
															/ distRect.width()
															* sourceRect.width()),
											Math
													.round((clippedDistRect.bottom - distRect.top)
															/ distRect.height()
															* sourceRect.height()));
						}
					}
					// 区域存在交集或处于3D模式下绘制处理
					if (!is3DView
							&& !RectF.intersects(clippedDistRect,
									viewRect)) {
						continue;
					}
					if (tile.level == 0) {
						paintTile(tile, canvas, clippedSourceRect,
								clippedDistRect, mapConfig, fillBackground,
								needRepaint);
					} else {
						paintTile(tile, canvas, clippedSourceRect,
								clippedDistRect, mapConfig, fillBackground,
								needRepaint);
					}
				}
			}
		}
	}

	/**
	 * Returns true only when the bitmap was drawn; an empty source or destination rectangle or a
	 * missing or recycled bitmap draws nothing, and exceptions are printed instead of thrown.
	 */
	private boolean paintTile(MapTile tile, Canvas canvas, Rect bmpRect,
			RectF distRect, MapConfig config, boolean fillBackground,
			boolean needRepaint) {
		boolean painted = false;
		try {
			/*
			 * 未考虑旋转或倾斜状态下的源(src)剪切区域
			 */
			if (bmpRect.width() > 0 && bmpRect.height() > 0) {
				if (distRect.width() > 0 && distRect.height() > 0) {
					// Only tiles of level 0 or 1, and only while repainting with an opaque
					// background, first clear their destination to the background color.
					if (fillBackground && needRepaint && tile.level < 2) {
						// 改变颜色画笔，填充要绘制的区域
						fillPaint.setColor(config.getBackgroundColor());
						canvas.drawRect(distRect, fillPaint);
					}
					if (tile != null) {
						if (tile.bmp != null && !tile.bmp.isRecycled()) {
							try {
								// A mutable bitmap is drawn directly; an immutable one is drawn
								// while holding its monitor, so the draw waits for other code
								// synchronized on the same bitmap.
								if (tile.bmp.isMutable()) {
									canvas.drawBitmap(tile.bmp, bmpRect, distRect,
											tilePaint);
								} else {
									synchronized (tile.bmp) {
										canvas.drawBitmap(tile.bmp, bmpRect,
												distRect, tilePaint);
									}
								}
								painted = true;
							} catch (Exception e) {
								e.printStackTrace();
							} 
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return painted;
	}
	// 绘制路况
	public final void drawTraffic(Canvas canvas) {
		try {
			// Traffic is drawn only when enabled and only for zoom levels 8 through 13; the tile
			// grid is recomputed from the live camera instead of using the snapshot lists.
			if(mapView.isTraffic()){
				final Camera3D camera = this.camera;
				int window_x = MapConfig2.resolution;
				int window_y = MapConfig2.currentResolution;
				Point offset_xy = new Point();

				int zoomLevel = camera.getZoomLevel();
				if ( zoomLevel > 13 || zoomLevel < 8) {
					return;
				}
				TreeSet tileSet = new TreeSet();
				// 更新可见图块列表
				this.updateTileList(camera, tileSet, zoomLevel,
						window_x, window_y, offset_xy);
				if (!tileSet.isEmpty()) {
					GeoPoint mapCenter = camera.getMapCenter();
					// Dividing by 10 brings the E6 coordinates to the units that the MapConfig2
					// scale values use, as in the other coordinate code here.
					int centerLon = mapCenter.getLongitudeE6()/10;
					int centerLat = mapCenter.getLatitudeE6()/10;

					int xL = MapConfig2.getScaleMeters(zoomLevel);
					int yL = MapConfig2.getScaleMetersAlt(zoomLevel);

					for (Iterator it = tileSet.iterator(); it.hasNext();) {
						TileKey key = (TileKey) it.next();
						// Key offsets are whole tiles from the center tile; latitude is subtracted
						// because key y grows downward on screen while latitude grows north.
						int baseLon = centerLon + (key.x) * xL;
						int baseLat = centerLat - (key.y) * yL;
						String name = TileKey.tileName(baseLon,
								baseLat, zoomLevel);
						// Screen origin of the tile: the key times the tile size plus the offset
						// that updateTileList wrote for key (0, 0).
						int windowX = key.x * window_x + offset_xy.x;
						int windowY = key.y * window_y + offset_xy.y;
						String szTileName = new StringBuilder().append(MapConfig2.mobilePath)
						.append(name).append(".png").toString();
						getTrafficCache().handleImageView(mapView, canvas,
								tileSet.size(), windowX, windowY,
								window_x, window_y, false, szTileName,0,0,0,false,null,false);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 检测是否超时
	private boolean checkPaintTimeExceeded(long start) {
		// Fixed 500 ms budget measured from the paint start.
		long current = System.currentTimeMillis();
		return (current - start > 500L);
	}

	/**
	 * Converts the difference between a center and the live center into pixels: coordinate
	 * difference / 10 * tile pixels / scale units per tile. Example: a longitude difference of
	 * 50000 E6 gives 5000, and with 256 px tiles and a scale of 1000 that is 1280 px. Y is negated
	 * because latitude grows upward. Returns (0, 0) if an exception is thrown.
	 */
	private Point getSnapOffset(GeoPoint dstMapCenter) {
		Point tileDist = new Point(); // 像素
		try {
			int zoomLevel = this.camera.getZoomLevel();
			GeoPoint mapCenter = this.camera.getMapCenter();
			int scaleMeters = MapConfig2.getScaleMeters(zoomLevel);
			int scaleMetersAlt = MapConfig2.getScaleMetersAlt(zoomLevel);
			// 计算偏移屏幕像素
			tileDist.x = ((dstMapCenter.getLongitudeE6() - mapCenter
					.getLongitudeE6()) / 10)
					* MapConfig2.resolution / scaleMeters;
			tileDist.y = -(((dstMapCenter.getLatitudeE6() - mapCenter
					.getLatitudeE6()) / 10)
					* MapConfig2.currentResolution / scaleMetersAlt);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tileDist;
	}

	/**
	 * Fills result with the keys of every tile in the view, relative to the tile that holds the
	 * map center, and writes that tile's screen origin into tileWinOffset_xy.
	 */
	private static void updateTileList(Camera3D camera, TreeSet result,
			int zoomLevel, int window_x, int window_y, Point tileWinOffset_xy) {
		try {
			result.clear();
			GeoPoint mapCenter = camera.getMapCenter(); // 当前地图中心位置
			int iw = camera.getImageWidth();
			int ih = camera.getImageHeight();
			// 裁切区域矩形(Camera空间)
			RectF rect = new RectF(0, 0, iw, ih);
			// 裁切区域矩阵(地图绘制空间)
			RectF rectSpare = new RectF(-0, -0, iw + 0, ih + 0);
			// 地图中心点坐标
			int lon = mapCenter.getLongitudeE6() / 10;
			int lat = mapCenter.getLatitudeE6() / 10;

			int xL = MapConfig2.getScaleMeters(zoomLevel);
			int yL = MapConfig2.getScaleMetersAlt(zoomLevel);

			// 地图中心点所在图块的基准坐标
			int baseLon = (int) Math.floor(((float) lon) / (float) xL) * xL;
			int baseLat = (int) Math.floor(((float) lat) / (float) yL) * yL;

			int lx = lon - baseLon;
			int ly = lat - baseLat;
			// 地图中心点所在图块的余数信息(标准单位)
			int rx = lx % xL;
			int ry = ly % yL;
			// 地图中心点所在图块的余数信息(像素单位)
			float wx = (float) (window_x * rx / xL);
			float wy = (float) (-window_y + window_y * ry / yL); // 注意调整Y方向
			float w2 = MapConfig2.getScaleOffset(zoomLevel);
			// 地图中心点所在图块的余数信息
			float x = iw / 2 - wx;
			float y = ih / 2 + wy + w2;
			tileWinOffset_xy.x = (int) x;
			tileWinOffset_xy.y = (int) y;

			// 考虑倾斜状态下的裁切区域扩展尺寸
			float deltaX = 0;
			float deltaY = 0;
			RectF inTRect = null;
			Matrix revMat = camera.getMatrix();
			// In 3D the inverse matrix projects the screen onto the map plane, and the deltas
			// widen the key range by how far that projection reaches beyond half the screen; below
			// an elevation of 50 they are capped at half the extra length of the screen diagonal.
			if (camera != null && camera.is3DView()) {
				// 3D倾斜模式下调整显示范围矩形
				inTRect = new RectF(0, 0, iw, ih);
				Matrix tMat = camera.getInverseMatrix();
				tMat.mapRect(inTRect);
				deltaX = Math.max(Math.abs(inTRect.left - iw / 2),
						Math.abs(inTRect.right - iw / 2))
						- iw / 2;
				deltaY = Math.max(Math.abs(inTRect.top - ih / 2),
						Math.abs(inTRect.bottom - ih / 2))
						- ih / 2;
				// 不高过回中线
				if (camera.getElevation() < 50) {
					float diagonal = (float) Math.sqrt(iw * iw + ih * ih);
					deltaX = Math.min((diagonal - iw) / 2, deltaX);
					deltaY = Math.min((diagonal - ih) / 2, deltaY);
				}
			}
			// Key range around the center tile. With x = 412, no delta, 256 px tiles and a 1080 px
			// image: minx = floor(-412 / 256) = -2 and maxx = floor(668 / 256) = 2, so five
			// columns.
			int minx = (int) Math.floor((-x - deltaX) / window_x);
			int maxx = (int) Math.floor((iw - x + deltaX) / window_x);
			int miny = (int) Math.floor((-y - deltaY) / window_y);
			int maxy = (int) Math.floor((ih - y + deltaY) / window_y);
			// 检测出所有需要绘制的图块中心点坐标

			RectF tRect = new RectF(0, 0, 0, 0);
			boolean inMap = true;
			for (int i = minx; i <= maxx; i++) {
				for (int j = miny; j <= maxy; j++) {
					inMap = true;
					// 3D模式下裁切区域检测
					if (camera != null && camera.is3DView()) {
						tRect.set(i * window_x + x, j * window_y + y,
								(i + 1) * window_x + x, (j + 1) * window_y + y);

						if (inTRect == null
								|| RectF.intersects(inTRect, tRect)) {
							revMat.mapRect(tRect);
							if (!RectF.intersects(rectSpare, tRect)) {
								// 当前图块不在显示范围内
								inMap = false;
							}
						} else {
							inMap = false;
						}
					}
					if (inMap) {
						TileKey point = new TileKey(i, j);
						result.add(point);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ---------------------------------------------------------------------------------------------
	@Override
	public final synchronized TileCache getMapCache() {
		// Builds the vector tile cache once and returns the same instance afterwards; after
		// destory, running is false and this returns null. Being synchronized, it cannot run while
		// destory is releasing the caches.
		if (this.mapCache == null && this.running) {
			try {
				// Visible grid plus a one-tile margin each way: 1080 x 1920 with 256 px tiles
				// gives (4 + 2) * (7 + 2) = 54 tiles and a map cache capacity of 108.
				this.tileCount = (camera.getImageWidth()
						/ MapConfig2.resolution + 2)
						* (camera.getImageHeight() / MapConfig2.resolution + 2);
				this.cacheCapacity = this.tileCount << 1;
				File dir = new File(mapView.getContext().getCacheDir(), "vmap");
				// 存在同名文件
				if (dir.exists()) {
					if (!dir.isDirectory()) {
						dir.delete();
						dir.mkdirs();
					}
				} else {
					dir.mkdirs();
				}

				mapView.useLocalData();
				mapView.getLocalDataPath();
				mapCache = new VectorTileCache(dir, MapConfig2.defaultStyle,
						this.cacheCapacity, this.vectorRenderer);
				// Registers this renderer so that cache results reach update(), which schedules a
				// new analyzer pass.
				mapCache.addListener(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return mapCache;
	}

	@Override
	public final void setMapStyle(String baseUrl) {
		/*
		 * 设置地图的样式
		 */
		if (baseUrl != null) {
			if (!MapConfig2.defaultStyle.equalsIgnoreCase(baseUrl)) {
				String old = MapConfig2.defaultStyle;
				StyleConfig.setStyle(baseUrl);
				// StyleConfig.setStyle decides what defaultStyle becomes, so the before and after
				// values are compared; only a real change destroys the cache, and the next
				// getMapCache builds a new one with the new style.
				if (!MapConfig2.defaultStyle.equalsIgnoreCase(old)) {
					// 样式发生改变，释放地图缓存
					try {
						if (this.mapCache != null) {
							this.mapCache.destory();
							this.mapCache = null;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	private TileCache getTrafficCache() {
		if (this.trafficCache == null) {
				try {
					// The traffic cache holds one visible grid of tiles, not twice that like the
					// map cache.
					this.tileCount = ((camera.getImageWidth() / MapConfig2.resolution) + 2)
							* (camera.getImageHeight() / MapConfig2.resolution + 2);
					this.trafficCacheCapacity = this.tileCount ;
					File dir = new File(
							mapView.getContext().getCacheDir(), "traffic");
					// 存在同名文件
					if (dir.exists()) {
						if (!dir.isDirectory()) {
							dir.delete();
							dir.mkdirs();
						}
					} else {
						dir.mkdirs();
					}
					this.trafficCache = TileCacheFactory.create(mapView.getContext(), dir,
							this.trafficCacheCapacity);
				} catch (Exception e) {
				}
		}
		// Returns null if creating the cache threw, since that exception is dropped.
		return this.trafficCache;
	}
	
	@Override
	public final void clearTraffic(){
		try {
			getTrafficCache().clearCache();
			getTrafficCache().removeAll();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// ---------------------------------------------------------------------------------------------
	@Override
	public final void clear() {
		// Empties the renderer and both caches, then marks the viewport dirty so the analyzer lays
		// out the tiles again on its next poll.
		this.vectorRenderer.clearTiles();
		if (this.mapCache != null) {
			this.mapCache.clear();
			this.mapCache.clearCache();
		}
		this.viewportDirty = true;
		if (this.trafficCache != null) {
			this.trafficCache.clear();
		}
	}

	@Override
	public final synchronized void destory() {
		// Ends the analyzer loop after its current iteration and makes getMapCache return null
		// from then on.
		this.running = false;
		if (this.mapCache != null) {
			this.mapCache.destory();
			this.mapCache = null;
		}
		if (this.trafficCache != null) {
			this.trafficCache.destory();
			this.trafficCache = null;
		}
	}

	// ---------------------------------------------------------------------------------------------
	@Override
	public final Vector<TaggedMapPoint> checkHitLabels(float x, float y) {
		/*
		 * 检测是否点击到了标注内容
		 */
		return this.vectorRenderer.checkHitLabels(x, y);
	}

	// ---------------------------------------------------------------------------------------------
	// 同步操作
	private void prepareViewport() {
		// Synchronous pass from drawMap with its own fresh lists and snapshot, so it shares no
		// scratch objects with the analyzer; as a non-async pass it publishes only the
		// gap-covering tiles and posts no redraw.
		this.viewportDirty = false;
		this.prepareViewport(this.camera.snap(), new Vector(), new Vector(),
				new TreeSet(), false);
	}

	// 同步操作，快速算出当前相机所在点的视图瓦片
	private void prepareCurrViewport(Camera3D camera, Vector tiles,
			Vector nHitTiles) {
		// Collects the current-zoom tiles for the given camera, those with bitmaps into tiles and
		// the rest into nHitTiles, without coarse fill and without changing the published lists.
		int zoomLevel = camera.getZoomLevel();
		// 屏幕映射到像素空间
		// 像素映射到标准单位空间
		int xScale = MapConfig2.resolution;
		int yScale = MapConfig2.currentResolution;
		TreeSet tileSet = new TreeSet(); // 图片包含的切片坐标
		Point offset_xy = new Point();

		// 更新可见图块列表
		this.updateTileList(camera, tileSet, zoomLevel, xScale, yScale,
				offset_xy);

		if (!tileSet.isEmpty()) {
			StringBuffer url = new StringBuffer();
			int scaleMeters = MapConfig2.getScaleMeters(zoomLevel);
			int scaleMetersAlt = MapConfig2.getScaleMetersAlt(zoomLevel);

			if (!tileSet.isEmpty()) {
				// 准备当前图块实例
				this.prepareTiles(camera, tileSet, zoomLevel, scaleMeters,
						scaleMetersAlt, xScale, yScale, offset_xy, tiles,
						nHitTiles, 0, false);
			}
			// 完成可见图块的数据准备
		}
	}

	// 分析当前视图所包含的瓦片
	private void prepareViewport(Camera3D snapCamera, Vector compatibles,
			Vector currentHits, TreeSet mapSet, boolean async) {
		try {
			synchronized (this.prepareLock) {
				// 标记正在分析
				this.preparing = true;
				// 过渡视图图块
				final Vector tempVisibleTiles = new Vector();
				// 当前视图图块
				final Vector simpleVisibleTiles = new Vector();
				// 疑似视图图块
				final Vector semiVisibleTiles = new Vector();
				// 图片包含的切片坐标
				Point offset_xy = new Point();

				// Copies the live camera into the working snapshot so the whole pass uses one
				// fixed camera state.
				snapCamera.assign(this.camera);
				this.getMapCache().reset();
				int zoomLevel = snapCamera.getZoomLevel();
				mapSet.clear();
				// 更新可见图块列表
				this.updateTileList(snapCamera, mapSet, zoomLevel,
						MapConfig2.resolution, MapConfig2.currentResolution,
						offset_xy);
				if (!mapSet.isEmpty()) {
					StringBuffer url = new StringBuffer();
					int scaleMeters = MapConfig2.getScaleMeters(zoomLevel);
					int scaleMetersAlt = MapConfig2.getScaleMetersAlt(zoomLevel);
					if (!mapSet.isEmpty()) {
						// 准备当前图块实例
						this.prepareTiles(snapCamera, mapSet,
								zoomLevel, scaleMeters, scaleMetersAlt,
								MapConfig2.resolution,
								MapConfig2.currentResolution, offset_xy,
								simpleVisibleTiles, semiVisibleTiles, 0, async);
						// The published list in a synchronous pass starts with the current-level
						// tiles that have bitmaps.
						tempVisibleTiles.addAll(simpleVisibleTiles);
					}
					int upperZoomLevel = zoomLevel - 1;
					// Up to three coarser passes follow: zoom - 1, then the table entry for this
					// zoom if it differs, then the table entry for that level, each with a higher
					// level number. If the table gave 10 for zoom 12 and 8 for zoom 10, the passes
					// would be 11, 10 and 8 at levels 1, 2 and 3; a negative entry stops the
					// chain.
					int forcedZoomLevel = MapDataConfig.UPPER_ZOOM_LEVELS[zoomLevel];
					if (upperZoomLevel >= 0 && forcedZoomLevel >= 0) {
						// 存在上级图层，准备数据
						this.prepareUpperLevelViewport(snapCamera,
								mapSet, compatibles, currentHits,
								simpleVisibleTiles, semiVisibleTiles, tempVisibleTiles,
								upperZoomLevel, scaleMeters, scaleMetersAlt,
								offset_xy, async, 1);
						int level = 1 + 1;
						if (forcedZoomLevel != upperZoomLevel) {
							// 存在保留层级，准备数据
							this.prepareUpperLevelViewport(
									snapCamera, mapSet, compatibles,
									currentHits, simpleVisibleTiles,
									semiVisibleTiles, tempVisibleTiles, forcedZoomLevel,
									scaleMeters, scaleMetersAlt, offset_xy,
									async, 2);
							level++;
						}
						int topZoomLevel = MapDataConfig.UPPER_ZOOM_LEVELS[forcedZoomLevel];
						if (topZoomLevel >= 0) {
							// 保留层级的上级图层
							this.prepareUpperLevelViewport(
									snapCamera, mapSet, compatibles,
									currentHits, simpleVisibleTiles,
									semiVisibleTiles, tempVisibleTiles, topZoomLevel,
									scaleMeters, scaleMetersAlt, offset_xy,
									async, level);
						}
					}
				}
				if (!simpleVisibleTiles.isEmpty()) {
					// 标记使用过程中的图块
					for (int i = simpleVisibleTiles.size() - 1; i >= 0; i--) {
						MapTile tile = (MapTile) simpleVisibleTiles
								.elementAt(i);
						// Only current-zoom tiles from the two lists are touched in the cache;
						// coarse fill tiles are not.
						if (tile.zm == zoomLevel) {
							this.getMapCache().touch(tile.key);
						}
					}
					for (int i = tempVisibleTiles.size() - 1; i >= 0; i--) {
						MapTile tile = (MapTile) tempVisibleTiles.elementAt(i);
						if (tile.zm == zoomLevel) {
							this.getMapCache().touch(tile.key);
						}
					}
				}
				// 视图是否发生变化以便刷新预绘图
				boolean isdirty = false;
				if (!this.snapCamera.equals(this.camera)) {
					isdirty = true;
				} else if (this.visibleTiles.size() != simpleVisibleTiles.size()) {
					isdirty = true;
				}
				synchronized (this.tilesLock) {
					this.visibleTiles = simpleVisibleTiles;
					// Analyzer passes publish the current tiles plus every coarse tile with a
					// bitmap; synchronous passes publish the current tiles plus only the coarse
					// tiles that cover a gap.
					if (!async) {
						this.visibleTiles = tempVisibleTiles;
					}
					this.pendingTiles = semiVisibleTiles;
					this.snapCamera.assign(snapCamera);
				}
				// Only analyzer passes post a redraw, and only while viewportDirty is still set.
				if (isdirty && async && this.viewportDirty) {
					// 刷新
					mapView.postInvalidate();
				}
			}
			this.preparing = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Lays out one coarser zoom level and matches its tiles against the current level's missing
	 * tiles; returns how many missing tiles the last examined coarse tile did not cover.
	 */
	private int prepareUpperLevelViewport(Camera3D snapCamera, TreeSet mapSet,
			Vector validTiles, Vector semiTiles, Vector subValidTiles,
			Vector currentMissTiles, Vector allValidTiles, int zoomLevel,
			float xScale, float yScale, Point offset_xy, boolean async,
			int level) {
		int c = 0;
		try {
			validTiles.clear();
			semiTiles.clear();
			mapSet.clear();
			// 上层图块的拉伸指数倍数
			int scaleMeters = MapConfig2.getScaleMeters(zoomLevel);
			int scaleMetersAlt = MapConfig2.getScaleMetersAlt(zoomLevel);
			// 按照当前图块的拉伸规则调整制图状态xy坐标轴拉伸比例
			int xScaleParent = (int) (((float) scaleMeters / xScale) * MapConfig2.resolution);
			int yScaleParent = (int) (((float) scaleMetersAlt / yScale) * MapConfig2.currentResolution);

			// 更新可见图块列表
			this.updateTileList(snapCamera, mapSet, zoomLevel, xScaleParent,
					yScaleParent, offset_xy);
			if (!mapSet.isEmpty()) {
				// lowItemsAlive is passed to the cache as true only for analyzer passes on levels
				// flagged in FORCED_ZOOM_LEVELS.
				boolean lowItemsAlive = (async && MapDataConfig.FORCED_ZOOM_LEVELS[zoomLevel]);
				// 准备上层图块实例
				this.prepareTiles(snapCamera, mapSet, zoomLevel, scaleMeters,
						scaleMetersAlt, xScaleParent, yScaleParent, offset_xy,
						validTiles, semiTiles, level, lowItemsAlive);
				// Every coarse tile with a bitmap is appended, whether or not it covers a gap.
				subValidTiles.addAll(validTiles);
				// 找出覆盖当前层级缺失图块的上层图块，用于补绘
				if (!currentMissTiles.isEmpty() && !validTiles.isEmpty()) {
					for (int i = 0; i < validTiles.size(); i++) {
						MapTile item = (MapTile) validTiles.elementAt(i);
						c = 0;
						boolean valid = false;
						for (int j = 0; j < currentMissTiles.size(); j++) {
							MapTile hitItem = (MapTile) currentMissTiles
									.elementAt(j);
							if (hitItem != null) {
								// 上层图块与缺失图块相交，从数组中删除缺失图块，上层图块作为补绘图块输出
								if (Rect.intersects(item.mapRect,
										hitItem.mapRect)) {
									currentMissTiles.setElementAt(null, j);
									valid = true;
								} else {
									c++;
								}
							}
						}
						if (valid) {
							allValidTiles.addElement(item);
						}
						// 标记图块是否用于补绘
						item.visible = valid;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return c;
	}

	@Override
	public final void run() {
		try {
			Camera3D snapCamera = this.camera.snap();
			Vector compatibles = new Vector();
			Vector currentHits = new Vector();
			TreeSet mapSet = new TreeSet();

			while (this.running) {
				// 检测相机状态变化，进行分析缓冲
				try {
					// prepareViewport copies the live camera into this snapshot, so each poll
					// compares against the state of the last pass.
					if (!snapCamera.equals(this.camera)) {
						this.viewportDirty = true;
					}
					if (this.viewportDirty) {
						this.prepareViewport(snapCamera, compatibles,
								currentHits, mapSet, true);
						this.viewportDirty = false;
					}
					// Polls every 50 ms; a dirty flag set by update() or clear() is picked up on
					// the next poll.
					Thread.sleep(50);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * xScale and yScale are scale units per tile and windowWidth and windowHeight pixels per tile;
	 * tiles whose cache lookup returns no bitmap go to the missing list instead of the valid one.
	 */
	private void prepareTiles(Camera3D camera, TreeSet mapSet, int zoomLevel,
			int xScale, int yScale, int windowWidth, int windowHeight,
			Point offset, Vector validTiles, Vector thirdLevelTiles,
			int level, boolean lowItemsAlive) {
		GeoPoint mapCenter = camera.getMapCenter(); // 当前地图中心位置
		// 地图中心点坐标
		int lon = mapCenter.getLongitudeE6() / 10;
		int lat = mapCenter.getLatitudeE6() / 10;

		for (Iterator it = mapSet.iterator(); it.hasNext();) {
			TileKey key = (TileKey) it.next();
			// Geographic corner of each tile from the center plus whole-tile offsets; longitude is
			// normalized before the tile index and name are built.
			int baseLon = lon + (key.x) * xScale;
			int baseLat = lat - (key.y) * yScale;
			baseLon = MapPoint.standardizeLongitude(baseLon);
			int[] xy = TileKey.tileIndexAt(zoomLevel, baseLon, baseLat);
			String url2 = TileKey.tileName(baseLon, baseLat, zoomLevel, xy);
			int windowX = key.x * windowWidth + offset.x;
			int windowY = key.y * windowHeight + offset.y;
			try {
				String tileUrl = TileKey.tileUrl(url2);
				MapTile tile = new MapTile();
				tile.zm = zoomLevel;
				// 当前图块的坐标
				tile.tileXY = xy;
				// 当前图块的地图绘制矩形区域
				tile.mapRect = TileKey.tileBounds(zoomLevel, tile.tileXY);
				// 图块显示的屏幕绘制矩形区域
				tile.viewRect = new Rect(windowX, windowY, windowX
						+ windowWidth, windowY + windowHeight);
				// 当前图块的缓存处理
				tile.bmp = getMapCache().getTile(mapView, tileUrl,
						zoomLevel, baseLon, baseLat, lowItemsAlive);
				tile.key = tileUrl;
				tile.level = level;
				// 没有位图的图块放入缺失列表
				if (tile.bmp == null) {
					thirdLevelTiles.addElement(tile);
				} else {
					validTiles.addElement(tile);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// ---------------------------------------------------------------------------------------------
	@Override
	public final void update(int resultCode, String key) {
		// 收到Cache更新回执，刷新视图(更新可见图块)
		if (resultCode == 1) {
			// Result code 1 from a cache marks the view dirty, so the analyzer rebuilds the tile
			// lists on its next poll and picks up newly ready bitmaps.
			this.viewportDirty = true;
		}
	}
}
