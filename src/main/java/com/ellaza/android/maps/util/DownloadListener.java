package com.ellaza.android.maps.util;

/**
 * Receives HttpTask's result on the worker thread; null after a failure or a non-200 reply.
 */
public interface DownloadListener {
	void downloadEnd(Object result);
}
