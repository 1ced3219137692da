package com.ellaza.android.maps.vector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.ellaza.android.maps.Camera3D;
import com.ellaza.android.maps.GeoPoint;
import com.ellaza.android.maps.MapConfig;
import com.ellaza.android.maps.MapViewBase;
import com.ellaza.android.maps.vector.render.MapVectorRenderer;

import java.util.Hashtable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubs.StubServer;

/**
 * The renderer's tile path: TileLoader fetches the vector tiles of the stand-in, unzips them,
 * VectorTile parses them and MapVectorRenderer draws them with the bundled style.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VectorTilePathTest {
	static final int ZOOM = 10;

	static MapViewBase view(final int zoom) {
		return new MapViewBase(RuntimeEnvironment.getApplication(), null) {
			@Override
			protected void onLayout(boolean changed, int l, int t, int r, int b) {
			}

			@Override
			public int getZoomLevel() {
				return zoom;
			}

			@Override
			public MapConfig getMapConfig() {
				return new MapConfig();
			}
		};
	}

	@Test
	public void drawsTheTilesOfTheStandIn() throws Exception {
		StubServer.start();
		MapViewBase view = view(ZOOM);
		Camera3D camera = new Camera3D(view, 300, 300);
		camera.setMapCenterAndZoom(new GeoPoint(39910000, 116390000), ZOOM);
		MapVectorRenderer renderer = new MapVectorRenderer(view, camera);

		// The first calls queue the missing tiles and draw nothing; the tiles then arrive.
		Bitmap bmp = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		Bitmap drawn = null;
		for (int i = 0; i < 100 && drawn == null; i++) {
			drawn = renderer.drawTile(bmp, null, new Hashtable(), "tile", ZOOM, 11639000, 3991000);
			Thread.sleep(100);
		}
		renderer.release();
		assertNotNull(drawn);
		// land (AreaStyle of layer 1) and Chang'an Avenue (LineStyle of layer 12)
		assertTrue(count(drawn, 0xFFF2EFE9) > 10000);
		assertTrue(count(drawn, 0xFFF1BE23) > 1000);
	}

	@Test
	public void failedDownloadFreesItsSlotAndLetsTheTileBeAskedAgain() throws Exception {
		TileLoader loader = new TileLoader(RuntimeEnvironment.getApplication(), view(ZOOM));
		TileData tile = new TileData(4, 997, 2909);
		TileLoader.getTileTable(loader).put(tile.getKey(), tile);
		int[] slots = TileLoader.acquireid(loader);
		slots[0] = 1;
		TileDownloadCallback callback = new TileDownloadCallback(loader, loader, tile, 0, false, "", tile.getKey());
		callback.setHttpResponseState(500);
		callback.downloadEnd(null);
		loader.release();
		assertEquals(0, slots[0]);
		assertTrue(tile.isSlotEmpty(0));
		// out of the table, so the renderer's next request queues it again
		assertFalse(TileLoader.getTileTable(loader).containsKey(tile.getKey()));
	}

	static int count(Bitmap bmp, int color) {
		int n = 0;
		for (int y = 0; y < bmp.getHeight(); y++) {
			for (int x = 0; x < bmp.getWidth(); x++) {
				if (bmp.getPixel(x, y) == color) {
					n++;
				}
			}
		}
		return n;
	}
}
