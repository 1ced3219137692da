/*
 * Callback that receives id, state, response bytes and length on changes.
 */
package com.ellaza.android.net;

/**
 * 设置HttpHandler的状态监听器的接口，当前发送状态改变时，回调这个接口
 */
public interface HttpStateListener {
	void httpStateChanged(int id,int state,byte[] response,int length); 
}
