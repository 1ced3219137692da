/*
 * Tests the More services catalogue and the module screens that the dynamic engine builds from
 * downloaded .atb files, using StubServer and a temporary app folder. setUp points the app path at
 * that folder, mounts external storage and gives it free space. Two activity subclasses change the
 * catalogue's project parameter or the download URLs. waitFor polls while idling the main looper.
 * openModule goes through catalogue, clicks a row and returns the intent for the module screen,
 * which later tests build and drive by calling the same methods the page script would call.
 */
package com.ellaza.android.pad.mapbarmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.ellaza.android.ads.AdView;
import com.ellaza.android.dynamic.DynamicHttpHandler;
import com.ellaza.android.dynamic.MDynamicConfigs;
import com.ellaza.android.dynamic.MListItemData;
import com.ellaza.android.dynamic.widget.AutoRunTextView;
import com.ellaza.android.pad.map.provider.SuggestionProviderUtil;
import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.pad.map.sms.ShadowTargetSdkContextImpl;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import stubs.StubServer;

/**
 * More services: the catalogue from the stand-in, module download, the module screens the
 * engine builds from the .atb files, and the version gate. The page script that a WebView would
 * run can't run here, so each test does what the script says, through the same calls.
 */
@RunWith(RobolectricTestRunner.class)
public class DynamicModulesTest {
	/**
	 * A new folder for each test keeps downloaded modules from leaking between tests.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private File appDir;

	/** The catalogue with prj=... in place of the app's own prj=common. */
	public static class OtherCatalogue extends MoreServiceActivity {
		/**
		 * Static because Robolectric creates the activity; the test sets the value before building
		 * it.
		 */
		static String prj;

		@Override
		public String getAppListUrl() {
			// Only the project parameter changes; the rest of the URL comes from the parent.
			return super.getAppListUrl().replace("prj=common", "prj=" + prj);
		}
	}

	/** The catalogue, with each module download answered 404 by the stand-in. */
	public static class FailedDownloads extends MoreServiceActivity {
		/**
		 * Counts the .atb requests made by the handler; static so the test thread can read it.
		 */
		static int asked;

		@Override
		public HttpHandler createHttpConnection() {
			return new DynamicHttpHandler("MoreService", this) {
				@Override
				public void setRequestUrl(String url) {
					// Each .atb request is counted, then sent on with a renamed extension, so
					// StubServer answers it as not found.
					asked += url.endsWith(".atb") ? 1 : 0;
					super.setRequestUrl(url.replace(".atb", ".gone"));
				}
			};
		}
	}

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		appDir = tmp.newFolder("app");
		// Configs.MAPBAR_APP_PATH is static, so every download in the test lands in the temporary
		// folder.
		Configs.MAPBAR_APP_PATH = appDir.getPath();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers block counts for the folder so a free-space check on it sees room.
		ShadowStatFs.registerStats(appDir, 100000, 100000, 100000);
		// The flag is static and survives between activities and tests; it is cleared here and
		// again before a second catalogue screen within a test.
		MDynamicConfigs.bHaveFirstLoadApp = false;
		ResultContainer.alertNet = true;
	}

	private static void waitFor(Callable<Boolean> done) throws Exception {
		// At most 400 rounds of 50 ms (about 20 s). The looper is idled before each check so
		// already posted work counts.
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}

	/** Starts More services as this intent asks and waits for the catalogue's modules. */
	private static ListView catalogue(Intent start) throws Exception {
		MoreServiceActivity list = Robolectric.buildActivity(MoreServiceActivity.class, start).setup().get();
		final ListView lv = (ListView) list.findViewById(
				list.getResources().getIdentifier(list.getPackageName() + ":id/lv_services_list", null, null));
		// The catalogue from StubServer lists three modules.
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 3);
		return lv;
	}

	/** Opens More services, waits for the catalogue and picks the row with this title. */
	private Intent openModule(final String title) throws Exception {
		ListView lv = catalogue(null);
		// The list's context is the catalogue activity itself, which is checked for finishing
		// below.
		MoreServiceActivity list = (MoreServiceActivity) lv.getContext();
		for (int i = 0; i < 3; i++) {
			// Each row is built fresh from the adapter, because the list's child views may not be
			// laid out; only the row whose title matches is clicked.
			View row = lv.getAdapter().getView(i, null, lv);
			TextView text = (TextView) row.findViewById(R.id.text1);
			if (text != null && text.getText().toString().equals(title)) {
				lv.performItemClick(row, i, i);
			}
		}
		// Picking a module finishes the catalogue and starts the module's screen; that intent is
		// returned.
		assertTrue(list.isFinishing());
		return shadowOf(list).getNextStartedActivity();
	}

	private static String script(WebView wv) {
		// The engine hands the page to the WebView with loadDataWithBaseURL, so the last such call
		// holds the script.
		return shadowOf(wv).getLastLoadDataWithBaseURL().data;
	}

	/**
	 * Returns the first group of the first match; the assertion, labelled with the regex, fails
	 * when the script lacks the call.
	 */
	private static String arg(String script, String regex) {
		Matcher m = Pattern.compile(regex).matcher(script);
		assertTrue(regex, m.find());
		return m.group(1);
	}

	@Test
	public void catalogueDownloadsModulesAndOpensTheOnePicked() throws Exception {
		Intent intent = openModule("Timetables");
		// Opening the catalogue downloads every module file into the app folder, not only the one
		// picked.
		assertTrue(new File(appDir, "1001.atb").isFile());
		assertTrue(new File(appDir, "1002.atb").isFile());
		assertEquals(DynamicTabActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(1002, intent.getIntExtra("APP_ID", 0));
		// The picked module's id, 1002 for Timetables, travels in the intent and in the static
		// mDynamicData.
		assertEquals(1002, ResultContainer.mDynamicData.getAppId());
	}

	/** A module whose update can't be downloaded stays installed. */
	@Test
	public void aFailedUpdateKeepsTheInstalledModule() throws Exception {
		catalogue(null);
		File installed = new File(appDir, "1001.atb");
		// ISO-8859-1 maps each byte to one char and back, so the binary file is rewritten byte for
		// byte except for the version, which is lowered from V4.6 to V4.5 so the installed module
		// looks older than the catalogue's copy.
		String atb = new String(Files.readAllBytes(installed.toPath()), StandardCharsets.ISO_8859_1);
		Files.write(installed.toPath(), atb.replaceFirst("V4\\.6\\.10000", "V4.5.10000").getBytes(StandardCharsets.ISO_8859_1));
		MDynamicConfigs.bHaveFirstLoadApp = false;
		FailedDownloads.asked = 0;
		Robolectric.buildActivity(FailedDownloads.class).setup();
		// Waiting for exactly one .atb request means the one update attempt has failed; the older
		// file must still be there.
		waitFor(() -> FailedDownloads.asked == 1);
		assertTrue(installed.isFile());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(qualifiers = "w800dp-h480dp", shadows = ShadowTargetSdkContextImpl.class)
	public void mapScreensMoreListOpensMoreServices() throws Exception {
		MapViewActivity map = StartApp.launch().get();
		StartApp.settle(map, 3000);
		map.findViewById(R.id.iv_btn_more).performClick();
		ListView more = (ListView) map.findViewById(R.id.lv_more_list);
		for (int i = 0; i < more.getAdapter().getCount(); i++) {
			View row = more.getAdapter().getView(i, null, more);
			if (((TextView) row.findViewById(R.id.tv_more_name)).getText().toString()
					.equals(map.getString(R.string.mapbar_service))) {
				more.performItemClick(row, i, i);
			}
		}
		// More services is started for a result with Configs.FLAG_MORESERVICE_ACTIVITY as its
		// request code.
		ShadowActivity.IntentForResult started = shadowOf(map).getNextStartedActivityForResult();
		assertEquals(MoreServiceActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(Configs.FLAG_MORESERVICE_ACTIVITY, started.requestCode);
		// Built from the map's intent, the catalogue must still load its three modules.
		catalogue(started.intent);
	}

	@Test
	public void versionGateRefusesNewerModulesAndExpiredSoftware() throws Exception {
		OtherCatalogue.prj = "newer";
		final OtherCatalogue newer = Robolectric.buildActivity(OtherCatalogue.class).setup().get();
		// The "newer" catalogue still installs 1001, while module 1003 is turned away with
		// dialog_message46 and never written.
		waitFor(() -> new File(appDir, "1001.atb").isFile() && ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(newer.getString(R.string.dialog_message46), shadowOf(alert).getMessage().toString());
		assertFalse(new File(appDir, "1003.atb").exists());
		// Confirming the alert closes the catalogue.
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(newer.isFinishing());

		// Clearing the dialog record makes the next wait see only a dialog from the second screen.
		ShadowAlertDialog.reset();
		MDynamicConfigs.bHaveFirstLoadApp = false;
		OtherCatalogue.prj = "old";
		OtherCatalogue old = Robolectric.buildActivity(OtherCatalogue.class).setup().get();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(old.getString(R.string.dialog_message46),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The "old" catalogue shows the same message and downloads nothing, so only the file from
		// the first half remains.
		assertEquals(1, appDir.list().length);
	}

	@Test
	public void moduleScreenFillsItsListFromTheServerDialsAndShowsADialog() throws Exception {
		final DynamicActivity act = Robolectric.buildActivity(DynamicActivity.class, openModule("Life services"))
				.setup().get();
		assertEquals("Life services", act.getTitle().toString());
		// The engine gives its views the numeric ids from the module file, such as 105 for this
		// text, 190 for the WebView and 106 for the list.
		assertEquals("All cities", ((TextView) act.findViewById(105)).getText().toString());
		final WebView wv = (WebView) act.findViewById(190);
		// The script reaches the activity under the name "app".
		assertEquals(act, shadowOf(wv).getJavascriptInterface("app"));
		String js = script(wv);

		// load(app.getMyLocCity()): the data request; its reply comes back to the page's onData.
		act.jsRequestNet(arg(js, "jsRequestNet\\(\"([^\"]+)\"") + act.getMyLocCity(), 3, 1, "", "Loading", 190,
				"javascript:onData", 0);
		final ShadowWebView web = shadowOf(wv);
		// The reply arrives when the WebView is told to load javascript:onData(...).
		waitFor(() -> web.getLastLoadedUrl() != null && web.getLastLoadedUrl().startsWith("javascript:onData("));
		// Takes the quoted data from the onData call whose flag is 0.
		String data = arg(web.getLastLoadedUrl(), "onData\\(\"(.*)\",0\\)");
		assertTrue(ShadowDialog.getLatestDialog().isShowing()); // "Loading": onData closes it first
		// Confirms that the script's onData begins with hideProgressDialog, then makes that call
		// as the script would.
		arg(js, "function onData\\(data, flag\\) \\{ (app\\.hideProgressDialog\\(\\));");
		act.hideProgressDialog();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		MListItemData item = act.obtainListItemData();
		// The reply is split on "|" into the item's strings.
		item.addStrings(data, "\\|");
		// The third argument is read from the script's own setListData call rather than fixed
		// here.
		act.setListData(8, 106, Integer.parseInt(arg(js, "setListData\\(8, 106, (\\d+)")), item.getVector());
		shadowOf(Looper.getMainLooper()).idle();
		ListView lv = (ListView) act.findViewById(106);
		// Four rows come from the split reply.
		assertEquals(4, lv.getAdapter().getCount());
		View row = lv.getAdapter().getView(2, null, lv);
		assertEquals("Bund Taxi", ((TextView) row.findViewById(301)).getText().toString());
		assertEquals("021-96822", ((TextView) row.findViewById(302)).getText().toString());

		// Row click and the "Call the desk" button run the page's script; dial() calls the desk.
		lv.performItemClick(row, 2, 2);
		assertEquals("javascript:callRow()", web.getLastLoadedUrl());
		act.findViewById(102).performClick();
		assertEquals("javascript:dial()", web.getLastLoadedUrl());
		// The number handed to callPhone comes from the script, and the result is a dial intent
		// with a tel: URI, not a direct call.
		act.callPhone(arg(js, "callPhone\\(\"([^\"]+)\"\\)"));
		Intent dial = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:010-62345678", dial.getDataString());

		// "Choose a kind": choose() shows the engine's list dialog; the pick goes back to the page.
		act.findViewById(104).performClick();
		assertEquals("javascript:choose()", web.getLastLoadedUrl());
		act.showChoseDialog(1, "Kind", new String[] { "Taxi", "Clinic", "Shop" }, 190, "javascript:chosen");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// Picking item 1 in the list dialog loads the callback given above with two numbers.
		assertEquals("javascript:chosen(1,1);", web.getLastLoadedUrl());
	}

	@Test
	public void cityPickedInCityActivityGoesBackToTheModule() throws Exception {
		DynamicActivity act = Robolectric.buildActivity(DynamicActivity.class, openModule("Life services")).setup()
				.get();
		WebView wv = (WebView) act.findViewById(190);
		// View 103 runs the page's pickCity().
		act.findViewById(103).performClick();
		assertEquals("javascript:pickCity()", shadowOf(wv).getLastLoadedUrl());
		// The number comes from the script's selectLocalCity call; the call opens CityActivity.
		act.selectLocalCity(Integer.parseInt(arg(script(wv), "selectLocalCity\\((\\d+)\\)")));
		Intent pick = shadowOf(act).getNextStartedActivity();
		assertEquals(CityActivity.class.getName(), pick.getComponent().getClassName());

		// In CityActivity the user picks a city from the history; it answers on the intent the
		// module saved, with the city's name and location.
		SuggestionProviderUtil.insertSuggestion(act, "上海市", 1, "kcbbbbb,cfbbbbb");
		CityActivity city = Robolectric.buildActivity(CityActivity.class, pick).setup().get();
		ListView history = (ListView) city.findViewById(R.id.city_history_list);
		history.performItemClick(history.getAdapter().getView(0, null, history), 0, 0);
		assertTrue(city.isFinishing());
		// The city screen's result is handed to the module, which then stores the city and calls
		// the page's onCity.
		shadowOf(act).receiveResult(pick, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
		assertEquals("上海市", act.getTermDataInfo().getName());
		assertEquals("javascript:onCity()", shadowOf(wv).getLastLoadedUrl());
	}

	@Test
	public void adViewInAModuleShowsTheAdServersAds() throws Exception {
		DynamicActivity act = Robolectric.buildActivity(DynamicActivity.class, openModule("Life services")).setup()
				.get();
		// Robolectric leaves every window's visibility GONE, and ads are asked for only while it shows:
		// show the window, then ask again as AdView does (its first ask found the window hidden).
		View decor = act.getWindow().getDecorView();
		// The window visibility has no public setter, so the attach info's field is set by
		// reflection before the change is dispatched.
		ReflectionHelpers.setField(ReflectionHelpers.getField(decor, "mAttachInfo"), "mWindowVisibility", View.VISIBLE);
		decor.dispatchWindowVisibilityChanged(View.VISIBLE);
		final AdView ad = (AdView) act.findViewById(107);
		ad.refreshAd();
		// Each ad row holds the ad's text in an AutoRunTextView (AdView's MADOBJ_ID).
		waitFor(() -> ad.findViewById(10000000) != null);
		AutoRunTextView text = (AutoRunTextView) ad.findViewById(10000000);
		assertEquals("老街小馆 家常菜 八折", text.getText().toString());

		// Taken off the screen and put back, the ad view takes the ads of a new keyword.
		ViewGroup parent = (ViewGroup) ad.getParent();
		int index = parent.indexOfChild(ad);
		parent.removeView(ad);
		// Removing the ad view and adding it back at the same index detaches and reattaches it in
		// place.
		parent.addView(ad, index);
		ad.setKeyWord("酒店");
		ad.refreshAd();
		// Waits until the row shows the ad for the new keyword.
		waitFor(() -> "城南宾馆 今日特价房".equals(((TextView) ad.findViewById(10000000)).getText().toString()));

		// A tap whose finger moves a little, on a view lying below its parent's top, opens the ad.
		assertTrue(ad.getTop() > 10);
		long t = SystemClock.uptimeMillis();
		// Down at (5,5), move to (7,6), then up over 40 ms: a 2-by-1 pixel drift that must still
		// count as a tap.
		ad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		ad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 7, 6, 0));
		ad.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 7, 6, 0));
		Intent open = shadowOf(act).getNextStartedActivity();
		assertEquals("http://ads.example/ad/page/2", open.getDataString());
	}

	@Test
	public void tabScreenShowsEachTabsPage() throws Exception {
		DynamicTabActivity tabs = Robolectric.buildActivity(DynamicTabActivity.class, openModule("Timetables")).setup()
				.get();
		assertEquals("Timetables", tabs.getTitle().toString());
		// Robolectric keeps each tab's spec (label and page intent) in place of real tab views.
		String[] labels = { "Today", "Week" };
		String[] texts = { "Today's timetable", "This week's timetable" };
		for (int i = 0; i < 2; i++) {
			// The engine tags its tabs "tab0", "tab1" and so on.
			ShadowTabHost.ShadowTabSpec spec = Shadow.extract(shadowOf(tabs.getTabHost()).getSpecByTag("tab" + i));
			assertEquals(labels[i], spec.getIndicatorLabel());
			DynamicActivity page = Robolectric.buildActivity(DynamicActivity.class, spec.getContentAsIntent()).setup()
					.get();
			// The pages' text views have ids 401 and 501, 100 apart for each tab.
			assertEquals(texts[i], ((TextView) page.findViewById(401 + 100 * i)).getText().toString());
		}
	}
}
