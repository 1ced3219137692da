/*
 * Runs the login screen: it reads the typed credentials, checks that neither is blank, and hands
 * them to LogonUtil, which fetches the login result in the background. LogonUtil calls back
 * through onFinishLogin with a numeric code, and mHandler turns that code into toasts, field
 * focus, or a successful login. The login result is shared through the static
 * ResultContainer.mLogonInfo, which both LogonUtil and this screen read and write. On success the
 * auto-logon choice and server credentials are stored in default SharedPreferences and
 * MyAccountActivity is opened. When that account screen closes, this screen closes as well.
 */
package com.ellaza.android.pad.mapbarmap;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.pad.activity.MSubActivity;
import com.ellaza.android.pad.datamodel.LogonInfos;
import com.ellaza.android.pad.util.MapUtils;

/**
 * One onClick serves all four controls registered in setListener and picks the action by view id.
 */
public class LogonActivity extends MSubActivity implements View.OnClickListener {

	private EditText username_et, password_et;
	private Button logon_btn, register_btn;
	private CheckBox showpassword_cb, autologon_cb;
	private String username, password;
	/**
	 * Copy of the server state read from ResultContainer.mLogonInfo when message 33 arrives.
	 */
	private int state = 0;
	boolean over = false;
	private boolean bShowPassword, bAutoLogon;
	/**
	 * Public because LogonUtil cancels this dialog and checks isShowing() on it. It is created
	 * lazily and reused on later attempts.
	 */
	public ProgressDialog mProgressDialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_logon);
		setTitle(getResources().getString(R.string.title_login));

		// findView must run before setListener and before the extras are read, or the widget
		// fields are still null.
		findView();
		setListener();
		Intent intent = this.getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				// A missing extra reads as false, which leaves the password masked.
				boolean bShowPassword = bundle.getBoolean("bShowPassword");
				showpassword_cb.setChecked(bShowPassword);
				if (bShowPassword) {
					password_et.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					password_et.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
			}
		}
	}

	private void findView() {
		username_et = (EditText) findViewById(R.id.dialog_logon_username);
		password_et = (EditText) findViewById(R.id.dialog_logon_password);
		logon_btn = (Button) findViewById(R.id.dialog_logon_logon);
		register_btn = (Button) findViewById(R.id.dialog_logon_register);
		showpassword_cb = (CheckBox) findViewById(R.id.dialog_logon_showpassword);
		autologon_cb = (CheckBox) findViewById(R.id.dialog_logon_autologon);
	}

	private void setListener() {
		logon_btn.setOnClickListener(this);
		register_btn.setOnClickListener(this);
		showpassword_cb.setOnClickListener(this);
		autologon_cb.setOnClickListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back cancels the screen with no result data, so the caller sees RESULT_CANCELED.
			setResult(RESULT_CANCELED, null);
			finish();
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	private boolean checkLogonFormat() {
		boolean bIsOK = false;
		// Username is checked before password, so at most one toast appears and only the first
		// blank field gets focus.
		if (username == null || "".equals(username.trim())) {
			Toast.makeText(this, R.string.input_null_username,
					Toast.LENGTH_SHORT).show();
			username_et.requestFocus();
			username_et.setFocusableInTouchMode(true);
		} else if (password == null || "".equals(password.trim())) {
			Toast.makeText(this, R.string.input_null_password,
					Toast.LENGTH_SHORT).show();
			password_et.requestFocus();
			password_et.setFocusableInTouchMode(true);
		} else {
			bIsOK = true;
		}
		return bIsOK;
	}

	public void showProgressDialog(final HttpHandler http, String title,
			String msg) {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
		}
		// With a null msg nothing is configured or shown, though the dialog object is still
		// created.
		if (msg != null) {
			if (title != null && !"".equals(title.trim())) {
				mProgressDialog.setTitle(title);
			}
			mProgressDialog.setMessage(msg);
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setCancelable(true);
			mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface arg0, int keyCode,
						KeyEvent evnet) {
					boolean r = false;
					// Back cancels the running request and returns false, so the cancelable dialog
					// then dismisses itself as usual.
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						if (http != null) {
							http.cancel(true);
						}
					} else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
						r = true;
					}
					return r;
				}
			});
			mProgressDialog.show();
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_logon_showpassword: {
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(showpassword_cb.getWindowToken(), 0);

			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(this);
			SharedPreferences.Editor editor = sp.edit();

			bShowPassword = showpassword_cb.isChecked();
			// The choice is saved under "bShowPassword" in the default preferences, and commit()
			// writes it synchronously.
			editor.putBoolean("bShowPassword", bShowPassword);
			editor.commit();

			if (bShowPassword) {
				password_et.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			} else {
				password_et.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
		}
			break;
		case R.id.dialog_logon_autologon: {
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(autologon_cb.getWindowToken(), 0);
		}
			break;
		case R.id.dialog_logon_logon:
			// Values are read at click time and passed through MapUtils.encodeUTF8, so
			// checkLogonFormat sees the encoded text.
			username = MapUtils.encodeUTF8(username_et.getText().toString());
			password = MapUtils.encodeUTF8(password_et.getText().toString());
			boolean bIsOK = checkLogonFormat();
			if (bIsOK) {
				InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				im.hideSoftInputFromWindow(logon_btn.getWindowToken(), 0);

				LogonUtil logonInfos = new LogonUtil(this, "LogonActivity");
				// Creates an empty LogonInfos when none exists, so getUid() can be called; the uid
				// is sent only if it is non-empty.
				if (ResultContainer.mLogonInfo == null) {
					ResultContainer.mLogonInfo = new LogonInfos();
				}
				logonInfos.getLogonInfos(username, password,
						ResultContainer.mLogonInfo.getUid());
			}
			break;
		case R.id.dialog_logon_register: {
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(register_btn.getWindowToken(), 0);

			Intent registerIntent = new Intent();
			registerIntent.setClass(this, RegisterActivity.class);
			// Uses request code 0, the same code used for MyAccountActivity, so onActivityResult
			// handles both screens alike.
			startActivityForResult(registerIntent, 0);
		}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_CANCELED with request 0 has an effect: this screen also finishes as
		// canceled. Every exit of MyAccountActivity returns RESULT_CANCELED, so leaving the
		// account screen also leaves login.
		switch (resultCode) {
		case RESULT_CANCELED:
			switch (requestCode) {
			case 0:
				setResult(RESULT_CANCELED);
				finish();
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Runs on the thread that created the activity. 33 means a login result was parsed, 36 means
	 * the request or parse failed, and 1 shows a generic failure toast.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				Toast.makeText(LogonActivity.this, R.string.logon_failed,
						Toast.LENGTH_LONG).show();
				break;
			case 33:
				if (ResultContainer.mLogonInfo == null) {
					ResultContainer.mLogonInfo = new LogonInfos();
				}
				// The state picks the outcome, for example -2 shows the password-error toast and
				// focuses the password field, while 1 completes the login.
				state = ResultContainer.mLogonInfo.getState();
				int cent = 0;
				// cent stays 0 unless the server reported points; a value of 5 is formatted into
				// the success message as 5.
				if (ResultContainer.mLogonInfo.getLogonAddCent() != 0) {
					cent = ResultContainer.mLogonInfo.getLogonAddCent();
				}
				switch (state) {
				case -1:
					removeDialog(33);
					Toast.makeText(LogonActivity.this,
							R.string.logon_failed_nonentity,
							Toast.LENGTH_LONG).show();
					username_et.requestFocus();
					username_et.setFocusableInTouchMode(true);
					break;
				case -2:
					Toast.makeText(LogonActivity.this,
							R.string.logon_failed_password_error,
							Toast.LENGTH_LONG).show();
					password_et.requestFocus();
					password_et.setFocusableInTouchMode(true);
					break;
				case -3:
					Toast.makeText(LogonActivity.this,
							R.string.logon_failed_security_question_error,
							Toast.LENGTH_LONG).show();
					password_et.requestFocus();
					password_et.setFocusableInTouchMode(true);
					break;
				case -4:
					Toast.makeText(LogonActivity.this,
							R.string.logon_failed_inactive, Toast.LENGTH_LONG)
							.show();
					password_et.requestFocus();
					password_et.setFocusableInTouchMode(true);
					break;
				case 1:
					Toast.makeText(
							LogonActivity.this,
							String.format(getResources().getString(
									R.string.logon_succeeed), cent),
							Toast.LENGTH_LONG).show();
					// The auto-logon checkbox is read only when login succeeds, not when it is
					// clicked.
					bAutoLogon = autologon_cb.isChecked();
					String uid = ResultContainer.mLogonInfo.getUid();
					String pwd = ResultContainer.mLogonInfo
							.getEncryptPassword();
					SharedPreferences sp = PreferenceManager
							.getDefaultSharedPreferences(LogonActivity.this);
					SharedPreferences.Editor editor = sp.edit();
					// Stores the uid and the encrypted password from the server response, not the
					// typed password; unchecking removes both keys.
					if (bAutoLogon) {
						ResultContainer.mAutoLogon = true;
						editor.putString("uid", uid);
						editor.putString("pwd", pwd);
					} else {
						ResultContainer.mAutoLogon = false;
						editor.remove("uid");
						editor.remove("pwd");
					}
					editor.putBoolean("autoLogon", bAutoLogon);
					editor.commit();
					Intent MyAccountIntent = new Intent();
					MyAccountIntent
							.setClass(LogonActivity.this, MyAccountActivity.class);
					// The account screen is opened with request 0, and its canceled result
					// finishes this activity.
					startActivityForResult(MyAccountIntent, 0);
					break;
				default:
					break;
				}
				break;
			case 36:
				Toast.makeText(LogonActivity.this,
						R.string.connect_service_fail, Toast.LENGTH_LONG)
						.show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Passes the code to mHandler as an empty message, so the UI work happens on the handler's
	 * thread and not the caller's.
	 */
	public void onFinishLogin(int flag) {
		if (mHandler != null) {
			mHandler.sendEmptyMessage(flag);
		}
	}
}
