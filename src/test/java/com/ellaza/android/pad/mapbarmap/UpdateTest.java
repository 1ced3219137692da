package com.ellaza.android.pad.mapbarmap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.ellaza.android.pad.map.sms.ShadowTargetSdkContextImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp", shadows = { ShadowTargetSdkContextImpl.class, ShadowBundleDialogActivity.class })
public class UpdateTest {

	private static AlertDialog awaitDialog(MapViewActivity map, int message) throws Exception {
		String text = map.getString(message);
		for (int i = 0; i < 100; i++) {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			if (d != null && d.isShowing() && text.equals(shadowOf(d).getMessage().toString())) {
				return d;
			}
			StartApp.settle(map, 100);
		}
		throw new AssertionError("no dialog " + text);
	}

	/** The start's version check finds a newer version, downloads it and hands the package to the installer. */
	@Test
	public void newerVersionIsDownloadedAndInstalled() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		UpdateProcess.deleteUpdateFile();
		MapViewActivity map = StartApp.launch().get();
		awaitDialog(map, R.string.alert_update_latest_version).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		awaitDialog(map, R.string.alert_finishload_install_version).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent install = shadowOf(map).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertEquals(new File(Configs.MAPBAR_DATA_PATH, "temp.apk"), apk);
		assertArrayEquals(Files.readAllBytes(new File("stubs/data/update/PadMap.apk").toPath()), Files.readAllBytes(apk.toPath()));
		assertTrue(map.isFinishing());
	}

	/** The version screen shows the app's version and closes. */
	@Test
	public void versionScreen() {
		VersionActivity v = Robolectric.buildActivity(VersionActivity.class).setup().get();
		assertEquals("V1.0.84440", ((TextView) v.findViewById(R.id.tv_softVersion)).getText().toString());
		v.findViewById(R.id.version_cancel).performClick();
		assertTrue(v.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(v).getResultCode());
	}
}
