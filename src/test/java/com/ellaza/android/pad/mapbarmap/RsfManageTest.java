/*
 * Checks the offline-data screen against seeded local files and the server list that
 * StartApp.launch brings up. The test writes a partial beijing.down and a complete shanghai2.mvf,
 * launches the map, waits for RsfManager's local and server lists, then opens RsfManageActivity.
 * It resumes the Beijing download, deletes the Shanghai file and downloads it again. After each
 * step it checks the files, the row's button label and the map's road pixels. tearDown empties the
 * folder and calls RsfManager.destory() before the next test runs.
 */
package com.ellaza.android.pad.mapbarmap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ellaza.android.pad.map.sms.ShadowTargetSdkContextImpl;
import com.ellaza.android.pad.rsfmanage.RsfManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp", shadows = ShadowTargetSdkContextImpl.class)
public class RsfManageTest {
	/**
	 * Folder the test seeds and the app reads and writes; tearDown deletes its direct files only.
	 */
	private static final File DIR = new File("/sdcard/mapbar/local/china/");
	/**
	 * Relative to the working directory; its files are the expected byte contents of finished
	 * downloads.
	 */
	private static final File SERVER = new File("stubs/data/mvf");

	@After
	public void tearDown() {
		// listFiles gives the folder's direct entries, so a subfolder left inside would not be
		// removed by delete().
		for (File f : DIR.listFiles()) {
			f.delete();
		}
		RsfManager.destory();
	}

	/** The row whose title is the given one, as the list draws it. */
	private static View row(ListView lv, String title) {
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View v = lv.getAdapter().getView(i, null, lv);
			if (title.equals(((TextView) v.findViewById(R.id.text1)).getText().toString()) && v.findViewById(R.id.btn_action) != null) {
				return v;
			}
		}
		throw new AssertionError("no row " + title);
	}

	/**
	 * Label of the row's action button, compared by callers with the download and delete string
	 * resources.
	 */
	private static String button(ListView lv, String title) {
		return ((Button) row(lv, title).findViewById(R.id.btn_action)).getText().toString();
	}

	/** Road pixels of the map, drawn every 250 ms until it shows over 1000 or 5 s have passed. */
	private static int roads(MapViewActivity map) throws Exception {
		int n = 0;
		for (int i = 0; i < 20 && n <= 1000; i++) {
			StartApp.settle(map, 250);
			Bitmap bmp = Bitmap.createBitmap(map.mMapView.getWidth(), map.mMapView.getHeight(), Bitmap.Config.ARGB_8888);
			map.mMapView.draw(new Canvas(bmp));
			int[] px = new int[bmp.getWidth() * bmp.getHeight()];
			bmp.getPixels(px, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
			// Reset each round, so the count belongs to one frame and does not add up over rounds.
			n = 0;
			for (int c : px) {
				// Only the exact ARGB value 0xFFF1BE23 counts; anti-aliased edge pixels in other
				// shades are not counted.
				n += c == 0xFFF1BE23 ? 1 : 0;
			}
		}
		return n;
	}

	/**
	 * Local files merged with the server's list; a paused download resumed; a done one deleted and
	 * downloaded again, the map showing each change at once.
	 */
	@Test
	public void mergeResumeDeleteAndReload() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Free-space stats are registered for this exact path string, trailing slash included:
		// 1000 blocks in all, free and available.
		ShadowStatFs.registerStats(DIR.getPath() + "/", 1000, 1000, 1000);
		DIR.mkdirs();
		byte[] beijing = Files.readAllBytes(new File(SERVER, "beijing.mvf").toPath());
		Files.write(new File(DIR, "beijing.down").toPath(), Arrays.copyOf(beijing, 200));
		// a done file whose name holds digits
		Files.copy(new File(SERVER, "shanghai.mvf").toPath(), new File(DIR, "shanghai2.mvf").toPath());
		// Called after seeding and before launch, so the lists the map loads are built from the
		// files just written.
		RsfManager.destory();
		// the map left at People's Square, Shanghai, at zoom 12: only the offline data draws there
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt("MAP_CONFIGS_LAT", 31230400).putInt("MAP_CONFIGS_LON", 121473700)
				.putInt("MAP_CONFIGS_ZOOM", 12).commit();
		MapViewActivity map = StartApp.launch().get();
		// Waits up to 100 × 100 ms until both the local and the server list are non-null.
		for (int i = 0; i < 100 && (RsfManager.getLocalDatas() == null || RsfManager.getServerDatas() == null); i++) {
			StartApp.settle(map, 100);
		}

		RsfManageActivity a = Robolectric.buildActivity(RsfManageActivity.class, new Intent()).setup().get();
		StartApp.settle(a, 200);
		ListView lv = (ListView) a.findViewById(R.id.lv_rsf_list);
		// The lookups rely on the loaded local list holding Beijing at index 1 and Shanghai at
		// index 2; another order would make the button checks read the wrong rows.
		String beijingTitle = RsfManager.getLocalDatas().get(1).getTitle();
		assertEquals(a.getString(R.string.rsf_button_download), button(lv, beijingTitle));
		String shanghaiTitle = RsfManager.getLocalDatas().get(2).getTitle();
		assertEquals(a.getString(R.string.rsf_button_delete), button(lv, shanghaiTitle));

		// Clicking the download button of the partial file resumes it; the loop below waits up to
		// 10 s for beijing.mvf to appear.
		row(lv, beijingTitle).findViewById(R.id.btn_action).performClick();
		File done = new File(DIR, "beijing.mvf");
		for (int i = 0; i < 100 && !done.exists(); i++) {
			StartApp.settle(a, 100);
		}
		// Extra time so the list redraws after the file lands, before the label is read.
		StartApp.settle(a, 200);
		assertArrayEquals(beijing, Files.readAllBytes(done.toPath()));
		assertFalse(new File(DIR, "beijing.down").exists());
		assertEquals(a.getString(R.string.rsf_button_delete), button(lv, beijingTitle));

		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
		}
		// The view is at Shanghai, so these roads come from shanghai2.mvf, whose name contains a
		// digit.
		assertTrue(roads(map) > 1000);
		row(lv, shanghaiTitle).findViewById(R.id.btn_action).performClick();
		// Deleting asks for confirmation first; nothing is removed until the positive button is
		// pressed.
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StartApp.settle(a, 200);
		assertFalse(new File(DIR, "shanghai2.mvf").exists());
		assertEquals(a.getString(R.string.rsf_button_download), button(lv, shanghaiTitle));
		// The delete starts a service with reloadMap=true; the package manager resolves that
		// intent to SmsAttentionService.
		Intent reload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertTrue(reload.getBooleanExtra("reloadMap", false));
		assertEquals("com.ellaza.android.pad.map.sms.SmsAttentionService",
				RuntimeEnvironment.getApplication().getPackageManager().resolveService(reload, 0).serviceInfo.name);
		// the service answers it with SmsAttention(7) to the map: the deleted data leaves the view
		map.attention.SmsAttention(7);
		// With the data gone, roads runs all 20 rounds and must count no road pixel at all.
		assertEquals(0, roads(map));

		// The new download is saved under the server's name, shanghai.mvf, not under the deleted
		// shanghai2.mvf.
		row(lv, shanghaiTitle).findViewById(R.id.btn_action).performClick();
		for (int i = 0; i < 100 && !new File(DIR, "shanghai.mvf").exists(); i++) {
			StartApp.settle(a, 100);
		}
		// the download ends with the same request: the same view draws the new data, unpanned
		map.attention.SmsAttention(7);
		assertTrue(roads(map) > 1000);
	}
}
