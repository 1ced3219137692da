package com.ellaza.android.maps.vector;

import com.ellaza.android.maps.util.DownloadListener;
import com.ellaza.android.maps.util.HttpResponseListener;

/**
 * Receives one tile download started by TileLoader: frees the request slot, unpacks the reply and,
 * when it holds valid tile data, stores it in the tile and the disk cache and tells the listeners.
 * A failed download only drops the key from the loader's table, so the next request queues the
 * tile again.
 */
public final class TileDownloadCallback implements DownloadListener, HttpResponseListener {
	private TileLoader loader;
	private TileData tile;
	private int level;
	private String url;
	private Long key;
	private int state = 0;

	public TileDownloadCallback(TileLoader loader, TileLoader owner, TileData tile, int level,
			boolean retry, String url, Long key) {
		this.loader = loader;
		this.tile = tile;
		this.level = level;
		this.url = url;
		this.key = key;
	}

	@Override
	public final void setHttpResponseState(int state) {
		this.state = state;
	}

	@Override
	public final void downloadEnd(Object result) {
		int[] slots = TileLoader.acquireid(loader);
		synchronized (slots) {
			for (int i = 0; i < slots.length; i++) {
				if (slots[i] != 0) {
					slots[i] = 0;
					break;
				}
			}
		}
		try {
			byte[] data = null;
			if (result != null) {
				data = TileLoader.unzip((byte[]) result);
			}
			if (data != null && level == 0 && VectorTile.isValidData(data)) {
				tile.setData(data);
				TileLoader.getDiskCache(loader).put(key.toString(), data);
				TileLoader.getTileTable(loader).remove(key);
				TileLoader.broadcastStatus(loader, key.toString());
			} else {
				System.out.println("[TileDownload]" + state + " " + url);
				TileLoader.getTileTable(loader).remove(key);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
