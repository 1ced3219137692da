/*
 * Routes an incoming launch to the map. If the app is already running and the intent's "sms" extra
 * is true, it looks for a running task whose top activity belongs to this package and isn't this
 * class. It brings that activity forward with "showSmsList" set. Otherwise it starts
 * MapViewActivity with the sms flag. Either way it finishes itself without showing anything.
 */
package com.ellaza.android.pad.mapbarmap;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.List;

/**
 * 短信激活Activity
 */
public class OutCallActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = null;
		boolean issms = false;

		intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				// A missing extra or missing bundle leaves issms false.
				issms = bundle.getBoolean("sms");
			}
		}
		if (ResultContainer.isAppRuning && issms) {
			String packageName = getPackageName();
			String classname = getClass().getName();

			ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			// Only the first 10 running tasks are examined.
			List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(10);

			if (tasks != null && tasks.size() > 0) {
				for (int i = 0; i < tasks.size(); i++) {
					ActivityManager.RunningTaskInfo taskInfo = tasks.get(i);
					String appName = taskInfo.topActivity.getClassName();
					// The first matching task wins, and the loop returns as soon as it starts that
					// activity.
					if (appName.startsWith(packageName)
							&& !appName.equals(classname)) {
						intent = new Intent(Intent.ACTION_MAIN);
						intent.addCategory(Intent.ACTION_VIEW);
						intent.setComponent(taskInfo.topActivity);
						intent
								.putExtra("showSmsList",
										true);
						startActivity(intent);
						this.finish();
						return;
					}

				}
			}
		}

		// This is reached when the app isn't running, when sms is false, or when no task matched.
		intent = new Intent(this, MapViewActivity.class);
		intent.putExtra("sms", issms);
		startActivity(intent);
		this.finish();
	}

}
