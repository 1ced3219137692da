package com.ellaza.android.pad.mapbarmap;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Saves a picture of the activity's window to the file that the share intent attaches
 * (sdcard/mapbar/MapBarMapShare.png, the path the callers name).
 */
public class ScreenShot {

	public static void shoot(Activity activity) {
		View view = activity.getWindow().getDecorView();
		if (view.getWidth() <= 0 || view.getHeight() <= 0) {
			return;
		}
		Bitmap bmp = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bmp));
		File file = new File("sdcard/mapbar/MapBarMapShare.png");
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (Exception e) {
			DebugManager.println("ScreenShot", e.toString());
		}
	}
}
