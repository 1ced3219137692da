/*
 * Shows the logged-in account's details and offers logout or return. Fields are filled from
 * ResultContainer.mLogonInfo only when its state is 1. Logout clears the shared in-memory login
 * and the stored uid, pwd and autoLogon preferences. Every exit path sets RESULT_CANCELED, which
 * LogonActivity treats as a signal to close itself too.
 */
package com.ellaza.android.pad.mapbarmap;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.android.pad.activity.MSubActivity;
import com.ellaza.android.pad.util.MapUtils;

public class MyAccountActivity extends MSubActivity {
	private static final String TAG = "MyAccountActivity";

	private TextView nickname_tv, cent_tv, lastLogonTime_tv, deliverCount_tv,username_tv;
	private Button logout_btn, return_btn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_account);

		findView();
		initInfo();

		// Clears both the in-memory login and the persisted auto-logon data, so the next start
		// does not log in automatically.
		logout_btn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				//清理当前用户信息
				ResultContainer.mAutoLogon = false;
				if(ResultContainer.mLogonInfo != null){
					ResultContainer.mLogonInfo = null;
				}
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MyAccountActivity.this);
				SharedPreferences.Editor editor = sp.edit();
				editor.remove("uid");
				editor.remove("pwd");
				editor.remove("autoLogon");
				editor.commit();
				Toast.makeText(MyAccountActivity.this,R.string.logout_succeed, Toast.LENGTH_SHORT).show();
				// Logout also returns canceled, so the login screen that started this one finishes
				// as well.
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		return_btn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Returning is reported the same way as logout, with RESULT_CANCELED.
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}

	private void findView() {
		username_tv = (TextView)findViewById(R.id.myaccount_username);
		nickname_tv = (TextView) findViewById(R.id.myaccount_nickname);
		cent_tv = (TextView) findViewById(R.id.myaccount_cent);
		lastLogonTime_tv = (TextView) findViewById(R.id.myaccount_lasttime);
		deliverCount_tv = (TextView) findViewById(R.id.myaccount_delivercount);
		logout_btn = (Button) findViewById(R.id.myaccount_logout);
		return_btn = (Button) findViewById(R.id.myaccount_return);
	}

	private void initInfo() {
		// Without a successful login (state 1) the text views keep whatever the layout defines.
		if(ResultContainer.mLogonInfo != null && ResultContainer.mLogonInfo.getState() == 1){
			String username = ResultContainer.mLogonInfo.getUserName();
			String nickname = ResultContainer.mLogonInfo.getNickName();
			int cent = ResultContainer.mLogonInfo.getTotalCent();
			String lastLogonTime = ResultContainer.mLogonInfo.getLastLogonTime();
			int deliverCount = ResultContainer.mLogonInfo.getTotalComment();
			username_tv.setText(username);
			nickname_tv.setText(nickname);
			// Numeric values are turned into strings before display, since setText with an int
			// would be read as a resource id.
			cent_tv.setText(cent + "");
			// The raw time string from the server is reformatted by MapUtils.formatDateAndTime
			// before display.
			lastLogonTime_tv.setText(MapUtils.formatDateAndTime(lastLogonTime));
			deliverCount_tv.setText(deliverCount + "");
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back behaves like the return button and finishes with RESULT_CANCELED.
			setResult(RESULT_CANCELED);
			finish();
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	public void backActivity() {
	}

	@Override
	public void onStart(){
		super.onStart();
	}
	@Override
	public void onStop(){
		super.onStop();
	}
	@Override
	public void onResume(){
		super.onResume();
    }
	@Override
	public void onRestart(){
		super.onRestart();
    }
	@Override
	public void onPause(){
		super.onPause();
    }
	@Override
	public void onDestroy(){
		super.onDestroy();
    }
}
