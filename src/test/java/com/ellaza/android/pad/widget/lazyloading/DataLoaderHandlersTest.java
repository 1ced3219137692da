/*
 * Runs the lazy-loading handlers against StubServer's search data and checks the POIObject fields
 * they fill. load() passes a callback that stores the result and sets a flag, then runs the main
 * looper until the flag is set. The callback is therefore delivered on the main looper. The search
 * handlers read static ResultContainer state: setUp clears mSearchUrl and mgp, and each search
 * test sets mStateTarget first. The tests pair 1301 with a keyword search, 1401 with a nearby
 * category search and 1700 with the city's service points. The nearby search also needs
 * ResultContainer.searchKey_data holding its centre.
 */
package com.ellaza.android.pad.widget.lazyloading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ellaza.android.pad.com.POIObject;
import com.ellaza.android.pad.datamodel.SearchKey_data;
import com.ellaza.android.pad.mapbarmap.MapViewActivity;
import com.ellaza.android.pad.mapbarmap.ResultContainer;
import com.ellaza.android.pad.widget.lazyloading.DataLoaderHandler.DataLoadedCallback;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StubServer;

/** The loaders' requests to the stand-in (stubs/data/search) come back as the app's POIObjects. */
@RunWith(RobolectricTestRunner.class)
public class DataLoaderHandlersTest {
	/**
	 * Null until a callback stores a result, and a callback may store null too.
	 */
	private ArrayList<POIObject> got;
	private boolean loaded;

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		// Static fields outlive a test, so they are cleared here; otherwise one test's search URL
		// or mgp could steer the next.
		ResultContainer.mSearchUrl = null;
		ResultContainer.mgp = null;
	}

	private void load(DataLoaderHandler<POIObject> handler) throws Exception {
		handler.getValues(new DataLoadedCallback<POIObject>() {
			public void dataLoaded(ArrayList<POIObject> result) {
				got = result;
				loaded = true;
			}
		});
		// Up to 2000 rounds of 10 ms (20 s), each running the main looper's queued work.
		for (int i = 0; i < 2000 && !loaded; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Only checks that the callback ran; the result may still be null.
		assertTrue(loaded);
	}

	private static MapViewActivity mapView() {
		// The activity is built without create or resume and serves only as the handler's context.
		return Robolectric.buildActivity(MapViewActivity.class).get();
	}

	@Test
	public void commentsOfAPoiComeNewestFirst() throws Exception {
		load(new CommmentDataLoaderHandler(RuntimeEnvironment.getApplication(), "B001", null));
		assertEquals(2, got.size());
		POIObject c = got.get(0);
		assertEquals("li@example.com", c.getCommentUserName());
		assertEquals("小李", c.getCommentNickName());
		// A delta of 0 requires the exact value 3.
		assertEquals(3f, c.getCommentValue(), 0);
		assertEquals("排队太久", c.getCommentContent());
		assertEquals("201012021830", c.getCommentTime());
		assertEquals("烤鸭很正宗", got.get(1).getCommentContent());
	}

	@Test
	public void keywordSearchFindsTheCitysPois() throws Exception {
		ResultContainer.mStateTarget = 1301;
		SearchDataLoaderHandler handler = new SearchDataLoaderHandler(mapView(), "北京市", "王府井", "", null);
		load(handler);
		assertEquals(2, got.size());
		// getMaxItems is checked after loading and equals the number of results here.
		assertEquals(2, handler.getMaxItems());
		POIObject poi = got.get(0);
		assertEquals("麦当劳(王府井店)", poi.getName());
		assertEquals("快餐", poi.getTypeName());
		assertEquals("010-65240000", poi.getPhone());
		assertEquals(11641200, poi.getLon());
		assertEquals(3990600, poi.getLat());
		assertEquals("北京市", poi.getRegionName());
		assertEquals("B003", poi.getNid());
		assertEquals("王府井百货大楼", got.get(1).getName());
	}

	@Test
	public void nearbyCategorySearchSortsByDistance() throws Exception {
		ResultContainer.mStateTarget = 1401;
		POIObject centre = new POIObject();
		centre.setLon(11641000);
		centre.setLat(3990500);
		centre.setRegionName("北京市");
		ResultContainer.searchKey_data = new SearchKey_data();
		// The nearby search measures direction and distance from this POI.
		ResultContainer.searchKey_data.setPoi(centre);
		load(new SearchDataLoaderHandler(mapView(), "北京市", "商场", "商场", "3001", null));
		assertEquals(2, got.size());
		assertEquals("王府井百货大楼", got.get(0).getName());
		assertEquals("北", got.get(0).getDirection());
		// A delta of 5 accepts any distance from 998 to 1008.
		assertEquals(1003, got.get(0).getDis(), 5);
		assertEquals("西单大悦城", got.get(1).getName());
		assertEquals("西", got.get(1).getDirection());
	}

	@Test
	public void servicePointsOfTheCity() throws Exception {
		ResultContainer.mStateTarget = 1700;
		load(new SearchDataLoaderHandler(mapView(), "北京市", "", "", null));
		assertEquals(2, got.size());
		POIObject point = got.get(1);
		assertEquals("西单维修点", point.getStatisticsInfo());
		assertEquals("客户服务中心(西单)", point.getName());
		assertEquals(2, point.getType());
		assertEquals("010-66010002", point.getPhone());
		assertEquals(11635100, point.getLon());
		assertEquals(3991200, point.getLat());
		assertEquals("北京市", point.getRegionName());
	}

	@Test
	public void searchWithoutMatchLoadsNothing() throws Exception {
		ResultContainer.mStateTarget = 1301;
		load(new SearchDataLoaderHandler(mapView(), "上海市", "王府井", "", null));
		// A search with no match gives the callback null, not an empty list.
		assertNull(got);
	}
}
