/*
 * Factory that supplies new HttpConnection instances to code needing requests.
 */
package com.ellaza.android.net;

/**
 * 创建Http连接对象的接口
 */
public interface HttpSys {
    HttpConnection createHttpConnection();
}
