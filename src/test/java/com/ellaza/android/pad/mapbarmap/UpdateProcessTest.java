/*
 * Tests the app update from the start check to the install request, with the app's data path
 * pointed at a new temporary folder. The test first waits for the dialog offering the newer
 * version and accepts it, then waits for the "downloaded, install" dialog. It checks the layout
 * and size of update_maps.bin. A second checkVersion(true) must find that file and offer a local
 * install. Accepting starts a package-archive intent whose file holds the package bytes.
 */
package com.ellaza.android.pad.mapbarmap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;

import com.ellaza.android.pad.map.sms.ShadowTargetSdkContextImpl;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import stubs.StubServer;

/** App update: the version check at start, the download of the update file and its install. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp", shadows = { ShadowTargetSdkContextImpl.class, ShadowManagedDialogs.class })
public class UpdateProcessTest {
	// JUnit makes a new instance for each test, so this holds the static path as it was before
	// setUp changes it.
	private final String oldPath = Configs.MAPBAR_DATA_PATH;
	private File dir;

	@Before
	public void setUp() throws Exception {
		dir = Files.createTempDirectory("update").toFile();
		// The static path is replaced for the whole process; tearDown must put it back or later
		// tests would read and write in this temp folder.
		Configs.MAPBAR_DATA_PATH = dir.getPath() + "/";
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void tearDown() {
		Configs.MAPBAR_DATA_PATH = oldPath;
	}

	// Polls for up to 10 s and matches only the latest alert dialog, which must be showing and
	// have exactly this message.
	private static AlertDialog waitForDialog(MapViewActivity a, String message) throws Exception {
		for (int i = 0; i < 100; i++) {
			StartApp.settle(a, 100);
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			if (d != null && d.isShowing() && message.equals(shadowOf(d).getMessage().toString())) {
				return d;
			}
		}
		throw new AssertionError("no dialog " + message);
	}

	@Test
	public void newerVersionAtStartIsDownloadedAndInstalled() throws Exception {
		MapViewActivity a = StartApp.launch().get();
		AlertDialog offer = waitForDialog(a, a.getString(R.string.alert_update_latest_version));
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForDialog(a, a.getString(R.string.alert_finishload_install_version));

		// update_maps.bin: u16 length + version, then the package; its size is the one version.jsp gave
		byte[] bin = Files.readAllBytes(new File(dir, "update_maps.bin").toPath());
		byte[] apk = Files.readAllBytes(new File(StubServer.DATA, "update/PadMap.apk").toPath());
		assertEquals(UpdateProcess.getInstance(a, a).getSoftSize(), bin.length);
		// The length is read from bin[1] alone, as a signed byte. "V1.0.84500" is 10 bytes, so
		// bin[1] is 10, the version fills bytes 2 to 11 and the package starts at byte 12.
		assertEquals("V1.0.84500", new String(bin, 2, bin[1], "UTF-8"));

		// a second check finds the downloaded package as new as the server's and offers to install it
		UpdateProcess.getInstance(a, a).checkVersion(true);
		waitForDialog(a, a.getString(R.string.alert_local_install_latest_version)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StartApp.settle(a, 100);
		// The install is an activity intent; its data path must name a file holding exactly the
		// package bytes.
		Intent install = shadowOf(a).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		assertArrayEquals(apk, Arrays.copyOfRange(bin, 2 + bin[1], bin.length));
		// The activity finishes itself once the install is started.
		assertTrue(a.isFinishing());
	}
}
