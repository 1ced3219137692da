/*
 * Drives the comment, logon and register screens against StubServer. Each test waits for the
 * request threads by polling while idling the main looper. It then checks what the screen left in
 * the static ResultContainer.mLogonInfo and in its own result or started activity. Because that
 * field is static and shared by every screen, each test clears it first.
 */
package com.ellaza.android.pad.mapbarmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RatingBar;

import com.ellaza.android.pad.com.POIObject;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

/**
 * Sign-in, register, comment and city-table requests of the app's screens, answered by the
 * stand-in (stubs/data/search) and parsed into the app's objects.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountRequestsTest {

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		// The logon is static and outlives a test, so it is cleared here; otherwise a logon from
		// one test would carry into the next.
		ResultContainer.mLogonInfo = null;
	}

	/** Lets the request threads and the screens' handlers run until done. */
	private static void await(BooleanSupplier done) throws Exception {
		// Polls at most 2000 times, 10 ms apart (about 20 s), and idles the main looper each round
		// so handler messages posted by background request threads get delivered. The final
		// assertion turns a timeout into a failure.
		for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	@Test
	public void commentAfterLogonInTheCommentScreen() throws Exception {
		POIObject poi = new POIObject();
		poi.setNid("B002");
		// The comment screen takes its POI from these static fields, so both are set before the
		// activity is built.
		ResultContainer.detailPoiObject = poi;
		ResultContainer.mDetailPoiObject = poi;
		MyCommentActivity activity = Robolectric.buildActivity(MyCommentActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.mycomment_content)).setText("羊肉很嫩，值得再来");
		((RatingBar) activity.findViewById(R.id.mycomment_ratingbar)).setRating(4);
		// With no logon held, issuing the comment opens a logon dialog; its fields are filled and
		// confirmed next.
		activity.findViewById(R.id.mycomment_issuance).performClick();
		AlertDialog logon = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) logon.findViewById(R.id.username_edit)).setText("zhang@example.com");
		((EditText) logon.findViewById(R.id.password_edit)).setText("123456");
		logon.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The screen finishes only after the logon and the comment request have both answered.
		await(activity::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("羊肉很嫩，值得再来", shadowOf(activity).getResultIntent().getStringExtra("content"));
		assertEquals("老张", ResultContainer.mLogonInfo.getNickName());
		assertEquals("u1", ResultContainer.mLogonInfo.getUid());
		// the logon's totals plus what the comment earned
		assertEquals(2, ResultContainer.mLogonInfo.getTotalCent());
		// One comment in total means the new comment was counted once.
		assertEquals(1, ResultContainer.mLogonInfo.getTotalComment());
	}

	@Test
	public void wrongPasswordIsRefusedInTheLogonScreen() throws Exception {
		LogonActivity activity = Robolectric.buildActivity(LogonActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.dialog_logon_username)).setText("zhang@example.com");
		((EditText) activity.findViewById(R.id.dialog_logon_password)).setText("654321");
		activity.findViewById(R.id.dialog_logon_logon).performClick();
		// The refusal appears only as a toast, so the wait is on the toast rather than on a
		// finish.
		await(() -> ShadowToast.getLatestToast() != null);
		assertEquals(activity.getString(R.string.logon_failed_password_error), ShadowToast.getTextOfLatestToast());
		// A refused password leaves a logon object in state -2 rather than null; a successful
		// logon gives state 1.
		assertEquals(-2, ResultContainer.mLogonInfo.getState());
	}

	@Test
	public void registerInTheRegisterScreen() throws Exception {
		RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// The email option is chosen before the fields are filled, and the agreement box is ticked
		// before the register button is pressed.
		activity.findViewById(R.id.dialog_register_email).performClick();
		((EditText) activity.findViewById(R.id.dialog_register_account_et)).setText("wang@example.com");
		((EditText) activity.findViewById(R.id.dialog_register_nickname_et)).setText("老王家的");
		((EditText) activity.findViewById(R.id.dialog_register_password1_et)).setText("secret1");
		((EditText) activity.findViewById(R.id.dialog_register_password2_et)).setText("secret1");
		activity.findViewById(R.id.dialog_register_agree_cb).performClick();
		activity.findViewById(R.id.dialog_register_register_btn).performClick();
		// peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below still
		// finds it.
		await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		assertEquals(MyAccountActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals(1, ResultContainer.mLogonInfo.getState());
		assertEquals("wang@example.com", ResultContainer.mLogonInfo.getUserName());
		assertEquals("老王家的", ResultContainer.mLogonInfo.getNickName());
		// The server makes up the uid, so only its prefix is fixed.
		assertTrue(ResultContainer.mLogonInfo.getUid().startsWith("u"));
	}
}
