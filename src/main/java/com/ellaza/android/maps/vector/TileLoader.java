/*
 * Runs a background thread that fills TileData objects with map bytes. enqueueTiles puts tiles in
 * TileStore and, if their key is new, in both pendingTiles and tileTable. Each pass of run loads
 * one pending tile from the disk cache, the local data sets or the network, and listeners are told
 * the key when data arrives synchronously. When the queue is idle, run loads bundled world data,
 * initialises CacheManager, sweeps old tiles and prunes tileTable, and it repaints the map view at
 * most every 500 ms after a synchronous load.
 */
package com.ellaza.android.maps.vector;

import android.content.Context;
import android.net.ConnectivityManager;

import com.ellaza.android.common.UpdateCallback;
import com.ellaza.android.maps.MapViewBase;
import com.ellaza.android.maps.util.HttpTask;
import com.ellaza.android.maps.vector.config.MapDataConfig;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.ZipInputStream;

public final class TileLoader implements Runnable {
	/**
	 * Caps how many tiles can hold a network request slot at once; requestSlots has this many
	 * entries, 0 meaning free, and acquireid exposes that same array to other classes.
	 */
	private static int maxConcurrentRequests = 2;

	private static byte[] emptyBytes = new byte[0];

	/**
	 * Parsing an empty tile once during class loading runs both reader passes before any real tile
	 * arrives.
	 */
	private static TileData warmUpTile = new TileData(0, 0, 0);
	private volatile boolean running = true;
	private VectorCache diskCache = null;
	private TileStore tileStore = new TileStore();
	private String statusText = null;
	private DataFile dataSetManager = new DataFile();
	private boolean initialized = false;
	/**
	 * pendingTiles is the work queue, taken from its end, and tileTable maps keys to tiles still
	 * being fetched; sweep skips tiles whose key is in tileTable.
	 */
	private Vector pendingTiles = new Vector();
	private Hashtable tileTable = new Hashtable();
	private Vector listeners = new Vector();
	private boolean worldLoaded = false;
	private Context context = null;
	private MapViewBase mapView = null;
	private ConnectivityManager connectivityManager = null;

	private int[] requestSlots = new int[maxConcurrentRequests];

	static {
		try {
			warmUpTile.setData(emptyBytes);
			warmUpTile.prepareReader();
			warmUpTile.prepareDecodedReader();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The loader thread is started from the constructor, so diskCache and connectivityManager must
	 * be assigned before it, as they are.
	 */
	public TileLoader(Context paramContext, MapViewBase paramMapViewBase) {
		this.context = paramContext;
		this.mapView = paramMapViewBase;
		this.diskCache = new VectorCache(paramContext.getCacheDir());
		this.connectivityManager = ((ConnectivityManager) paramContext
				.getSystemService(Context.CONNECTIVITY_SERVICE));
		try {
			Thread localThread = new Thread(this);
			localThread.setName("DataReader");
			localThread.setPriority(4);
			localThread.start();
			return;
		} catch (Exception localException) {
			localException.printStackTrace();
		}
	}

	public static VectorCache getDiskCache(TileLoader paramTileLoader) {
		return paramTileLoader.diskCache;
	}

	/**
	 * Only types 0 and 2 produce a URL; any other type yields an empty string.
	 */
	private static String buildUrl(TileData paramTileData, int type) {
		StringBuffer localStringBuffer = new StringBuffer();
		if (type == 0) {
			localStringBuffer.append(MapUrls.tileUrl(paramTileData.zoomLevel,
					paramTileData.gridX, paramTileData.gridY));
		} else if (type == 2) {
			localStringBuffer.append(MapUrls.tileUrl(paramTileData.zoomLevel,
					paramTileData.gridX, paramTileData.gridY, type));
		}
		return localStringBuffer.toString();
	}

	public static Hashtable getTileTable(TileLoader paramTileLoader) {
		return paramTileLoader.tileTable;
	}

	public static Vector getPendingTiles(TileLoader paramTileLoader) {
		return paramTileLoader.pendingTiles;
	}

	public static void broadcastStatus(TileLoader paramTileLoader,
			String statusText) {
		paramTileLoader.notifyListeners(statusText);
	}

	/**
	 * A tile whose key is already tracked is moved to the end of the queue if it is still there,
	 * so the most recently requested tile is loaded next; remove matches by object identity, so a
	 * different object with the same key leaves the queue unchanged.
	 */
	private void storeTile(TileData tile) {
		if (tile == null) {
			return;
		}
		this.tileStore.putTile(tile);
		Long key = tile.getKey();
		try {
			if (!this.tileTable.containsKey(key)) {
				this.pendingTiles.addElement(tile);
				this.tileTable.put(key, tile);
			} else {
				synchronized (this.pendingTiles) {
					if (this.pendingTiles.remove(tile))
						this.pendingTiles.addElement(tile);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void notifyListeners(String statusText) {
		for (int i = 0; i < this.listeners.size(); i++) {
			((UpdateCallback) this.listeners.elementAt(i))
					.update(0, statusText);
		}
	}

	/**
	 * Returns true only when data was set during this call; network downloads started here return
	 * false and finish through TileDownloadCallback.
	 */
	private synchronized boolean loadNextTile() {
		TileData tile = null;
		int i = 0;
		Long key = null;
		synchronized (this.pendingTiles) {
			// Tiles taken from the end that already hold slot-0 data are dropped from the queue,
			// and the loop goes on until it finds one without data or the queue runs out.
			do {
				try {
					if (this.pendingTiles.isEmpty())
						break;
					tile = (TileData) this.pendingTiles.remove(this.pendingTiles
							.size() - 1);

					tile.markLoaded();
					key = tile.getKey();
					if (tile.getData(0) == null) {
						i = 1;
						break;
					}
					continue;
				} catch (Exception localException2) {
					localException2.printStackTrace();
				}
			} while (true);
		}
		// The queue emptied without finding a tile to load, so only the last dropped tile's key is
		// removed from tileTable.
		if (i == 0) {
			if (key == null)
				return false;
			try {
				this.tileTable.remove(key);
				return false;
			} catch (Exception localException1) {
				localException1.printStackTrace();
				return false;
			}
		}

		if (tile == null)
			return false;
		try {
			if (key == null)
				key = tile.getKey();
			if (tile.gridY < 0)
				tile.gridY = tile.gridY;
			if (this.diskCache != null) {
				// Disk data that fails VectorTile.isValidData is deleted and the tile is put back
				// in the queue for a later pass.
				byte[] diskCacheData = this.diskCache.get(key.toString());
				if ((diskCacheData != null)) {
					if (VectorTile.isValidData(diskCacheData)) {
						tile.setData(diskCacheData);// 当磁盘缓存数据可用时使用磁盘缓存的数据。
						this.tileTable.remove(key);
						notifyListeners(key.toString());
						return true;
					} else {
						this.diskCache.remove(key.toString());
						this.pendingTiles.addElement(tile);
						return false;
					}
				}
			}
			if (!this.initialized) {
				this.initialized = true;
				this.dataSetManager.load((String) null);
			}
			int i1 = tile.zoomLevel;
			if ((this.dataSetManager != null)
					&& (this.dataSetManager.supports(i1))) {
				boolean bool1 = false;
				// Requests go to the data set with this flag set at zoom 12 or above, or when
				// there is no active network.
				bool1 = (i1 >= 12)
						|| ((this.connectivityManager != null) && (this.connectivityManager
								.getActiveNetworkInfo() == null));
				byte[] arrayOfByte2 = this.dataSetManager.fetch(
						tile.zoomLevel, tile.gridY, tile.gridX, bool1);
				if (arrayOfByte2 != null) {
					if (VectorTile.isValidData(arrayOfByte2)) {
						tile.setData(arrayOfByte2);// 当数据集数据可用时使用数据集的数据。
						this.tileTable.remove(key);
						notifyListeners(key.toString());
						return true;
					}
				} else if (i1 >= 12) {
					// 数据集无数据且层级较大时，显示空数据。
					tile.setData(emptyBytes);
					this.tileTable.remove(key);
					notifyListeners(key.toString());
					return true;
				}
			}

			boolean bool2 = false;
			// 是否有网络可用。
			if ((this.connectivityManager != null)
					&& (this.connectivityManager.getActiveNetworkInfo() != null)) {
				// A tile claims the first free slot; if there is no network or no free slot, it
				// goes back in the queue.
				for (int i2 = 0; i2 < this.requestSlots.length; i2++) {
					if (this.requestSlots[i2] == 0) {
						this.requestSlots[i2] = 1;
						bool2 = true;
						break;
					}
				}
			}
			if (!bool2) {
				this.pendingTiles.addElement(tile);
				return false;
			}
			// One request is started for each enabled level, each with its own callback that
			// carries the level index and key.
			for (int j = 0; j < LevelFlags.levelCount; j++) {
				if (!LevelFlags.isLevelEnabled(j)) {
					continue;
				}

				String str = buildUrl(tile, j);
				if (str != null) {
					HttpTask localHttpTask = new HttpTask(this.context, 0, 1,
							false);

					TileDownloadCallback localTileDownloadCallback = new TileDownloadCallback(
							this, this, tile, j, false, str, key);

					localHttpTask
							.setDownloadListener(localTileDownloadCallback);

					localHttpTask.setStateListener(localTileDownloadCallback);

					localHttpTask.setUrl(str);

					localHttpTask.execute();
				}
			}
			return false;
		} catch (Exception localException3) {
			localException3.printStackTrace();
		}
		return false;
	}

	/**
	 * Each entry is read fully, and the result is the last entry with any bytes: entries of 10 and
	 * then 0 bytes return the 10 bytes. Errors, including an archive with no entries, are printed,
	 * not thrown; a non-null input with nothing extracted gives an empty array.
	 */
	public static byte[] unzip(byte[] paramArrayOfByte) throws Exception {
		byte[] arrayOfByte = null;
		try {
			Object localObject = null;
			ZipInputStream localZipInputStream = new ZipInputStream(
					new ByteArrayInputStream(paramArrayOfByte));
			int i = 0;
			while ((localObject = localZipInputStream.getNextEntry()) != null) {
				i++;
				ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
				byte[] arrayOfByte2 = new byte[1024];
				int j = -1;
				while (true) {
					j = localZipInputStream.read(arrayOfByte2, 0,
							arrayOfByte2.length);
					if (j == -1)
						break;
					if (j > 0)
						localByteArrayOutputStream.write(arrayOfByte2, 0, j);
				}
				if (localByteArrayOutputStream.size() > 0) {
					arrayOfByte = localByteArrayOutputStream.toByteArray();
				}
				localByteArrayOutputStream.close();
				localZipInputStream.closeEntry();
			}
			localZipInputStream.close();
			if (i <= 0)
				throw new Exception();
		} catch (Exception localException) {
			localException.printStackTrace();
		}
		if ((paramArrayOfByte != null) && (arrayOfByte == null))
			arrayOfByte = new byte[0];
		return arrayOfByte;
	}

	public static int[] acquireid(TileLoader paramTileLoader) {
		return paramTileLoader.requestSlots;
	}

	/**
	 * Runs once until clearAll resets worldLoaded; the bundled world resource is read into memory
	 * and added to the data sets under the name "world".
	 */
	private synchronized void loadWorldData() {
		if (this.worldLoaded)
			return;
		this.worldLoaded = true;
		BufferedInputStream localBufferedInputStream = null;
		try {
			localBufferedInputStream = new BufferedInputStream(this.getClass()
					.getResourceAsStream("/res/world.png"), 8192);

			ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
			int i = -1;
			byte[] arrayOfByte = new byte[10000];
			do {
				i = localBufferedInputStream.read(arrayOfByte);
				if (i == -1)
					break;
				if (i > 0)
					localByteArrayOutputStream.write(arrayOfByte, 0, i);
			} while (true);
			if (localByteArrayOutputStream.size() > 0) {
				DataFile localDataFile = DataFile
						.fromBytes(localByteArrayOutputStream.toByteArray(),
								"world");

				this.dataSetManager.add(localDataFile);
				System.out.println("[DataSetMgr]" + this.dataSetManager.toString());
			}
			localByteArrayOutputStream.close();
			localBufferedInputStream.close();
		} catch (Exception localException) {
			localException.printStackTrace();
			if (localBufferedInputStream != null) {
				try {
					localBufferedInputStream.close();
				} catch (Exception localException2) {
					localException2.printStackTrace();
				}
				localBufferedInputStream = null;
			}
		} finally {
			if (localBufferedInputStream != null) {
				try {
					localBufferedInputStream.close();
				} catch (Exception localException4) {
					localException4.printStackTrace();
				}
				localBufferedInputStream = null;
			}
		}
	}

	private void storeTiles(Vector paramVector) {
		for (int i = 0; i < paramVector.size(); i++)
			storeTile((TileData) paramVector.elementAt(i));
	}

	/**
	 * Zoom 12 or above first makes sure the world data is loaded; only tiles already in TileStore
	 * are returned, and nothing is queued here.
	 */
	public final TileData getTile(int paramInt1, int paramInt2, int paramInt3) {
		if (paramInt1 >= 12)
			loadWorldData();
		return this.tileStore.lookupTile(paramInt1, paramInt2, paramInt3);
	}

	/**
	 * The world data loads again on the next idle pass. CacheManager.reset runs even if clearing
	 * throws.
	 */
	public final void clearAll() {
		try {
			this.diskCache.clear();
			this.pendingTiles.clear();
			this.tileTable.clear();
			this.worldLoaded = false;
			this.tileStore.clearLevels();
			this.dataSetManager.clear();
		} catch (Exception localException2) {
			localException2.printStackTrace();
		}

		CacheManager.reset();
	}

	/**
	 * Stops the loading thread after its current pass.
	 */
	public final void release() {
		this.running = false;
	}

	public final void addListener(UpdateCallback callback) {
		this.listeners.addElement(callback);
	}

	public final void enqueueTiles(Vector paramVector) {
		storeTiles(paramVector);
	}

	/**
	 * Each pass sleeps 100 ms; an InterruptedException from the sleep escapes the inner catch and
	 * ends the thread.
	 */
	public final void run() {
		try {
			long l = System.currentTimeMillis();
			boolean bool1 = false;
			boolean bool2 = false;
			while (this.running) {
				try {
					Long localLong = null;
					if ((this.pendingTiles != null)
							&& (!this.pendingTiles.isEmpty())) {
						// bool1 records a synchronous load for the next repaint, and bool2 records
						// that loading has happened at all; it is never cleared, so from then on
						// every idle pass sweeps.
						if (loadNextTile())
							bool1 = true;
						bool2 = true;
					} else if (this.pendingTiles.isEmpty()) {
						if (!this.worldLoaded)
							loadWorldData();
						if (!this.initialized) {
							this.initialized = true;
							this.dataSetManager.load((String) null);
						}
						if ((!CacheManager.getInstance().ready)
								&& (this.context != null)) {
							CacheManager.getInstance().init(this.context,
									MapUrls.versionUrl());
						}
						if (bool2) {
							if (this.pendingTiles.isEmpty()) {
								int i = MapDataConfig.getViewZoomLevel(this.mapView
										.getZoomLevel());

								// Sweeps with the view level the map is showing now, so that
								// level's tiles face the pool-size threshold in TileStore.sweep.
								this.tileStore.sweep(this.tileTable, i);
							}
							// Drop table entries whose tile is gone or already has data
							if (this.pendingTiles.isEmpty()) {
								try {
									Enumeration localEnumeration = this.tileTable
											.keys();
									while (localEnumeration.hasMoreElements()) {
										localLong = (Long) localEnumeration
												.nextElement();
										TileData localTileData = (TileData) this.tileTable
												.get(localLong);
										if (localTileData == null) {
											this.tileTable.remove(localLong);
										} else {
											if (!localTileData.isSlotEmpty(0))
												this.tileTable.remove(localLong);
										}
									}
								} catch (Exception localException1) {
									localException1.printStackTrace();
								}
							}
						}
					}
					// Repaints happen at most every 500 ms, and only if a tile received data since
					// the last one.
					if ((System.currentTimeMillis() - l) > 500L) {
						if (bool1) {
							bool1 = false;
							if (this.mapView != null)
								this.mapView.postInvalidate();
							bool1 = false;
						}
						l = System.currentTimeMillis();
					}
				} catch (Exception localException3) {
					localException3.printStackTrace();
				}
				Thread.sleep(100L);
			}
		} catch (Exception localException4) {
			localException4.printStackTrace();
		}
	}
}
