/*
 * Callback that reports a handler's response state when sending or receiving fails.
 */
package com.ellaza.android.net;

/**
 * 设置HttpHandler的状态监听器的接口，当前收发出错时，回调这个接口
 */
public interface HttpHandlerStateListener {
	public void setHttpResponseState(HttpHandler handler,int state);
}
