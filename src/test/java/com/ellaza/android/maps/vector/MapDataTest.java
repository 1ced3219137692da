/*
 * Checks two paths beneath the tiles. In the first, CacheManager.init reads the version from the
 * stub server, adopts data set 3 and wipes a disk cache entry that was stored just before. In the
 * second, the bundled world.png resource is copied into a folder as world.mvf, and tiles are read
 * from it through a registered DataFile and through DataFile.fromBytes.
 */
package com.ellaza.android.maps.vector;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.ellaza.android.maps.util.BlankTiles;
import com.ellaza.android.maps.vector.local.MVFReader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StubServer;

/**
 * The map data around the tiles: the data version and the offline data set.
 */
@RunWith(RobolectricTestRunner.class)
public class MapDataTest {

	@Test
	public void newDataVersionOfTheServerClearsTheDiskCaches() throws Exception {
		StubServer.start();
		Context context = RuntimeEnvironment.getApplication();
		// Static fields are set to 0, so the later values of 3 can only come from the server's
		// reply.
		CacheManager.version = 0;
		CacheManager.dataId = 0;
		DiskCache cache = new DiskCache(context.getCacheDir(), "VersionTest");
		cache.put("tile", new byte[] { 1, 2, 3 });
		assertNotNull(cache.get("tile"));

		// no version kept from an earlier run
		new File(Environment.getExternalStorageDirectory(), "mapbar/cache/version.bin").delete();
		CacheManager.getInstance().init(context, MapUrls.versionUrl());
		// Polls every 100 ms for up to about 10 s and ends as soon as the cache entry is gone.
		for (int i = 0; i < 100 && cache.get("tile") != null; i++) {
			Thread.sleep(100);
		}
		// stubs/data/tiles/map.txt holds data set 3
		assertEquals(3, CacheManager.version);
		assertEquals(3, CacheManager.dataId);
		assertNull(cache.get("tile"));
	}

	@Test
	public void dataSetReadsTheWorldBlobAndMvfFilesThroughTheirIndex() throws Exception {
		InputStream in = BlankTiles.class.getResourceAsStream("/res/world.png");
		byte[] world = new byte[in.available()];
		in.read(world);
		in.close();
		File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "local");
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, "world.mvf"));
		out.write(world);
		out.close();

		// as TileLoader does: the data set registers, then MapView.openLocalData opens a folder
		DataFile set = new DataFile();
		set.load((String) null);
		assertTrue(MVFReader.loadDataFile(dir.getPath()));
		// Level 12 is present in the loaded data and level 4 is not.
		assertTrue(set.supports(12));
		assertFalse(set.supports(4));
		byte[] tile = set.fetch(12, 0, 3, true);
		assertTrue(VectorTile.isValidData(tile));
		// record header (5 bytes), then a polygon: lead, layer (7 water here, 1 land elsewhere)
		assertEquals(7, tile[6]);
		assertEquals(1, set.fetch(12, 2, 6, true)[6]);
		// A cell with no data gives null, not an empty array.
		assertNull(set.fetch(12, 3, 6, true));
		// The same bytes read from memory, with the last flag false, give an identical tile, so
		// the file path and the blob path agree.
		assertArrayEquals(tile, DataFile.fromBytes(world, "world").fetch(12, 0, 3, false));
	}
}
