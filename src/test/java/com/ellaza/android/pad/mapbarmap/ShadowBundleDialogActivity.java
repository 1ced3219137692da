package com.ellaza.android.pad.mapbarmap;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * On the platform, showDialog(id) reaches onCreateDialog(id, Bundle), whose default calls
 * onCreateDialog(id). Robolectric's showDialog calls onCreateDialog(id) only, so an activity that
 * overrides just the Bundle form (the map screen) never gets its dialogs; this shadow routes the
 * default onCreateDialog(id) to the Bundle form.
 */
@Implements(Activity.class)
public class ShadowBundleDialogActivity extends ShadowActivity {
	private static final ThreadLocal<Boolean> INSIDE = new ThreadLocal<Boolean>();

	@RealObject
	private Activity activity;

	@Implementation
	protected Dialog onCreateDialog(int id) {
		if (Boolean.TRUE.equals(INSIDE.get())) {
			return null;
		}
		INSIDE.set(true);
		try {
			return ReflectionHelpers.callInstanceMethod(activity, "onCreateDialog",
					ClassParameter.from(int.class, id), ClassParameter.from(Bundle.class, null));
		} finally {
			INSIDE.set(false);
		}
	}
}
