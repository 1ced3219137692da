/*
 * Runs one favourite through FavoriteProviderUtil's insert, list, update, count and delete against
 * the app's content provider under Robolectric. Each step reads back through the provider, so it
 * checks what was stored, not the POIObject held in memory.
 */
package com.ellaza.android.pad.map.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.ellaza.android.pad.com.POIObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class FavoriteProviderTest {

	/** A favourite stored, listed with its coordinates, renamed and deleted through the provider. */
	@Test
	public void favouriteInsertQueryUpdateDelete() {
		Context c = RuntimeEnvironment.getApplication();
		POIObject poi = new POIObject();
		poi.setName("天安门");
		poi.setAddress("东长安街");
		poi.setLon(11639750);
		poi.setLat(3990872);
		FavoriteProviderUtil.insertSuggestion(c, poi, 1, 0);

		Vector<POIObject> all = FavoriteProviderUtil.getAlls(c, 1, -1);
		POIObject got = all.get(0);
		assertEquals("天安门", got.getName());
		assertEquals(11639750, got.getLon());
		assertEquals(3990872, got.getLat());

		got.setName("广场");
		// The object read back carries its favourite id, which update and delete use to find the
		// row.
		FavoriteProviderUtil.updateFavorite(c, got);
		assertEquals("广场", FavoriteProviderUtil.getAlls(c, 1, -1).get(0).getName());
		assertEquals(1, FavoriteProviderUtil.getCount(c, 1, 0, 0));

		assertEquals(1, FavoriteProviderUtil.deleteSmsByID(c, got.getFavID()));
		// Once the only row is deleted, getAlls returns null, not an empty vector.
		assertNull(FavoriteProviderUtil.getAlls(c, 1, -1));
	}
}
