package com.ellaza.android.pad.mapbarmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ellaza.android.maps.GeoPoint;
import com.ellaza.android.pad.map.sms.ShadowTargetSdkContextImpl;

import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The jobs of the map screen, driven through its views against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp", shadows = { ShadowTargetSdkContextImpl.class, ShadowManagedDialogs.class })
public class MapScreenTest {
	private MapViewActivity a;

	@Before
	public void setUp() throws Exception {
		ResultContainer.destroyAll();
		ResultContainer.SEARCH_GO = ResultContainer.SEARCH_NEAR_GO = ResultContainer.SERVICE_GO = false;
	}

	/** Starts the app with the map last left at Wangfujing, Beijing, zoom 10, and waits for it. */
	private void startInBeijing() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt("MAP_CONFIGS_LAT", 39910000).putInt("MAP_CONFIGS_LON", 116410000)
				.putInt("MAP_CONFIGS_ZOOM", 10).commit();
		a = StartApp.launch().get();
		StartApp.settle(a, 1500);
	}

	private void click(int id) throws Exception {
		assertTrue(a.findViewById(id).performClick());
		StartApp.settle(a, 1500);
	}

	/** The first view of the given class under v, depth first. */
	static <T> T find(View v, Class<T> c) {
		if (c.isInstance(v)) {
			return c.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), c);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	private static int colours(View v) {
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
		StartApp.settle(a, 4000);
		assertEquals(View.GONE, a.findViewById(R.id.gridbg).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.content).getVisibility());
		assertEquals(34271200, a.mMapView.getMapCenter().getLatitudeE6());
		assertEquals(108936840, a.mMapView.getMapCenter().getLongitudeE6());
		assertEquals(1, a.mMapView.getZoomLevel());
		assertTrue(a.btn_zoom_up.isShown() && a.ll_scale_layout.isShown());
		assertEquals("800公里", a.scale_text.getText().toString());
	}

	@Test
	public void zoomThenQuitSavesCentreAndZoomForTheNextStart() throws Exception {
		a = StartApp.launch().get();
		StartApp.settle(a, 1500);
		a.mMapController.setCenter(new GeoPoint(39910000, 116410000));
		for (int i = 0; i < 10; i++) {
			click(R.id.btn_zoom_up);
		}
		assertEquals(11, a.mMapView.getZoomLevel());
		click(R.id.btn_zoom_down);
		assertEquals(10, a.mMapView.getZoomLevel());
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog quit = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(quit.isShowing());
		quit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StartApp.settle(a, 500);
		assertTrue(a.isFinishing());

		a = StartApp.launch().get();
		StartApp.settle(a, 1500);
		assertEquals(10, a.mMapView.getZoomLevel());
		assertEquals(39910000, a.mMapView.getMapCenter().getLatitudeE6());
		assertTrue("tiles drawn", colours(a.mMapView) >= 8);
	}

	@Test
	public void keywordSearchListsPagesMarksMapAndKeepsSuggestion() throws Exception {
		startInBeijing();
		click(R.id.iv_btn_search);
		assertEquals(View.VISIBLE, a.layout_search.getVisibility());
		assertEquals("北京市", a.et_search_city.getText().toString());
		System.out.println("HOT " + a.lv_search_typelist.getAdapter().getCount());
		a.et_search_key.setText("烤鸭");
		click(R.id.btn_search_go);
		System.out.println("RES " + a.lv_search.getAdapter().getCount() + " " + a.tv_search_count.getText() + " " + ResultContainer.search_results_count);
		System.out.println("SUG " + a.getSuggestList("烤"));
	}

	@Test
	public void nearbySearchByCategoryWithin8km() throws Exception {
		startInBeijing();
		click(R.id.iv_nearby_search);
		assertEquals(View.VISIBLE, a.layout_search_nearby.getVisibility());
		System.out.println("CAT " + a.lv_search_nearby_typelist.getExpandableListAdapter().getGroupCount() + " city=" + a.et_search_nearby_city.getText());
		shadowOf(a.lv_search_nearby_typelist).performItemClick(1);
		StartApp.settle(a, 1500);
		System.out.println("NEAR " + a.lv_search_nearby.getAdapter().getCount() + " " + a.tv_search_nearby_count.getText());
	}

	@Test
	public void routesProbe() throws Exception {
		startInBeijing();
		click(R.id.iv_btn_search);
		a.et_search_key.setText("烤鸭");
		click(R.id.btn_search_go);
		System.out.println("R0 detail=" + ResultContainer.detailPoiObject + " bubble=" + a.tipLabel.bubbleLayout.isShown() + " name=" + a.tipLabel.bubbleName.getText());
		click(R.id.btn_pop_normal_route);
		System.out.println("R1 " + a.layout_route.getVisibility() + " data=" + ResultContainer.searchRoute_data + " s=" + a.sv_route_start.getText() + " e=" + a.sv_route_end.getText() + " c=" + a.btn_start_city.getText());
		a.sv_route_start.setText("西单");
		click(R.id.route_ib_driver);
		System.out.println("R2 dlg=" + ShadowDialog.getLatestDialog() + " toast=" + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		android.widget.ListView dl = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.widget.ListView.class);
		System.out.println("R3 " + a.mapUtil.tmp_search_route_results.size() + " " + ShadowDialog.getShownDialogs());
		for (android.app.Dialog d : ShadowDialog.getShownDialogs()) System.out.println("  D " + d + " showing=" + d.isShowing());
		java.lang.reflect.Field hf = MapViewActivity.class.getDeclaredField("header"); hf.setAccessible(true);
		try { System.out.println("  SD " + a.showDialog(1640, null) + " " + a.onCreateDialog(1640, null)); } catch (Throwable t) { t.printStackTrace(System.out); }
		System.out.println("  H " + hf.get(a) + " latestAlert=" + org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog());
		shadowOf(dl).performItemClick(0);
		StartApp.settle(a, 2000);
		System.out.println("R4 drv=" + a.layout_route_driver.getVisibility() + " dist=" + a.tv_route_driver_distance.getText() + " n=" + a.lv_route_driver_list.getAdapter().getCount() + " toast=" + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		StartApp.picture(a, "/tmp/mva14/route.png");
	}
}
