/*
 * Exercises the map screen's network requests by calling them directly: some are public methods of
 * MapUtil, others are private methods of MapViewActivity or its location overlay, reached through
 * reflection. setUp starts StubServer, builds the activity and resets the static route data in
 * ResultContainer. Each test clears its result field first, starts one request, then polls with
 * await until the parsed value appears in a ResultContainer field, on the activity or in shared
 * preferences. Everything a request reads or writes is static in ResultContainer, so a test that
 * skips its reset could pass on a value left by an earlier test.
 */
package com.ellaza.android.pad.mapbarmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.ellaza.android.maps.GeoPoint;
import com.ellaza.android.pad.com.POIObject;
import com.ellaza.android.pad.datamodel.BusDetail;
import com.ellaza.android.pad.datamodel.InfoTypeObject;
import com.ellaza.android.pad.datamodel.SearchRoute_data;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

/**
 * The map screen's requests, built by its own code (MapUtil, MapViewActivity, MyLocation), come
 * back from the stand-in (stubs/data/search) parsed into the app's objects.
 */
@RunWith(RobolectricTestRunner.class)
public class MapRequestsTest {
	/**
	 * Built fresh in setUp for each test; its mapUtil and myLocationOverlay are the objects whose
	 * requests are called.
	 */
	private MapViewActivity activity;

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		activity = Robolectric.buildActivity(MapViewActivity.class).setup().get();
		// Screen size and route end points are set after the activity is built, so these values
		// replace anything start-up left in them.
		ResultContainer.screenWidth = 800;
		ResultContainer.screenHeight = 480;
		ResultContainer.searchRoute_data = new SearchRoute_data();
		// POI coordinates are degrees times 100000 (11635100 is 116.351°), a tenth of GeoPoint's
		// micro-degrees.
		ResultContainer.searchRoute_data.setStartPoint(poi("西单", 11635100, 3990600));
		ResultContainer.searchRoute_data.setEndPoint(poi("灯市口", 11641100, 3992100));
		// Cleared because the drive, walk and bus tests wait for this field to become non-null.
		ResultContainer.mBusDetail = null;
	}

	private static POIObject poi(String name, int lon, int lat) {
		POIObject poi = new POIObject();
		poi.setName(name);
		poi.setLon(lon);
		poi.setLat(lat);
		poi.setRegionName("北京市");
		return poi;
	}

	/** Waits for the reply, which the app parses on the request's own thread. */
	private static void await(BooleanSupplier done) throws Exception {
		// Polls every 10 ms for at most 2000 rounds, about 20 s; the final assert checks the
		// condition one last time, so a timeout fails the test.
		for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}

	/** Calls the app's (private) request method by name. */
	private static void call(Object target, String name, Object... args) throws Exception {
		// Walks from the object's class up through its superclasses, because the method may be
		// declared on a parent. It matches on name and argument count only, so the first overload
		// found with that count is the one called. If no method matches, fail reports the name.
		for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
			for (Method m : c.getDeclaredMethods()) {
				if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
					m.setAccessible(true);
					// Method.invoke unboxes the Integer and Double arguments to the primitive
					// parameters; an exception thrown by the method reaches the test wrapped in
					// InvocationTargetException.
					m.invoke(target, args);
					return;
				}
			}
		}
		fail(name);
	}

	/**
	 * Turns each route segment into its action and info joined by a space, e.g. "4 西单", so a whole
	 * route can be compared as one list.
	 */
	private static List<String> texts(BusDetail detail) {
		String[] texts = new String[detail.getSegInfos().size()];
		for (int i = 0; i < texts.length; i++) {
			texts[i] = detail.getSegInfos().get(i).getAction() + " " + detail.getSegInfos().get(i).getInfo();
		}
		return Arrays.asList(texts);
	}

	@Test
	public void hotKeywordsOfTheCityComeFirst() throws Exception {
		// Reset so that await waits for this request's reply and not a value kept from before.
		ResultContainer.mType_groupData = null;
		activity.mapUtil.LoadHotTypeData("北京市");
		await(() -> ResultContainer.mType_groupData != null);
		assertEquals(Arrays.asList("烤鸭", "王府井", "故宫", "餐饮", "酒店", "加油站", "停车场"), ResultContainer.mType_groupData);
	}

	@Test
	public void categoryTreeForNearbySearch() throws Exception {
		ResultContainer.mInfoTypeList = null;
		activity.mapUtil.loadData();
		await(() -> ResultContainer.mInfoTypeList != null);
		assertEquals(5, ResultContainer.mInfoTypeList.size());
		InfoTypeObject food = ResultContainer.mInfoTypeList.get(0);
		assertEquals("餐饮", food.getTypeName());
		assertEquals("1", food.getExpandFlag());
		assertEquals("快餐", food.getChildren().get(1).getTypeName());
		assertEquals("1002", food.getChildren().get(1).getTypeCode());
	}

	@Test
	public void mapPointIsNamedAfterTheNearestPlace() throws Exception {
		ResultContainer.mDetailPoiObject = null;
		// GeoPoint takes micro-degrees: 39915000 is 39.915° latitude.
		activity.mapUtil.getPointName(new GeoPoint(39915000, 116391000), 2);
		await(() -> ResultContainer.mDetailPoiObject != null);
		POIObject poi = ResultContainer.mDetailPoiObject;
		assertEquals("故宫博物院南方向223米附近", poi.getName());
		assertEquals("北京市", poi.getAddress());
		assertEquals("景点", poi.getTypeName());
		assertEquals("B009", poi.getNid());
		// The reply's point comes back in POI units: 11639100 is 116.391°.
		assertEquals(11639100, poi.getLon());
	}

	/** A place-name reply that can't be read is reported instead of ending the request's thread. */
	@Test
	public void anUnreadablePlaceNameIsReported() throws Exception {
		activity.mapUtil.getDataFromNet("http://maps.example/echo/?geo", 3, 1, 54, null, null,
				new GeoPoint(39915000, 116391000));
		// The toast is posted to the main looper from the request's thread, so each poll runs the
		// looper before looking for it.
		await(() -> {
			shadowOf(Looper.getMainLooper()).idle();
			return ShadowToast.getLatestToast() != null;
		});
		assertEquals(activity.getString(R.string.get_data_fail), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cityOfMyLocation() throws Exception {
		// The reply is written to the location overlay, not to ResultContainer, so the wait reads
		// the overlay's city.
		activity.getMyLocationCity(new GeoPoint(31230400, 121473700));
		await(() -> "上海市".equals(activity.myLocationOverlay.getLocationCity()));
	}

	@Test
	public void gpsOffsetOfAFix() throws Exception {
		ResultContainer.mGPSOffsetLon = 0;
		// Arguments are longitude then latitude in degrees; both are passed as Double and reach
		// primitive parameters.
		call(activity.myLocationOverlay, "getGPSOffset", 116.3914, 39.90496);
		await(() -> PreferenceManager.getDefaultSharedPreferences(activity).getInt("MAP_GPS_OFFSET_LON", 0) != 0);
		// Offsets are kept in degrees in ResultContainer, while the preference holds them times
		// 100000: 0.00614 is stored as 614.
		assertEquals(0.00614, ResultContainer.mGPSOffsetLon, 1e-9);
		assertEquals(0.00142, ResultContainer.mGPSOffsetLat, 1e-9);
		assertEquals(614, PreferenceManager.getDefaultSharedPreferences(activity).getInt("MAP_GPS_OFFSET_LON", 0));
	}

	@Test
	public void driveRouteFollowsTheRoads() throws Exception {
		ResultContainer.mRouteType = 2;
		ResultContainer.searchRoute_data.setDriveType(1);
		call(activity, "searchDriver", ResultContainer.searchRoute_data.getStartPoint(),
				ResultContainer.searchRoute_data.getEndPoint());
		await(() -> ResultContainer.mBusDetail != null);
		BusDetail route = ResultContainer.mBusDetail;
		// Distance is in kilometres: 7.073 km, within 0.002.
		assertEquals(7.073, route.getDis(), 0.002);
		List<String> texts = texts(route);
		assertEquals("4 西单", texts.get(0));
		// Only the endings of the middle segments are fixed, so the action code in front of each
		// may vary.
		assertTrue(texts.get(1), texts.get(1).endsWith(" 沿西长安街向东行驶3.7公里请直行进入东长安街"));
		assertTrue(texts.get(2), texts.get(2).endsWith(" 行驶1.6公里请左转进入王府井大街"));
		assertTrue(texts.get(3), texts.get(3).endsWith(" 行驶1.8公里到达目的地"));
		assertEquals("5 灯市口", texts.get(4));
		assertEquals(Arrays.asList("西长安街", "东长安街", "王府井大街"), ResultContainer.mRedPOIs);
		// The path is in POI units: it starts exactly at the start point, and its last x is within
		// 3 units of the end's longitude.
		List<android.graphics.Point> path = route.getLinePath();
		assertEquals(new android.graphics.Point(11635100, 3990600), path.get(0));
		assertEquals(11641100, path.get(path.size() - 1).x, 3);
	}

	@Test
	public void walkRouteIsTimedAtWalkingSpeed() throws Exception {
		ResultContainer.mRouteType = 6;
		call(activity, "searchFoot", ResultContainer.searchRoute_data.getStartPoint(),
				ResultContainer.searchRoute_data.getEndPoint());
		await(() -> ResultContainer.mBusDetail != null);
		assertTrue(texts(ResultContainer.mBusDetail).get(1), texts(ResultContainer.mBusDetail).get(1).contains("向东步行3.7公里"));
		// Time is in seconds at 5 km/h, which is 5/3.6 ≈ 1.389 m/s: 7073 m takes about 5093 s,
		// within 3.
		assertEquals(7073 / (5 / 3.6), ResultContainer.mBusDetail.getTime(), 3);
	}

	@Test
	public void busChangesAndTheDetailOfOne() throws Exception {
		ResultContainer.bus_list_results = null;
		ResultContainer.searchRoute_data.setBusCity("北京市");
		ResultContainer.searchRoute_data.setBusType(3);
		call(activity, "searchBusList", ResultContainer.searchRoute_data.getStartPoint(),
				ResultContainer.searchRoute_data.getEndPoint());
		await(() -> ResultContainer.bus_list_results != null);
		assertEquals(1, ResultContainer.bus_list_results.size());
		assertEquals("1路 \u2192 2路", ResultContainer.bus_list_results.get(0).getName());
		assertEquals(7.07, ResultContainer.bus_list_results.get(0).getDis(), 0);

		ListView list = new ListView(activity);
		list.setId(R.id.route_buslist_listivew);
		// A bare ListView given the bus list's id sends onItemClick down the bus-list path without
		// that list being on screen; position 2 is the one that leads to the single result's
		// detail.
		activity.onItemClick(list, null, 2, 0);
		await(() -> ResultContainer.mBusDetail != null);
		// The detail opens with the start and closes with the end, and the walk, ride, alight and
		// change steps come in order between them.
		assertEquals(Arrays.asList("4 西单", "1 步行140米到西单", "0 乘坐1路", "3 到王府井下车", "0 换乘2路", "3 到灯市口下车",
				"1 步行140米到终点", "5 灯市口"), texts(ResultContainer.mBusDetail));
		assertEquals(7.07, ResultContainer.mBusDetail.getDis(), 0);
	}

	@Test
	public void stationsMatchingTheKeyword() throws Exception {
		activity.mapUtil.tmp_search_route_results = null;
		// The city and the keyword "王府" come before two numbers that are passed as they stand; the
		// results land in mapUtil's tmp_search_route_results, not in ResultContainer.
		call(activity, "searchStation", "北京市", "王府", 1634, 1);
		await(() -> activity.mapUtil.tmp_search_route_results != null);
		Vector<POIObject> stations = activity.mapUtil.tmp_search_route_results;
		assertEquals(1, stations.size());
		assertEquals("王府井", stations.get(0).getName());
		assertEquals("1路,...", stations.get(0).getAddress());
		assertEquals(3990500, stations.get(0).getLat());
	}
}
