/*
 * Shows a screen with the app version string, the same literal UpdateProcess treats as the
 * installed version, and a cancel button. The cancel button and the back key both finish with
 * RESULT_CANCELED and no data, and the lifecycle overrides only log under TAG after calling the
 * superclass.
 */
package com.ellaza.android.pad.mapbarmap;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ellaza.android.pad.activity.MSubActivity;

public class VersionActivity extends MSubActivity {

	private static final String TAG = "VersionActivity";

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layer_version);

		TextView versionView = (TextView) findViewById(R.id.tv_softVersion);
		versionView.setText("V1.0.84440");

		Button version_cancel = (Button) findViewById(R.id.version_cancel);
		version_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(RESULT_CANCELED, null);
				finish();
			}
		});
	}

	/**
	 * Back is always consumed and returns true; any other key goes to the superclass and its
	 * answer is returned.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bUsed = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_CANCELED, null);
			finish();
		}else {
            bUsed = super.onKeyDown(keyCode, event);
        }
		return bUsed;
	}

	public void backActivity() {

	}

	@Override
	public void onStart() {
		super.onStart();
		DebugManager.println(TAG, "====================onStart");
	}

	@Override
	public void onStop() {
		super.onStop();
		DebugManager.println(TAG, "====================onStop");
	}

	@Override
	public void onResume() {
		super.onResume();
		DebugManager.println(TAG, "====================onResume");
	}

	@Override
	public void onRestart() {
		super.onRestart();
		DebugManager.println(TAG, "====================onReStart");
	}

	@Override
	public void onPause() {
		super.onPause();
		DebugManager.println(TAG, "====================onPause");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		DebugManager.println(TAG, "====================onDestroy");
	}
}
