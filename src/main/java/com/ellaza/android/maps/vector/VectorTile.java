/*
 * Turns one map tile's binary record stream into Android paths and label features, and draws the
 * paths. The first parse pass runs under the lock and builds closed polygons keyed by layer id and
 * polylines, which go either into per-layer outline paths or into a grid of cell paths. It also
 * creates paints for each layer in a cache shared by all tiles the first time that layer is seen.
 * The second pass reads points of interest into primary and secondary label lists, bucketed by
 * level relative to the tile's zoom. The draw methods read the paths under the same lock, and
 * release nulls all paths and lists.
 */
package com.ellaza.android.maps.vector;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.ellaza.android.maps.util.MapConfig2;
import com.ellaza.android.maps.util.StringUtil;
import com.ellaza.android.maps.vector.config.StyleConfig;

import java.util.Vector;

/**
 * Vector tile. Parsing and drawing of its paths and features are guarded by
 * a single lock.
 */
public final class VectorTile {

	/**
	 * A permutation of 0..63: entries 9 to 22 are reversed (entry 9 holds 0x16, entry 22 holds
	 * 0x09), every other entry holds its own index, and entry 0 stays 0.
	 */
	public static final int[] layerOrder;
	static {
		layerOrder = new int[64];
		layerOrder[1] = 0x01;
		layerOrder[2] = 0x02;
		layerOrder[3] = 0x03;
		layerOrder[4] = 0x04;
		layerOrder[5] = 0x05;
		layerOrder[6] = 0x06;
		layerOrder[7] = 0x07;
		layerOrder[8] = 0x08;
		layerOrder[9] = 0x16;
		layerOrder[10] = 0x15;
		layerOrder[11] = 0x14;
		layerOrder[12] = 0x13;
		layerOrder[13] = 0x12;
		layerOrder[14] = 0x11;
		layerOrder[15] = 0x10;
		layerOrder[16] = 0x0f;
		layerOrder[17] = 0x0e;
		layerOrder[18] = 0x0d;
		layerOrder[19] = 0x0c;
		layerOrder[20] = 0x0b;
		layerOrder[21] = 0x0a;
		layerOrder[22] = 0x09;
		layerOrder[23] = 0x17;
		layerOrder[24] = 0x18;
		layerOrder[25] = 0x19;
		layerOrder[26] = 0x1a;
		layerOrder[27] = 0x1b;
		layerOrder[28] = 0x1c;
		layerOrder[29] = 0x1d;
		layerOrder[30] = 0x1e;
		layerOrder[31] = 0x1f;
		layerOrder[32] = 0x20;
		layerOrder[33] = 0x21;
		layerOrder[34] = 0x22;
		layerOrder[35] = 0x23;
		layerOrder[36] = 0x24;
		layerOrder[37] = 0x25;
		layerOrder[38] = 0x26;
		layerOrder[39] = 0x27;
		layerOrder[40] = 0x28;
		layerOrder[41] = 0x29;
		layerOrder[42] = 0x2a;
		layerOrder[43] = 0x2b;
		layerOrder[44] = 0x2c;
		layerOrder[45] = 0x2d;
		layerOrder[46] = 0x2e;
		layerOrder[47] = 0x2f;
		layerOrder[48] = 0x30;
		layerOrder[49] = 0x31;
		layerOrder[50] = 0x32;
		layerOrder[51] = 0x33;
		layerOrder[52] = 0x34;
		layerOrder[53] = 0x35;
		layerOrder[54] = 0x36;
		layerOrder[55] = 0x37;
		layerOrder[56] = 0x38;
		layerOrder[57] = 0x39;
		layerOrder[58] = 0x3a;
		layerOrder[59] = 0x3b;
		layerOrder[60] = 0x3c;
		layerOrder[61] = 0x3d;
		layerOrder[62] = 0x3e;
		layerOrder[63] = 0x3f;
	}

	/**
	 * Layers from minLevel to maxLevel inclusive are 14 values, matching cellCols, and are stored
	 * in cellPaths; every other layer uses outlinePaths.
	 */
	public static int minLevel = 9;

	public static int maxLevel = 22;

	/**
	 * cellRows is the number of line-class buckets, one row of cellPaths each.
	 */
	public static int cellRows = 12;

	public static int cellCols = 14;

	/**
	 * The per-layer path arrays and layerIds have this size, and layer ids index them directly.
	 */
	public static int pathCount = 64;

	/**
	 * Holds polylines whose layer lies outside minLevel..maxLevel, indexed by layer.
	 */
	private Path[] outlinePaths = new Path[pathCount];

	/**
	 * Holds closed polygons, indexed by layer id; the constructor fills every entry, so drawAll
	 * finds a path for each id.
	 */
	private Path[] areaPaths = new Path[pathCount];

	/**
	 * Indexed by [line-class bucket][layer - minLevel]; a row is allocated only when a line is
	 * first written to it.
	 */
	private Path[][] cellPaths = new Path[cellRows][cellCols];

	/**
	 * Entry i holds i (entry 0 holds 0), so drawAll visits area layers in ascending id order.
	 */
	public static final int layerIds[] = new int[pathCount];
	static {
		layerIds[1] = 0x01;
		layerIds[2] = 0x02;
		layerIds[3] = 0x03;
		layerIds[4] = 0x04;
		layerIds[5] = 0x05;
		layerIds[6] = 0x06;
		layerIds[7] = 0x07;
		layerIds[8] = 0x08;
		layerIds[9] = 0x09;
		layerIds[10] = 0x0a;
		layerIds[11] = 0x0b;
		layerIds[12] = 0x0c;
		layerIds[13] = 0x0d;
		layerIds[14] = 0x0e;
		layerIds[15] = 0x0f;
		layerIds[16] = 0x10;
		layerIds[17] = 0x11;
		layerIds[18] = 0x12;
		layerIds[19] = 0x13;
		layerIds[20] = 0x14;
		layerIds[21] = 0x15;
		layerIds[22] = 0x16;
		layerIds[23] = 0x17;
		layerIds[24] = 0x18;
		layerIds[25] = 0x19;
		layerIds[26] = 0x1a;
		layerIds[27] = 0x1b;
		layerIds[28] = 0x1c;
		layerIds[29] = 0x1d;
		layerIds[30] = 0x1e;
		layerIds[31] = 0x1f;
		layerIds[32] = 0x20;
		layerIds[33] = 0x21;
		layerIds[34] = 0x22;
		layerIds[35] = 0x23;
		layerIds[36] = 0x24;
		layerIds[37] = 0x25;
		layerIds[38] = 0x26;
		layerIds[39] = 0x27;
		layerIds[40] = 0x28;
		layerIds[41] = 0x29;
		layerIds[42] = 0x2a;
		layerIds[43] = 0x2b;
		layerIds[44] = 0x2c;
		layerIds[45] = 0x2d;
		layerIds[46] = 0x2e;
		layerIds[47] = 0x2f;
		layerIds[48] = 0x30;
		layerIds[49] = 0x31;
		layerIds[50] = 0x32;
		layerIds[51] = 0x33;
		layerIds[52] = 0x34;
		layerIds[53] = 0x35;
		layerIds[54] = 0x36;
		layerIds[55] = 0x37;
		layerIds[56] = 0x38;
		layerIds[57] = 0x39;
		layerIds[58] = 0x3a;
		layerIds[59] = 0x3b;
		layerIds[60] = 0x3c;
		layerIds[61] = 0x3d;
		layerIds[62] = 0x3e;
		layerIds[63] = 0x3f;
	}

	/**
	 * The cache is static and shared by all tiles, so the first tile that parses a layer fixes
	 * that layer's paint settings.
	 */
	public static MapIconCache paintCache = MapIconCache.getInstance();

	public static int bucketCount = 3;

	/**
	 * Raw row bytes are divided by this, so y spans 1.25 times the raw byte range.
	 */
	public static float coordScale = 0.8F;

	static {
		new String();
	}

	/**
	 * Label features per level bucket (see bucketIndex); primary lists are capped by capacities,
	 * secondary lists are not.
	 */
	public Vector[] primaryFeatures = new Vector[bucketCount];

	public Vector[] secondaryFeatures = new Vector[bucketCount];

	/**
	 * Holds the tile's zoom level; levels at or below it fall into bucket 0.
	 */
	private int baseLevel = 0;

	private TileData tile = null;

	/**
	 * Guards the paths, the first parse pass, drawing and release; the second parse pass does not
	 * take it.
	 */
	private Object lock = new Object();

	/**
	 * Set at the start of the matching pass, so each pass runs at most once per tile, even if it
	 * stops partway.
	 */
	public boolean primaryParsed = false;

	public boolean secondaryParsed = false;

	/**
	 * Caps on the primary lists for buckets 0, 1 and 2.
	 */
	private int[] capacities = { 48, 24, 12 };

	/**
	 * Both per-layer path arrays are pre-filled with empty paths and empty feature lists are
	 * created, so lookups before parsing find empty data rather than null.
	 */
	public VectorTile(TileData tile) {
		this.tile = tile;
		this.baseLevel = tile.zoomLevel;
		
		resetPaths(areaPaths);
		resetPaths(outlinePaths);
		initFeatureLists();
	}

	/**
	 * Clamps the level's offset from the tile zoom into 0..2: with baseLevel 12, level 10 gives 0,
	 * level 13 gives 1 and level 15 gives 2.
	 */
	private int bucketIndex(int level) {
		int idx = level - baseLevel;
		return Math.min(2, Math.max(0, idx));
	}
	
	private Path getAreaPath(int id) {
		return ensureAreaPath(id, false);
	}
	
	/**
	 * The parser passes a layer id as level. Layers in minLevel..maxLevel go to the cell grid at
	 * column level - minLevel; others go to outlinePaths and ignore the bucket. With
	 * createIfMissing false this returns null for a row never written.
	 */
	private Path getLayerPath(int bucket, int level, boolean createIfMissing) {
		boolean isOutline = level >= minLevel && level <= maxLevel;
		Path p = null;
		if (!isOutline) {
			if (createIfMissing && outlinePaths[level] == null) {
				outlinePaths[level] = new Path();
			}
			p = outlinePaths[level];
		} else {
			int idx = level - minLevel;
			if (createIfMissing) {
				if (cellPaths[bucket] == null) {
					cellPaths[bucket] = new Path[cellCols];
				}
				if (cellPaths[bucket][idx] == null) {
					cellPaths[bucket][idx] = new Path();
				}
			}
			p = cellPaths[bucket] == null ? null : cellPaths[bucket][idx];
		}
		return p;
	}

	private Path ensureAreaPath(int id, boolean createIfMissing) {
		if (createIfMissing && areaPaths[id] == null) {
			areaPaths[id] = new Path();
		}
		return areaPaths[id];
	}

	/**
	 * Builds the offset in brackets followed by each byte as unpadded lowercase hex plus a comma;
	 * bytes 0x05 and 0xA0 at offset 7 give "[7]5,a0,".
	 */
	private static String hexDump(byte[] data, int offset, int count) {
		StringBuffer buf = new StringBuffer("[" + offset + "]");

		for (int i = 0; i < count; ++i) {
			buf.append(Integer.toHexString(255 & data[i + offset]) + ",");
		}

		return buf.toString();
	}

	/**
	 * After release the list array is null, so this call does nothing.
	 */
	private void addPrimaryFeature(int level, LabelText feature) {
		if (primaryFeatures != null) {
			primaryFeatures[bucketIndex(level)].addElement(feature);
		}
	}

	/**
	 * Creates any missing path and empties every one, leaving the array fully populated with empty
	 * paths.
	 */
	private static void resetPaths(Path[] paths) {
		try {
			for (int i = 0; i < paths.length; ++i) {
				if (paths[i] == null) {
					paths[i] = new Path();
				}
				paths[i].reset();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static boolean isTextLayer(int layer) {
		int layerType = layer;
		if (layerType == 0x17 || layerType == 0x25) {
			return true;
		}
		return false;
	}

	/**
	 * Walks the record layout that parseTileData reads without building anything. Each record has
	 * a flag byte (high nibble: polyline carries text; low nibble: type), two level bytes, a
	 * little-endian 16-bit payload length, then its items. Returns false when a record's end
	 * passes the array end or any read goes out of bounds; an empty array is valid.
	 */
	public static boolean isValidData(byte[] data) {
		try {
			int cursor = 0;

			while (cursor < data.length) {
				int lineHeadFlags = 255 & data[cursor];
				int headFlag0 = lineHeadFlags & 240;
				int lineType = lineHeadFlags & 15;
				int lengthPos = cursor + 3;
				int lineData_cursor = lengthPos + 2;
				// Length bytes 0x0A, 0x00 give a 10-byte payload, so the record ends 15 bytes
				// after its flag byte.
				int loopEnd = (255 & data[lengthPos]) + 256 * (255 & data[lengthPos + 1]) + lineData_cursor;
				if (loopEnd > data.length) {
					return false;
				}
				cursor = loopEnd;

				// Each item starts with one unread byte. A polygon then has a layer, one more
				// byte, a point count and two bytes per point. A polyline has the same, plus
				// length-prefixed text when the high nibble is set. A POI has four bytes, then
				// length-prefixed text.
				while (lineData_cursor < loopEnd && lineData_cursor < data.length) {
					++lineData_cursor;
					if (lineType == 2) { // Polygon
						lineData_cursor += 2;
						// A count of 3 moves the cursor past the count byte and six point bytes.
						lineData_cursor = ((255 & data[lineData_cursor]) << 1) + (lineData_cursor + 1);
					} else if (lineType == 1) { // Polyline
						lineData_cursor += 2;
						lineData_cursor = ((255 & data[lineData_cursor]) << 1) + (lineData_cursor + 1);
						if (headFlag0 != 0) {
							lineData_cursor = (255 & data[lineData_cursor]) + (lineData_cursor + 1);
						}
					} else if (lineType == 0) { // POI
						lineData_cursor += 4;
						lineData_cursor = (255 & data[lineData_cursor]) + (lineData_cursor + 1);
					} else {
						lineData_cursor = loopEnd;
					}
				}
			}

		} catch (ArrayIndexOutOfBoundsException e) {
			return false;
		} catch (Exception e) {
			return false;
		}

		return true;
	}

	private int featureCount(int level) {
		int bucket = bucketIndex(level);
		return primaryFeatures != null && primaryFeatures[bucket] != null ? primaryFeatures[bucket].size() : 0;
	}

	private Path getBasePath(int layer) {
		return getLayerPath(0, layer, false);
	}

	private void initFeatureLists() {
		synchronized (lock) {
			for (int i = 0; i < primaryFeatures.length; ++i) {
				primaryFeatures[i] = new Vector();
				secondaryFeatures[i] = new Vector();
			}
		}
	}

	private void addSecondaryFeature(int level, LabelText feature) {
		if (secondaryFeatures != null) {
			secondaryFeatures[bucketIndex(level)].addElement(feature);
		}
	}

	/**
	 * The first pass builds polygons (type 2) and polylines (type 1); the second builds only POI
	 * labels (type 0). Items a pass does not handle end their record early.
	 */
	private void parseTileData(byte[] data, boolean isSecondParse) throws Exception {
		try {
			// The flag is set before reading, so calling the same pass again returns at once, even
			// after bad data.
			if (isSecondParse) {
				if (secondaryParsed) {
					return;
				}
				secondaryParsed = true;
			} else {
				if (primaryParsed) {
					return;
				}
				primaryParsed = true;
			}

			System.currentTimeMillis();
			MapStyleTable style = StyleConfig.getCurrentStyle();
			int length = data.length;
			int loopEnd;

			for (int cursor = 0; cursor < length; cursor = loopEnd) {
				int lineHeadFlags = 255 & data[cursor];
				int headFlag0 = lineHeadFlags & 240;
				int lineType = lineHeadFlags & 15;
				int lowLevel = 255 & data[cursor + 1];
				int level = 255 & data[cursor + 2];
				int dataStart = cursor + 5;
				loopEnd = (255 & data[cursor + 3]) + 256 * (255 & data[cursor + 4]) + dataStart;

				// A record that overruns the array clears the area and outline paths and starts
				// new feature lists. The exception thrown is caught by the outermost handler,
				// which logs it and ends this pass.
				if (loopEnd > data.length) {
					try {
						resetPaths(areaPaths);
						resetPaths(outlinePaths);
						initFeatureLists();
					} catch (Exception e) {
						e.printStackTrace();
					}

					throw new Exception("[Content Error]");
				}

				int lineData_cursor = dataStart;

				while (lineData_cursor < loopEnd && lineData_cursor < data.length) {
					try {
						int itemCursor = lineData_cursor + 1;

						if (!isSecondParse && lineType == 2) {
							int layer = 255 & data[itemCursor];
							int pointCount = 255 & data[itemCursor + 2];
							// Polygon layers of 64 or more are folded into layer 8, which keeps
							// them within areaPaths.
							if (layer >= 64) {
								layer = 8;
							}

							Path path = ensureAreaPath(layer, true);
							int pointCursor = itemCursor + 3;

							for (int p = 0; p < pointCount; ++p) {
								// Each point is a row byte then a column byte; the row is flipped
								// against TileData.defaultCapacity and divided by coordScale, and
								// the column is used as is.
								float y = (TileData.defaultCapacity - (255 & data[pointCursor])) / coordScale;
								float x = 255 & data[pointCursor + 1];
								if (p == 0) {
									path.moveTo(x, y);
								} else {
									path.lineTo(x, y);
								}
								pointCursor += 2;
							}
							// Polygons of one layer accumulate in the same path, each closed
							// separately.
							path.close();

							// The paint is built only when none is cached for the layer, and is
							// checked again before storing so an existing entry is kept.
							if (paintCache.getLinePaint(layer) == null) {
								int color = style.getColor(lineType, level, layer, true);
								Paint paint = new Paint();
								paint.setAntiAlias(true);
								paint.setColor(color);
								paint.setStyle(Paint.Style.FILL_AND_STROKE);
								paint.setStrokeWidth(1.0F);
								if (paintCache.getLinePaint(layer) == null) {
									paintCache.setLinePaint(paint, layer);
								}
							}

							lineData_cursor = pointCursor;
							continue;
						}

						if (!isSecondParse && lineType == 1) {
							int layer = 255 & data[itemCursor];
							// The byte after the layer packs a line class in its high nibble and a
							// stroke width in its low nibble; classes 0-3 share bucket 0 and
							// higher classes use class - 3, so class 5 goes to bucket 2.
							int lineClass = (data[itemCursor + 1] & 0xf0) / 16;
							int lineWidth = data[itemCursor + 1] & 0xf;
							int bucket = lineClass < 4 ? 0 : lineClass - 3;
							int pointCount = 255 & data[itemCursor + 2];
							int pointCursor = itemCursor + 3;

							// Logs the tile's zoom and grid position, the record offset and six
							// bytes of the item.
							if (layer >= outlinePaths.length) {
								System.out.println("[OutOfBoundLines][" + tile.zoomLevel + "," + tile.gridX + "," + tile.gridY + "," + layer + "[" + cursor + "]"
										+ hexDump(data, lineData_cursor, 6));
							}

							Path path = getLayerPath(bucket, layer, true);

							for (int p = 0; p < pointCount; ++p) {
								float y = (TileData.defaultCapacity - (255 & data[pointCursor])) / coordScale;
								float x = 255 & data[pointCursor + 1];
								if (p == 0) {
									path.moveTo(x, y);
								} else {
									path.lineTo(x, y);
								}
								pointCursor += 2;
							}

							// The stroke width comes from the first line parsed for the layer;
							// later lines reuse that paint whatever their own width.
							if (paintCache.getFillPaint(layer) == null) {
								Paint paint = new Paint();
								paint.setStrokeCap(Paint.Cap.ROUND);
								paint.setStrokeJoin(Paint.Join.ROUND);
								paint.setStyle(Paint.Style.STROKE);
								paint.setAntiAlias(true);
								paint.setStrokeWidth(lineWidth);
								if (paintCache.getFillPaint(layer) == null) {
									paintCache.setFillPaint(paint, layer);
								}

								// Border layer 0x17 also gets a second stroke paint of the same
								// width, stored through setTextPaint.
								if (isBorderLayer(layer) && paintCache.getTextPaint(layer) == null) {
									Paint borderPaint = new Paint();
									borderPaint.setStrokeCap(Paint.Cap.ROUND);
									borderPaint.setStrokeJoin(Paint.Join.ROUND);
									borderPaint.setStyle(Paint.Style.STROKE);
									borderPaint.setAntiAlias(true);
									borderPaint.setStrokeWidth(lineWidth);
									if (paintCache.getTextPaint(layer) == null) {
										paintCache.setTextPaint(borderPaint, layer);
									}
								}
							}

							// A length byte and label bytes follow the points here, and the cursor
							// must skip them to reach the next item.
							if (headFlag0 != 0) {
								int textStart = pointCursor + 1;
								int textLen = 255 & data[pointCursor];
								if (textLen > 0) {
									new String();
									// the line's label is decoded but not kept
									try {
										new String(data, textStart, textLen, ColorTable.charsetName);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								lineData_cursor = textStart + textLen;
								continue;
							}

							lineData_cursor = pointCursor;
							continue;
						}

						if (isSecondParse && lineType == 0) {
							byte angleByte = data[itemCursor];
							// The signed angle byte goes through adjustOffset; icon features below
							// use the unsigned byte doubled instead.
							int angle = adjustOffset(angleByte);
							int poiType = 255 & data[itemCursor + 1];
							int rawY = 255 & data[itemCursor + 2];
							int rawX = 255 & data[itemCursor + 3];
							float y = (TileData.defaultCapacity - rawY) / coordScale;
							float x = rawX;
							int textLen = 255 & data[itemCursor + 4];
							int textStart = itemCursor + 5;

							if (textLen > 0) {
								LabelText feature = null;
								int featureLevel = level;

								try {
									// POI text is UTF-16LE, so textLen counts bytes, two per
									// character.
									String text = new String(data, textStart, textLen, "UTF-16LE");
									feature = new LabelText(x, y, angle, poiType, text);
									if (tile != null) {
										// Map coordinates are filled from the column and the raw,
										// unflipped row byte.
										tile.fillCoordinates(feature.bounds.mapObject, x, rawY);
									}

									if (StringUtil.isNotBlank(text)) {
										feature.measure(style.defaultPaints[0]);
										feature.enabled = style.hasNamedStyle(text);
										if (angle != 0) {
											// Rotated labels are filed under the higher of the
											// record's two levels.
											featureLevel = Math.max(lowLevel, level);
											// shift a rotated label along its direction and perpendicular to it
											float labelLength = feature.textWidth;
											// With mode 0, offsetX equals textWidth and offsetY
											// equals -0.8 × MapConfig2.labelSize.
											feature.offsetX = (float) Math.cos(Math.toRadians(-feature.mode)) * labelLength
													+ (float) Math.cos(Math.toRadians(-feature.mode - 90))
													* MapConfig2.labelSize * 0.8F;
											feature.offsetY = labelLength * (float) Math.sin(Math.toRadians(-feature.mode))
													+ (float) Math.sin(Math.toRadians(-feature.mode - 90))
													* MapConfig2.labelSize * 0.8F;
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}

								// A label whose decoding threw is dropped; a blank label is still
								// routed, just unmeasured. Nonzero-mode and icon-only features go
								// to the secondary list. Other labels fill their primary bucket up
								// to capacity, then move once to the next lower level without a
								// capacity check; if featureLevel is already lowLevel, they are
								// dropped. Example: baseLevel 12, featureLevel 13, bucket 1
								// holding 24 and lowLevel 12 goes to bucket 0.
								if (feature != null) {
									if (feature.mode != 0) {
										addSecondaryFeature(featureLevel, feature);
									} else if (!style.isIconOnly(poiType)) {
										if (featureCount(featureLevel) < getCapacity(featureLevel)) {
											addPrimaryFeature(featureLevel, feature);
										} else if (featureLevel > lowLevel) {
											addPrimaryFeature(featureLevel - 1, feature);
										}
									} else {
										addSecondaryFeature(featureLevel, feature);
									}
								}
							} else {
								// A POI without text becomes an icon feature only if the style's
								// icon for its type is already cached; its angle is the unsigned
								// byte doubled, so 0x30 gives 96.
								int iconId = style.getPointSize(255, poiType, null);
								if (paintCache.getIcon(iconId) != null) {
									String iconLabel = style.getIconLabel(poiType);
									LabelText feature = new LabelText(x, y, (255 & angleByte) << 1, poiType, iconLabel);
									if (tile != null) {
										tile.fillCoordinates(feature.bounds.mapObject, x, rawY);
									}
									addSecondaryFeature(level, feature);
								}
							}

							lineData_cursor = textStart + textLen;
							continue;
						}

						// This pass does not handle the item type, so the rest of the record is
						// skipped.
						lineData_cursor = loopEnd;
					} catch (ArrayIndexOutOfBoundsException e) {
						try {
							resetPaths(areaPaths);
							resetPaths(outlinePaths);
							initFeatureLists();
						} catch (Exception e1) {
							e1.printStackTrace();
						}

						throw new Exception("[Content Error]");
					} catch (Exception e) {
						e.printStackTrace();
						break;
					}
				}
			}

			if (!isSecondParse) {
				primaryParsed = true;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static boolean isBorderLayer(int layer) {
		int layerType = layer;
		if (layerType == 0x17) {
			return true;
		}
		return false;
	}

	private int getCapacity(int level) {
		return capacities[bucketIndex(level)];
	}

	/**
	 * Adds 6.3792 times the sine of twice the angle in degrees, then rounds; 0 stays 0, 45 gives
	 * round(51.3792) = 51 and the signed byte -45 gives -51.
	 */
	private static final int adjustOffset(int value) {
		return value == 0 ? 0 : (int) Math.round(value + 6.3792 * Math.sin(Math.toRadians(value << 1)));
	}

	/**
	 * Returns the live list for the level's bucket; after release this throws
	 * NullPointerException.
	 */
	public final Vector getPrimaryFeatures(int level) {
		return primaryFeatures[bucketIndex(level)];
	}

	/**
	 * Both path arrays have pathCount entries, so one loop clears them. A second call meets the
	 * nulled arrays, and the exception is only logged.
	 */
	public final void release() {
		try {
			synchronized (lock) {
				for (int i = 0; i < areaPaths.length; ++i) {
					outlinePaths[i] = null;
					areaPaths[i] = null;
				}

				areaPaths = null;
				outlinePaths = null;

				for (int i = 0; i < primaryFeatures.length; ++i) {

					if (primaryFeatures[i] != null) {
						primaryFeatures[i].clear();
						primaryFeatures[i] = null;
					}

					if (secondaryFeatures[i] != null) {
						secondaryFeatures[i].clear();
						secondaryFeatures[i] = null;
					}
				}

				secondaryFeatures = null;
				primaryFeatures = null;

				for (int i = 0; i < cellPaths.length; ++i) {
					if (cellPaths[i] != null) {
						for (int j = 0; j < cellPaths[i].length; ++j) {
							cellPaths[i][j] = null;
						}

						cellPaths[i] = null;
					}
				}

				cellPaths = null;
				tile = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * The stroke width 1/secondLevel (0.5 for secondLevel 2) is written into the shared cached
	 * paint, so it also applies to other tiles drawing that layer.
	 */
	public final void drawAll(Canvas canvas, float secondLevel) {
		try {
			synchronized (lock) {
				for (int i = 0; i < layerIds.length; ++i) {
					int id = layerIds[i];
					Path p = getAreaPath(id);
					Paint paint = paintCache.getLinePaint(id);
					if (p != null && paint != null) {
						paint.setStrokeWidth(1.0F / secondLevel);
						canvas.drawPath(p, paint);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * The baseLevel argument is used as a layer id: bucket 0 of the cell grid for layers in
	 * minLevel..maxLevel, otherwise outlinePaths.
	 */
	public final void drawBaseLayer(Canvas canvas, int baseLevel, Paint paint) {
		try {
			synchronized (lock) {
				Path p = getBasePath(baseLevel);
				if (p != null && paint != null) {
					canvas.drawPath(p, paint);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Draws one layer of one line-class bucket; nothing is drawn if that path was never created.
	 */
	public final void drawCellLayer(Canvas canvas, int layer, Paint paint, int bucket) {
		try {
			synchronized (lock) {
				Path p = getLayerPath(bucket, layer, false);
				if (p != null && paint != null) {
					canvas.drawPath(p, paint);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * The first pass holds the lock, so it cannot interleave with drawing or release; the second
	 * pass writes only feature lists and runs without it.
	 */
	public final void parse(byte[] response, boolean isSecondParse) throws Exception {
		if (isSecondParse) {
			this.parseTileData(response, isSecondParse);
		} else {
			synchronized (lock) {
				this.parseTileData(response, isSecondParse);
			}
		}

	}

	public final Vector getSecondaryFeatures(int level) {
		return secondaryFeatures[bucketIndex(level)];
	}
}
