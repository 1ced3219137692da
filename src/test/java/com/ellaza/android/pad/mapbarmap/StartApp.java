package com.ellaza.android.pad.mapbarmap;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import com.ellaza.android.pad.map.sms.ShadowTargetSdkContextImpl;
import com.ellaza.android.pad.map.sms.SmsAttentionService;

import stubs.StubServer;

/**
 * The start command (README): runs the app in Robolectric against the stand-in server, builds the
 * launcher activity through its lifecycle, lets its background work finish, prints the texts on
 * the screen and saves a picture of the window to target/padmap.png.
 * mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp", shadows = { ShadowTargetSdkContextImpl.class, ShadowManagedDialogs.class })
public class StartApp {

	@Test
	public void start() throws Exception {
		MapViewActivity a = launch().get();
		settle(a, 3000);
		StringBuilder sb = new StringBuilder();
		texts(a.getWindow().getDecorView(), sb);
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing()) {
				sb.append("[dialog]\n");
				texts(d.getWindow().getDecorView(), sb);
			}
		}
		System.out.println("PadMap on screen:\n" + sb);
		File png = picture(a, "target/padmap.png");
		System.out.println("picture of the window: " + png.getAbsolutePath());
	}

	/**
	 * Starts the stand-in server, lets the SMS attention service answer the binding by action
	 * (as the platform does), and builds the launcher activity through create, start and resume.
	 */
	static ActivityController<MapViewActivity> launch() throws Exception {
		return launch(null);
	}

	/** The same, started with the given intent. */
	public static ActivityController<MapViewActivity> launch(Intent intent) throws Exception {
		StubServer.start();
		Application app = RuntimeEnvironment.getApplication();
		ServiceController<SmsAttentionService> sc = Robolectric.buildService(SmsAttentionService.class).create();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.ellaza.android.pad.map.sms.SmsAttentionService"),
				new ComponentName(app, SmsAttentionService.class), sc.get().onBind(null));
		return Robolectric.buildActivity(MapViewActivity.class, intent).setup();
	}

	/** Runs the main looper (and its clock) while background threads work, for ms of real time. */
	public static void settle(Activity a, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		do {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		} while (System.currentTimeMillis() < end);
	}

	/** The texts (and the words of buttons without text) of the shown views, one a line. */
	static void texts(View v, StringBuilder sb) {
		if (!v.isShown()) {
			return;
		}
		CharSequence t = v instanceof TextView ? ((TextView) v).getText() : null;
		if (t == null || t.length() == 0) {
			t = v.getContentDescription();
		}
		if (t != null && t.length() > 0) {
			sb.append(t).append('\n');
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				texts(g.getChildAt(i), sb);
			}
		}
	}

	static File picture(Activity a, String path) throws Exception {
		View v = a.getWindow().getDecorView();
		Bitmap bmp = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(bmp));
		File f = new File(path);
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return f;
	}
}
