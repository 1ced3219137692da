/*
 * Tests favourites across three screens: the editor saves a POIObject, the list screen shows the
 * saved entries, and the delete screen removes the checked rows once a dialog is confirmed. The
 * edit helper opens the editor with a POI in its launch intent, renames it and saves it. Saved
 * entries persist between the activities, so each step depends on the ones before it: the
 * duplicate check, the row count and the deletion all depend on earlier saves.
 */
package com.ellaza.android.pad.mapbarmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ellaza.android.pad.com.POIObject;
import com.ellaza.android.pad.map.provider.FavoriteProviderUtil;
import com.ellaza.android.pad.map.sms.ShadowTargetSdkContextImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTargetSdkContextImpl.class)
public class FavoritesTest {

	/**
	 * Builds a POI at a fixed latitude with the given name and longitude and passes it to the
	 * editor under "FAVORITY_POINT". The name field must first show the POI's own name; the helper
	 * then replaces it and presses save. It returns the activity so that callers can use
	 * isFinishing to tell a save that closed the editor from one that was refused.
	 */
	private static FavoriteEditActivity edit(String name, int lon, String newName) {
		POIObject poi = new POIObject();
		poi.setName(name);
		poi.setAddress("东城区");
		poi.setRegionName("北京市");
		poi.setLon(lon);
		poi.setLat(3990872);
		Intent in = new Intent();
		in.putExtra("FAVORITY_POINT", poi);
		FavoriteEditActivity a = Robolectric.buildActivity(FavoriteEditActivity.class, in).setup().get();
		EditText et = (EditText) a.findViewById(R.id.favorite_editor_name);
		assertEquals(name, et.getText().toString());
		et.setText(newName);
		a.findViewById(R.id.favorite_editor_save).performClick();
		return a;
	}

	/** POIs added through the editor are listed, and the chosen ones deleted. */
	@Test
	public void addListAndDeleteChosen() {
		assertTrue(edit("天安门", 11639750, "我的天安门").isFinishing());
		// The same name at the same point is refused a second time: the editor stays open and
		// shows a dialog instead of saving.
		FavoriteEditActivity again = edit("天安门", 11639750, "我的天安门");
		assertFalse(again.isFinishing());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertTrue(edit("故宫", 11639000, "故宫").isFinishing());

		MyFavoritesListActivity list = Robolectric.buildActivity(MyFavoritesListActivity.class).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.lv_favorites_list);
		// Two rows, not three, because the duplicate was never stored.
		assertEquals(2, lv.getAdapter().getCount());
		// The first entry saved sits at position 1, so 故宫, saved later, is listed above it; rows
		// are numbered from 1 and carry the region in brackets.
		TextView row = (TextView) lv.getAdapter().getView(1, null, lv).findViewById(R.id.text1);
		assertEquals("2.[北京市]我的天安门", row.getText().toString());
		list.findViewById(R.id.favorite_editor_delete).performClick();
		// The list's delete button does not delete anything itself; it finishes with RESULT_OK and
		// action 1 for its caller.
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		assertEquals(1, shadowOf(list).getResultIntent().getIntExtra("FAVORITELIST_RETURN_ACTION", -1));

		MyFavoritesDeleteActivity del = Robolectric.buildActivity(MyFavoritesDeleteActivity.class).setup().get();
		ListView dl = (ListView) del.findViewById(R.id.lv_my_favorites_list);
		// Press all, then uncheck row 0, then press all again: the checked count drops to zero, so
		// the second press clears the selection instead of completing it.
		del.findViewById(R.id.favorite_editor_all).performClick();
		dl.performItemClick(null, 0, 0);
		del.findViewById(R.id.favorite_editor_all).performClick();
		assertEquals(0, dl.getCheckedItemCount());
		// Only row 1 is checked, which holds the 天安门 entry in this screen's order.
		dl.performItemClick(null, 1, 1);
		del.findViewById(R.id.favorite_editor_delete).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The deletion after the dialog's positive button is posted to the main looper, so the
		// looper must run before the rows are counted.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, dl.getAdapter().getCount());
		// The stored data is read directly, so this checks the deletion itself and not just the
		// adapter; 故宫 remaining shows that row 1 was 天安门.
		assertEquals("故宫", FavoriteProviderUtil.getAlls(RuntimeEnvironment.getApplication(), 1, -1).get(0).getName());
	}
}
