/*
 * One parsed page of items and a maxItems count, which the loaders treat as empty when zero.
 */
package com.ellaza.android.pad.widget.lazyloading;

import java.util.ArrayList;

public class DataResult<T> {         
    
    public ArrayList<T> values;
    public int maxItems;

}
