/*
 * Follows an account from logon through the next app start to logout, and checks the case of an
 * unknown user. Logon with auto-logon ticked stores uid, encrypted password and the flag in the
 * default shared preferences. Clearing the static logon and launching the map screen has to
 * rebuild the logon from those saved values. Logout on the account screen then has to remove all
 * three keys and the static logon again.
 */
package com.ellaza.android.pad.mapbarmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ellaza.android.pad.map.sms.ShadowTargetSdkContextImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTargetSdkContextImpl.class)
public class AccountTest {

	/** Logon with auto-logon kept, logon again at the next start, the account screen, then logout. */
	@Test
	public void logonAutoLogonAccountAndLogout() throws Exception {
		StubServer.start();
		ResultContainer.mLogonInfo = null;
		// An empty intent is passed because the screen reads its launch intent.
		LogonActivity logon = Robolectric.buildActivity(LogonActivity.class, new Intent()).setup().get();
		((EditText) logon.findViewById(R.id.dialog_logon_username)).setText("zhang@example.com");
		((EditText) logon.findViewById(R.id.dialog_logon_password)).setText("123456");
		((CheckBox) logon.findViewById(R.id.dialog_logon_autologon)).setChecked(true);
		logon.findViewById(R.id.dialog_logon_logon).performClick();
		// Waits up to about 10 s, idling the looper each time, until the logon screen starts the
		// next activity.
		for (int i = 0; i < 1000 && shadowOf(logon).peekNextStartedActivity() == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		Intent next = shadowOf(logon).getNextStartedActivity();
		assertEquals(MyAccountActivity.class.getName(), next.getComponent().getClassName());
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(logon);
		assertTrue(sp.getBoolean("autoLogon", false));
		assertEquals(ResultContainer.mLogonInfo.getUid(), sp.getString("uid", null));
		// What is stored is the encrypted password held by the logon object, not the typed
		// "123456".
		assertEquals(ResultContainer.mLogonInfo.getEncryptPassword(), sp.getString("pwd", null));

		String uid = ResultContainer.mLogonInfo.getUid();
		// Dropping the static logon stands for a fresh process; only the saved preferences can
		// bring it back.
		ResultContainer.mLogonInfo = null;
		MapViewActivity map = StartApp.launch().get();
		// Up to 100 rounds of 100 settle steps for the map screen's auto-logon request to land.
		for (int i = 0; i < 100 && ResultContainer.mLogonInfo == null; i++) {
			StartApp.settle(map, 100);
		}
		assertEquals(1, ResultContainer.mLogonInfo.getState());
		assertEquals(uid, ResultContainer.mLogonInfo.getUid());

		// Reusing the intent that the logon screen started gives the account screen the same
		// extras.
		MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class, next).setup().get();
		assertEquals("老张", ((TextView) account.findViewById(R.id.myaccount_nickname)).getText().toString());
		String last = ((TextView) account.findViewById(R.id.myaccount_lasttime)).getText().toString();
		// The last logon time depends on the clock, so only its yyyy-MM-dd HH:mm shape is checked;
		// the text is the failure message.
		assertTrue(last, last.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		account.findViewById(R.id.myaccount_logout).performClick();
		assertTrue(account.isFinishing());
		assertNull(ResultContainer.mLogonInfo);
		// All three keys written at logon must be gone, not just emptied.
		assertFalse(sp.contains("uid") || sp.contains("pwd") || sp.contains("autoLogon"));
	}

	/** An unknown user gets the app's message and stays on the logon screen. */
	@Test
	public void unknownUserIsTold() throws Exception {
		StubServer.start();
		LogonActivity logon = Robolectric.buildActivity(LogonActivity.class, new Intent()).setup().get();
		((EditText) logon.findViewById(R.id.dialog_logon_username)).setText("nobody@example.com");
		((EditText) logon.findViewById(R.id.dialog_logon_password)).setText("123456");
		logon.findViewById(R.id.dialog_logon_logon).performClick();
		for (int i = 0; i < 1000 && ShadowToast.getLatestToast() == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(logon.getString(R.string.logon_failed_nonentity), ShadowToast.getTextOfLatestToast());
		// An unknown user does not close the logon screen, so the user can try again.
		assertFalse(logon.isFinishing());
	}
}
