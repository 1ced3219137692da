/*
 * Collects an email or mobile-number account, a nickname and two password entries, checks them
 * locally, then sends one registration request and reacts to the server's answer. A click on the
 * register button runs checkRegisterFormat, and only when it passes does the activity show
 * progress dialog 34 and call getRegisterInfos, which builds the request URL and starts an
 * HttpHandler. The download callback cancels the dialog, stores the parsed reply in
 * ResultContainer.mLogonInfo and posts message 1 to mHandler, or -1 when no data came back;
 * mHandler then shows the outcome. The flag read from the launching intent decides whether a
 * success returns result 53 to the caller or opens MyAccountActivity.
 */
package com.ellaza.android.pad.mapbarmap;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.android.net.HttpConnectionListener;
import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.net.HttpHandlerStateListener;
import com.ellaza.android.pad.activity.MSubActivity;
import com.ellaza.android.pad.com.Tools;
import com.ellaza.android.pad.datamodel.DataAnalysis;
import com.ellaza.android.pad.mapbarmap.net.MapHttpHandler;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Acts as the click listener for its own radio buttons, checkbox and buttons, so every click lands
 * in onClick and is told apart by view id.
 */
public class RegisterActivity extends MSubActivity implements View.OnClickListener {

	private RadioButton email_radiobtn;
	private RadioButton tel_radiobtn;
	private TextView account_tv;
	private EditText account_ed;
	private EditText nickname_ed;
	private EditText password1_ed;
	private EditText password2_ed;
	private CheckBox agree_cb;
	private Button return_btn;
	private Button register_btn;

	private String account = null;
	private String nickname = null;
	private String password1 = null;
	private String password2 = null;
	/**
	 * Starts at "2" and is changed only by the radio buttons in onClick; it is sent unchanged as
	 * the type parameter of the request.
	 */
	private String type = "2";// 1代表手机2代表邮箱
	/**
	 * Holds the value of the "from_comment" extra; only when that value is the string
	 * "from_comment" do a success and the return button answer with result code 53.
	 */
	private String flag = null;

	/**
	 * Kept in a field so the network callback in getRegisterInfos can cancel the dialog that
	 * onCreateDialog built for id 34.
	 */
	ProgressDialog dialog = null;

	/**
	 * Receives each connection state reported to the state listener set in getRegisterInfos.
	 */
	private int currentHttpState = 0;
	/**
	 * Created in a field initializer, so it is bound to the looper of the thread that builds the
	 * activity, the main thread; downloadEnd posts here so toasts and screen changes run on that
	 * thread whichever thread the callback runs on. what -1 means no data arrived, and what 1
	 * means a reply was parsed into ResultContainer.mLogonInfo.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case -1:
				Toast.makeText(RegisterActivity.this,
						R.string.connect_service_fail, Toast.LENGTH_LONG).show();
				break;
			case 1:
				int _count = 0;
				int iCentCount = 0;
				// If parsing left mLogonInfo null, _count stays 0 and the default branch reports a
				// generic registration failure.
				if (ResultContainer.mLogonInfo != null) {
					_count = ResultContainer.mLogonInfo.getState();
					iCentCount = ResultContainer.mLogonInfo.getTotalCent();
				}
				switch (_count) {
				// Each negative state from -6 to -1 shows its own failure message and moves focus
				// back to the account field so the user can edit it.
				case -6:
					Toast.makeText(RegisterActivity.this,
							R.string.register_failed_telerror,
							Toast.LENGTH_LONG).show();
					account_ed.requestFocus();
					account_ed.setFocusableInTouchMode(true);
					break;
				case -5:
					Toast.makeText(RegisterActivity.this,
							R.string.register_failed_emailunavailable,
							Toast.LENGTH_LONG).show();
					account_ed.requestFocus();
					account_ed.setFocusableInTouchMode(true);
					break;
				case -4:
					Toast.makeText(RegisterActivity.this,
							R.string.register_failed_emailerror,
							Toast.LENGTH_LONG).show();
					account_ed.requestFocus();
					account_ed.setFocusableInTouchMode(true);
					break;

				case -3:
					Toast.makeText(RegisterActivity.this,
							R.string.register_failed_repeataccount,
							Toast.LENGTH_LONG).show();
					account_ed.requestFocus();
					account_ed.setFocusableInTouchMode(true);
					break;

				case -2:
					Toast.makeText(RegisterActivity.this,
							R.string.register_failed_notallowword,
							Toast.LENGTH_LONG).show();
					account_ed.requestFocus();
					account_ed.setFocusableInTouchMode(true);
					break;
				case -1:
					Toast.makeText(RegisterActivity.this,
							R.string.register_failed_notlegality,
							Toast.LENGTH_LONG).show();
					account_ed.requestFocus();
					account_ed.setFocusableInTouchMode(true);
					break;

				case 1:
					String strCentTip;
					// Example: state 1 with getTotalCent() of 0 shows the plain success text; with
					// 20, the register_toast_add_cent format string is filled with 20.
					if(iCentCount == 0) {
						strCentTip = getResources().
						getString(R.string.register_toast_register_successful);
					} else {
						strCentTip = String.format(getResources().
						getString(R.string.register_toast_add_cent), iCentCount);
					}
					Toast.makeText(RegisterActivity.this, strCentTip, Toast.LENGTH_SHORT).show();
					
					/* 注册成功，清除保存的用户名、密码、自动登录标记 */
					SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(RegisterActivity.this);
					SharedPreferences.Editor editor = sp.edit();
					editor.remove("uid");
					editor.remove("pwd");
					editor.remove("autoLogon");
					// commit() writes synchronously, so the removals are stored before this screen
					// is left and the next screen cannot read the old uid, pwd or autoLogon
					// values.
					editor.commit();
					// In the comment flow the caller gets result 53 with a register_succeed extra
					// and this screen closes; otherwise MyAccountActivity is opened with request
					// code 0, whose return is handled in onActivityResult.
					if (flag != null && "from_comment".equals(flag)) {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("register_succeed", "register_succeed");
						intent.putExtras(bundle);
						RegisterActivity.this
								.setResult(53,
										intent);
						finish();
					} else {
						Intent myAccountIntent = new Intent();
						myAccountIntent
								.setClass(RegisterActivity.this, MyAccountActivity.class);
						startActivityForResult(myAccountIntent, 0);
					}

					break;
				default:
					Toast.makeText(RegisterActivity.this,
							R.string.register_failed, Toast.LENGTH_LONG).show();
				}

				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.title_register);
		setContentView(R.layout.dialog_register);

		TextView link_tv = (TextView) findViewById(R.id.dialog_register_link_tv);
		// Makes the links inside this text view respond to taps.
		link_tv.setMovementMethod(LinkMovementMethod.getInstance());

		// findView must run before setListener, which dereferences the views it looks up.
		findView();
		setListener();

		Intent intent = getIntent();
		if (null != intent) {
			Bundle bundle = intent.getExtras();
			if (null != bundle) {
				// flag stays null when there are no extras or the key is absent, and both flag
				// checks treat null as the ordinary flow.
				flag = bundle.getString("from_comment");
			}

		}
	}

	private void findView() {
		email_radiobtn = (RadioButton) findViewById(R.id.dialog_register_email);
		tel_radiobtn = (RadioButton) findViewById(R.id.dialog_register_tel);
		account_tv = (TextView) findViewById(R.id.dialog_register_account_tv);
		account_ed = (EditText) findViewById(R.id.dialog_register_account_et);
		nickname_ed = (EditText) findViewById(R.id.dialog_register_nickname_et);
		password1_ed = (EditText) findViewById(R.id.dialog_register_password1_et);
		password2_ed = (EditText) findViewById(R.id.dialog_register_password2_et);
		agree_cb = (CheckBox) findViewById(R.id.dialog_register_agree_cb);
		return_btn = (Button) findViewById(R.id.dialog_register_return_btn);
		register_btn = (Button) findViewById(R.id.dialog_register_register_btn);

	}

	private void setListener() {
		email_radiobtn.setOnClickListener(this);
		tel_radiobtn.setOnClickListener(this);
		agree_cb.setOnClickListener(this);
		return_btn.setOnClickListener(this);
		register_btn.setOnClickListener(this);
	}

	/**
	 * Compiles the pattern on every call and requires the whole string to match, not just a part
	 * of it.
	 */
	public boolean startCheck(String reg, String string) {
		Pattern pattern = Pattern.compile(reg);
		Matcher matcher = pattern.matcher(string);
		return matcher.matches();
	}

	/**
	 * Checks the fields in a fixed order and stops at the first failure, showing a toast and
	 * moving focus to the offending field; true comes back only when every check passes. The order
	 * is account (empty, then the pattern for the selected radio button), nickname, both passwords
	 * present, password length, equality, and the agreement checkbox.
	 */
	private boolean checkRegisterFormat() {
		boolean isOK = false;
		account = account_ed.getText().toString();
		nickname = nickname_ed.getText().toString();
		password1 = password1_ed.getText().toString();
		password2 = password2_ed.getText().toString();
		// The email pattern needs word characters before the @ and at least one dot-separated
		// suffix after the domain; the phone pattern needs exactly eleven digits, a three-digit
		// prefix from the listed ranges followed by eight more.
		String emailPattern = "^\\w+((-\\w+)|(\\.\\w+))*\\@[A-Za-z0-9]+((\\.|-)[A-Za-z0-9]+)*\\.[A-Za-z0-9]+$";
		String telPattern = "^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$";
		int passwordLength = password1.length();
		if (email_radiobtn.isChecked()) {
			// The pattern result is computed before the empty test, but an empty account is caught
			// by the empty test first, so it gets the more specific empty message.
			boolean isAvail = startCheck(emailPattern, account);
			// 判断是否为空
			if (account == null || ("").equals(account.trim())) {
				Toast.makeText(this, R.string.register_toast_email_empty,
						Toast.LENGTH_SHORT).show();
				account_ed.requestFocus();
				account_ed.setFocusableInTouchMode(true);
				return isOK;
			} else if (isAvail == false) {
				Toast.makeText(this, R.string.register_failed_emailerror,
						Toast.LENGTH_SHORT).show();
				account_ed.requestFocus();
				account_ed.setFocusableInTouchMode(true);
				return isOK;
			}

		} else {
			boolean isAvail = startCheck(telPattern, account);
			if (account == null || ("").equals(account.trim())) {
				Toast.makeText(this, R.string.register_toast_tel_empty,
						Toast.LENGTH_SHORT).show();
				account_ed.requestFocus();
				account_ed.setFocusableInTouchMode(true);
				return isOK;
			} else if (isAvail == false) {
				Toast.makeText(this, R.string.register_failed_telerror,
						Toast.LENGTH_SHORT).show();
				account_ed.requestFocus();
				account_ed.setFocusableInTouchMode(true);
				return isOK;
			}
		}
		if (nickname == null || ("").equals(nickname.trim())) {
			Toast.makeText(this, R.string.input_null_nickname,
					Toast.LENGTH_SHORT).show();
			nickname_ed.requestFocus();
			nickname_ed.setFocusableInTouchMode(true);
			return isOK;
		} else if (nickname.trim().length() < 4 || nickname.trim().length() > 12) {
			Toast.makeText(this, R.string.input_mismatch_nickname,
					Toast.LENGTH_SHORT).show();
			nickname_ed.requestFocus();
			nickname_ed.setFocusableInTouchMode(true);
			return isOK;
		}
		if (password1 == null || ("").equals(password1.trim())) {
			Toast.makeText(this, R.string.register_no_password,
					Toast.LENGTH_SHORT).show();
			password1_ed.requestFocus();
			password1_ed.setFocusableInTouchMode(true);
			return isOK;
		} else if (password2 == null || ("").equals(password2.trim())) {
			Toast.makeText(this, R.string.register_no_password,
					Toast.LENGTH_SHORT).show();
			password2_ed.requestFocus();
			password2_ed.setFocusableInTouchMode(true);
			return isOK;
		} else if (((passwordLength < 6) || (passwordLength > 12))) {
			Toast.makeText(this, R.string.register_notenough_password,
					Toast.LENGTH_SHORT).show();
			password1_ed.requestFocus();
			password1_ed.setFocusableInTouchMode(true);
			return isOK;
		} else if (!(password1.trim().equals(password2.trim()))) {
			Toast.makeText(this, R.string.register_differ_password,
					Toast.LENGTH_SHORT).show();
			password1_ed.requestFocus();
			password1_ed.setFocusableInTouchMode(true);
			return isOK;
		} else if (agree_cb.isChecked() == false) {
			Toast.makeText(this, R.string.register_agree, Toast.LENGTH_SHORT)
					.show();
			agree_cb.requestFocus();
			return isOK;
		} else {
			isOK = true;
		}
		return isOK;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case 0:
			switch (requestCode) {
			case 0:
				setResult(0);
				finish();
				break;
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.dialog_register_email:
			// Switching the account kind clears the current entry and changes the label, hint and
			// keyboard, so text typed for one kind is not checked against the other pattern.
			type = "2";// 邮箱
			account_tv.setText(R.string.register_settext_email);
			account_ed.setText(null);
			account_ed.setHint(getResources().getString(
					R.string.register_email_hint));
			account_ed.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			break;

		case R.id.dialog_register_tel:
			type = "1";// 手机
			account_tv.setText(R.string.register_settext_tel);
			account_ed.setText(null);
			account_ed
					.setHint(getResources().getString(R.string.register_tel_hint));
			account_ed.setInputType(InputType.TYPE_CLASS_PHONE);
			break;
		case R.id.dialog_register_return_btn:
			// The comment flow gets code 53 without the register_succeed extra, so the caller can
			// tell a plain return from a success; otherwise RESULT_OK is returned.
			if (flag != null && "from_comment".equals(flag)) {
				setResult(53);
			} else {
				setResult(RESULT_OK);
			}
			finish();
			break;
		case R.id.dialog_register_register_btn:
			account = account_ed.getText().toString();
			nickname = nickname_ed.getText().toString();
			password1 = password1_ed.getText().toString();
			password2 = password2_ed.getText().toString();
			boolean validate = checkRegisterFormat();
			if (validate) {
				// The progress dialog is shown before the request starts and is cancelled in
				// downloadEnd; ResultContainer.IMEI is sent as it stands, the empty string if
				// nothing has assigned it.
				showDialog(34);
				getRegisterInfos(account, type, ResultContainer.IMEI, password1,
						nickname);
			}

			break;
		case R.id.dialog_register_agree_cb:
			// Hides the soft keyboard when the agreement box is tapped, so it no longer covers the
			// form.
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(agree_cb.getWindowToken(), 0);
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Only id 34 builds a dialog, and Android keeps the created dialog, so later
		// showDialog(34) calls reuse the same instance; setCancelable(true) lets the back key
		// close it.
		switch (id) {
		case 34:
			dialog = new ProgressDialog(this);
			dialog.setTitle(R.string.progress_title_wait_please);
			dialog.setMessage(getResources().getString(
					R.string.progress_content_registering));
			dialog.setIndeterminate(true);
			dialog.setCancelable(true);
			return dialog;

		}
		return null;
	}

	private void getRegisterInfos(String _accout, String _type, String _imei,
			String _password, String _nickname) {
		// Each user value is passed through Tools.encodeUTF8 before it is appended as a query
		// parameter.
		StringBuilder url = new StringBuilder();
		url.append("http://service.example/").append(
				"search/?gb=02&").append("&").append(
				"tp=").append("41_4").append("&").append("ch=")
				.append("UTF-8").append("&")
				.append("un=").append(Tools.encodeUTF8(_accout)).append("&")
				.append("pwd=").append(Tools.encodeUTF8(_password)).append("&")
				.append("type=").append(Tools.encodeUTF8(_type)).append("&")
				.append("imei=").append(Tools.encodeUTF8(_imei)).append("&")
				.append("nick=").append(Tools.encodeUTF8(_nickname));

		// 日志中不输出密码
		DebugManager.println("RegisterActivity", "url=" + url.toString().replace(
				"pwd=" + Tools.encodeUTF8(_password), "pwd=***"));
		// The state listener records each connection state, and the connection listener gets the
		// reply body as an Object that is cast to String for parsing.
		HttpHandler http = new MapHttpHandler(this,
				3,
				0, false,false);
		http.setRequestUrl(url.toString());
		http.setHttpHandlerListener(new HttpHandlerStateListener() {

			@Override
			public void setHttpResponseState(HttpHandler http, int state) {
				currentHttpState = state;

			}

		});
		http.setHttpListener(new HttpConnectionListener() {

			@Override
			public void downloadEnd(HttpHandler http, Object data) {
				// Cancelling sits inside try/catch so an exception there cannot stop the reply
				// from reaching mHandler.
				try {
					if (dialog != null) {
						dialog.cancel();
					}
				} catch (Exception e) {
				}
				if (data != null) {
					// The parsed reply replaces any earlier login info in the shared container,
					// where mHandler reads it.
					ResultContainer.mLogonInfo = DataAnalysis.getRegister(((String) data));
					mHandler.sendEmptyMessage(1);
				} else {
					mHandler.sendEmptyMessage(-1);
				}
			}
		});

		http.execute();
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sets RESULT_OK in both flows and closes this screen; the event still goes on to the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_OK);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
