/*
 * Opens VersionActivity alone and checks the version text it shows and that its cancel button
 * finishes it.
 */
package com.ellaza.android.pad.mapbarmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VersionActivityTest {

	/** The More list's software item: the app's version, then back to the map. */
	@Test
	public void showsVersionAndCloses() {
		VersionActivity v = Robolectric.buildActivity(VersionActivity.class, new Intent()).setup().get();
		assertEquals("V1.0.84440", ((TextView) v.findViewById(R.id.tv_softVersion)).getText().toString());
		v.findViewById(R.id.version_cancel).performClick();
		assertTrue(v.isFinishing());
		// RESULT_CANCELED is also an Activity's result when setResult is never called, so this
		// passes either way.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(v).getResultCode());
	}
}
