/*
 * Drives MapViewActivity the way a user would: it is launched through StartApp, its buttons are
 * clicked, list rows and the map are tapped, and StartApp.settle then runs the screen for a set
 * time so that timers and replies arrive before the asserts. The screen shares state through
 * ResultContainer's static fields and the default SharedPreferences. setUp clears the static
 * fields for each test, and the preference-seeding tests write their values before launch because
 * the screen reads them when it starts. Activities the screen starts are not run for it: tests
 * take the started Intent and build that activity themselves, or hand a result back with
 * receiveResult. The config fixes an 800×480 dp screen and native graphics so the map's pixels can
 * be drawn and inspected.
 */
package com.ellaza.android.pad.mapbarmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ellaza.android.maps.GeoPoint;
import com.ellaza.android.pad.com.POIObject;
import com.ellaza.android.pad.datamodel.DataAnalysis;
import com.ellaza.android.pad.map.provider.FavoriteProviderUtil;
import com.ellaza.android.pad.map.sms.ShadowTargetSdkContextImpl;

import java.io.File;
import java.util.HashSet;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The jobs of the map screen, driven through its views against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp", shadows = { ShadowTargetSdkContextImpl.class, ShadowManagedDialogs.class })
public class MapScreenTest {
	// The screen under test; tests that relaunch the app reassign it.
	private MapViewActivity a;

	@Before
	public void setUp() throws Exception {
		// These static fields outlive any one activity, so without these resets searches, routes
		// and positions from one test would carry into the next.
		ResultContainer.destroyAll();
		ResultContainer.SEARCH_GO = ResultContainer.SEARCH_NEAR_GO = ResultContainer.SERVICE_GO = false;
		ResultContainer.lat = ResultContainer.lon = 0;
	}

	/** Starts the app with the map last left near Wangfujing, Beijing, at zoom 10. */
	private void startInBeijing() throws Exception {
		// Micro-degrees: 39910000 is 39.91° latitude. commit writes the values synchronously, so
		// they are stored before the screen reads them at launch.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt("MAP_CONFIGS_LAT", 39910000).putInt("MAP_CONFIGS_LON", 116410000)
				.putInt("MAP_CONFIGS_ZOOM", 10).commit();
		a = StartApp.launch().get();
		StartApp.settle(a, 1500);
	}

	private void click(int id) throws Exception {
		// performClick returns true only when a click listener handled the click, so the assert
		// also proves the button is wired.
		assertTrue(a.findViewById(id).performClick());
		StartApp.settle(a, 1500);
	}

	private void tapRow(ListView list, int position) throws Exception {
		// The shadow's click goes through the list's OnItemClickListener, the same path as a real
		// tap.
		shadowOf(list).performItemClick(position);
		StartApp.settle(a, 1500);
	}

	/** A finger's tap on the map at the point. */
	private void tapMap(GeoPoint gp) throws Exception {
		// The pixel comes from the map's current projection, so the tap lands on the point at
		// whatever centre and zoom the map has. DOWN and UP are sent at the same pixel 50 ms
		// apart, a tap with no movement.
		android.graphics.Point p = a.mMapView.getProjection().toPixels(gp, null);
		long t = SystemClock.uptimeMillis();
		a.mMapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
		a.mMapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y, 0));
		StartApp.settle(a, 1500);
	}

	private void search(String keyword) throws Exception {
		click(R.id.iv_btn_search);
		a.et_search_key.setText(keyword);
		click(R.id.btn_search_go);
	}

	private String text(int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private int count(int id) {
		return ((AdapterView<?>) a.findViewById(id)).getAdapter().getCount();
	}

	/** The list's row count once it reaches n, or after 10 s of a slow page load. */
	private int rowsOnceLoaded(int id, int n) throws Exception {
		// Settles at most 20 times at 500 ms each and stops as soon as the count reaches n; the
		// count is returned either way, so the caller's assertEquals reports the real number on
		// failure.
		for (int i = 0; i < 20 && count(id) != n; i++) {
			StartApp.settle(a, 500);
		}
		return count(id);
	}

	private ListView dialogList() {
		return find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
	}

	// Depth-first search that checks v itself before its children; it returns the first match in
	// child order, or null if the tree has none.
	static <T> T find(View v, Class<T> c) {
		if (c.isInstance(v)) {
			return c.cast(v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T t = find(((ViewGroup) v).getChildAt(i), c);
			if (t != null) {
				return t;
			}
		}
		return null;
	}

	private static void assertAt(int lat, int lon, GeoPoint gp) {
		assertEquals(lat, gp.getLatitudeE6());
		assertEquals(lon, gp.getLongitudeE6());
	}

	/** Distinct colours in the view's picture (every 4th pixel). */
	private static int colours(View v) {
		// The view is drawn into an off-screen bitmap; every 4th pixel in each direction is
		// sampled, and the set keeps only the distinct ARGB values, so a blank map gives a small
		// count and drawn tiles give a larger one.
		Bitmap bmp = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(bmp));
		HashSet<Integer> set = new HashSet<Integer>();
		for (int y = 0; y < bmp.getHeight(); y += 4) {
			for (int x = 0; x < bmp.getWidth(); x += 4) {
				set.add(bmp.getPixel(x, y));
			}
		}
		return set.size();
	}

	@Test
	public void startShowsSplashThenMapAtDefaultCentre() throws Exception {
		a = StartApp.launch().get();
		assertEquals(View.VISIBLE, a.findViewById(R.id.gridbg).getVisibility());
		StartApp.settle(a, 3000);
		assertEquals(View.GONE, a.findViewById(R.id.gridbg).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.content).getVisibility());
		// With no saved position the map opens at 34.2712°, 108.93684° and zoom 1, where the scale
		// bar reads 800公里.
		assertAt(34271200, 108936840, a.mMapView.getMapCenter());
		assertEquals(1, a.mMapView.getZoomLevel());
		assertTrue(a.btn_zoom_up.isShown() && a.btn_zoom_down.isShown() && a.ll_scale_layout.isShown());
		assertEquals("800公里", a.scale_text.getText().toString());
	}

	@Test
	public void zoomAndQuitSaveCentreAndZoomForTheNextStart() throws Exception {
		a = StartApp.launch().get();
		StartApp.settle(a, 1500);
		a.mMapController.setCenter(new GeoPoint(39910000, 116410000));
		for (int i = 0; i < 10; i++) {
			click(R.id.btn_zoom_up);
		}
		// Ten steps up and one down from zoom 1 leave zoom 10, where the scale reads 800米.
		click(R.id.btn_zoom_down);
		assertEquals(10, a.mMapView.getZoomLevel());
		assertEquals("800米", a.scale_text.getText().toString());
		// Back does not quit at once; it shows a confirmation dialog, and only its positive button
		// finishes the screen.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog quit = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(a.getString(R.string.mapbar_confirm_quit), shadowOf(quit).getMessage());
		quit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StartApp.settle(a, 200);
		assertTrue(a.isFinishing());

		// The second launch reads the centre and zoom the first one saved when it quit.
		ActivityController<MapViewActivity> next = StartApp.launch();
		a = next.get();
		StartApp.settle(a, 3000);
		assertEquals(10, a.mMapView.getZoomLevel());
		assertAt(39910000, 116410000, a.mMapView.getMapCenter());
		// At least eight distinct colours means map tiles were drawn and not just a plain
		// background.
		assertTrue("tiles drawn", colours(a.mMapView) >= 8);

		// Once the map screen is gone, its compass takes no more orientation updates.
		Compass compass = ReflectionHelpers.getField(a, "compass");
		next.pause().stop().destroy();
		assertFalse(shadowOf((SensorManager) a.getSystemService(Context.SENSOR_SERVICE)).hasListener(compass));
	}

	@Test
	public void keywordSearchPagesResultsMarksMapAndKeepsSuggestion() throws Exception {
		startInBeijing();
		click(R.id.iv_btn_search);
		assertTrue(a.layout_search.isShown());
		assertEquals("北京市", a.et_search_city.getText().toString());
		assertTrue(count(R.id.lv_search_typelist) > 0);
		assertEquals("热点类别", a.tv_search_count.getText().toString());
		// The row index is looked up by keyword in the screen's own key list, so the tap reaches
		// the 酒店 category wherever it sits.
		tapRow(a.lv_search_typelist, java.util.Arrays.asList(a.mapUtil.getKeys()).indexOf("酒店")); // a hot category
		assertEquals("北京饭店", ((POIObject) a.lv_search.getAdapter().getItem(0)).getName());
		click(R.id.iv_search_back);

		a.et_search_key.setText("咖啡");
		click(R.id.btn_search_go);
		assertEquals("搜索结果 :", a.tv_search_count.getText().toString());
		assertEquals(10, count(R.id.lv_search_list));
		assertEquals("1.", ((TextView) a.lv_search.getAdapter().getView(0, null, a.lv_search)
				.findViewById(R.id.tv_search_list_item_no)).getText().toString());
		// Each result of the first page has its own overlay holding exactly one item, so overlays
		// of size 1 are counted.
		int marked = 0; // the first page's results, one numbered marker each
		for (Object o : a.mMapView.getOverlays()) {
			marked += o instanceof GeoItemizedOverlay && ((GeoItemizedOverlay) o).size() == 1 ? 1 : 0;
		}
		assertEquals(10, marked);
		// Selecting the last row loads the next page: the 10 first-page rows plus 2 more give 12.
		a.lv_search.setSelection(9); // scrolled to the end: the next page comes
		assertEquals(12, rowsOnceLoaded(R.id.lv_search_list, 12));
		// The searched keyword is then offered as a suggestion for its first character.
		assertTrue(a.getSuggestList("咖").contains("咖啡"));

		click(R.id.iv_search_back);
		// A keyword of only spaces counts as empty and is refused with a toast.
		a.et_search_key.setText("  ");
		click(R.id.btn_search_go);
		assertEquals(a.getString(R.string.input_null), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void nearbySearchesACategoryWithin8kmOfTheCentre() throws Exception {
		startInBeijing();
		click(R.id.iv_nearby_search);
		assertTrue(a.layout_search_nearby.isShown());
		assertTrue(a.et_search_nearby_city.getText().toString().contains("北京市"));
		assertTrue(a.lv_search_nearby_typelist.getExpandableListAdapter().getGroupCount() > 1);
		// Position 2 in the category list is the row that fills the key with 快餐.
		tapRow(a.lv_search_nearby_typelist, 2);
		assertEquals("快餐", a.et_search_nearby_key.getText().toString());
		assertEquals(1, count(R.id.lv_search_nearby_list));
		POIObject poi = (POIObject) a.lv_search_nearby.getAdapter().getItem(0);
		assertEquals("麦当劳(王府井店)", poi.getName());
		// The distance is in metres, within 8000 of the map's centre.
		assertTrue(poi.getDis() <= 8000);
	}

	@Test
	public void nearbyGoButtonFollowsItsOwnFieldAndPagesResults() throws Exception {
		// This test seeds its own centre, at 39.98°, 116.31°, instead of calling startInBeijing.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt("MAP_CONFIGS_LAT", 39980000).putInt("MAP_CONFIGS_LON", 116310000)
				.putInt("MAP_CONFIGS_ZOOM", 10).commit();
		a = StartApp.launch().get();
		StartApp.settle(a, 1500);
		click(R.id.iv_nearby_search);
		a.et_search_nearby_key.setText("咖啡");
		// The main search field is emptied while the nearby field has text, so the enabled button
		// and the results show that nearby go depends only on its own field.
		a.et_search_key.setText("");
		assertTrue(a.btn_search_nearby_go.isEnabled());
		click(R.id.btn_search_nearby_go);
		assertEquals(10, count(R.id.lv_search_nearby_list));
		a.lv_search_nearby.setSelection(9); // scrolled to the end: the next page comes
		assertEquals(12, rowsOnceLoaded(R.id.lv_search_nearby_list, 12));
	}

	/** A start picked on the map, shown as the generic label, is routed from its point. */
	@Test
	public void routeFromAPointPickedOnTheMap() throws Exception {
		startInBeijing();
		POIObject picked = new POIObject();
		// POI units: 3990800 is 39.908°.
		picked.setLat(3990800);
		picked.setLon(11639700);
		ResultContainer.searchRoute_data = new com.ellaza.android.pad.datamodel.SearchRoute_data();
		ResultContainer.searchRoute_data.setStartPoint(picked);
		click(R.id.iv_btn_route);
		// A start with no name is shown as the generic geo_point text; since only the end is
		// typed, the walk request next offers a choice for the end, marked 终点.
		assertEquals(a.getString(R.string.geo_point), a.sv_route_start.getText().toString());
		a.sv_route_end.setText("王府井");
		click(R.id.route_ib_foot);
		assertEquals("终点", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.description)).getText().toString());
	}

	@Test
	public void routesDriveWalkBusWithStationChoiceSwapAndLine() throws Exception {
		startInBeijing();
		// a fresh start, the end empty, then both only typed: the checks, the swap and both station choices
		ResultContainer.searchRoute_data = null;
		click(R.id.iv_btn_route);
		click(R.id.route_ib_driver);
		assertEquals(a.getString(R.string.toast_choose_end_point), ShadowToast.getTextOfLatestToast());
		ResultContainer.searchRoute_data = null;
		a.sv_route_start.setText("西单");
		a.sv_route_end.setText("王府井");
		// The swap button exchanges the two fields.
		click(R.id.route_ib_change);
		assertEquals("王府井", a.sv_route_start.getText().toString());
		ResultContainer.searchRoute_data = null;
		click(R.id.route_ib_foot);
		// With both ends only typed, the walk request first offers a choice for the start, then
		// one marked 终点 for the end; choosing row 0 in each opens the walk panel.
		tapRow(dialogList(), 0);
		assertEquals("终点", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.description)).getText().toString());
		tapRow(dialogList(), 0);
		assertTrue(a.layout_route_foot.isShown());
		click(R.id.route_foot_iv_back);
		// The route button in the first result's bubble puts that result in as the end.
		search("烤鸭");
		click(R.id.btn_pop_normal_route);
		assertTrue(a.layout_route.isShown());
		assertEquals("全聚德烤鸭店(前门店)", a.sv_route_end.getText().toString());
		a.sv_route_start.setText("西单");
		click(R.id.route_ib_driver);
		// A typed start with a known end offers two stations for the start.
		ListView stations = dialogList();
		assertEquals(2, stations.getAdapter().getCount());
		tapRow(stations, 0);
		assertTrue(a.layout_route_driver.isShown());
		assertEquals("全程 : 8.2公里", a.tv_route_driver_distance.getText().toString());
		assertEquals(4, count(R.id.route_driver_listivew));
		assertEquals(4, a.mLineItemizedOverlay.size());
		// The path is in POI units: times 10 it becomes micro-degrees, with y as latitude. Every
		// point must fall inside the view, which shows the map was moved and zoomed to fit the
		// whole route.
		for (android.graphics.Point p : ResultContainer.mBusDetail.getLinePath()) { // the whole line in view
			android.graphics.Point px = a.mMapView.getProjection().toPixels(new GeoPoint(p.y * 10, p.x * 10), null);
			assertTrue(px + " in view",
					px.x >= 0 && px.y >= 0 && px.x <= a.mMapView.getWidth() && px.y <= a.mMapView.getHeight());
		}
		assertTrue(ResultContainer.mBusDetail.getLinePath().size() > 1);

		click(R.id.route_driver_iv_back);
		click(R.id.route_ib_change);
		assertEquals("西单", a.sv_route_end.getText().toString());
		click(R.id.route_ib_foot);
		assertTrue(a.layout_route_foot.isShown());
		assertTrue(count(R.id.route_foot_listivew) > 1);

		click(R.id.route_foot_iv_back);
		click(R.id.route_ib_bus);
		assertTrue(a.layout_route_buslist.isShown());
		assertEquals("备选路线:1条", a.tv_route_buslist_distance.getText().toString());
		// Position 2 opens the single bus route's detail, the same position the request test uses.
		tapRow(a.lv_route_buslist_list, 2);
		assertTrue(a.layout_route_bus_detail.isShown());
		assertTrue(text(R.id.route_busdetail_tv_distance).startsWith("全程 : "));
		assertTrue(count(R.id.route_busdetail_listivew) > 3);
		// Only the route overlay is drawn, onto a transparent bitmap, so every non-zero pixel
		// comes from the line; every 2nd pixel in each direction is sampled.
		Bitmap line = Bitmap.createBitmap(a.mMapView.getWidth(), a.mMapView.getHeight(), Bitmap.Config.ARGB_8888);
		a.mLineItemizedOverlay.draw(new Canvas(line), a.mMapView, false);
		int drawn = 0;
		for (int y = 0; y < line.getHeight(); y += 2) {
			for (int x = 0; x < line.getWidth(); x += 2) {
				drawn += line.getPixel(x, y) != 0 ? 1 : 0;
			}
		}
		assertTrue("route drawn in view", drawn > 100);
	}

	@Test
	public void aMapLabelsBubbleLooksUpItsOwnPoint() throws Exception {
		startInBeijing();
		ResultContainer.detailPoiObject = null;
		// A label tapped on the map opens the bubble for its own point; 更多 then puts that point
		// into ResultContainer in POI units, where 39908000 micro-degrees becomes 3990800, within
		// 300.
		a.tipLabel.onLabel(new GeoPoint(39908000, 116397000), "天安门广场", 0);
		click(R.id.iv_pop_normal_more);
		assertEquals(3990800, ResultContainer.lat, 300);
		assertEquals(11639700, ResultContainer.lon, 300);
	}

	@Test
	public void detailsPanelOfAMarkersBubbleShowsItsComments() throws Exception {
		startInBeijing();
		search("烤鸭");
		tapRow(a.lv_search, 0);
		assertTrue(a.tipLabel.bubbleLayout.isShown());
		assertEquals("全聚德烤鸭店(前门店)", a.tipLabel.bubbleName.getText().toString());
		click(R.id.iv_pop_normal_more);
		assertTrue(a.layout_pop.isShown());
		assertEquals("全聚德烤鸭店(前门店)", text(R.id.tv_poi_name));
		assertEquals("2条点评", text(R.id.tv_poi_comment_count));
		assertEquals(2, count(R.id.lv_detail_comment));
	}

	@Test
	public void myLocationShowsItsMarkerAndAddressBubble() throws Exception {
		// the GPS offset of this place is known (none), so the fix is shown as it comes
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt("MAP_GPS_LAT", 3990800).putInt("MAP_GPS_LON", 11639700).commit();
		startInBeijing();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.9080);
		fix.setLongitude(116.3970);
		fix.setAccuracy(30);
		fix.setTime(System.currentTimeMillis());
		// The simulated fix goes to every listener registered with the location manager for GPS.
		shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		StartApp.settle(a, 1500);
		click(R.id.iv_mylocation);
		GeoPoint me = a.myLocationOverlay.getMyLocation();
		assertAt(39908000, 116397000, me);
		assertAt(39908000, 116397000, a.mMapView.getMapCenter());
		// The my-location button centres the map on the fix at zoom 12.
		assertEquals(12, a.mMapView.getZoomLevel());
		// Tapping the location's own marker opens a bubble with the place's name and address and
		// stores the point in POI units.
		tapMap(me);
		assertTrue(a.tipLabel.bubbleLayout.isShown());
		assertTrue(a.tipLabel.bubbleName.getText().toString().contains("天安门广场"));
		assertEquals("北京市东长安街", a.tipLabel.bubbleAddress.getText().toString());
		assertEquals(3990800, ResultContainer.detailPoiObject.getLat());
		assertEquals(11639700, ResultContainer.detailPoiObject.getLon());
	}

	/** Saves the editor that the bubble's 收藏 opens, with the name it is given. */
	private void saveFavourite(String name) throws Exception {
		// 收藏 only starts the editor's Intent; the helper builds the editor from that Intent so it
		// runs at all.
		click(R.id.btn_pop_normal_favorite);
		FavoriteEditActivity e = Robolectric.buildActivity(FavoriteEditActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		((EditText) e.findViewById(R.id.favorite_editor_name)).setText(name);
		e.findViewById(R.id.favorite_editor_save).performClick();
	}

	@Test
	public void aFavouriteOpenedFromTheListIsEditedInPlace() throws Exception {
		startInBeijing();
		search("烤鸭");
		saveFavourite("全聚德");
		click(R.id.iv_btn_more);
		// Row 0 of the more list opens the favourites list. Tapping its entry sets a result, and
		// receiveResult hands it back to the map screen; saving again then renames the same entry
		// rather than adding a second one.
		tapRow(a.lv_more_list, 0);
		Intent open = shadowOf(a).getNextStartedActivity();
		MyFavoritesListActivity list = Robolectric.buildActivity(MyFavoritesListActivity.class, open).setup().get();
		shadowOf((ListView) list.findViewById(R.id.lv_favorites_list)).performItemClick(0);
		shadowOf(a).receiveResult(open, Activity.RESULT_OK, shadowOf(list).getResultIntent());
		StartApp.settle(a, 1500);
		saveFavourite("前门全聚德");
		Vector<POIObject> all = FavoriteProviderUtil.getAlls(a, 1, -1);
		assertEquals(1, all.size());
		assertEquals("前门全聚德", all.get(0).getName());
	}

	@Test
	public void trafficTurnsOnAndOffAndIsKept() throws Exception {
		startInBeijing();
		// getCreatedFromResId tells which drawable a background was loaded from, which is how the
		// pressed look is detected.
		int pressed = shadowOf(a.getResources().getDrawable(R.drawable.btn_traffic_pressed)).getCreatedFromResId();
		click(R.id.btn_traffic);
		assertEquals(pressed, shadowOf(a.btn_traffic.getBackground()).getCreatedFromResId());
		// A new launch must read the traffic state back from preferences.
		a = StartApp.launch().get();
		StartApp.settle(a, 1500);
		assertEquals(pressed, shadowOf(a.btn_traffic.getBackground()).getCreatedFromResId());
		click(R.id.btn_traffic);
		// The default of true would hide a missing write, so false proves that turning traffic off
		// stored its state.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(a).getBoolean("MAP_CONFIGS_TMC", true));
	}

	@Test
	public void afterSalesServicePointsOfTheChosenCity() throws Exception {
		startInBeijing();
		click(R.id.iv_btn_service);
		assertTrue(a.layout_after_service.isShown());
		assertEquals("全国", text(R.id.after_service_btn_city));
		assertEquals(3, count(R.id.after_service_listivew));
		click(R.id.after_service_btn_city);
		Intent city = shadowOf(a).getNextStartedActivity();
		assertEquals(CityActivity.class.getName(), city.getComponent().getClassName());
		// The returned location is two numbers, each passed through DataAnalysis.getEncryptNum and
		// joined by a comma.
		Intent back = new Intent().putExtra("CITY_RETURN_VALUE", "北京市").putExtra("MAP_LOCATION",
				DataAnalysis.getEncryptNum(11639140) + "," + DataAnalysis.getEncryptNum(3990496));
		shadowOf(a).receiveResult(city, Activity.RESULT_OK, back);
		StartApp.settle(a, 1500);
		assertEquals("北京市", text(R.id.after_service_btn_city));
		assertEquals(2, count(R.id.after_service_listivew));
		ListView points = (ListView) a.findViewById(R.id.after_service_listivew);
		tapRow(points, 1);
		assertTrue(a.tipLabel.bubbleLayout.isShown());
		assertEquals(((POIObject) points.getAdapter().getItem(1)).getName(), a.tipLabel.bubbleName.getText().toString());
	}

	@Test
	public void moreListOpensEachOfItsScreens() throws Exception {
		startInBeijing();
		click(R.id.iv_btn_more);
		assertTrue(a.layout_more.isShown());
		// Rows in list order; null marks the row that starts no screen.
		Class<?>[] screens = { MyFavoritesListActivity.class, MoreServiceActivity.class, VersionActivity.class, null,
				RsfManageActivity.class, LogonActivity.class };
		assertEquals(screens.length, count(R.id.lv_more_list));
		for (int i = 0; i < screens.length; i++) {
			tapRow(a.lv_more_list, i);
			// getNextStartedActivity removes the Intent it returns, so each row is checked against
			// its own Intent only.
			Intent started = shadowOf(a).getNextStartedActivity();
			if (screens[i] == null) {
				assertEquals(42, ResultContainer.mStateTarget); // the version check, no screen
			} else {
				assertEquals(screens[i].getName(), started.getComponent().getClassName());
			}
		}
	}

	@Test
	public void shareHandsThePictureOfTheMapToTheShareSheet() throws Exception {
		startInBeijing();
		search("烤鸭");
		// A path relative to the working directory; deleting it first means the check reads a file
		// written by this share.
		File png = new File("sdcard/mapbar/MapBarMapShare.png");
		png.delete();
		click(R.id.btn_pop_normal_share);
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the actual send Intent in EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(Uri.fromFile(png), send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("全聚德烤鸭店(前门店)"));
		byte[] head = new byte[4];
		java.io.FileInputStream in = new java.io.FileInputStream(png);
		in.read(head);
		in.close();
		// The first four bytes of any PNG file are 0x89 followed by "PNG"; ISO-8859-1 maps each
		// byte to one character.
		assertEquals("\u0089PNG", new String(head, "ISO-8859-1"));
		// Deletes the file, then its two parent directories, so the working directory is left as
		// it was; the && chain stops at the first delete that fails.
		assertTrue(png.delete() && png.getParentFile().delete() && png.getParentFile().getParentFile().delete());
	}
}
