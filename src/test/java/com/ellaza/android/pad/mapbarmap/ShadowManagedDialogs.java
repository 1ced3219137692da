package com.ellaza.android.pad.mapbarmap;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Robolectric's showDialog builds managed dialogs through the one-argument onCreateDialog(int);
 * the platform calls onCreateDialog(int, Bundle), which is the one the app overrides. This shadow
 * does what the platform does, keeping the dialogs where dismissDialog/removeDialog look.
 */
@Implements(Activity.class)
public class ShadowManagedDialogs extends ShadowActivity {

	@Implementation
	@SuppressWarnings("unchecked")
	protected boolean showDialog(int id, Bundle args) {
		try {
			Activity real = (Activity) field("realActivity").get(this);
			Map<Integer, Dialog> dialogs = (Map<Integer, Dialog>) field("dialogForId").get(this);
			Dialog d = dialogs.get(id);
			if (d == null) {
				Method create = Activity.class.getDeclaredMethod("onCreateDialog", int.class, Bundle.class);
				create.setAccessible(true);
				d = (Dialog) create.invoke(real, id, args);
				if (d == null) {
					return false;
				}
				dialogs.put(id, d);
			}
			Method prepare = Activity.class.getDeclaredMethod("onPrepareDialog", int.class, Dialog.class, Bundle.class);
			prepare.setAccessible(true);
			prepare.invoke(real, id, d, args);
			d.show();
			return true;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Field field(String name) throws NoSuchFieldException {
		Field f = ShadowActivity.class.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}
}
