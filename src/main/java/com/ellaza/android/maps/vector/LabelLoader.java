package com.ellaza.android.maps.vector;

import com.ellaza.android.common.UpdateCallback;

import java.util.Vector;

/**
 * The renderer's label loader: on its own thread it runs the second parse (the labels) of tiles
 * whose labels are not ready, then tells the listeners with event type 2.
 */
public final class LabelLoader implements Runnable {
	private boolean running = true;
	private Vector queue = new Vector();
	private Vector listeners = new Vector();

	public LabelLoader() {
		Thread thread = new Thread(this);
		thread.setName("LabelLoader");
		thread.setPriority(Thread.NORM_PRIORITY - 1);
		thread.start();
	}

	public final void addListener(UpdateCallback callback) {
		listeners.addElement(callback);
	}

	public final void load(TileData tile) {
		synchronized (queue) {
			if (!queue.contains(tile)) {
				queue.addElement(tile);
				queue.notify();
			}
		}
	}

	public final void release() {
		running = false;
		synchronized (queue) {
			queue.clear();
			queue.notify();
		}
	}

	@Override
	public final void run() {
		while (running) {
			TileData tile = null;
			try {
				synchronized (queue) {
					if (queue.isEmpty()) {
						queue.wait();
						continue;
					}
					tile = (TileData) queue.remove(0);
				}
				tile.prepareDecodedReader();
				for (int i = 0; i < listeners.size(); i++) {
					((UpdateCallback) listeners.elementAt(i)).update(2, tile.toString());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
