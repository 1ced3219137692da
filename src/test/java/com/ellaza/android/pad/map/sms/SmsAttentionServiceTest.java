/*
 * Checks that the SMS attention service resolves under both of its actions and can be reached
 * through EnterService, then feeds it three start intents. Robolectric does not bind services by
 * itself, so the test tells the shadow application which binder to hand back. It then records each
 * callback on an ISmsAttention stub as a string. The binding step must run before the start
 * commands, because the callbacks go to the listener registered through EnterService.
 */
package com.ellaza.android.pad.map.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTargetSdkContextImpl.class)
public class SmsAttentionServiceTest {

	/** EnterService binds the service by its action; the service turns started intents into callbacks. */
	@Test
	public void boundThroughEnterServiceDeliversCallbacks() {
		Application app = RuntimeEnvironment.getApplication();
		String padAction = "com.ellaza.android.pad.map.sms.SmsAttentionService";
		String mapAction = "com.ellaza.android.map.sms.SmsAttentionService";
		// The manifest has to declare the service for the pad-prefixed action and for the
		// map-prefixed action, or the start intents below would match nothing.
		assertNotNull(app.getPackageManager().resolveService(new Intent(padAction), 0));
		assertNotNull(app.getPackageManager().resolveService(new Intent(mapAction), 0));

		ServiceController<SmsAttentionService> sc = Robolectric.buildService(SmsAttentionService.class).create();
		// Any bind of an intent with padAction now gets this component and the binder from the
		// created service's onBind, so EnterService talks to the same instance the test later
		// starts.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(padAction),
				new ComponentName(app, SmsAttentionService.class), sc.get().onBind(null));
		final List<String> got = new ArrayList<String>();
		EnterService.getInstance(app, new ISmsAttention.Stub() {
			public void SmsAttention(int count) {
				got.add("sms" + count);
			}

			public void InfoAttention(int count, String msg) {
				got.add(count + msg);
			}
		});
		// Idling the main looper runs the bind's connection callback. EnterService.getInstance
		// also starts the service with padAction, which the next assertion reads back.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(padAction, shadowOf(app).getNextStartedService().getAction());

		Intent reload = new Intent(mapAction);
		reload.putExtra("reloadMap", true);
		Intent msg = new Intent(mapAction);
		msg.putExtra("showMsg", true);
		msg.putExtra("msg", "done");
		Intent sms = new Intent(padAction);
		sms.putExtra("showalert", true);
		sms.putExtra("issms", true);
		// Start ids 1, 2 and 3 keep the order of the three intents, and each start yields exactly
		// one callback in that order.
		sc.get().onStartCommand(reload, 0, 1);
		sc.get().onStartCommand(msg, 0, 2);
		sc.get().onStartCommand(sms, 0, 3);
		// The reload intent ends as an SmsAttention count of 7, showMsg as an InfoAttention of 6
		// with "done", and the sms alert as an SmsAttention count of 1.
		assertEquals("[sms7, 6done, sms1]", got.toString());
	}
}
