package com.ellaza.android.pad.mapbarmap;

import android.content.Intent;

import com.ellaza.android.dynamic.MDynamicTabActivity;

/**
 * A module's tab screen (type 1); each tab holds a DynamicActivity page.
 */
public class DynamicTabActivity extends MDynamicTabActivity {

	@Override
	public Intent obtainItemIntent() {
		return new Intent(this, DynamicActivity.class);
	}
}
