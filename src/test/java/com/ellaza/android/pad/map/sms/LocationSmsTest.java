/*
 * Drives a location SMS end to end under Robolectric. An SMS_RECEIVED broadcast carrying a built
 * PDU is stored as a favourite readable with getAlls(app, 2, 2), and a notification is posted. The
 * test then follows the notification's intent, the boot reminder, the SmsManagerActivity inbox and
 * OutCallActivity, up to MapViewActivity centring on the chosen point. ResultContainer's static
 * state carries the choice between activities, so the steps must run in this order.
 */
package com.ellaza.android.pad.map.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.ellaza.android.maps.MapView;
import com.ellaza.android.pad.com.POIObject;
import com.ellaza.android.pad.map.provider.FavoriteProviderUtil;
import com.ellaza.android.pad.mapbarmap.Configs;
import com.ellaza.android.pad.mapbarmap.MapViewActivity;
import com.ellaza.android.pad.mapbarmap.OutCallActivity;
import com.ellaza.android.pad.mapbarmap.R;
import com.ellaza.android.pad.mapbarmap.ResultContainer;
import com.ellaza.android.pad.mapbarmap.SmsManagerActivity;
import com.ellaza.android.pad.mapbarmap.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;

/**
 * The custom shadow lets implicit service intents through for a target SDK below 21, as the
 * platform does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTargetSdkContextImpl.class)
public class LocationSmsTest {

	/** A GSM SMS-DELIVER PDU from +8613800138000, text in UCS-2. */
	private static byte[] pdu(String text) throws Exception {
		// Fixed header bytes go first, then the user-data length as one byte and the UTF-16BE
		// text. The length counts bytes, two per character, so the text must stay within 255
		// bytes.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { 0, 4, 13, (byte) 0x91, 0x68, 0x31, 0x08, 0x10, (byte) 0x83, 0x00, (byte) 0xF0, 0, 8,
				0x21, 0x21, 0x71, 0x41, 0, 0, 0 });
		byte[] ud = text.getBytes("UTF-16BE");
		out.write(ud.length);
		out.write(ud);
		return out.toByteArray();
	}

	private static Intent notified(Context c) {
		NotificationManager nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
		// Fetches the PendingIntent of the notification posted under SMSReceiver.NOTIFY_ID and
		// returns the intent it would fire.
		return shadowOf(shadowOf(nm).getNotification(SMSReceiver.NOTIFY_ID).contentIntent).getSavedIntent();
	}

	/** A location SMS is stored and notified, listed in the inbox, reminded of at boot, and opens the map. */
	@Test
	public void locationSmsStoredListedAndOpensTheMap() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
		// the check code after '|' is empty: MUtils' alphabet is hidden, so no other code matches
		sms.putExtra("pdus", new Object[] { pdu(Configs.SMS_MSG_HEADER + "天安门\\东长安街\\010-12345678\\北京市\\景点(附加信息:国旗) ID:000|") });
		// Sent as an ordered broadcast, as the platform delivers SMS_RECEIVED; idling the looper
		// lets the receiver run.
		app.sendOrderedBroadcast(sms, null);
		shadowOf(Looper.getMainLooper()).idle();

		// Name and region come from the first and fourth backslash-separated fields of the
		// message.
		POIObject poi = FavoriteProviderUtil.getAlls(app, 2, 2).get(0);
		assertEquals("天安门", poi.getName());
		assertEquals("北京市", poi.getRegionName());
		assertEquals("13800138000", poi.number);
		Intent tap = notified(app);
		assertEquals(OutCallActivity.class.getName(), tap.getComponent().getClassName());

		((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MapViewActivity.class.getName(), notified(app).getComponent().getClassName());

		SmsManagerActivity list = Robolectric.buildActivity(SmsManagerActivity.class, new Intent()).setup().get();
		ListView inbox = (ListView) list.findViewById(R.id.sms_inbox_list);
		assertEquals("13800138000", ((TextView) inbox.getAdapter().getView(0, null, inbox).findViewById(R.id.locMeg_name)).getText().toString());
		// The item click marks the message: the list finishes with RESULT_OK, the POI goes into
		// ResultContainer, and the stored row's state becomes 1.
		inbox.performItemClick(null, 0, 0);
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		assertEquals("天安门", ResultContainer.getMPoiObject().getName());
		assertEquals(1, FavoriteProviderUtil.getAlls(app, 2, 2).get(0).state);

		// With the app flagged as not running, OutCallActivity starts MapViewActivity with the sms
		// extra and finishes itself.
		ResultContainer.isAppRuning = false;
		OutCallActivity out = Robolectric.buildActivity(OutCallActivity.class, tap).setup().get();
		Intent map = shadowOf(out).getNextStartedActivity();
		assertEquals(MapViewActivity.class.getName(), map.getComponent().getClassName());
		assertTrue(map.getBooleanExtra("sms", false));
		assertTrue(out.isFinishing());

		// the map opens the message list, and the chosen message's point is shown on the map
		MapViewActivity m = StartApp.launch(map).get();
		StartApp.settle(m, 2000);
		ShadowActivity.IntentForResult opened = shadowOf(m).getNextStartedActivityForResult();
		// Requests for MapViewActivity itself are skipped until the list activity's request
		// appears.
		while (opened.intent.getComponent().getClassName().equals(MapViewActivity.class.getName())) {
			opened = shadowOf(m).getNextStartedActivityForResult();
		}
		assertEquals(SmsManagerActivity.class.getName(), opened.intent.getComponent().getClassName());
		// Feeds the list activity's result intent back to the map, which then centres on the
		// chosen POI.
		shadowOf(m).receiveResult(opened.intent, Activity.RESULT_OK, shadowOf(list).getResultIntent());
		// POIObject keeps coordinates in 1E5 degree units, so multiplying by 10 gives the map's
		// microdegrees, for example 3990872 to 39908720.
		assertEquals(poi.getLat() * 10, ((MapView) m.findViewById(R.id.map)).getMapCenter().getLatitudeE6());
		assertEquals(poi.getLon() * 10, ((MapView) m.findViewById(R.id.map)).getMapCenter().getLongitudeE6());
	}

	/** A location SMS with no extra information keeps its category. */
	@Test
	public void locationSmsWithoutDetailKeepsItsCategory() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
		// With no parenthesised extra after 景点, the type name is the category alone.
		sms.putExtra("pdus", new Object[] { pdu(Configs.SMS_MSG_HEADER + "天安门\\东长安街\\010-12345678\\北京市\\景点 ID:000|") });
		app.sendOrderedBroadcast(sms, null);
		shadowOf(Looper.getMainLooper()).idle();

		POIObject poi = FavoriteProviderUtil.getAlls(app, 2, 2).get(0);
		assertEquals("天安门", poi.getName());
		assertEquals("景点", poi.getTypeName());
	}
}
