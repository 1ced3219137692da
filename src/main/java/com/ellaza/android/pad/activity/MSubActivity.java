/*
 * Activity that keeps a location service in step with app visibility and screen state, and reports
 * the outcome of outgoing SMS. Its receivers are registered in onStart and removed in onStop. When
 * the top task is no longer this package, onPause marks the app as backgrounded, sends stopGPS to
 * SmsAttentionService and posts ongoing notification 1003; onResume reverses this by sending
 * startGPS and cancelling 1003. onNewIntent turns boolean extras into result codes 3 to 7 and
 * finishes, and font scaling and the search key are disabled.
 */
package com.ellaza.android.pad.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import com.ellaza.android.pad.map.sms.SMSReceiver;
import com.ellaza.android.pad.mapbarmap.R;
import com.ellaza.android.pad.mapbarmap.ResultContainer;

import java.util.List;

public class MSubActivity extends Activity {
	private ScreenControlReceiverBroadCast screenReceiver = null;
	private SmsReceiverBroadCast smsReceiver = null;
	/**
	 * Only broadcasts carrying this action reach smsReceiver, and their result code tells whether
	 * a sent message went out.
	 */
	private static final String SENTNAME = "OUTCALL_SENT_COUPON";
	private boolean showSmsList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Resetting fontScale before calling super makes the activity lay out at the default font
		// size whatever the user's setting.
		if (newConfig.fontScale != 1) {//非默认值
			newConfig.fontScale = 1;//设置默认值
		}
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		registerScreenReceive(); //注册监听屏幕亮暗的广播
		registerSmsReceive();
	}

	@Override
	public void onStop() {
		// Unregistering mirrors the registration in onStart, so the receivers live only while the
		// activity is visible; the null checks in the helpers make repeated calls harmless.
		unregisterScreenReceive();
		unregisterSmsReceive();
		super.onStop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {//屏蔽搜索键
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public boolean onSearchRequested() {
		// Returning false means no search UI opens even for requests that do not come from the
		// search key.
		return false;
	}
	@Override
	public void onRestart() {
		super.onRestart();
	}
	@Override
	public void onResume() {
		super.onResume();
		
		//收到新短信但尚未提示时，弹出提示并取消短信通知
		if(ResultContainer.haveSmsButnoAlert){
			// Clearing the flag first makes the toast appear once per unseen message, not on every
			// resume.
			ResultContainer.haveSmsButnoAlert = false;
			Toast.makeText(this, R.string.toast_new_local_message, Toast.LENGTH_LONG).show();
			SMSReceiver.cancelSMSNotify(MSubActivity.this);
		}
		//如果程序是由后台切换到前台，则通知SmsAttentionService开始定位
		if(ResultContainer.isAppBackground){
			// Clearing the flag pairs with onPause setting it, so startGPS is sent only on a
			// background-to-foreground switch, not on every resume.
			ResultContainer.isAppBackground = false;
			Intent in = new Intent("com.ellaza.android.pad.map.sms.SmsAttentionService");
			in.putExtra("startGPS",true);
			startService(in);
		}
		// 取消关注通知
		cancelNotify(1003, this);
	}

	@Override
	public void onPause() {
		// When the top task's activity is outside this package, or is SysErrDialogActivity, the
		// app is treated as going to the background.
		if (!checkAppRuning()) {
			ResultContainer.isAppBackground = true;
			//在程序退到后台，则通知SmsAttentionService停止定位
			Intent in = new Intent("com.ellaza.android.pad.map.sms.SmsAttentionService");
			in.putExtra("stopGPS", true);
			startService(in);
			// 找到当前运行的Activity，然后发出通知
			ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			// Scans at most 10 running tasks and notifies for the first one whose top activity is
			// in this package, so tapping the notification returns to that screen; with no match
			// no notification is posted.
			List<ActivityManager.RunningTaskInfo> list = manager.getRunningTasks(10);
			if (list != null && list.size() > 0) {
				for (int i = 0; i < list.size(); i++) {
					ActivityManager.RunningTaskInfo runningTaskInfo = list.get(i);
					String className = runningTaskInfo.topActivity.getClassName();
					if (className.startsWith(getPackageName())) {
						showNotification(1003, runningTaskInfo.topActivity);// 由于程序最小化，显示通知
						break;
					}
				}
			}
		}
		super.onPause();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				showSmsList = bundle.getBoolean("showSmsList");
				if (!showSmsList) {
					boolean mapbargeo = bundle.getBoolean("mapbargeo");
					boolean poi = bundle.getBoolean("poi");
					boolean http = bundle.getBoolean("http");
					boolean geo = bundle.getBoolean("geo");
					boolean content = bundle.getBoolean("content");
					boolean abdest = bundle.getBoolean("abdest");
					boolean abfavor = bundle.getBoolean("abfavor");
					boolean mapbarservice = bundle.getBoolean("mapbarservice");
					// The checks run in order and the first matching group wins: with both geo and
					// poi true the result is 3, and with no flag set nothing happens and the
					// activity stays open.
					if (mapbargeo || geo || content) {
						setIntent(intent);
						setResult(3);
						finish();
					} else if (poi || http) {
						setIntent(intent);
						setResult(4);
						finish();
					}else if (abdest) {
						setIntent(intent);
						setResult(5);
						finish();
					}else if (abfavor) {
						setIntent(intent);
						setResult(6);
						finish();
					}else if (mapbarservice) {
						setIntent(intent);
						setResult(7);
						finish();
					}
				}
			}
		}
	}

	/**
	 * 判断程序是否在前台运行
	 * @return 当前最上层的Activity属于本程序时返回true
	 */
	private boolean checkAppRuning() {
		try {
			String pkgName = getPackageName();
			ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			// Only the top task is inspected; an empty list makes get(0) throw, and the catch
			// turns that into false.
			ActivityManager.RunningTaskInfo runningTaskInfo = am.getRunningTasks(1).get(0);
			String className = runningTaskInfo.topActivity.getClassName();
			// This class name starts with the package name, so it has to be excluded before the
			// prefix test or it would count as foreground.
			if (className.equals(pkgName + ".SysErrDialogActivity")) {
				return false;
			}
			if (className.startsWith(pkgName)) {
				return true;
			}
		} catch (Exception e) {
            ;
		}
		return false;
	}
	
	/**
	 * 注销屏幕监听广播
	 */
	public void unregisterScreenReceive(){
		if(screenReceiver!=null){
			unregisterReceiver(screenReceiver);
			screenReceiver=null;
		}
	}
	/**
	 * 注册监听屏幕广播
	 */
	public void registerScreenReceive(){
		// One receiver instance is registered under two filters; unregisterReceiver in
		// unregisterScreenReceive drops both registrations at once.
		if(screenReceiver==null){
			screenReceiver=new ScreenControlReceiverBroadCast();
			registerReceiver(screenReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF) );
			registerReceiver(screenReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
		}
	}
	
	/**
	 * 继承广播接收者，控制屏幕亮暗产生的广播
	 *
	 */
	private class ScreenControlReceiverBroadCast extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Screen off sends stopGPS and screen on sends startGPS to the same service action
			// that onPause and onResume use.
			if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF)){
				Intent in = new Intent("com.ellaza.android.pad.map.sms.SmsAttentionService");
				in.putExtra("stopGPS", true);
				startService(in);
			}else if(intent.getAction().equals(Intent.ACTION_SCREEN_ON)){
				Intent in = new Intent("com.ellaza.android.pad.map.sms.SmsAttentionService");
				in.putExtra("startGPS",true);
				startService(in);
			}
		}
	}
	/**
	 * 注册监听自己发送短信后返回的广播
	 */
	public void registerSmsReceive(){
		if(smsReceiver==null){
			smsReceiver = new SmsReceiverBroadCast();
			IntentFilter intentFilter = new IntentFilter(SENTNAME);
			registerReceiver(smsReceiver, intentFilter);
		}
	}
	/**
	 * 注销自己发送短信监听返回的广播
	 */
	public void unregisterSmsReceive(){
		if(smsReceiver!=null){
			unregisterReceiver(smsReceiver);
			smsReceiver=null;
		}
	}
	/**
	 * 继承广播接收者，查看自己发送的短信是否成功
	 *
	 */
	private class SmsReceiverBroadCast extends BroadcastReceiver{
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			// getResultCode holds the result set on the sent broadcast; only RESULT_OK counts as
			// success, and every other code shows the failure toast.
			switch (getResultCode()) {
			case Activity.RESULT_OK:
				Toast.makeText(MSubActivity.this, R.string.loc_message_sending_success, Toast.LENGTH_LONG).show();
				break;
			default:
				Toast.makeText(MSubActivity.this, R.string.loc_message_sending_fail, Toast.LENGTH_LONG).show();
				break;
			}
		}
	}

	@SuppressWarnings("deprecation")
	private void showNotification(int identify, ComponentName componentName) {
		Notification notification = new Notification(R.drawable.icon, getResources().getString(R.string.app_name),
				System.currentTimeMillis());
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setComponent(componentName);
		// CLEAR_TOP together with SINGLE_TOP brings the running instance of the target activity
		// forward instead of stacking a new one.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |

		Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
		notification.setLatestEventInfo(MSubActivity.this, getString(R.string.app_name), getString(R.string.app_running),
				contentIntent);
		// ONGOING keeps the notification from being swiped away, and AUTO_CANCEL removes it once
		// tapped; onResume also cancels id 1003.
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(identify, notification);
	}
	
	private void cancelNotify(int identify, Context context) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(identify);
	}
}
