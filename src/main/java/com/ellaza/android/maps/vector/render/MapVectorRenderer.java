/*
 * Paints vector map tiles into a bitmap and builds the icon and text overlays drawn over it.
 * drawTile looks up the grid cells around a camera centre in the TileLoader, queues any that are
 * missing, and paints loaded cells layer by layer, keeping a running average frame time that
 * switches a shared fast-render mode. renderLabels first calls updateVisibleTiles, which records
 * visible cells relative to a centre cell in pendingTiles, then places labels with LabelPlacer and
 * calls updateLabels to turn placed labels into overlay items. updateLabels swaps those items into
 * overlayItems together with a camera snapshot, which drawOverlays and drawOverlayItems later
 * draw. After release, most public methods return at once.
 */
package com.ellaza.android.maps.vector.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.ellaza.android.maps.Camera3D;
import com.ellaza.android.maps.GeoPoint;
import com.ellaza.android.maps.MapConfig;
import com.ellaza.android.maps.MapViewBase;
import com.ellaza.android.maps.util.MapConfig2;
import com.ellaza.android.maps.util.StringUtil;
import com.ellaza.android.maps.vector.IconOverlay;
import com.ellaza.android.maps.vector.LabelLoader;
import com.ellaza.android.maps.vector.LabelText;
import com.ellaza.android.maps.vector.SpatialGrid;
import com.ellaza.android.maps.vector.LabelPlacer;
import com.ellaza.android.maps.vector.MapStyleTable;
import com.ellaza.android.maps.vector.TileData;
import com.ellaza.android.maps.vector.TileDrawer;
import com.ellaza.android.maps.vector.LabelAnalyzer;
import com.ellaza.android.maps.vector.MapLabel;
import com.ellaza.android.maps.vector.VectorTile;
import com.ellaza.android.maps.vector.TileLoader;
import com.ellaza.android.maps.vector.MapIconCache;
import com.ellaza.android.maps.vector.config.MapDataConfig;
import com.ellaza.android.maps.vector.config.StyleConfig;
import com.ellaza.map.TileKey;

import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

/**
 * Each instance is bound to one MapViewBase and one live Camera3D given at construction. The
 * fields below are shared between the tile-painting, visibility, label-placement and
 * overlay-drawing passes; pendingTiles and snapshotCamera also serve as the locks for the data
 * handed between those passes.
 */
public class MapVectorRenderer {

	/**
	 * Static, so it affects every renderer: when false, drawOverlays returns false without drawing
	 * anything.
	 */
	public static boolean drawEnabled = true;
	/**
	 * 是否使用Listener来通知消息。
	 */
	public static boolean useListeners = true;

	/**
	 * Static and recomputed after each painted frame from averageFrameTime. When it is false,
	 * drawTile skips any name that is already recorded in its tiles map; when true, such names go
	 * on to the count comparison and the fast path.
	 */
	private static boolean renderFast = false; // 是否为快速渲染
	/**
	 * Starts just above the target, so renderFast stays false until a first frame is timed. With
	 * one sample the average becomes that frame's time, so this start value only matters before
	 * the first measurement.
	 */
	private long averageFrameTime = targetFrameTime + 1;
	/**
	 * Number of samples weighting the running average, capped at maxFrameSamples.
	 */
	private int frameSampleCount = 0;
	/**
	 * Frame-time threshold in milliseconds: renderFast is true while the average stays below it.
	 */
	private static long targetFrameTime = 200; // 目标是重绘一帧小于200ms
	/**
	 * Once 32 samples are counted, each new frame moves the average by one 32nd of its difference
	 * from it.
	 */
	private static int maxFrameSamples = 32;
	
	/**
	 * Guards frameSampleCount, averageFrameTime and renderFast, because drawTile may time frames
	 * on several threads.
	 */
	private Object frameLock = new Object();
	
	// 视点
	private Camera3D camera = null;
	// 可见瓦片矩形
	private Rect visibleTileRect = new Rect();
	// 相关参数
	private float offsetY = 0;
	/**
	 * offsetX and offsetY hold how far the region's left and bottom edges lie inside their grid
	 * cells, in TileData.defaultCapacity units. updateVisibleTiles sets them, and the label passes
	 * use them to place each tile the same way drawTile does.
	 */
	private float offsetX = 0;
	/**
	 * The cell containing the centre of the camera region, written by updateVisibleTiles. The
	 * label passes add it back to the relative TileKeys in pendingTiles to get absolute cell
	 * indexes.
	 */
	private Point centerTile = new Point();

	// 文字标签
	private Paint labelPaint = null;
	private Paint iconPaint = null;
	
	/**
	 * Source of the view size, Context and MapConfig.
	 */
	public MapViewBase mapView = null;
	/**
	 * Set once by release and never cleared; the drawing and label methods check it first.
	 */
	private boolean released = false;
	
	/**
	 * Becomes true when renderLabels first runs; drawOverlays draws no overlay items before that.
	 */
	private boolean labelsReady = false; // 是否准备好文字标签

	// 边界笔刷
	private Paint borderPaint = null;
	
	private Context context = null;

	/**
	 * Label texts already placed in the current placement pass. A later label with the same text
	 * is marked placed = -1, so each text appears once per pass. The map is cleared at the start
	 * of each pass.
	 */
	private Hashtable drawnLabelKeys = new Hashtable();
	/**
	 * Copy of visibleTiles made under its own monitor. The label passes copy it under the same
	 * monitor, so updateVisibleTiles can replace it while they run.
	 */
	private TreeSet pendingTiles = new TreeSet();

	// 可见瓦片坐标
	private TreeSet visibleTiles = new TreeSet();
	
	/**
	 * Reset before and after each placement pass in renderLabels, so every pass starts with no
	 * space taken.
	 */
	private LabelPlacer labelPlacer = null;
	/**
	 * Cleared at the start of every updateLabels and refilled with the bounds of that build's
	 * labels; checkHitLabels queries it.
	 */
	private SpatialGrid labelHitTester = null;
	/**
	 * When false, no cell counts as in the display range in drawTile, so nothing is counted as
	 * displayed or as missing there.
	 */
	private boolean tileLabelsEnabled = true;

	/**
	 * Created only when useListeners is set at construction time; it is registered with both
	 * loaders and stopped in release.
	 */
	private LabelAnalyzer listener = null;

	/**
	 * Set to null by release. Every use checks for null, so calls made after release find no
	 * tiles.
	 */
	private TileLoader tileManager = null;

	/**
	 * Read once at construction; this instance keeps using that reference.
	 */
	private MapStyleTable styleConfig = null;

	/**
	 * Given tiles whose reader is not ready during label placement in renderLabels.
	 */
	private LabelLoader tileLoader = null;

	/**
	 * Replaced as a whole by updateLabels under the snapshotCamera lock rather than edited in
	 * place; drawOverlayItems reads the reference under the same lock.
	 */
	private Vector overlayItems = new Vector();

	/**
	 * Camera state the current overlayItems were built for, and also the lock that pairs it with
	 * overlayItems.
	 */
	private Camera3D snapshotCamera = null;

	static {
		int[] tileSizes = new int[8];
		tileSizes[3] = TileData.defaultCapacity;
		tileSizes[4] = TileData.defaultCapacity;
		tileSizes[5] = TileData.defaultCapacity;
		tileSizes[6] = TileData.defaultCapacity;
		int[] steps = { 10, 20, 30 };
	}

	/**
	 * The order below matters: the snapshot is taken from the live camera first, so its zoom
	 * matches that camera until updateLabels runs, and the placer and hit tester receive the live
	 * camera rather than the snapshot.
	 */
	public MapVectorRenderer(MapViewBase mapView, Camera3D camera) {
		MapIconCache.getInstance();

		this.mapView = mapView;
		this.camera = camera;
		// Because the snapshot starts equal to the camera, the zoom check in drawOverlayItems
		// passes before the first updateLabels.
		this.snapshotCamera = camera.snap();
		this.labelPlacer = new LabelPlacer(this.camera);
		this.labelHitTester = new SpatialGrid(this.camera);
		this.context = mapView.getContext();

		// borderPaint
		borderPaint = new Paint();
		borderPaint.setColor(0xff000000);
		borderPaint.setStyle(Paint.Style.STROKE);
		// label paint
		labelPaint = new Paint();
		labelPaint.setAntiAlias(true);
		labelPaint.setFilterBitmap(true);
		labelPaint.setColor(0xffffffff);
		labelPaint.setStyle(Paint.Style.FILL);
		// labelPaint becomes the paint of icon overlays and highlight labels in updateLabels,
		// which also changes its colour.
		labelPaint.setTextSize(MapConfig2.labelSize);
		// Text is drawn at 90% of its normal width.
		labelPaint.setTextScaleX(0.9F);
		labelPaint.setTypeface(Typeface.SANS_SERIF); 
		labelPaint.setSubpixelText(true);
		// icon paint
		iconPaint = new Paint();
		iconPaint.setAntiAlias(true);
		iconPaint.setFilterBitmap(true);
		iconPaint.setColor(0xffffffff);
		// 初始化地图包管理器
		this.tileManager = new TileLoader(this.context, this.mapView);
		// 初始化瓦片加载器
		this.tileLoader = new LabelLoader();
		// 初始化风格管理器
		styleConfig = StyleConfig.getCurrentStyle();
		// 初始化地图包监听器
		if (useListeners) {
			// One analyzer receives events from both the tile manager and the label loader.
			listener = new LabelAnalyzer(this, mapView, camera);
			tileManager.addListener(listener);
			tileLoader.addListener(listener);
		}
	}

	/**
	 * Wraps a value into the range 0 to 35999999. Java's % keeps the sign of the dividend, so
	 * negatives need the added period: -1000000 % 36000000 is -1000000, which becomes 35000000;
	 * 37000000 becomes 1000000.
	 */
	public static int normalizeLongitude(int longitudeE6) {
		longitudeE6 = longitudeE6 % 36000000;
		return (longitudeE6 < 0) ? longitudeE6 + 36000000 : longitudeE6;
	}
	
	/**
	 * Converts a geo point into a pixel offset from the camera's map centre. x uses resolution
	 * over the level's horizontal scale, and y uses currentResolution over the alternate scale. y
	 * is negated, so a larger latitude gives a smaller y (further up). Example: a longitude
	 * difference of 2000, resolution 256 and 512 metres gives 2000 / 10 * 256 / 512 = 100 px. On
	 * an exception the point keeps whatever was assigned before the failure.
	 */
	private Point toScreenPoint(GeoPoint gpt) {
		Point p = new Point();
		try {
			int level = camera.getZoomLevel();
			GeoPoint mapCenter = camera.getMapCenter();
			int wInMetres = MapConfig2.getScaleMeters(level);
			int hInMetres = MapConfig2.getScaleMetersAlt(level);

			p.x = Math
					.round((gpt.getLongitudeE6() - mapCenter.getLongitudeE6()) / 10f
							* MapConfig2.resolution / wInMetres);
			p.y = Math
					.round(-(gpt.getLatitudeE6() - mapCenter.getLatitudeE6()) / 10f
							* MapConfig2.currentResolution / hInMetres);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return p;
	}

	/**
	 * Returns false, so drawOverlays starts with drawn set to false.
	 */
	private static boolean shouldSkipDraw() {
		return false;
	}
	
	/**
	 * Must be paired with restoreCanvas. Scaling by densityScale lets overlay items use
	 * density-independent coordinates; the scale call is skipped when the factor is 1.
	 */
	private static void saveScaledCanvas(Canvas canvas) {
		
		canvas.save();

		if (MapConfig2.densityScale != 1.0f) {
			canvas.scale(MapConfig2.densityScale, MapConfig2.densityScale);
		}
	}
	
	/**
	 * Undoes the save from saveScaledCanvas; call it once for each saveScaledCanvas.
	 */
	private static void restoreCanvas(Canvas canvas) {
		canvas.restore();
	}

	/**
	 * 绘图
	 * 
	 */
	public final Bitmap drawTile(Bitmap canvas, Bitmap temp, Hashtable tiles,
			String name, int cameraZoom, int mapCenterX, int mapCenterY) {

		// drawTile returns the bitmap it painted into, or null when it painted nothing. The tiles
		// map records, for each name, how many in-range cells were painted last time; this lets
		// repeated calls for the same name skip work. cameraZoom and the centre give the area, and
		// mapCenterX is wrapped first.
		if (released) {
			return null;
		}

		// A recycled bitmap cannot be drawn into.
		if (canvas == null || canvas.isRecycled()) {
			return null;
		}

		try {
			Bitmap result = null;

			if (!renderFast && tiles.containsKey(name)) {
				return null;
			}
			
			// Wrapping the longitude first makes centres that differ by one full period produce
			// the same cell range.
			mapCenterX = normalizeLongitude(mapCenterX);
			
			// 获取视图级别
			int viewZoom = MapDataConfig.getViewZoomLevel(cameraZoom);

			// Bounds of the camera's view in map units at cameraZoom, around the given centre.
			Rect cameraRect = TileKey.tileBoundsAt(cameraZoom, (float) mapCenterX, (float) mapCenterY);
			
			// span is the width of one grid cell in map units at the view level; every cell index
			// below is a coordinate divided by span and floored.
			int span = TileData.gridSizeFor(viewZoom);
			
			// 图块的视图级加载范围
			final int EXTEND1 = span / 25; 
			// The scan range is widened by span / 25 on each side so cells near the edge are
			// loaded too. Example: span 2500 gives a margin of 100; top 4950 gives floor(4850 /
			// 2500) = 1, and bottom 7400 gives floor(7500 / 2500) = 3. Rows are then scanned from
			// i - 1.
			int i = (int) Math.floor(((float) cameraRect.top - EXTEND1) / span);
			int j = (int) Math.floor(((float) cameraRect.left - EXTEND1) / span);
			int iMax = (int) Math.floor(((float) cameraRect.bottom + EXTEND1) / span);
			int jMax = (int) Math.floor(((float) EXTEND1 + cameraRect.right) / span);

			// 图块的显示范围
			int rowRangeMin = (int) Math.floor((cameraRect.left + 1.0F) / span);
			int colRangeMin = (int) Math.floor((cameraRect.top + 1.0F) / span);
			int rowRangeMax = (int) Math.floor((cameraRect.right - 1.0F) / span);
			int colRangeMax = (int) Math.floor((cameraRect.bottom - 1.0F) / span);

			// How far the bottom edge lies past the start of cell row iMax, and the left edge past
			// column j, scaled to defaultCapacity units. Tiles are shifted by these amounts.
			// Example: span 2560, capacity 256 and the left edge 500 units into column j gives 500
			// * 256 / 2560 = 50.
			float heightAdded = (cameraRect.bottom - iMax * span) * TileData.defaultCapacity / span;
			float widthAdded = (cameraRect.left - j * span) * TileData.defaultCapacity / span;

			// 加载所有可能用到的瓦片到数组中去
			Vector grids = new Vector();
			Vector loadedGrids = new Vector();
			Vector displayedGrids = new Vector();
			Vector missedTile = new Vector();
			int missedCnt = 0;
			int displayedCnt = 0;
			boolean allGridsLoaded = true;
			for (int row = i - 1; row <= iMax; row++) {
				for (int col = j; col <= jMax; col++) {
					System.currentTimeMillis();

					if (this.tileManager != null) {
						TileData tile = this.tileManager.getTile(viewZoom, row, col);
						boolean inRange = this.tileLabelsEnabled && rowRangeMin <= col && colRangeMin <= row
								&& rowRangeMax >= col && colRangeMax >= row;
						
						// A cell counts as loaded only when its slot 0 holds data; anything else
						// is treated as missing.
						if (tile != null && !tile.isSlotEmpty(0)) {
							if (inRange) {
								++displayedCnt;
								displayedGrids.addElement(tile);
							}
							loadedGrids.addElement(tile);
						} else {
							allGridsLoaded = false;
							if (tile == null) {
								// A new TileData for this cell is made so the cell can still be
								// queued for loading.
								tile = new TileData(viewZoom, row, col);
								grids.addElement(tile);
							}
							if (inRange) {
								++missedCnt;
								// 将需要显示但未获得的图块记录下来
								missedTile.addElement(tile);
							}
						}
					}
				}
			}
			
			// If any display-range cell is missing, the missing cells are queued and nothing is
			// painted. A frame is produced only when every displayed cell is present.
			if (!missedTile.isEmpty()) {
				if (!missedTile.isEmpty() && this.tileManager != null) {
					this.tileManager.enqueueTiles(missedTile);
				}
				return null;
			}

			// missedCnt counts the same cells as missedTile, so after the return above it is zero
			// here. fastPath needs the whole scan range loaded, the name already recorded, and
			// fast mode on.
			boolean fastPath = allGridsLoaded && tiles.containsKey(name) && renderFast;
			boolean noneMissed = missedCnt == 0;

			// 标记图块是否已经渲染
			if (!fastPath && !loadedGrids.isEmpty() && noneMissed) {
				if (tiles.containsKey(name) && ((Integer) tiles.get(name)).intValue() >= displayedCnt) {
					return null;
				}
				tiles.put(name, new Integer(displayedCnt));
			}
			// On the fast path the record is dropped, so in normal mode the next call for this
			// name is not skipped as already painted.
			if (grids.isEmpty() && !loadedGrids.isEmpty() && fastPath) {
				tiles.remove(name);
			}

			// Paints only when at least one cell in the scan range is loaded; otherwise result
			// stays null.
			if (!loadedGrids.isEmpty() && (noneMissed || fastPath)) {
				// The thread priority is saved here and restored after painting, because the fast
				// path paints at minimum priority.
				int priority = Thread.currentThread().getPriority();
				long startTime = System.currentTimeMillis();
				try {
					if (!fastPath) {
						// Normal mode paints only the displayed cells; the fast path paints the
						// whole scan range, margins included.
						loadedGrids = displayedGrids;
					}
					if (canvas == null || canvas.isRecycled()) {
						return null;
					}
					// 保证同步,使之绘制恒定的一帧更新
					synchronized (canvas) {
						if (fastPath) {
							Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
						}
						// The background colour for the view level is laid down before any tile.
						canvas.eraseColor(MapStyleTable.colorForLevel(viewZoom));
						Canvas hBuffer = new Canvas(canvas);
						if (!loadedGrids.isEmpty()) {
							// Maps tile units to bitmap pixels: resolution pixels across the
							// camera width, times span / defaultCapacity map units per tile unit.
							// Example: 480 / 5120 * 2560 / 256 = 0.9375. Later stroke widths are
							// divided by this scale, so they stay fixed in bitmap pixels.
							float scale = (float) MapConfig2.resolution / cameraRect.width() * span / TileData.defaultCapacity;
							hBuffer.scale(scale, scale);

							// Offsets per tile, shared by every pass below: x counts columns from
							// j, and y counts rows up from iMax because screen y grows downward; y
							// is also divided by VectorTile.coordScale.
							float[] Xs = new float[loadedGrids.size()];
							float[] Ys = new float[loadedGrids.size()];
							for (int k = 0; k < loadedGrids.size(); k++) {
								TileData tile = (TileData) loadedGrids.elementAt(k);
								// The reader is refreshed only while no writer is busy with the
								// tile.
								if (tile != null && !tile.isWriterBusy()) {
									tile.prepareReader();
								}
								
								// Empty tiles are removed and k steps back, so Xs[k] and Ys[k]
								// stay aligned with loadedGrids positions in every later pass.
								if (tile.isEmptyData()) {
									loadedGrids.remove(k);
									--k;
									continue;
								}
								
								// Example: capacity 256, one column right of j and widthAdded 50
								// give x = 256 - 50 = 206.
								float x = TileData.defaultCapacity * (tile.gridX - j) - widthAdded;
								float y = TileData.defaultCapacity * (iMax - tile.gridY) - (TileData.defaultCapacity - heightAdded);
								Xs[k] = x;
								Ys[k] = y / VectorTile.coordScale;
							}
							
							// 绘制Area
							for (int k = 0; k < loadedGrids.size(); k++) {
								TileData tile = (TileData) loadedGrids.elementAt(k);
								if (tile != null && !tile.isWriterBusy()) {
									tile.prepareReader();
								}
								
								if (tile.isEmptyData()) {
									continue;
								}
								
								VectorTile mapData = tile.reader;
								if (mapData != null) {
									// save and restore around each translate make every tile
									// offset start from the same scaled base.
									hBuffer.save();
									// 平移画布
									hBuffer.translate(Xs[k], Ys[k]);
									// 绘制地图
									mapData.drawAll(hBuffer, scale);
									// 恢复画布
									hBuffer.restore();
								}
							}
							
							try {
								// Second pass: layers layerOrder[0] to layerOrder[minLevel - 1],
								// each with an outline from the text paint and then a fill from
								// the fill paint, across all tiles.
								for (int idx = 0; idx < VectorTile.minLevel; idx++) {
									boolean hasStroke = false;
									int layer = VectorTile.layerOrder[idx];
									
									// Draw background
									Paint bgPaint = VectorTile.paintCache.getTextPaint(layer);
									// The paint object is shared, so it stays locked while its
									// width and colour are changed and used.
									if (bgPaint != null) {
										// Paints come from the shared VectorTile.paintCache and are
										// changed here. Only the stroke width is put back; colour
										// and path effect keep what was set last.
										synchronized (bgPaint) {
											float originalW = bgPaint.getStrokeWidth();
											// The width is interpolated for the camera zoom and
											// divided by scale, so it is measured in bitmap pixels
											// after the canvas scaling.
											float strokeW = MapStyleTable.interpolate(cameraZoom, layer, originalW) / scale;
											
											// 轮廓过细时不画此边框.
											if (strokeW <= 2.0F / scale) {
												// This continue leaves the whole layer, fill
												// included, before the paint's width has been
												// changed.
												continue;
											}
											
											// The last argument is false for this outline colour
											// and true for the fill colour below.
											int fgColor = styleConfig.getColor(1, cameraZoom, layer, false);

											bgPaint.setColor(fgColor);
											bgPaint.setStrokeWidth(strokeW);
											
											for (int k = 0; k < loadedGrids.size(); k++) {
												TileData tile = (TileData) loadedGrids.elementAt(k);
												if (tile != null && !tile.isWriterBusy()) {
													tile.prepareReader();
												}
												
												if (tile.isEmptyData()) {
													continue;
												}
												
												VectorTile mapData = tile.reader;
												
												if (mapData != null) {
													hBuffer.save();
													// 平移画布
													hBuffer.translate(Xs[k], Ys[k]);
													// 绘制特定类别
													mapData.drawBaseLayer(hBuffer, layer, bgPaint);
													// 恢复画布
													hBuffer.restore();
												}
											}
											bgPaint.setStrokeWidth(originalW);
										}
										// Marks that an outline was drawn, so the fill below is
										// narrowed to leave it visible.
										hasStroke = true;
									}
									
									// Draw foreground
									Paint fgPaint = VectorTile.paintCache.getFillPaint(layer);
									if (fgPaint != null) {
										synchronized (fgPaint) {
											float originalW = fgPaint.getStrokeWidth();

											float strokeW = MapStyleTable.interpolate(cameraZoom, layer, originalW) / scale;
											int fgColor = styleConfig.getColor(1, cameraZoom, layer, true);
											// Layers for which isTextLayer is true are drawn
											// dashed.
											boolean dashed = VectorTile.isTextLayer(layer);

											if (hasStroke) {
												// 外轮廓和填充部分需要分开画，所以此处不是把外轮廓的宽度全部作为填充色。
												if (strokeW > 2.0F / scale) {
													// Example at scale 1: a 6 px fill becomes 4 px,
													// leaving 1 px of outline on each side.
													strokeW -= 2.0F / scale;
												}
											}

											// A zero or negative width skips the layer with a log
											// line; the continue leaves the layer loop.
											if (strokeW <= 0) {
												System.out.println("[drawMapTile.FgStroke]" + strokeW);
												continue;
											}
											fgPaint.setColor(fgColor);
											fgPaint.setStrokeWidth(strokeW);
											
											for (int k = 0; k < loadedGrids.size(); k++) {
												TileData tile = (TileData) loadedGrids.elementAt(k);
												if (tile != null && !tile.isWriterBusy()) {
													tile.prepareReader();
												}
												
												if (tile.isEmptyData()) {
													continue;
												}

												VectorTile mapData = tile.reader;
												
												if (mapData != null) {
													hBuffer.save();
													// 平移画布
													hBuffer.translate(Xs[k], Ys[k]);
													// Dashes of 8 on and 12 off in bitmap pixels,
													// divided by scale like the width.
													if (dashed) {
														fgPaint.setPathEffect(new DashPathEffect(
																new float[] { 8f / scale, 12f / scale }, 0));
													}
													// 绘制特定类别
													mapData.drawBaseLayer(hBuffer, layer, fgPaint);
													// 恢复画布
													hBuffer.restore();
												}
											}
											fgPaint.setStrokeWidth(originalW);
										}
									}
								}

								// 边界线,采用后渲染
								for (int extend = 0; extend < VectorTile.bucketCount; extend++) {
									for (int idx = VectorTile.minLevel; idx <= VectorTile.maxLevel; idx++) {
										int layer = VectorTile.layerOrder[idx];
										Paint fgStrokePaint = VectorTile.paintCache.getFillPaint(layer);
										if (fgStrokePaint != null) {
											synchronized (fgStrokePaint) {
												// This first edge pass draws the wide outlines.
												// Dashed layers are left out of it.
												if (VectorTile.isTextLayer(layer)) {
													continue;
												}
												float originalW = fgStrokePaint.getStrokeWidth();
												float strokeW = MapStyleTable.interpolate(cameraZoom, layer, originalW) / scale;
												int fgColor = styleConfig.getColor(1, cameraZoom, layer, true);

												// Layers 9 to 22 take their width from getLineWidth
												// instead of interpolation, and take the non-fill
												// colour. From layer 19 up, lines wider than 2 px
												// get a fixed light grey outline.
												if (layer >= 9 && layer <= 22) {
													strokeW = styleConfig.getLineWidth(1, cameraZoom, layer, true) / scale;
													if (strokeW <= 0) {
														continue;
													}
													fgColor = styleConfig.getColor(1, cameraZoom, layer, false);
													if (layer >= 19 && strokeW > 2.0F / scale) {
														fgColor = 0xffcccccc;
													}
												}
												if (strokeW <= 2.0F / scale) {
													continue;
												}
												fgStrokePaint.setColor(fgColor);
												fgStrokePaint.setStrokeWidth(strokeW);
												
												for (int k = 0; k < loadedGrids.size(); k++) {
													TileData tile = (TileData) loadedGrids.elementAt(k);
													if (tile != null && !tile.isWriterBusy()) {
														tile.prepareReader();
													}
													
													if (tile.isEmptyData()) {
														continue;
													}
		
													VectorTile mapData = tile.reader;
													if (mapData != null) {
														hBuffer.save();
														// 平移画布
														hBuffer.translate(Xs[k], Ys[k]);
														// 绘制特定类别
														mapData.drawCellLayer(hBuffer, layer, fgStrokePaint, extend);
														// 恢复画布
														hBuffer.restore();
													}
												}
												fgStrokePaint.setStrokeWidth(originalW);
											}
										}
									}
								}
								// 边界线,采用后渲染
								for (int extend = 0; extend < VectorTile.bucketCount; extend++) {
									for (int idx = VectorTile.minLevel; idx <= VectorTile.maxLevel; idx++) {
										int layer = VectorTile.layerOrder[idx];
										Paint fgStrokePaint = VectorTile.paintCache.getFillPaint(layer);
										if (fgStrokePaint != null) {
											synchronized (fgStrokePaint) {
												float originalW = fgStrokePaint.getStrokeWidth();
												float strokeW = MapStyleTable.interpolate(cameraZoom, layer, originalW) / scale;
												int fgColor = styleConfig.getColor(1, cameraZoom, layer, true);

												if (layer >= 9 && layer <= 22) {
													strokeW = styleConfig.getLineWidth(1, cameraZoom, layer, true) / scale;
													if (strokeW <= 0) {
														continue;
													}
													if (strokeW <= 2.0F / scale) {
														fgColor = styleConfig.getColor(1, cameraZoom, layer, false);
													}
												}

												boolean dashed = VectorTile.isTextLayer(layer);

												// Solid lines lose 2 px to show their outline,
												// unless they are 2 px or less; dashed lines keep
												// their full width. At scale 1, 6 becomes 4 and 2
												// stays 2.
												float reducedW = strokeW <= 2.0F / scale ? strokeW : strokeW - 2.0F / scale;
												// 虚线不缩减宽度
												if (!dashed) {
													strokeW = reducedW;
												}
												if (strokeW <= 0) {
													System.out.println("[drawMapTile.FgStroke]" + strokeW);
													continue;
												}
												fgStrokePaint.setColor(fgColor);
												fgStrokePaint.setStrokeWidth(strokeW);
												
												for (int k = 0; k < loadedGrids.size(); k++) {
													TileData tile = (TileData) loadedGrids.elementAt(k);
													if (tile != null && !tile.isWriterBusy()) {
														tile.prepareReader();
													}
													
													if (tile.isEmptyData()) {
														continue;
													}
		
													VectorTile mapData = tile.reader;
													if (mapData != null) {
														hBuffer.save();
														// 平移画布
														hBuffer.translate(Xs[k], Ys[k]);
														if (dashed) {
															fgStrokePaint.setPathEffect(new DashPathEffect(
																	new float[] { 8f / scale, 12f / scale }, 0));
														}
														// 绘制特定类别
														mapData.drawCellLayer(hBuffer, layer, fgStrokePaint, extend);
														// 恢复画布
														hBuffer.restore();
													}
												}
												fgStrokePaint.setStrokeWidth(originalW);
											}
										}
									}
								}
								// Draw POI-composed areas
								for (int idx = VectorTile.maxLevel + 1; idx < VectorTile.layerOrder.length; idx++) {
									boolean hasStroke = false;
									int layer = VectorTile.layerOrder[idx];
									Paint bgPaint = VectorTile.paintCache.getTextPaint(layer);
									
									if (bgPaint != null) {
										synchronized (bgPaint) {
											float originalW = bgPaint.getStrokeWidth();
											float strokeW = MapStyleTable.interpolate(cameraZoom, layer, originalW) / scale;
											
											// 轮廓过细时不画此边框.
											if (strokeW <= 2.0F / scale) {
												continue;
											}

											int fgColor = styleConfig.getColor(1, cameraZoom, layer, false);

											bgPaint.setColor(fgColor);
											bgPaint.setStrokeWidth(strokeW);
											
											for (int k = 0; k < loadedGrids.size(); k++) {
												TileData tile = (TileData) loadedGrids.elementAt(k);
												if (tile != null && !tile.isWriterBusy()) {
													tile.prepareReader();
												}
												
												if (tile.isEmptyData()) {
													continue;
												}

												VectorTile mapData = tile.reader;
												if (mapData != null) {
													hBuffer.save();
													// 平移画布
													hBuffer.translate(Xs[k], Ys[k]);
													// 绘制特定类别
													mapData.drawBaseLayer(hBuffer, layer, bgPaint);
													// 恢复画布
													hBuffer.restore();
												}
											}
											bgPaint.setStrokeWidth(originalW);
										}
										hasStroke = true;
									} 
									
									Paint fgPaint = VectorTile.paintCache.getFillPaint(layer);
									if (fgPaint != null) {
										
										synchronized (fgPaint) {
											float originalW = fgPaint.getStrokeWidth();

											float strokeW = MapStyleTable.interpolate(cameraZoom, layer, originalW) / scale;
											// hasStroke selects the colour variant, unlike the
											// second pass, which always passes true.
											int fgColor = styleConfig.getColor(1, cameraZoom, layer, hasStroke);
											boolean dashed = VectorTile.isTextLayer(layer);

											if (hasStroke) {
												// 外轮廓和填充部分需要分开画，所以此处不是把外轮廓的宽度全部作为填充色。
												if (strokeW > 2.0F / scale) {
													strokeW -= 2.0F / scale;
												}
											}

											if (strokeW <= 0) {
												System.out.println("[drawMapTile.FgStroke]" + strokeW);
												continue;
											}
											fgPaint.setColor(fgColor);
											fgPaint.setStrokeWidth(strokeW);
											
											for (int k = 0; k < loadedGrids.size(); k++) {
												TileData tile = (TileData) loadedGrids.elementAt(k);
												if (tile != null && !tile.isWriterBusy()) {
													tile.prepareReader();
												}
												
												if (tile.isEmptyData()) {
													continue;
												}

												VectorTile mapData = tile.reader;
												if (mapData != null) {
													hBuffer.save();
													// 平移画布
													hBuffer.translate(Xs[k], Ys[k]);
													if (dashed) {
														fgPaint.setPathEffect(new DashPathEffect(
																new float[] { 8f / scale, 12f / scale }, 0));
													}
													// 绘制特定类别
													mapData.drawBaseLayer(hBuffer, layer, fgPaint);
													// 恢复画布
													hBuffer.restore();
												}
											}
											fgPaint.setStrokeWidth(originalW);
										}
									} 
								}

							} catch (Exception e2) {
								e2.printStackTrace();
							}
						}
					}

					Thread.currentThread().setPriority(priority);
					
					// Running average with n capped at 32: avg = (t + avg * (n - 1)) / n in long
					// arithmetic. Example: avg 180, n 32, t 500 gives (500 + 5580) / 32 = 190,
					// which is below 200, so renderFast becomes true.
					synchronized (frameLock) {
						long t = System.currentTimeMillis() - startTime;
						frameSampleCount = Math.min(frameSampleCount + 1, maxFrameSamples);
						averageFrameTime = (t + averageFrameTime * (frameSampleCount - 1)) / frameSampleCount;
						renderFast = averageFrameTime < targetFrameTime;
					}
					result = canvas;
				} catch (Exception e) {
					e.printStackTrace();
					// On an exception while painting, the bitmap is returned in whatever state it
					// reached.
					return canvas;
				}
			}
			
			if (!missedTile.isEmpty() && this.tileManager != null) {
				this.tileManager.enqueueTiles(missedTile);
			}

			// null here means no cell in the scan range was loaded.
			return result;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public final MapConfig getMapConfig() {
		return this.mapView.getMapConfig();
	}


	/**
	 * Drops the tile manager's tiles and data set, so that tiles load again from the data offered.
	 */
	public final void clearTiles() {
		// After release the manager is null, so this does nothing.
		if (this.tileManager != null) {
			this.tileManager.clearAll();
		}
	}

	/**
	 * The flag is set first so other callers bail out. The listener stops before the loaders it is
	 * registered with are released, and the manager is nulled so later null checks skip it.
	 * Nothing here can be undone.
	 */
	public final void release() {
		this.released = true;
		if (this.listener != null) {
			this.listener.stop();
		}

		if (this.tileLoader != null) {
			this.tileLoader.release();
		}

		// 释放地图包管理器
		if (this.tileManager != null) {
			this.tileManager.release();
			this.tileManager = null;
		}
	}

	/**
	 * Draws the items built by the last updateLabels over the given canvas.
	 */
	public final void drawOverlayItems(Canvas canvas) {
		try {
			if (this.overlayItems == null || this.overlayItems.isEmpty()) {
				return;
			}

			// The matrix comes from the live camera, outside the lock.
			Matrix matrix = camera.getMatrix();

			Vector items;
			Point centerPoint;

			// Taken under the same lock that updateLabels uses for its swap, so the item list and
			// the snapshot centre belong to the same build.
			synchronized (snapshotCamera) {
				// 镜像相机层级和主相机层级不同时不绘制
				if (this.snapshotCamera.getZoomLevel() != this.camera.getZoomLevel()) {
					// Item positions were computed for the snapshot's zoom and would be misplaced
					// at another zoom.
					return;
				}
				items = this.overlayItems;
				centerPoint = toScreenPoint(snapshotCamera.getMapCenter());
			}
			if (items == null || items.isEmpty() || centerPoint == null) {
				return;
			}
			// Divided by density because the canvas is scaled by density next.
			float[] screenCenter = new float[] { centerPoint.x / MapConfig2.densityScale,
					centerPoint.y / MapConfig2.densityScale };

			saveScaledCanvas(canvas);

			for (int idx = 0; idx < items.size(); idx++) {
				Object obj = items.elementAt(idx);
				try {
					// Items that are not TileDrawer instances are skipped.
					if (obj instanceof TileDrawer) {
						TileDrawer overlayItem = (TileDrawer) obj;
						overlayItem.draw(canvas, matrix, screenCenter, this.camera);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			restoreCanvas(canvas);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Works out which grid cells are visible for the camera. It stores them in visibleTiles and
	 * pendingTiles as offsets from centerTile, and sets visibleTileRect, offsetX and offsetY for
	 * the label passes.
	 */
	public final void updateVisibleTiles(Camera3D camera) {
		if (released) {
			return;
		}
		try {
			this.visibleTiles.clear();

			RectF canvasRect = new RectF(0, 0, this.mapView.getWidth(),
					this.mapView.getHeight());
			Rect tileRect = camera.getMapRegion();
			int zoom = camera.getZoomLevel();
			// 获取视图级别
			int viewZoom = MapDataConfig.getViewZoomLevel(zoom);
			int eachTilePx = TileData.gridSizeFor(viewZoom);
			Matrix matrix = camera.getMatrix();
			int x = tileRect.centerX();
			int y = tileRect.centerY();
			// Example: a region centre x of 6500 with 2560-unit cells gives column 2.
			int cc = (int) Math.floor((float) x / eachTilePx);
			int dd = (int) Math.floor((float) y / eachTilePx);

			centerTile.x = cc;
			centerTile.y = dd;
			// Without a 3D view, the range covers the map region exactly, with no margin.
			int i = (int) Math.floor(((float) tileRect.top)
					/ eachTilePx);
			int j = (int) Math.floor((((float) tileRect.left
					/ eachTilePx)));
			int iMax = (int) Math.floor((tileRect.bottom + 0.0F)
					/ eachTilePx);
			int jMax = (int) Math.floor((tileRect.right + 0.0F)
					/ eachTilePx);

			boolean use3DView;
			if (camera != null && camera.is3DView()) {
				int w2 = tileRect.width();
				int h2 = tileRect.height();

				// When tilted, the screen rectangle is mapped back to map coordinates to see how
				// much ground shows. The region's size is scaled by that ratio and capped at its
				// diagonal. Example: a 4000 x 3000 region has a diagonal of 5000; a 480 x 800
				// screen mapping to 480 x 1600 gives a height of min(5000, 6000) = 5000 and a
				// width of 4000.
				RectF canvasRectWgs84 = new RectF(0, 0, canvasRect.width(),
						canvasRect.height());
				// 将屏幕矩形映射回地图坐标
				Matrix m = camera.getInverseMatrix();
				m.mapRect(canvasRectWgs84);
				float diagnalWgs84 = (float) Math.sqrt(w2 * w2 + h2 * h2);
				int wWgs84 = (int) Math.min(diagnalWgs84, w2
						* canvasRectWgs84.width() / canvasRect.width());
				int hWgs84 = (int) Math.min(diagnalWgs84, h2
						* canvasRectWgs84.height() / canvasRect.height());

				// The 3D range is centred on the region centre with the widened sizes.
				i = (int) Math.floor(((float) y - (hWgs84 / 2))
						/ eachTilePx);
				j = (int) Math.floor(((float) x - (wWgs84 / 2))
						/ eachTilePx);
				iMax = (int) Math.floor(((float) y + (hWgs84 / 2) + 0.0F)
						/ eachTilePx);
				jMax = (int) Math.floor(((float) x + (wWgs84 / 2) + 0.0F)
						/ eachTilePx);
				use3DView = true;
			} else {
				use3DView = false;
			}

			// visibleTileRect holds rows in top and bottom and columns in left and right.
			visibleTileRect.top = i;
			visibleTileRect.left = j;
			visibleTileRect.bottom = iMax;
			visibleTileRect.right = jMax;
			// Same edge offsets as in drawTile, but without the margin.
			offsetY = (float) ((tileRect.bottom - iMax * eachTilePx)
					* TileData.defaultCapacity) / eachTilePx;
			offsetX = (float) ((tileRect.left - j * eachTilePx)
					* TileData.defaultCapacity) / eachTilePx;

			// Position of the centre cell in tile units, built like the Xs and Ys offsets in
			// drawTile.
			float initX = TileData.defaultCapacity * (cc - j)
					- offsetX;

			float initY = (TileData.defaultCapacity * (iMax - dd)
					- (TileData.defaultCapacity - offsetY)) / VectorTile.coordScale;

			// Height of one cell after the coordScale division.
			float t = TileData.defaultCapacity / VectorTile.coordScale;

			float zoomScale = (float) MapConfig2.resolution / MapConfig2.getScaleMeters(zoom)
					* eachTilePx / TileData.defaultCapacity;
			RectF hitRect = new RectF(0, 0, 0, 0);
			for (; i <= iMax; i++) {
				for (int col = j; col <= jMax; col++) {
					boolean visible = true;
					// In 3D, each cell's rectangle is projected through the camera matrix and kept
					// only if it meets the screen, so cells hidden by the tilt are dropped. In 2D
					// every cell in range is kept.
					if (use3DView) {
						int dx = col - cc;
						int dy = i - dd;
						hitRect.set((TileData.defaultCapacity * dx + initX) * zoomScale,
								(initY - dy * t) * zoomScale,
								((dx + 1) * TileData.defaultCapacity + initX) * zoomScale,
								(initY - (dy - 1) * t) * zoomScale);
						matrix.mapRect(hitRect);
						visible = RectF.intersects(canvasRect, hitRect);
					}
					if (visible) {
						// Keys are stored relative to the centre cell; readers add centerTile
						// back.
						visibleTiles.add(new TileKey(col - cc, i - dd));
					}
				}
			}
			// Replaced under its own lock because the label passes copy it under the same lock.
			synchronized (this.pendingTiles) {
				this.pendingTiles.clear();
				this.pendingTiles.addAll(visibleTiles);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the overlay items from the placement results of renderLabels. It returns true when
	 * the stored camera does not equal the given one or the number of items changed.
	 */
	public final boolean updateLabels(Camera3D camera) {
		if (released) {
			return false;
		}
		// Created outside the try blocks, so even a partial build is installed at the end.
		Vector newOverlayCache = new Vector();
		try {
			System.currentTimeMillis();
			Vector labelOverlays = new Vector();

			Matrix matrix = camera.getMatrix();
			boolean use3DView = camera.is3DView();
			int tipHeight = (int) (MapConfig2.labelSize * MapConfig2.densityScale);
			Rect tipRect;

			// In density-independent units, and extended one label height below the view, so
			// labels just under the bottom edge still count as in view.
			tipRect = new Rect(0, 0, (int) (this.mapView.getWidth() / MapConfig2.densityScale),
					(int) ((tipHeight + this.mapView.getHeight()) / MapConfig2.densityScale));

			// Tilted views drop the top edge by (1 - sin(elevation)) of the height. Example: 30
			// degrees gives 0.5, so with height 800 and density 2 the top becomes 200.
			if (use3DView) {
				int top = (int) ((1.0 - Math.sin(Math.toRadians(camera.getElevation())))
						* this.mapView.getHeight() / MapConfig2.densityScale);

				tipRect.set(tipRect.left, top, tipRect.right, tipRect.bottom);
			}
			Rect tileRect = camera.getMapRegion();

			int zoom = camera.getZoomLevel();
			int viewZoom = MapDataConfig.getViewZoomLevel(zoom);
			// The level loops below run from this value down to LABEL_VIEW_ZOOMS[zoom], visiting
			// higher indexes first.
			int maxZoom = MapDataConfig.MAX_VIEW_ZOOM_LEVELS[viewZoom];

			int eachTilePx = TileData.gridSizeFor(viewZoom);
			int cc = this.centerTile.x;
			int dd = this.centerTile.y;
			try {
				// Scale in density-independent units, unlike the pixel scale in renderLabels.
				float scale = (float) this.mapView.getWidth() / tileRect.width()
						* eachTilePx / TileData.defaultCapacity / MapConfig2.densityScale;

				TreeSet hitGrids = new TreeSet();
				TreeSet missedGrids = new TreeSet();
				Vector grids = new Vector();

				TreeSet tiles = new TreeSet();
				// The set is copied under its lock and the copy is iterated, so updateVisibleTiles
				// can replace it meanwhile.
				synchronized (this.pendingTiles) {
					tiles.addAll(this.pendingTiles);
				}
				Iterator itr = tiles.iterator();
				while (itr.hasNext()) {
					TileKey tile = (TileKey) itr.next();

					int x = tile.x + this.centerTile.x;
					int y = tile.y + this.centerTile.y;

					if (this.tileManager != null) {
						TileData mapTile = this.tileManager.getTile(viewZoom, y, x);

						// Same loaded test as drawTile: slot 0 must hold data.
						if (mapTile == null || mapTile.isSlotEmpty(0)) {
							missedGrids.add(tile);
						} else {
							hitGrids.add(tile);
						}
					}
				}

				if (!missedGrids.isEmpty()) {
					Iterator it = missedGrids.iterator();
					while (it.hasNext()) {
						TileKey tile = (TileKey) it.next();

						if (this.tileManager != null) {
							TileData mapTile = this.tileManager.getTile(viewZoom,
									tile.y + dd, tile.x + cc);
							if (mapTile == null) {
								mapTile = new TileData(viewZoom, tile.y + dd, tile.x + cc);
							}
							grids.addElement(mapTile);
						}
					}
					// 按逆序加入加载队列
					Collections.reverse(grids);

					if (this.tileManager != null) {
						this.tileManager.enqueueTiles(grids);
					}
				}

				// Offsets indexed by pp, a tile's position in the hitGrids iteration. They are
				// filled only on the first level sweep and reused for every lower level and for
				// the POI pass, which relies on the same iteration order.
				float[] tempGridWidthBuffer = new float[hitGrids.size()];
				float[] tempGridHeightBuffer = new float[hitGrids.size()];

				float[] gridCenters = new float[2];
				float[] desGridCenters = new float[2];

				// 清空标注命中检测区域
				this.labelHitTester.clear();

				int max = maxZoom;
				int min = MapDataConfig.LABEL_VIEW_ZOOMS[zoom];

				// 绘制线状标注和图标
				for (int idx = max; idx >= min; idx--) {
					Iterator it = hitGrids.iterator();
					int pp = 0;
					while (it.hasNext()) {
						TileKey gTile = (TileKey) it.next();
						if (this.tileManager != null) {
							TileData mapTile = this.tileManager.getTile(viewZoom,
									gTile.y + dd, gTile.x + cc);
							if (mapTile != null && !mapTile.isBaseEmpty()) {
								if (idx == max) {
									// Same tile offset formula as drawTile, using the rectangle
									// and offsets set by updateVisibleTiles.
									float s = TileData.defaultCapacity
											* (mapTile.gridX - this.visibleTileRect.left)
											- offsetX;
									float t = TileData.defaultCapacity
											* (this.visibleTileRect.bottom - mapTile.gridY)
											- (TileData.defaultCapacity - offsetY);
									tempGridWidthBuffer[pp] = s;
									tempGridHeightBuffer[pp] = t / VectorTile.coordScale;
								}
								VectorTile mapData = mapTile.reader;

								if (mapData != null) {
									Vector labels = mapData.getSecondaryFeatures(idx);
									if (!labels.isEmpty()) {
										for (int k = 0; k < labels.size(); k++) {

											LabelText label = (LabelText) labels.elementAt(k);

											// The returned value is the key used to look up the
											// icon bitmap.
											int icon = this.styleConfig.getPointSize(zoom, label.fontSize, null);
											// w and u are the label position in
											// density-independent units. For 3D they are scaled to
											// pixels for the matrix, and the projected point (s,
											// t) is scaled back.
											float w = (label.x + tempGridWidthBuffer[pp]) * scale;
											float u = (label.y + tempGridHeightBuffer[pp]) * scale;
											float s;
											float t;
											if (use3DView) {
												gridCenters[0] = MapConfig2.densityScale * w;
												gridCenters[1] = MapConfig2.densityScale * u;

												matrix.mapPoints(desGridCenters, gridCenters);

												s = desGridCenters[0] / MapConfig2.densityScale;
												t = desGridCenters[1] / MapConfig2.densityScale;
											} else {
												t = u;
												s = w;
											}
											// Mode 0 labels in this pass yield only an icon, shown
											// if either the point or the text's right end is in
											// view.
											if (label.mode == 0) {
												if (tipRect.contains((int) s, (int) t)
														|| tipRect.contains((int) (label.textWidth + s), (int) t)) {
													Bitmap bm = VectorTile.paintCache.getIcon(icon);
													if (bm != null) {
														IconOverlay iconOverlay = new IconOverlay();
														iconOverlay.x = w;
														iconOverlay.y = u;
														iconOverlay.bitmap = bm;
														iconOverlay.angle = -label.mode;
														iconOverlay.paint = this.labelPaint;
														newOverlayCache.addElement(iconOverlay);

														// 使用4个方向做重叠判断
														if (this.styleConfig.isVisible(zoom, label.fontSize)) {
															int gap = bm.getHeight() / 4;
															label.bounds.set(
																	(s - gap) * MapConfig2.densityScale,
																	(t - gap) * MapConfig2.densityScale,
																	(s + gap) * MapConfig2.densityScale,
																	(gap + t) * MapConfig2.densityScale);
															this.labelHitTester.insert(label.bounds);
														} else {
															iconOverlay.alpha = 0.7f;
														}
													}
												}
											} else {
												Object overlay;
												// Icon-only styles show just the icon at the point;
												// other non-zero mode labels become rotated text.
												if (this.styleConfig.isIconOnly(label.fontSize)) {
													if (!tipRect.contains((int) s, (int) t)) {
														continue;
													}
													Bitmap bm = VectorTile.paintCache.getIcon(icon);
													if (bm == null) {
														continue;
													}

													IconOverlay iconOverlay = new IconOverlay();
													iconOverlay.x = w;
													iconOverlay.y = u;
													iconOverlay.bitmap = bm;
													iconOverlay.angle = -label.mode;
													iconOverlay.paint = labelPaint;
													newOverlayCache.addElement(iconOverlay);
													overlay = iconOverlay;
												} else {
													// && binds tighter than ||, so the label is skipped
													// when neither corner is in view, or the text is
													// blank, or placement rejected it. The second corner
													// moves both x and y by textWidth.
													if (!tipRect.contains((int) s, (int) t)
															&& !tipRect.contains((int) (label.textWidth + s),
																	(int) (t + label.textWidth))
															|| !StringUtil.isNotBlank(label.text)
															|| label.placed == -1) {
														continue;
													}
													// Angle relative to the heading, folded into 0 to
													// 359. Example: mode -30 and heading 300 give (30 -
													// 300) % 360 = -270, then +360 gives 90.
													float rot = ((-label.mode - this.camera.getHeading()) % 360 + 360) % 360;

													MapLabel labelOverlay;
													Paint[] labelPaints;
													boolean keepUpright;
													// All three branches build the same label; only
													// keepUpright differs. It is true for flagged labels
													// within 45 degrees of 90 (inclusive) or of 270
													// (exclusive).
													if (label.flagged && Math.abs(rot - 90) <= 45) {
														labelPaints = styleConfig.getPaints(zoom, label);
														if (labelPaints == null) {
															continue;
														}
														labelOverlay = new MapLabel();
														labelOverlay.x = w;
														labelOverlay.y = u;
														labelOverlay.offsetX = label.offsetX;
														labelOverlay.offsetY = label.offsetY;
														keepUpright = true;
													} else if (label.flagged && Math.abs(rot - 270) < 45) {
														labelPaints = styleConfig.getPaints(zoom, label);
														if (labelPaints == null) {
															continue;
														}
														labelOverlay = new MapLabel();
														labelOverlay.x = w;
														labelOverlay.y = u;
														labelOverlay.offsetX = label.offsetX;
														labelOverlay.offsetY = label.offsetY;
														keepUpright = true;
													} else {
														labelPaints = styleConfig.getPaints(zoom, label);
														if (labelPaints == null) {
															continue;
														}
														labelOverlay = new MapLabel();
														labelOverlay.x = w;
														labelOverlay.y = u;
														labelOverlay.offsetX = label.offsetX;
														labelOverlay.offsetY = label.offsetY;
														keepUpright = false;
													}
													labelOverlay.rotatable = keepUpright;
													labelOverlay.angle = label.mode;
													labelOverlay.text = label.text;
													labelOverlay.paints = labelPaints;
													labelOverlay.vertical = true;
													newOverlayCache.addElement(labelOverlay);
													overlay = labelOverlay;
												}
												labelOverlays.addElement(overlay);
											}
										}
									}
								}
							}
						}
						// Advanced even when the tile is skipped, keeping pp aligned with the
						// offset buffers.
						pp++;
					}
				}

				// 绘制POI标注
				for (int idx = max; idx >= min; idx--) {
					Iterator it = hitGrids.iterator();
					int pp = 0;
					while (it.hasNext()) {
						TileKey gTile = (TileKey) it.next();
						if (this.tileManager != null) {
							TileData mapTile = this.tileManager.getTile(viewZoom,
									gTile.y + dd, gTile.x + cc);
							if (mapTile != null && !mapTile.isBaseEmpty()) {
								VectorTile mapData = mapTile.reader;

								if (mapData != null) {
									Vector labels = mapData.getPrimaryFeatures(idx);
									if (!labels.isEmpty()) {
										for (int k = 0; k < labels.size()
												&& k < MapDataConfig.MAX_LABELS_PER_GRID[zoom]; k++) {
											LabelText label = (LabelText) labels.elementAt(k);
											if (label.placed == -1) {
												continue;
											}

											float w = (label.x + tempGridWidthBuffer[pp]) * scale;
											float u = (label.y + tempGridHeightBuffer[pp]) * scale;
											float s;
											float t;

											// 处理3d情况
											if (use3DView) {
												gridCenters[0] = MapConfig2.densityScale * w;
												gridCenters[1] = MapConfig2.densityScale * u;
												matrix.mapPoints(desGridCenters, gridCenters);
												s = desGridCenters[0] / MapConfig2.densityScale;
												t = desGridCenters[1] / MapConfig2.densityScale;
											} else {
												t = u;
												s = w;
											}

											boolean isInView = tipRect.contains((int) s, (int) t)
													|| tipRect.contains((int) (s + label.textWidth), (int) t);
											if (!isInView) {
												continue;
											}

											int icon = this.styleConfig.getPointSize(zoom, label.fontSize, label.text);
											Bitmap bm = VectorTile.paintCache.getIcon(icon);
											if (label.mode == 0) {
												// Breaking out after a highlight label skips the
												// normal text for that label but still reaches the
												// hit-tester insert after the block.
												labelText: {
													if (bm != null) {
														IconOverlay iconOverlay = new IconOverlay();
														iconOverlay.x = w;
														iconOverlay.y = u;
														iconOverlay.bitmap = bm;
														iconOverlay.angle = -label.mode;
														iconOverlay.paint = this.labelPaint;
														newOverlayCache.addElement(iconOverlay);
														// 高亮标注：在文字下面添加一个背景文字标注
														if (label.fontSize > 64) {
															int color = 0xff000000;
															if (label.fontSize % 2 == 1) {
																color = 0xffffffff;
															}
															this.labelPaint.setColor(color);
															MapLabel labelOverlay = new MapLabel();
															labelOverlay.x = w;
															labelOverlay.y = u;
															labelOverlay.offsetX = -label.textWidth / 2.0F;
															labelOverlay.offsetY = MapConfig2.labelSize / 2.0F;
															labelOverlay.rotatable = true;
															labelOverlay.angle = 0.0F;
															labelOverlay.text = label.text;
															labelOverlay.paint = this.labelPaint;
															labelOverlay.color = color;

															newOverlayCache.addElement(labelOverlay);
															break labelText;
														}
													} else if (label.fontSize < 64) {
														IconOverlay iconOverlay = new IconOverlay();
														iconOverlay.x = w;
														iconOverlay.y = u;
														iconOverlay.color = 0xff444444;
														iconOverlay.paint = this.labelPaint;
														newOverlayCache.addElement(iconOverlay);
													}
													// For fontSize below 64, placed 0 starts the text 4
													// units right of the point, and placed 1 ends it 4
													// units left: a text width of 60 gives -64.
													float vOffset = 0f;
													if (label.fontSize < 64) {
														if (label.placed == 0) {
															vOffset = 4f;
														} else if (label.placed == 1) {
															vOffset = -label.textWidth - 4f;
														}
													}

													Paint[] labelPaints = styleConfig.getPaints(zoom, label);
													if (labelPaints == null) {
														// Missing paints skip the text and also the
														// hit-tester insert below.
														continue;
													}

													// Multiline labels use the first two entries of
													// label.lines; others use only the first.
													int wordCnt = 1;
													if (label.multiline) {
														wordCnt = 2;
													}

													float textSize = labelPaints[1].getTextSize();

													// 依次绘制文字标注的描边
													for (int ccc = 0; ccc < wordCnt; ccc++) {
														MapLabel labelOverlay = new MapLabel();
														labelOverlay.x = w;
														labelOverlay.y = u;
														labelOverlay.offsetX = vOffset;
														labelOverlay.offsetY = textSize / 3 + ccc * textSize;
														labelOverlay.rotatable = true;
														labelOverlay.angle = 0f;
														labelOverlay.text = label.lines[ccc];
														labelOverlay.paint = labelPaints[1];
														labelOverlay.color = labelOverlay.paint.getColor();
														newOverlayCache.addElement(labelOverlay);
													}

													// 依次绘制文字标注主体
													for (int ccc = 0; ccc < wordCnt; ccc++) {
														MapLabel labelOverlay = new MapLabel();
														labelOverlay.x = w;
														labelOverlay.y = u;
														labelOverlay.offsetX = vOffset;
														labelOverlay.offsetY = textSize / 3 + ccc * textSize;
														labelOverlay.rotatable = true;
														labelOverlay.angle = 0f;
														labelOverlay.text = label.lines[ccc];
														labelOverlay.paint = labelPaints[0];
														labelOverlay.color = labelOverlay.paint.getColor();
														newOverlayCache.addElement(labelOverlay);
													}
												}
												// 记录标注命中检测区域
												this.labelHitTester.insert(label.bounds);
											}
										}
									}
								}
							}
						}
						pp++;
					}
				}

				hitGrids.clear();
				missedGrids.clear();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Error e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		boolean overlayChanged = false;
		try {
			// Compares the renderer's live camera with the camera passed in, and the old item
			// count with the new one.
			if (!this.camera.equals(camera)
					|| this.overlayItems.size() != newOverlayCache.size()) {
				overlayChanged = true;
			}

			// List and snapshot change together under the lock drawOverlayItems uses, so it never
			// pairs new items with an old camera.
			synchronized (this.snapshotCamera) {
				this.overlayItems = newOverlayCache;
				this.snapshotCamera.assign(camera);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return overlayChanged;
	}

	/**
	 * First places labels, which sets label.placed, then rebuilds the overlays from those
	 * placements.
	 */
	public final boolean renderLabels(Camera3D camera) {
		if (released) {
			return false;
		}
		
		try {
			// Run first so that pendingTiles, centerTile, visibleTileRect and the offsets match
			// this camera before both placement and updateLabels read them.
			updateVisibleTiles(camera);
			try {
				// Set before any work succeeds, so overlays may be drawn even if placement throws.
				this.labelsReady = true;
				this.labelPlacer.reset();

				Matrix matrix = camera.getMatrix();
				boolean use3DView = camera.is3DView();
				int tipHeight = (int) (MapConfig2.labelSize * MapConfig2.densityScale);
				Rect tipRect;

				// In pixels, not divided by density, because placement works in pixel coordinates,
				// unlike updateLabels.
				tipRect = new Rect(0, 0, this.mapView.getWidth(), tipHeight
						+ this.mapView.getHeight());
				
				if (use3DView) {
					int top = (int) ((1.0 - Math.sin(Math.toRadians(camera.getElevation())))
							* this.mapView.getHeight());

					tipRect.set(tipRect.left, top, tipRect.right, tipRect.bottom);
				}
				Rect tileRect = camera.getMapRegion();
				
				int zoom = camera.getZoomLevel();
				int viewZoom = MapDataConfig.getViewZoomLevel(zoom);
				int minZoomOfLabel = MapDataConfig.MAX_VIEW_ZOOM_LEVELS[viewZoom];
				int eachGridPixels = TileData.gridSizeFor(viewZoom);
				int cc = this.centerTile.x;
				int dd = this.centerTile.y;
				
				try {
					// Pixel scale; the same formula as in updateLabels, but without the density
					// division.
					float scale = (float) this.mapView.getWidth() / tileRect.width()
							* eachGridPixels / TileData.defaultCapacity;

					TreeSet hitGrids = new TreeSet();
					TreeSet missedGrids = new TreeSet();
					Vector grids = new Vector();

					TreeSet tiles = new TreeSet();
					
					synchronized (this.pendingTiles) {
						tiles.addAll(this.pendingTiles);
					}
					
					Iterator itr = tiles.iterator();
					while (itr.hasNext()) {
						TileKey tile = (TileKey) itr.next();
						
						int x = tile.x + this.centerTile.x;
						int y = tile.y + this.centerTile.y;
						
						if (this.tileManager != null) {
							TileData mapTile = this.tileManager.getTile(viewZoom, y, x);
							if (mapTile == null  || mapTile.isSlotEmpty(0)) {
								missedGrids.add(tile);
							} else {
								hitGrids.add(tile);
							}
						}
					}
					
					if (!missedGrids.isEmpty()) {
						Iterator it = missedGrids.iterator();
						while (it.hasNext()) {
							TileKey tile = (TileKey) it.next();

							if (this.tileManager != null) {
								TileData mapTile = this.tileManager.getTile(viewZoom,
										tile.y + dd, tile.x + cc);
								if (mapTile == null) {
									mapTile = new TileData(viewZoom, tile.y + dd, tile.x + cc);
								}
								grids.addElement(mapTile);
							}
						}
						// 按逆序加入加载队列
						Collections.reverse(grids);

						if (this.tileManager != null) {
							this.tileManager.enqueueTiles(grids);
						}
					}
					
					Vector tileV = new Vector();
					if (!hitGrids.isEmpty()) {
						Iterator it = hitGrids.iterator();
						while (it.hasNext()) {
							TileKey tile = (TileKey) it.next();

							if(this.tileManager != null) {
								TileData mapTile = this.tileManager.getTile(viewZoom,
										tile.y + dd, tile.x + cc); 
								// Cells without data are skipped. Cells whose reader is not ready
								// are handed to tileLoader and left out of this pass, and their
								// labels keep their previous placed values.
								if (mapTile == null || mapTile.isBaseEmpty() || mapTile.isEmptyData()) {
									continue;
								}
								if (mapTile.isReaderReady()) {
									tileV.addElement(mapTile);
								} else {
									this.tileLoader.load(mapTile);
								}
							}
						}
					}
					
					if (!tileV.isEmpty()) {
						float[] tempGridWidthBuffer = new float[tileV.size()];
						float[] tempGridHeightBuffer = new float[tileV.size()];
						float[] gridCenters = new float[2];
						float[] desGridCenters = new float[2];

						// Duplicate-text checks apply only within this pass.
						drawnLabelKeys.clear();
						
						int max = minZoomOfLabel;
						int min = MapDataConfig.LABEL_VIEW_ZOOMS[zoom];

						// Line labels are placed first, from the higher level index down, so they
						// claim space before any POI.
						for (int idx = max; idx >= min; idx--) {
							for (int n = 0; n < tileV.size(); n++) {
								TileData mapTile = (TileData) tileV.elementAt(n);
								
								if (idx == max) {
									float s = TileData.defaultCapacity
											* (mapTile.gridX - this.visibleTileRect.left)
											- offsetX;
									float t = TileData.defaultCapacity
											* (this.visibleTileRect.bottom - mapTile.gridY)
											- (TileData.defaultCapacity - offsetY);

									tempGridWidthBuffer[n] = s;
									tempGridHeightBuffer[n] = t / VectorTile.coordScale;
								}
								
								VectorTile mapData = mapTile.reader;
								if (mapData != null) {
									Vector labels = mapData.getSecondaryFeatures(idx);
									if (!labels.isEmpty()) {
										for (int i = 0; i < labels.size(); i++) {
											LabelText label = (LabelText) labels.elementAt(i);
											float w = (label.x + tempGridWidthBuffer[n]) * scale;
											float u = (label.y + tempGridHeightBuffer[n]) * scale;
											// Width in pixels, matching the pixel tipRect.
											float labelW = label.textWidth * MapConfig2.densityScale;

											// 处理3d情况
											if (use3DView) {
												gridCenters[0] = w;
												gridCenters[1] = u;
												matrix.mapPoints(desGridCenters, gridCenters);
												w = desGridCenters[0];
												u = desGridCenters[1];
											}
											
											// Only labels with a non-zero mode, with lines and
											// non-blank text, and with either corner in view are
											// placed. Others keep their previous placed value.
											if (label.mode != 0
													&& (tipRect.contains((int) w, (int) u)
															|| tipRect.contains((int) (w + labelW), (int) (labelW + u)))
													&& label.lines != null && StringUtil.isNotBlank(label.text)) {
												// A repeated text or a placer rejection sets -1. On
												// acceptance a placed value still at -1 becomes 0,
												// and otherwise it keeps its value; updateLabels
												// skips -1 labels.
												if (drawnLabelKeys.containsKey(label.text)) {
													label.placed = -1;
												} else if (labelPlacer.placeLabel(label, w, u, false) == -1) {
													label.placed = -1;
												} else {
													if (label.placed == -1) {
														label.placed = 0;
													}
													drawnLabelKeys.put(label.text, label.text);
												}
											}
										}
									}
								}
							}
						}
						
						// POIs are placed second, capped per cell. Whether an icon bitmap exists
						// is passed to the placer.
						for (int idx = max; idx >= min; idx--) {
							for (int n = 0; n < tileV.size(); n++) {
								TileData mapTile = (TileData) tileV.elementAt(n);
								VectorTile mapData = mapTile.reader;
								if (mapData != null) {
									Vector labels = mapData.getPrimaryFeatures(idx);
									if (!labels.isEmpty()) {
										for (int k = 0; k < labels.size()
												&& k < MapDataConfig.MAX_LABELS_PER_GRID[zoom]; k++) {
											LabelText label = (LabelText) labels.elementAt(k);

											float w = (label.x + tempGridWidthBuffer[n]) * scale;
											float u = (label.y + tempGridHeightBuffer[n]) * scale;
											float labelW = label.textWidth * MapConfig2.densityScale;
											
											// 处理3d情况
											if (use3DView) {
												gridCenters[0] = w;
												gridCenters[1] = u;
												matrix.mapPoints(desGridCenters, gridCenters);
												w = desGridCenters[0];
												u = desGridCenters[1];
											}

											// Unlike the line-label test, the right-end corner
											// here moves only x.
											boolean isInView = tipRect.contains((int) w, (int) u)
													|| tipRect.contains((int) (labelW + w), (int) u);
											if (isInView) {
												int icon = styleConfig.getPointSize(zoom, label.fontSize, label.text);
												Bitmap bm = VectorTile.paintCache.getIcon(icon);
												
												if (drawnLabelKeys.containsKey(label.text)) {
													label.placed = -1;
												} else if (labelPlacer.placeLabel(label, w, u, (bm != null)) == -1) {
													label.placed = -1;
												} else {
													if (label.placed == -1) {
														label.placed = 0;
													}
													drawnLabelKeys.put(label.text, label.text);
												}
											}
										}
									}
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Cleared again so placement space does not carry over to the next pass.
			this.labelPlacer.reset();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Runs even after exceptions above, so overlays are always rebuilt from the current placed
		// values; its result is returned.
		return updateLabels(camera);
	}
	
	/**
	 * Answers from the bounds inserted by the last updateLabels, which are stored in pixels.
	 */
	public Vector checkHitLabels(float x, float y) {
		return this.labelHitTester.findAt(x, y);
	}

	/**
	 * Returns true only when the overlay items were drawn: listeners are on and labels have been
	 * prepared.
	 */
	public boolean drawOverlays(Canvas canvas) {
		if (released) {
			return false;
		}
		
		if (drawEnabled == false) {
			return false;
		}
		
		boolean drawn = shouldSkipDraw();
		
		// With listeners off, the thread priority is raised and then at once restored, and nothing
		// is drawn.
		if (useListeners == false) {
			try {
				int id = Thread.currentThread().getPriority();
				Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
				Thread.currentThread().setPriority(id);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (labelsReady) {
			drawOverlayItems(canvas);
			drawn = true;
		}
		return drawn;
	}
}
