package com.ellaza.android.activity;

import android.app.TabActivity;

/**
 * Base of the tab screens that the dynamic engine builds (MDynamicTabActivity and its Navi
 * copy); they use the TabActivity API as it is.
 */
@SuppressWarnings("deprecation")
public class MTabActivity extends TabActivity {
}
