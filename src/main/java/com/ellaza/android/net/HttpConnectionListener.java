/*
 * Callback that receives the handler and its downloaded result when finished.
 */
package com.ellaza.android.net;

/**
 * 连接成功后，下载完成后回调的接口。
 */
public interface HttpConnectionListener {
	public void downloadEnd(HttpHandler handler, Object o);
}
