package com.ellaza.android.maps;

import android.app.Activity;

/**
 * Base of the activities that show a MapView. The map needs nothing from its activity, so this
 * adds nothing to Activity.
 */
public class MapActivity extends Activity {
}
