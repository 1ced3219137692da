/*
 * Handles boot and incoming-SMS broadcasts for the app's location messages. On boot it posts a
 * notification when the app has no recent task and the provider count is positive. For an SMS it
 * joins the PDUs into one body. A body with the service prefix must pass a CRC check; it is then
 * forwarded as raw PDUs under another action, a sound is played, and the body is parsed into a
 * POIObject and stored. A "[MMMS]" body is accepted without parsing. An accepted message goes to
 * SmsAttentionService, a notification or both, depending on where the app sits in the task list,
 * and otherwise exit runs last and can kill the process.
 */
package com.ellaza.android.pad.map.sms;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.provider.Contacts;
import android.telephony.SmsMessage;

import com.ellaza.android.MUtils;
import com.ellaza.android.pad.com.POIObject;
import com.ellaza.android.pad.map.provider.FavoriteProviderUtil;
import com.ellaza.android.pad.mapbarmap.DebugManager;
import com.ellaza.android.pad.mapbarmap.MapViewActivity;
import com.ellaza.android.pad.mapbarmap.OutCallActivity;
import com.ellaza.android.pad.mapbarmap.R;

import java.util.List;

public class SMSReceiver extends BroadcastReceiver {
	/**
	 * Action under which accepted PDUs are rebroadcast by sendBroadcastToNavi.
	 */
	private static final String MAPBAR_MAP_SMS_SERVICE = "mapbar.sms.intent.MAP_TO_NAVI";
	/**
	 * 系统自己的消息，不转发到导航
	 */
	private static final String MAPBAR_NAVI_SMS_SERVICE = "mapbar.sms.intent.NAVI_TO_MAP";
	/**
	 * One ID is shared by both notification builders and cancelSMSNotify, so each new notification
	 * replaces the last one and a single cancel clears it.
	 */
	public static final int NOTIFY_ID = 1005;
	/**
	 * Set to true once the accepted-message path has scanned the tasks; exit then skips its own
	 * task check and kills the process directly.
	 */
	private boolean isChecked = false; // 是否已经检查过正在运行的任务
	@Override
	public void onReceive(Context context, Intent intent) {
		String packageName = context.getPackageName();
		// The boot path reads only stored data; no PDUs are examined.
		if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
			try {
				boolean isSmsFound = false;
				if (!isAppRuning(context)) {
					// Queries the provider with arguments (2, 2, 0); any positive count leads to
					// the notification opening MapViewActivity.
					int smsCount = FavoriteProviderUtil.getCount(context, 2, 2, 0);
					if (smsCount > 0)
						isSmsFound = true;
				}
				if (isSmsFound) {
					LocSMSNotified(context, MapViewActivity.class);
				}
			} catch (Exception e) {/* 屏蔽Boot结合可能报错的操作期间的异常信息 */
			}
		} else {
			DebugManager.println("SMSReceiver", intent.getAction());
			// Every branch of the prefix checks below reassigns this flag, so in the end only the
			// body text decides it.
			boolean isGsmSMSFound = true;
			boolean isSMS = true;
			String fromPhoneNumber = "";
			StringBuffer gsmSMS = new StringBuffer();
			Bundle bundle = intent.getExtras();
			Object[] messages = null; // 保存短消息数据
			if (bundle != null) {
				messages = (Object[]) bundle.get("pdus");
				// A multipart SMS arrives as several PDUs, and their bodies are appended in order.
				// A null PDU, null body, exception or OutOfMemoryError empties the buffer and
				// stops the loop, so a partly decoded message matches neither prefix and counts as
				// no message.
				for (int i = 0; messages != null && i < messages.length; i++) {
					if (messages[i] != null) {
						try {
							byte[] message = (byte[]) messages[i];
							SmsMessage sms = SmsMessage.createFromPdu(message);
							if (sms == null || sms.getMessageBody() == null) {
								isGsmSMSFound = false;// 没有短信
								gsmSMS = new StringBuffer();
								break;
							}
							// 不转发系统自己的消息到导航
							if (sms.getMessageBody().startsWith("[图吧服务]")) {
								// abortBroadcast keeps lower-priority receivers from seeing
								// prefixed messages, which works only for ordered broadcasts;
								// messages that arrive under the NAVI_TO_MAP action are left
								// alone.
								if (!MAPBAR_NAVI_SMS_SERVICE.equals(intent.getAction())) {
									abortBroadcast();
								}
							}
							// Only the sender of the last decoded PDU is kept.
							fromPhoneNumber = sms.getOriginatingAddress();
							String tmpMsg = sms.getMessageBody();
							gsmSMS.append(tmpMsg);
						} catch (OutOfMemoryError e) {
							e.printStackTrace();
							gsmSMS = new StringBuffer();
							isGsmSMSFound = false;
							break;
						} catch (Exception e) {
							e.printStackTrace();
							isGsmSMSFound = false;
							gsmSMS = new StringBuffer();
							break;
						}
					} else {
						isGsmSMSFound = false;
						gsmSMS = new StringBuffer();
						break;
					}
				}
			} else {
				isGsmSMSFound = false;
			}
			String smsContent = gsmSMS.toString();
			if (smsContent.startsWith("[图吧服务]")) {
				// The text before the last '|' is checked against the text after it, e.g.
				// "[prefix]A\B\C ID:x|k" gives sms "[prefix]A\B\C ID:x" and crc "k"; a body with
				// no '|' is rejected.
				int index = smsContent.lastIndexOf("|");
				if (index > 0) {
					String sms = smsContent.substring(0, index);
					String crc = smsContent.substring(index + 1);
					DebugManager.println("SMSReceiver", "sms=" + sms + "; crc=" + crc);
					if (MUtils.checkCRC(sms, crc)) {
						// Only messages not already received under NAVI_TO_MAP are forwarded, so
						// forwarded PDUs are not sent back out again.
						if (messages != null && !MAPBAR_NAVI_SMS_SERVICE.equals(intent.getAction())) {
							sendBroadcastToNavi(context, messages);
						}
						ring(context);
						// Drops the first three characters whenever "+86" occurs anywhere in the
						// number, e.g. "+861234" becomes "1234".
						if (fromPhoneNumber.indexOf("+86") != -1) {
							fromPhoneNumber = fromPhoneNumber.substring(3);
						}
						POIObject poi = msgToPoi(sms);
						if (poi == null) {
							isGsmSMSFound = false;
						} else {
							poi.number = fromPhoneNumber;
							// Stored with the same (2, 2) arguments that the boot path passes to
							// getCount.
							FavoriteProviderUtil.insertSuggestion(context, poi, 2, 2);
							isGsmSMSFound = true;
						}
					} else {
						isGsmSMSFound = false;
					}
				} else {
					isGsmSMSFound = false;
				}
			} else if (smsContent.startsWith("[MMMS]")) {
				isGsmSMSFound = true;
				isSMS = false;
			} else {
				isGsmSMSFound = false;
			}
			if (isGsmSMSFound) {
				isChecked = true;
				ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
				// Looks at up to 10 tasks, most recent first, so i == 0 means the app's activity
				// is on top of the front task.
				List<ActivityManager.RunningTaskInfo> taskInfoList = am.getRunningTasks(10);
				if (taskInfoList != null && taskInfoList.size() > 0) {
					for (int i = 0; i < taskInfoList.size(); i++) {
						ActivityManager.RunningTaskInfo runningTaskInfo = taskInfoList.get(i);
						String appName = runningTaskInfo.topActivity.getClassName();
						if (appName.startsWith(packageName)) {
							if (i == 0) {// 本应用程序在前台
								Intent in = new Intent(SmsAttentionService.class.getName());
								in.putExtra("sms", true);
								in.putExtra("showalert", true);
								in.putExtra("issms", isSMS);
								context.startService(in);
							} else {
								Intent in = new Intent(SmsAttentionService.class.getName());
								in.putExtra("sms", true);
								in.putExtra("showalert", false);
								in.putExtra("issms", isSMS);
								context.startService(in);
								LocSMSNotified(context, OutCallActivity.class);
							}
							// Returning here skips exit, so the process is kept while the app has
							// a recent task.
							return;
						}
					}
				}
				// No app task was found, so the notification opens OutCallActivity; because
				// isChecked is now true, exit then kills the process.
				LocSMSNotified(context, OutCallActivity.class);// 表示没有图吧的应用程序在运行
			}
		}
		// Reached on the boot path, for any rejected message, and when an accepted message finds
		// no app task.
		exit(context);
	}

	/**
	 * 获取短信后铃声响一次
	 * 
	 * @param context
	 */
	private void ring(Context context) {
		try {
			MediaPlayer mClickSound = new MediaPlayer();
			AssetFileDescriptor afd = context.getResources().openRawResourceFd(R.raw.sms_receiver);
			mClickSound.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			// The descriptor can be closed once setDataSource has returned.
			afd.close();
			mClickSound.setAudioStreamType(AudioManager.STREAM_SYSTEM);
			mClickSound.prepare();
			mClickSound.seekTo(0);
			mClickSound.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					// The player releases itself after one playback, so nothing else has to keep
					// or free it.
					mp.release();
				}
			});
			mClickSound.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 将信息转换成POI
	 * 
	 * @param message
	 * @return
	 */
	private POIObject msgToPoi(String message) {
		if (message == null) {
			return null;
		}
		POIObject poi = null;
		try {
			String latlonSplit = " ID:";
			String detailSplit = "(附加信息:";
			// Early reject: a message with no " ID:" can carry no coordinates.
			int id = message.indexOf(latlonSplit);
			if (id == -1) {
				return null;// 没有经纬信息，直接不要
			}
			String tmp = message.substring("[图吧服务]".length());
			// The regex "\\\\" matches one backslash, so "A\B\C ID:x" splits into name "A",
			// address "B" and last field "C ID:x".
			String[] arrs = tmp.split("\\\\");
			// At least a name, an address and a last field holding the ID are needed.
			if (arrs.length < 3) {
				return null;
			}
			String name = arrs[0];
			String address = arrs[1];
			String phone = "";
			String regionName = "";
			// With four or more fields, phone and region are fields 2 and 3. With exactly three,
			// the phone is the text before "(附加信息:" in the last field, and only if that marker is
			// not at its start.
			if (arrs.length > 3) {
				// 存在电话、地区
				phone = arrs[2];
				regionName = arrs[3];
			} else {
				// 不存在电话、地区，从第三部分中取出电话
				int dId = arrs[2].indexOf(detailSplit);
				if (dId > 0) {
					phone = arrs[2].substring(0, dId);
				}
			}
			// The ID and the detail are always read from the last field.
			String elseTmp = arrs[arrs.length - 1];// 最后一部分
			int lid = elseTmp.indexOf(latlonSplit);
			if (lid == -1) {
				return null;// 没有经纬信息，直接不要
			}
			String sLatLon = elseTmp.substring(lid + latlonSplit.length());
			// Per the setters below, ll[0] is the longitude and ll[1] the latitude.
			int[] ll = MUtils.decodeID(sLatLon);
			int did = elseTmp.indexOf(detailSplit);

			String detail = "";
			if (did >= 0) {
				// The detail runs from after the marker to one character before " ID:", so
				// "T(附加信息:abc) ID:x" gives "abc".
				detail = elseTmp.substring(did + detailSplit.length(), lid - 1);
			}
			String typeName = "";
			if (arrs.length > 4) {
				// A type name exists only with five or more fields; it is the last field's text
				// before the detail marker, or before " ID:" when there is none, e.g. "T" above.
				typeName = elseTmp.substring(0, did >= 0 ? did : lid);
			}
			// Missing or negative coordinates reject the whole message.
			if (ll.length < 2 || ll[0] < 0 || ll[1] < 0) {
				return null;
			}
			poi = new POIObject();
			poi.setName(name);
			poi.setAddress(address);
			poi.setPhone(phone);
			poi.setDetail(detail);
			poi.setTypeName(typeName);
			poi.setLat(ll[1]);
			poi.setLon(ll[0]);
			poi.setRegionName(regionName);
		} catch (Exception e) {
			e.printStackTrace();
			poi = null;
		}
		return poi;
	}

	/**
	 * True when the top activity of any of the 10 most recent tasks has a class name starting with
	 * this package's name.
	 */
	private boolean isAppRuning(Context context) {
		String packageName = context.getPackageName();
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> taskInfoList = am.getRunningTasks(10);
		if (taskInfoList != null && taskInfoList.size() > 0) {
			for (int i = 0; i < taskInfoList.size(); i++) {
				ActivityManager.RunningTaskInfo runningTaskInfo = taskInfoList.get(i);
				String appName = runningTaskInfo.topActivity.getClassName();
				if (appName.startsWith(packageName)) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Same notification as the Class variant, but it targets a given component with single-top,
	 * new-task and clear-top flags and a "showSmsList" extra.
	 */
	public void LocSMSNotified(Context context, ComponentName className) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.ACTION_VIEW);
		intent.setComponent(className);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("showSmsList", true);
		NotificationManager mNotificationMgr = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancels the earlier notification so the new one is posted fresh under the same ID.
		mNotificationMgr.cancel(NOTIFY_ID);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				intent, 0);
		Notification notif = new Notification(R.drawable.ic_sms_reply,
				context.getResources().getString(R.string.get_new_loc_message),
				System.currentTimeMillis());
		notif.setLatestEventInfo(
				context,
				context.getResources().getString(R.string.app_name),
				context.getResources().getString(R.string.get_new_loc_message),
				contentIntent);
		notif.flags = Notification.FLAG_AUTO_CANCEL;
		// Vibration pattern in milliseconds: wait 100, vibrate 250, wait 100, vibrate 500.
		notif.vibrate = new long[] { 100, 250, 100, 500 };
		mNotificationMgr.notify(NOTIFY_ID, notif);
	}
	
	/**
	 * Opens the given activity class with the extra "sms" set to true; used by both the boot path
	 * and the message path.
	 */
	private void LocSMSNotified(Context context, Class cls) {
		Intent intent = new Intent(context, cls);
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.ACTION_VIEW);
		intent.putExtra("sms", true);
		NotificationManager mNotificationMgr = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationMgr.cancel(NOTIFY_ID);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				intent, 0);
		Notification notif = new Notification(R.drawable.ic_sms_reply,
				context.getResources().getString(R.string.get_new_loc_message),
				System.currentTimeMillis());
		notif.setLatestEventInfo(
				context,
				context.getResources().getString(R.string.app_name),
				context.getResources().getString(R.string.get_new_loc_message),
				contentIntent);
		notif.flags = Notification.FLAG_AUTO_CANCEL;
		notif.vibrate = new long[] { 100, 250, 100, 500 };
		mNotificationMgr.notify(NOTIFY_ID, notif);
	}

	/**
	 * Clears whatever notification either builder posted, since both use NOTIFY_ID.
	 */
	public static void cancelSMSNotify(Context context) {
		NotificationManager mNotificationMgr = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationMgr.cancel(NOTIFY_ID);
	}
	/**
	 * Returns the first contact name matching the number, sorted by name, or null when no row or
	 * no cursor is returned; the cursor is closed in both cases.
	 */
	public static String getContactName(Context context, String number) {
		String name = null;
		Cursor cur = context.getContentResolver().query(
				Contacts.Phones.CONTENT_URI, new String[] { "name" },
				"number=?", new String[] { number }, "name");
		if (cur != null && cur.getCount() > 0) {
			cur.moveToFirst();
			name = cur.getString(0);
		}
		if (cur != null) {
			cur.close();
		}
		return name;
	}
	/**
	 * 将短信转发给导航。
	 * 
	 * @param context
	 * @param messages
	 */
	private void sendBroadcastToNavi(Context context, Object[] messages) {
		// The raw PDU array is forwarded unchanged under "pdus", the same key onReceive reads, so
		// a receiver for this action can decode it the same way.
		Intent intent = new Intent(MAPBAR_MAP_SMS_SERVICE);
		intent.putExtra("pdus", messages);
		context.sendBroadcast(intent);
	}

	private void exit(Context context) {
		// Without an earlier task scan, exit looks for an app task itself and keeps the process if
		// it finds one.
		if (!isChecked) {
			String packageName = context.getPackageName();
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> taskInfoList = am.getRunningTasks(10);
			isChecked = true;
			if (taskInfoList != null && taskInfoList.size() > 0) {
				for (int i = 0; i < taskInfoList.size(); i++) {
					ActivityManager.RunningTaskInfo runningTaskInfo = taskInfoList.get(i);
					String appName = runningTaskInfo.topActivity.getClassName();
					if (appName.startsWith(packageName)) {
						return;
					}
				}
			}
		}
		// Reached when no app task was found, or directly when isChecked was already true;
		// killProcess on its own pid ends this process.
		new Thread() {
			public void run() {
				try {
					int pid = android.os.Process.myPid();
					android.os.Process.killProcess(pid);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

}
