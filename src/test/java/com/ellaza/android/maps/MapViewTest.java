package com.ellaza.android.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp")
public class MapViewTest {
	private MapView map;

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		Class.forName("com.ellaza.android.maps.util.BackgroundTask"); // TEMP
		MapActivity activity = Robolectric.buildActivity(MapActivity.class).setup().get();
		map = new MapView(activity, null);
		activity.setContentView(map);
		map.getController().setCenter(new GeoPoint(39910000, 116400000));
		map.getController().setZoom(10);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Draws the map until two draws 300 ms apart agree and show at least the given colours. */
	private Bitmap drawSettled(int colours) throws Exception {
		Bitmap last = null;
		for (int i = 0; i < 60; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Bitmap bmp = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
			map.draw(new Canvas(bmp));
			if (last != null && bmp.sameAs(last) && colours(bmp) >= colours) {
				return bmp;
			}
			last = bmp;
			Thread.sleep(300);
		}
		return last;
	}

	private static int colours(Bitmap bmp) {
		HashSet<Integer> set = new HashSet<Integer>();
		for (int y = 0; y < bmp.getHeight(); y += 4) {
			for (int x = 0; x < bmp.getWidth(); x += 4) {
				set.add(bmp.getPixel(x, y));
			}
		}
		return set.size();
	}

	private static void save(Bitmap bmp, String name) throws Exception {
		FileOutputStream out = new FileOutputStream(new File("target", name));
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	@Test
	public void drawsTheVectorTilesOfTheStandIn() throws Exception {
		assertEquals(800, map.getWidth());
		Bitmap bmp = drawSettled(8);
		save(bmp, "mapview-tiles.png");
		assertTrue("colours " + colours(bmp), colours(bmp) >= 8);
	}
}
