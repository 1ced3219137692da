/*
 * Runs the map screen with native graphics on an 800x480 dp landscape screen and checks its POI
 * comment list. The first test writes an anonymous comment through MyCommentActivity and passes
 * the result back to the map by hand. The second seeds six comments over HTTP and checks that the
 * list loads a second page when scrolled to its end. Both tests poll through StartApp.settle.
 */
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

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp", shadows = ShadowTargetSdkContextImpl.class)
public class CommentTest {

	/**
	 * Settles for up to 50 rounds of 100 steps, until the list has an adapter, no footer (the
	 * loading row) and the expected number of rows. It returns the real count so the caller's
	 * assertEquals reports any mismatch.
	 */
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
		// With no logon held, issuing the comment asks for a logon; the negative button below
		// declines it, so the comment is posted anonymously.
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
		// Robolectric does not route results between separately built activities, so the map is
		// handed the comment screen's result as onActivityResult would receive it.
		shadowOf(map).receiveResult(started, Activity.RESULT_OK, shadowOf(c).getResultIntent());
		ListView lv = (ListView) map.findViewById(R.id.lv_detail_comment);
		// The new comment is shown at once from the result, before any reload from the server.
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("大堂很气派", ((POIObject) lv.getAdapter().getItem(0)).getCommentContent());

		map.showDetailPop();
		// Opening the panel again reloads the list from the server; one row there shows the
		// comment was stored, not just displayed.
		assertEquals(1, rows(map, 1));
		lv = (ListView) map.findViewById(R.id.lv_detail_comment);
		assertEquals("大堂很气派", ((POIObject) lv.getAdapter().getItem(0)).getCommentContent());
	}

	/** A POI with more comments than a page lists the next page when its list is scrolled to the end. */
	@Test
	public void commentListPagesOnScroll() throws Exception {
		MapViewActivity map = StartApp.launch().get();
		for (int i = 1; i <= 6; i++) {
			// Each round posts one comment for B005 straight to the comment endpoint of
			// StubServer, with a UTF-8 form body con=<encoded text>; each post must answer 200.
			HttpURLConnection c = (HttpURLConnection) new URL(
					"http://wireless.service.example/search/?gb=02&&tp=41_2&ch=UTF-8&nid=B005&scr=4&imei=1").openConnection();
			c.setDoOutput(true);
			c.getOutputStream().write(("con=" + URLEncoder.encode("第" + i + "条", "UTF-8")).getBytes("UTF-8"));
			assertEquals(200, c.getResponseCode());
		}
		POIObject poi = new POIObject();
		poi.setNid("B005");
		poi.setName("王府井百货大楼");
		ResultContainer.detailPoiObject = poi;
		map.showDetailPop();
		// The first page holds five of the six comments.
		assertEquals(5, rows(map, 5));
		ListView lv = (ListView) map.findViewById(R.id.lv_detail_comment);
		// Selecting the last loaded row counts as reaching the end of the list, which makes the
		// list ask for the next page.
		lv.setSelection(4);
		assertEquals(6, rows(map, 6));
		// Newest comments come first, so the first one posted ends up last, at index 5.
		assertEquals("第1条", ((POIObject) lv.getAdapter().getItem(5)).getCommentContent());
	}
}
