package com.ellaza.android.pad.mapbarmap;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import com.ellaza.android.pad.com.POIObject;
import com.ellaza.android.pad.map.sms.ShadowTargetSdkContextImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp", shadows = ShadowTargetSdkContextImpl.class)
public class CommentTest {

	private static int rows(MapViewActivity map, int count) throws Exception {
		ListView lv = (ListView) map.findViewById(R.id.lv_detail_comment);
		for (int i = 0; i < 50 && (lv.getAdapter() == null || lv.getFooterViewsCount() > 0 || lv.getAdapter().getCount() != count); i++) {
			StartApp.settle(map, 100);
		}
		return lv.getAdapter().getCount();
	}

	/** An anonymous comment from the details panel shows at the top of the POI's comment list. */
	@Test
	public void anonymousCommentJoinsThePoisCommentList() throws Exception {
		MapViewActivity map = StartApp.launch().get();
		StartApp.settle(map, 1000);
		POIObject poi = new POIObject();
		poi.setNid("B004");
		poi.setName("北京饭店");
		ResultContainer.detailPoiObject = poi;
		ResultContainer.mLogonInfo = null;
		map.showDetailPop();
		assertEquals(0, rows(map, 0));

		map.findViewById(R.id.tv_poi_do_comment).performClick();
		Intent started = shadowOf(map).getNextStartedActivity();
		MyCommentActivity c = Robolectric.buildActivity(MyCommentActivity.class, started).setup().get();
		((EditText) c.findViewById(R.id.mycomment_content)).setText("大堂很气派");
		((RatingBar) c.findViewById(R.id.mycomment_ratingbar)).setRating(5);
		c.findViewById(R.id.mycomment_issuance).performClick();
		AlertDialog logon = ShadowAlertDialog.getLatestAlertDialog();
		logon.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		for (int i = 0; i < 50 && !c.isFinishing(); i++) {
			StartApp.settle(c, 100);
		}
		assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
		shadowOf(map).receiveResult(started, Activity.RESULT_OK, shadowOf(c).getResultIntent());
		ListView lv = (ListView) map.findViewById(R.id.lv_detail_comment);
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("大堂很气派", ((POIObject) lv.getAdapter().getItem(0)).getCommentContent());

		map.showDetailPop();
		assertEquals(1, rows(map, 1));
		lv = (ListView) map.findViewById(R.id.lv_detail_comment);
		assertEquals("大堂很气派", ((POIObject) lv.getAdapter().getItem(0)).getCommentContent());
	}
}
