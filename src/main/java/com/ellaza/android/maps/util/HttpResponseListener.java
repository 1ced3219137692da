/*
 * Receives status codes, real or substituted on failure, from HttpTask.
 */
package com.ellaza.android.maps.util;

public interface HttpResponseListener {
    public void setHttpResponseState(int state);
}
