package com.ellaza.android.pad.mapbarmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ellaza.android.dynamic.MDynamicConfigs;
import com.ellaza.android.dynamic.MListItemData;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWebView;

import stubs.StubServer;

/**
 * More services: the catalogue from the stand-in, module download, the module screens the
 * engine builds from the .atb files, and the version gate. The page script that a WebView would
 * run can't run here, so each test does what the script says, through the same calls.
 */
@RunWith(RobolectricTestRunner.class)
public class DynamicModulesTest {
	private File appDir;

	/** The catalogue with prj=... in place of the app's own prj=common. */
	public static class OtherCatalogue extends MoreServiceActivity {
		static String prj;

		@Override
		public String getAppListUrl() {
			return super.getAppListUrl().replace("prj=common", "prj=" + prj);
		}
	}

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		appDir = new File(System.getProperty("java.io.tmpdir"), "dyn-apps-" + System.nanoTime());
		appDir.mkdirs();
		Configs.MAPBAR_APP_PATH = appDir.getPath();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(appDir, 100000, 100000, 100000);
		MDynamicConfigs.bHaveFirstLoadApp = false;
		ResultContainer.alertNet = true;
	}

	private static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}

	/** Opens More services, waits for the catalogue's modules and picks the row with this title. */
	private Intent openModule(final String title) throws Exception {
		final MoreServiceActivity list = Robolectric.buildActivity(MoreServiceActivity.class).setup().get();
		final ListView lv = (ListView) list.findViewById(
				list.getResources().getIdentifier(list.getPackageName() + ":id/lv_services_list", null, null));
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 3);
		for (int i = 0; i < 3; i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			TextView text = (TextView) row.findViewById(R.id.text1);
			if (text != null && text.getText().toString().equals(title)) {
				lv.performItemClick(row, i, i);
			}
		}
		assertTrue(list.isFinishing());
		return shadowOf(list).getNextStartedActivity();
	}

	private static String script(WebView wv) {
		return shadowOf(wv).getLastLoadDataWithBaseURL().data;
	}

	private static String arg(String script, String regex) {
		Matcher m = Pattern.compile(regex).matcher(script);
		assertTrue(regex, m.find());
		return m.group(1);
	}

	@Test
	public void catalogueDownloadsModulesAndOpensTheOnePicked() throws Exception {
		Intent intent = openModule("Timetables");
		assertTrue(new File(appDir, "1001.atb").isFile());
		assertTrue(new File(appDir, "1002.atb").isFile());
		assertEquals(DynamicTabActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(1002, intent.getIntExtra("APP_ID", 0));
		assertEquals(intent, ResultContainer.mDynamicData.getIntent());
	}

	@Test
	public void versionGateRefusesNewerModulesAndExpiredSoftware() throws Exception {
		OtherCatalogue.prj = "newer";
		final OtherCatalogue newer = Robolectric.buildActivity(OtherCatalogue.class).setup().get();
		waitFor(() -> new File(appDir, "1001.atb").isFile() && ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(newer.getString(R.string.dialog_message46), shadowOf(alert).getMessage().toString());
		assertFalse(new File(appDir, "1003.atb").exists());
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(newer.isFinishing());

		ShadowAlertDialog.reset();
		MDynamicConfigs.bHaveFirstLoadApp = false;
		OtherCatalogue.prj = "old";
		OtherCatalogue old = Robolectric.buildActivity(OtherCatalogue.class).setup().get();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(old.getString(R.string.dialog_message46),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(1, appDir.list().length);
	}

	@Test
	public void moduleScreenFillsItsListFromTheServerDialsAndShowsADialog() throws Exception {
		final DynamicActivity act = Robolectric.buildActivity(DynamicActivity.class, openModule("Life services"))
				.setup().get();
		assertEquals("Life services", act.getTitle().toString());
		assertEquals("All cities", ((TextView) act.findViewById(105)).getText().toString());
		final WebView wv = (WebView) act.findViewById(190);
		assertEquals(act, shadowOf(wv).getJavascriptInterface("app"));
		String js = script(wv);

		// load(""): the data request; its reply comes back to the page's onData.
		act.jsRequestNet(arg(js, "jsRequestNet\\(\"([^\"]+)\"") + "", 3, 1, "", "Loading", 190, "javascript:onData", 0);
		final ShadowWebView web = shadowOf(wv);
		waitFor(() -> web.getLastLoadedUrl() != null && web.getLastLoadedUrl().startsWith("javascript:onData("));
		String data = arg(web.getLastLoadedUrl(), "onData\\(\"(.*)\",0\\)");
		MListItemData item = act.obtainListItemData();
		item.addStrings(data, "\\|");
		act.setListData(8, 106, Integer.parseInt(arg(js, "setListData\\(8, 106, (\\d+)")), item.getVector());
		shadowOf(Looper.getMainLooper()).idle();
		ListView lv = (ListView) act.findViewById(106);
		assertEquals(4, lv.getAdapter().getCount());
		View row = lv.getAdapter().getView(2, null, lv);
		assertEquals("Bund Taxi", ((TextView) row.findViewById(301)).getText().toString());
		assertEquals("021-96822", ((TextView) row.findViewById(302)).getText().toString());

		// Row click and the "Call the desk" button run the page's script; dial() calls the desk.
		lv.performItemClick(row, 2, 2);
		assertEquals("javascript:callRow()", web.getLastLoadedUrl());
		act.findViewById(102).performClick();
		assertEquals("javascript:dial()", web.getLastLoadedUrl());
		act.callPhone(arg(js, "callPhone\\(\"([^\"]+)\"\\)"));
		Intent dial = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:010-62345678", dial.getDataString());

		// "Choose a kind": choose() shows the engine's list dialog; the pick goes back to the page.
		act.findViewById(104).performClick();
		assertEquals("javascript:choose()", web.getLastLoadedUrl());
		act.showChoseDialog(1, "Kind", new String[] { "Taxi", "Clinic", "Shop" }, 190, "javascript:chosen");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("javascript:chosen(1,1);", web.getLastLoadedUrl());
	}

	@Test
	public void cityPickedInCityActivityGoesBackToTheModule() throws Exception {
		DynamicActivity act = Robolectric.buildActivity(DynamicActivity.class, openModule("Life services")).setup()
				.get();
		WebView wv = (WebView) act.findViewById(190);
		act.findViewById(103).performClick();
		assertEquals("javascript:pickCity()", shadowOf(wv).getLastLoadedUrl());
		act.selectLocalCity(Integer.parseInt(arg(script(wv), "selectLocalCity\\((\\d+)\\)")));
		Intent pick = shadowOf(act).getNextStartedActivity();
		assertEquals(CityActivity.class.getName(), pick.getComponent().getClassName());

		// CityActivity answers on the intent the module saved, with the city's name and location.
		Intent answer = ResultContainer.mDynamicData.getIntent();
		answer.putExtra("ACTIVITY_RETURN_VALUE", "上海市");
		answer.putExtra("MAP_LOCATION", "kcbbbbb,cfbbbbb");
		shadowOf(act).receiveResult(pick, android.app.Activity.RESULT_OK, answer);
		assertEquals("上海市", act.getTermDataInfo().getName());
		assertEquals("javascript:onCity()", shadowOf(wv).getLastLoadedUrl());
	}

	@Test
	public void tabScreenShowsEachTabsPage() throws Exception {
		DynamicTabActivity tabs = Robolectric.buildActivity(DynamicTabActivity.class, openModule("Timetables")).setup()
				.get();
		TabHost host = tabs.getTabHost();
		assertEquals(2, host.getTabWidget().getTabCount());
		assertEquals("Today's timetable", ((TextView) host.getCurrentView().findViewById(401)).getText().toString());
		host.setCurrentTab(1);
		assertEquals("This week's timetable", ((TextView) host.getCurrentView().findViewById(501)).getText().toString());
	}
}
