/*
 * Listener given each parsed page result with a status, and addMap for a first page.
 */
package com.ellaza.android.pad.widget.lazyloading;

public interface DataResponseHandler<T> {

    void addMap(T data);
    
    public void resultAvailable(int status, T data);
}
