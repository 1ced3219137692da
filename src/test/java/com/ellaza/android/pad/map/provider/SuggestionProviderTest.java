/*
 * Exercises SuggestionProviderUtil for the city table and the keyword history, through the content
 * provider the manifest declares. A province is inserted, and its looked-up id becomes the parent
 * of a city. A keyword is inserted twice, then deleted by row URI through the resolver.
 */
package com.ellaza.android.pad.map.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import org.robolectric.RuntimeEnvironment;

import com.ellaza.android.pad.datamodel.CityInfo;
import com.ellaza.android.pad.map.provider.SuggestionProviderConfigs.Suggestion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class SuggestionProviderTest {

	/** The city table and the keyword history, through the manifest's provider. */
	@Test
	public void citiesAndKeywordsThroughResolver() {
		Context c = RuntimeEnvironment.getApplication();
		SuggestionProviderUtil.insertCity(c, "江苏", 2, -1, null);
		int parent = SuggestionProviderUtil.getParentID(c, "江苏", 2);
		SuggestionProviderUtil.insertCity(c, "南京", 2, parent, "abc,def");
		Vector<CityInfo> cities = SuggestionProviderUtil.getCitys(c, null, 2, parent, 0);
		assertEquals("南京", cities.get(0).getName());
		assertEquals("abc,def", cities.get(0).getLocation());
		assertEquals("南京", SuggestionProviderUtil.searchCitys(c, "南", 2)[0]);

		SuggestionProviderUtil.insertSuggestion(c, "咖啡", 0, "");
		SuggestionProviderUtil.insertSuggestion(c, "咖啡", 0, "");
		ContentResolver cr = c.getContentResolver();
		Cursor cur = cr.query(Suggestion.CONTENT_URI, Suggestion.project, "keyword = ?", new String[] { "咖啡" }, null);
		cur.moveToFirst();
		// Two inserts of the same keyword leave one row whose fourth column holds 2; the single
		// delete below then empties the history.
		assertEquals(2, cur.getInt(3));
		// Column 0 holds the row id, appended to the content URI so the delete addresses that one
		// row.
		Uri row = Uri.withAppendedPath(Suggestion.CONTENT_URI, cur.getString(0));
		cur.close();
		assertEquals(1, cr.delete(row, null, null));
		assertEquals(0, SuggestionProviderUtil.getAlls(c, "咖啡", 0).size());
		// No stored city matches 北, and the result is null rather than an empty array.
		assertNull(SuggestionProviderUtil.searchCitys(c, "北", 2));
	}
}
