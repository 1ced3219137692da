/*
 * Builds a login query URL from the username, password and uid, runs it through a MapHttpHandler,
 * and routes the outcome to the activity that asked. mFlag names the caller and decides which
 * activity type mContext is cast to before onFinishLogin is called with 33 on a parsed result or
 * 36 on failure. Only the LogonActivity caller gets a progress dialog, and it is cancelled when
 * the request ends. Both listeners are attached before execute() starts the request.
 */
package com.ellaza.android.pad.mapbarmap;

import android.content.Context;
import android.text.TextUtils;

import java.net.HttpURLConnection;

import com.ellaza.android.net.HttpConnectionListener;
import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.net.HttpHandlerStateListener;
import com.ellaza.android.pad.datamodel.DataAnalysis;
import com.ellaza.android.pad.mapbarmap.net.MapHttpHandler;

public class LogonUtil {
	private String mFlag = null;
	private Context mContext = null;

	/**
	 * Each constructor takes a specific activity type; the flag passed with it must name that same
	 * type, because the callbacks cast mContext based on the flag alone.
	 */
	public LogonUtil(LogonActivity context, String flag) {
		mContext = context;
		mFlag = flag;
	}

	public LogonUtil(MapViewActivity context, String flag) {
		mContext = context;
		mFlag = flag;
	}

	public LogonUtil(MyCommentActivity context, String flag) {
		mContext = context;
		mFlag = flag;
	}

	/**
	 * 从服务器获得登录信息,后台下载.
	 */
	public void getLogonInfos(String sUserName, String sPassword, String sUid) {
		// Optional parameters are left out when empty; with an empty uid, for example, no "&uid="
		// is appended.
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append("http://wireless.example/").append("search/?gb=02&").append(
				"&tp=").append("41_3").append("&ch=")
				.append("UTF-8");
		if (!TextUtils.isEmpty(sUserName)) {
			strBuilder.append("&un=").append(sUserName);
		}
		if (!TextUtils.isEmpty(sPassword)) {
			strBuilder.append("&pwd=").append(sPassword);
		}
		if (!TextUtils.isEmpty(sUid)) {
			strBuilder.append("&uid=").append(sUid);
		}
		HttpHandler http = new MapHttpHandler(mContext, 3,
				0, false, false);

		if ("LogonActivity".equals(mFlag)) {
			LogonActivity logonActivity = (LogonActivity) mContext;
			// The handler is passed along so the dialog's back key can cancel this request.
			logonActivity.showProgressDialog(
					http,
					mContext.getResources().getString(
							R.string.progress_title_wait_please),
					mContext.getResources().getString(R.string.progress_content_logining));
		}
		// Listeners are set before execute() so no callback can be missed.
		http.setRequestUrl(strBuilder.toString());
		http.setHttpHandlerListener(new HttpHandlerStateListener() {
			public void setHttpResponseState(HttpHandler http, int state) {
				// For LogonActivity, failure is reported only while the dialog is still showing. A
				// dialog already cancelled by the back key therefore gets no failure toast.
				if (state != HttpURLConnection.HTTP_OK) {
					if (mFlag == "LogonActivity") {
						LogonActivity logonActivity = (LogonActivity) mContext;
						if (logonActivity.mProgressDialog != null
								&& logonActivity.mProgressDialog.isShowing()) {
							logonActivity.mProgressDialog.cancel();
							logonActivity
									.onFinishLogin(36);
						}
					} else if ("MyCommentActivity".equals(mFlag)) {
						((MyCommentActivity) mContext).onFinishLogin(36);
					} else if ("MapViewActivity".equals(mFlag)) {
						((MapViewActivity) mContext).onFinishLogin(36);
					}
				}
			}
		});
		http.setHttpListener(new HttpConnectionListener() {

			public void downloadEnd(HttpHandler down, Object obj) {
				// The dialog is cancelled before parsing, whatever the response holds.
				if (mFlag == "LogonActivity") {
					LogonActivity logonActivity = (LogonActivity) mContext;
					if (logonActivity.mProgressDialog != null) {
						logonActivity.mProgressDialog.cancel();
					}
				}
				// A null response notifies no activity at all.
				if (obj != null) {
					// 解析返回的数据
					ResultContainer.mLogonInfo = DataAnalysis
							.getLogon((String) obj);
					if ("LogonActivity".equals(mFlag)) {
						LogonActivity logonActivity = (LogonActivity) mContext;
						if (ResultContainer.mLogonInfo == null) {
							logonActivity
									.onFinishLogin(36);
						} else {
							logonActivity
									.onFinishLogin(33);
						}
					} else if ("MyCommentActivity".equals(mFlag)) {
						MyCommentActivity commentActivity = (MyCommentActivity) mContext;
						if (ResultContainer.mLogonInfo == null) {
							commentActivity
									.onFinishLogin(36);
						} else {
							commentActivity
									.onFinishLogin(33);
						}
					} else if ("MapViewActivity".equals(mFlag)) {
						MapViewActivity mapViewActivity = (MapViewActivity) mContext;
						if (ResultContainer.mLogonInfo == null) {
							mapViewActivity
									.onFinishLogin(36);
						} else {
							mapViewActivity
									.onFinishLogin(33);
						}
					}
				}
			}
		});
		http.execute();
	}

}
