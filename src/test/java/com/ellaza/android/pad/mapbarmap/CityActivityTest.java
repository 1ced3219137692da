/*
 * Checks the city picker against StubServer. A city found through the pinyin suggestion box is
 * returned to the caller with its name and a location string, and is put in the history tab. A
 * second picker screen then shows the history and the all-cities table with no fresh wait, and
 * picking from history returns the same location.
 */
package com.ellaza.android.pad.mapbarmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TabHost;

import com.ellaza.android.pad.datamodel.DataAnalysis;
import com.ellaza.android.pad.map.sms.ShadowTargetSdkContextImpl;
import com.ellaza.android.pad.widget.SuggestView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTargetSdkContextImpl.class)
public class CityActivityTest {

	/**
	 * Waits until the all-cities list has an adapter, meaning the city table has arrived. It
	 * asserts nothing itself; a timeout shows up as a failure in a later step.
	 */
	private static void await(ListView list) throws Exception {
		for (int i = 0; i < 1000 && list.getAdapter() == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** A typed city, picked from the suggestions, goes back to the map and into the history tab; the table is fetched once. */
	@Test
	public void typedCityIsReturnedAndKeptInHistory() throws Exception {
		StubServer.start();
		ResultContainer.mPointType = 2;
		CityActivity a = Robolectric.buildActivity(CityActivity.class, new Intent()).setup().get();
		TabHost tabs = (TabHost) a.findViewById(R.id.tabhost);
		tabs.setCurrentTabByTag("search");
		await((ListView) a.findViewById(R.id.city_alls_list));
		SuggestView key = (SuggestView) a.findViewById(R.id.city_search_key);
		// A two-letter initials key can match several cities, so each key must list every matching
		// city, for example both 大连市 and 大理白族自治州 for "dl".
		assertTrue(a.getSuggestList("dl").containsAll(java.util.Arrays.asList("大连市", "大理白族自治州")));
		assertTrue(a.getSuggestList("sy").containsAll(java.util.Arrays.asList("沈阳市", "三亚市")));
		assertTrue(a.getSuggestList("hk").containsAll(java.util.Arrays.asList("香港", "海口市")));
		assertTrue(a.getSuggestList("fs").containsAll(java.util.Arrays.asList("抚顺市", "佛山市")));
		key.setText("gz");
		// Typing filters the suggestions asynchronously, so the loop polls until the adapter has
		// rows.
		for (int i = 0; i < 500 && key.getAdapter().getCount() == 0; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		int pick = 0;
		// Searches the suggestions for 广州市; if it were absent, getItem would throw once the index
		// ran past the end.
		while (!"广州市".equals(key.getAdapter().getItem(pick))) {
			pick++;
		}
		key.setText((CharSequence) key.getAdapter().getItem(pick));
		a.findViewById(R.id.city_search_go).performClick();
		ListView found = (ListView) a.findViewById(R.id.city_search_list);
		assertEquals("广州市", found.getAdapter().getItem(0));
		// Clicking the single search result finishes the screen with RESULT_OK.
		found.performItemClick(null, 0, 0);
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		Intent back = shadowOf(a).getResultIntent();
		assertEquals("广州市", back.getStringExtra("CITY_RETURN_VALUE"));
		String location = back.getStringExtra("MAP_LOCATION");
		// The location is a comma-separated pair; its first part, decoded by
		// DataAnalysis.getLocationNum, must be 11326440.
		assertEquals(11326440, DataAnalysis.getLocationNum(location.split(",")[0]));

		CityActivity again = Robolectric.buildActivity(CityActivity.class, new Intent()).setup().get();
		ListView history = (ListView) again.findViewById(R.id.city_history_list);
		assertEquals("广州市", history.getAdapter().getItem(0).toString());
		// the city table came from the server once: the second screen lists it at once
		((TabHost) again.findViewById(R.id.tabhost)).setCurrentTabByTag("alls");
		// Three rows appear straight away on the second screen because the table fetched by the
		// first screen is kept.
		assertEquals(3, ((ListView) again.findViewById(R.id.city_alls_list)).getAdapter().getCount());
		history.performItemClick(null, 0, 0);
		// Picking from history must return exactly the location string of the first pick.
		assertEquals(location, shadowOf(again).getResultIntent().getStringExtra("MAP_LOCATION"));
	}
}
