/*
 * Paged loading contract: getValues starts loading, getNext fetches each later page, and items
 * arrive through the nested callback.
 */
package com.ellaza.android.pad.widget.lazyloading;

import java.util.ArrayList;

public interface DataLoaderHandler<T> {

    public interface DataLoadedCallback<T>{
        
        void dataLoaded(ArrayList<T> result);
    }
    
    
    void getValues(DataLoadedCallback<T> callback);
    
    int getMaxItems();
    
    void getNext(DataLoadedCallback<T> callback);
    
    boolean isLoading();
}
