/*
 * Exercises MapView inside a MapActivity on an 800x480 dp screen with native graphics, so drawn
 * bitmaps hold real pixels. setUp starts the stub server, centres the view at zoom 10 and idles
 * the main looper. Tests then draw the view into a bitmap, poll until tiles have arrived, and
 * compare pixel colours or projection results with the class comment's numbers. Touch helpers send
 * MotionEvents straight to dispatchTouchEvent, so gestures run without a real window.
 */
package com.ellaza.android.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.ShapeDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubs.StubServer;

/**
 * A MapView in a MapActivity, centred on the stand-in's map data (39.91N 116.40E) at zoom 10,
 * where a 300 px tile spans 0.025 degrees east-west and 0.02 degrees north-south.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp")
public class MapViewTest {
	/**
	 * Colours are matched exactly, alpha included, so blended edge pixels of a feature are not
	 * counted.
	 */
	static final int ROAD = 0xFFF1BE23; // Chang'an Avenue (LineStyle of layer 12)
	static final int TRAFFIC = 0xFF3CB043; // band of the stand-in's traffic tiles
	static final int NOODLE = 0xFFE0402A; // icon of the Noodle House (POI type 5)
	/**
	 * 39.91N 116.40E in microdegrees, the 1E6 units GeoPoint takes.
	 */
	static final GeoPoint CENTER = new GeoPoint(39910000, 116400000);
	private MapView map;

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		MapActivity activity = Robolectric.buildActivity(MapActivity.class).setup().get();
		map = new MapView(activity, null);
		activity.setContentView(map);
		map.getController().setCenter(CENTER);
		map.getController().setZoom(10);
		// Runs work queued by setContentView and the controller, so the centre and zoom are in
		// place before a test reads the projection.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Idles the looper first, then draws the whole view into a fresh bitmap of its current size.
	 */
	private Bitmap draw() {
		shadowOf(Looper.getMainLooper()).idle();
		Bitmap bmp = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
		map.draw(new Canvas(bmp));
		return bmp;
	}

	/** Draws until draws over one second agree and show more than 1000 pixels of the colour. */
	private Bitmap drawSettled(int colour) throws Exception {
		Bitmap last = draw();
		// Stops after four matching draws in a row or after 80 tries, about 20 s. A draw that
		// differs from the last one, or is short of the colour, resets the streak to zero. The
		// last draw is returned either way, so a timeout shows up as a failed assertion.
		for (int i = 0, same = 0; i < 80 && same < 4; i++) {
			Thread.sleep(250);
			Bitmap bmp = draw();
			same = bmp.sameAs(last) && count(bmp, colour) > 1000 ? same + 1 : 0;
			last = bmp;
		}
		return last;
	}

	/**
	 * Counts the pixels equal to the colour in every channel, alpha included.
	 */
	static int count(Bitmap bmp, int colour) {
		int n = 0;
		for (int y = 0; y < bmp.getHeight(); y++) {
			for (int x = 0; x < bmp.getWidth(); x++) {
				if (bmp.getPixel(x, y) == colour) {
					n++;
				}
			}
		}
		return n;
	}

	private void touch(int action, int x, int y) {
		long t = SystemClock.uptimeMillis();
		// Down time and event time are equal, and meta state is 0; each event goes straight to the
		// view's dispatch.
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	private void tap(Point p) {
		touch(MotionEvent.ACTION_DOWN, p.x, p.y);
		touch(MotionEvent.ACTION_UP, p.x, p.y);
	}

	@Test
	public void drawsTheVectorTilesOfTheStandIn() throws Exception {
		Bitmap bmp = drawSettled(ROAD);
		// Keeps the settled draw as a PNG under target for inspection. FileOutputStream throws if
		// that folder does not exist.
		FileOutputStream out = new FileOutputStream(new File("target", "mapview-tiles.png"));
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// Chang'an Avenue runs along 39.905N, 0.005 degrees (75 px) below the centre
		Point road = map.getProjection().toPixels(new GeoPoint(39905000, 116380000), null);
		assertEquals(ROAD, bmp.getPixel(road.x, road.y));
		// A 300 px tile spans 0.02 degrees north-south, so 0.005 degrees is 300 * 0.005 / 0.02 =
		// 75 px.
		assertEquals(map.getHeight() / 2 + 75, road.y);
		assertTrue(count(bmp, 0xFFF2EFE9) > 100000); // land
	}

	@Test
	public void aTapOnAMapLabelReachesTheLabelListener() throws Exception {
		final List<String> names = new ArrayList<String>();
		map.setOnLabelListener(new MapViewBase.OnLabelListener() {
			public void onLabel(GeoPoint point, String name, int type) {
				names.add(name + " " + type);
			}
		});
		// Waits for the tiles to settle, so the label is on the map when the tap arrives.
		drawSettled(ROAD);
		// 0.005 degrees north and 0.013 degrees east of the centre: 75 px up and 0.013 / 0.025 *
		// 300 = 156 px right.
		tap(map.getProjection().toPixels(new GeoPoint(39915000, 116413000), null));
		assertEquals(1, names.size());
		// the label's text (its two lines) and the POI type
		assertTrue(names.get(0), names.get(0).matches("Noodle ?House 5"));
	}

	@Test
	public void poisShowAtAZoomThatDrawsTheCellsOfTheNextLevel() throws Exception {
		// zoom 9 is view level 5, drawn from the level-4 cells (MapDataConfig.STD_VIEW_ZOOM_LEVELS)
		map.getController().setZoom(9);
		// More than 100 icon pixels shows that POIs from the level-4 cells are drawn at this zoom.
		assertTrue(count(drawSettled(ROAD), NOODLE) > 100);
	}

	@Test
	public void aDragPansTheMap() {
		// Records the point under the finger before the drag, so its screen position can be
		// checked afterwards.
		GeoPoint grabbed = map.getProjection().fromPixels(400, 200);
		touch(MotionEvent.ACTION_DOWN, 400, 200);
		// A single move of 100 px left and 50 px up. The map follows the finger, so the grabbed
		// point ends under (300, 150).
		touch(MotionEvent.ACTION_MOVE, 300, 150);
		touch(MotionEvent.ACTION_UP, 300, 150);
		Point now = map.getProjection().toPixels(grabbed, null);
		assertEquals(300, now.x, 1);
		assertEquals(150, now.y, 1);
		// 100 px west of the old centre's view position: 100 / 300 * 0.025 degrees east
		assertEquals(116400000 + 8333, map.getMapCenter().getLongitudeE6(), 10);
	}

	@Test
	public void zoomInAndOutChangeTheLevelAndTellTheListenerWithinTheLevels() {
		final List<Integer> zooms = new ArrayList<Integer>();
		map.setOnZoomChangeListener(new OnZoomChangeListener() {
			public void onZoomChanged(int zoomLevel) {
				zooms.add(zoomLevel);
			}
		});
		map.getController().zoomIn();
		assertEquals(11, map.getZoomLevel());
		map.getController().zoomOut();
		map.getController().zoomOut();
		// One callback per level change, in order: in to 11, then out to 10 and 9.
		assertEquals(Arrays.asList(11, 10, 9), zooms);
		// 13 is the deepest level tiles are named for; 0 the widest
		map.getController().setZoom(13);
		map.getController().zoomIn();
		map.getController().setZoom(0);
		map.getController().zoomOut();
		// zoomIn at 13 and zoomOut at 0 add no callbacks, so the list gains only the two setZoom
		// values.
		assertEquals(Arrays.asList(11, 10, 9, 13, 0), zooms);
		assertEquals(0, map.getZoomLevel());
	}

	@Test
	public void projectionConvertsGeoPointsToPixelsAndBack() {
		Projection projection = map.getProjection();
		Point p = projection.toPixels(new GeoPoint(39920000, 116420000), null);
		// 0.02 degrees east = 240 px, 0.01 degrees north = 150 px up
		assertEquals(map.getWidth() / 2 + 240, p.x);
		assertEquals(map.getHeight() / 2 - 150, p.y);
		// The round trip must return the exact microdegree values, so neither direction may lose
		// precision.
		GeoPoint back = projection.fromPixels(p.x, p.y);
		assertEquals(39920000, back.getLatitudeE6());
		assertEquals(116420000, back.getLongitudeE6());
		// 1000 m at the equator is 900 units of 1E5 degrees: 900 / 2500 * 300 px
		assertEquals(108, projection.metersToEquatorPixels(1000), 0.5);
	}

	/**
	 * Items come from a plain list, and onTap records the index and claims the tap.
	 * boundCenterBottom places each marker's bottom centre on its point, which the test's pixel
	 * offsets depend on.
	 */
	static class Pins extends ItemizedOverlay<OverlayItem> {
		final List<OverlayItem> items = new ArrayList<OverlayItem>();
		/**
		 * Stays -1 until onTap is called.
		 */
		int tapped = -1;

		Pins(ShapeDrawable marker) {
			super(boundCenterBottom(marker));
		}

		@Override
		protected OverlayItem createItem(int i) {
			return items.get(i);
		}

		@Override
		public int size() {
			return items.size();
		}

		@Override
		protected boolean onTap(int index) {
			tapped = index;
			return true;
		}
	}

	@Test
	public void anItemizedOverlayDrawsItsMarkersAndReportsATapOnOne() {
		ShapeDrawable marker = new ShapeDrawable();
		marker.setIntrinsicWidth(20);
		marker.setIntrinsicHeight(30);
		marker.getPaint().setColor(0xFFFF00FF);
		Pins pins = new Pins(marker);
		pins.items.add(new OverlayItem(new GeoPoint(39912000, 116390000), "A", "a"));
		pins.items.add(new OverlayItem(new GeoPoint(39905000, 116410000), "B", "b"));
		// populate runs after both items are in the list, so the overlay sees both when it reads
		// size and createItem.
		pins.populate();
		map.getOverlays().add(pins);
		Point a = map.getProjection().toPixels(pins.items.get(0).getPoint(), null);
		Point b = map.getProjection().toPixels(pins.items.get(1).getPoint(), null);
		Bitmap bmp = draw();
		// each marker stands on its point: 20 x 30 px above it
		assertEquals(0xFFFF00FF, bmp.getPixel(a.x, a.y - 15));
		// The marker covers x - 10 to x + 9 and y - 30 to y - 1, so (b.x + 9, b.y - 29) lies
		// inside B's marker near its top-right corner.
		assertEquals(0xFFFF00FF, bmp.getPixel(b.x + 9, b.y - 29));
		// Two solid 20 x 30 markers, 600 px each, far enough apart not to overlap, give exactly
		// 1200 magenta pixels.
		assertEquals(20 * 30 * 2, count(bmp, 0xFFFF00FF));

		tap(new Point(b.x, b.y + 5)); // below the marker: a tap on the map
		assertEquals(-1, pins.tapped);
		// A point inside B's marker, so onTap reports 1, B's position in the list.
		tap(new Point(b.x - 8, b.y - 25));
		assertEquals(1, pins.tapped);
	}

	@Test
	public void trafficOnDrawsTheTrafficTiles() throws Exception {
		// Traffic is off at first, so no traffic pixels appear at all.
		assertEquals(0, count(draw(), TRAFFIC));
		map.setTraffic(true);
		assertTrue(count(drawSettled(TRAFFIC), TRAFFIC) > 1000);
		map.setTraffic(false);
		// Turning traffic off removes every traffic pixel on the very next draw, with no settling.
		assertEquals(0, count(draw(), TRAFFIC));
	}

	@Test
	public void reloadLocalDataReadsTheMvfFilesThatAppearedInTheOpenedFolder() throws Exception {
		// An empty folder under the app's cache dir leaves useLocalData false. Once beijing.mvf is
		// copied in, reloadLocalData scans the same folder again and turns it on.
		File dir = new File(map.getContext().getCacheDir(), "local");
		dir.mkdirs();
		map.openLocalData(dir.getPath());
		assertFalse(map.useLocalData());
		Files.copy(new File(StubServer.DATA, "mvf/beijing.mvf").toPath(), new File(dir, "beijing.mvf").toPath());
		map.reloadLocalData();
		assertTrue(map.useLocalData());
	}
}
