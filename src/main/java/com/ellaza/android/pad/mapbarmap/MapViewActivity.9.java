package com.ellaza.android.pad.mapbarmap;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.android.ads.MAdDataManager;
import com.ellaza.android.dynamic.res.MDrawable;
import com.ellaza.android.location.CellLocationProvider;
import com.ellaza.android.maps.GeoPoint;
import com.ellaza.android.maps.MapActivity;
import com.ellaza.android.maps.MapView;
import com.ellaza.android.maps.OnZoomChangeListener;
import com.ellaza.android.net.cache.HttpDataCache;
import com.ellaza.android.pad.com.POIObject;
import com.ellaza.android.pad.map.sms.EnterService;
import com.ellaza.android.pad.map.sms.SMSReceiver;
import com.ellaza.android.pad.rsfmanage.RsfManager;
import com.ellaza.android.pad.rsfmanage.RsfObject;
import com.ellaza.android.pad.widget.Suggestible;
import com.ellaza.android.pad.widget.lazyloading.DataResponseHandler;
import com.ellaza.android.pad.widget.lazyloading.DataResult;
import java.util.List;

/**
 * Map screen activity. The shown part covers lifecycle handling of location and the background
 * notification, quit confirmation, screen and SMS broadcast receivers, and the numbered dialogs.
 */
public class MapViewActivity extends MapActivity implements View.OnClickListener,
		View.OnTouchListener, OnZoomChangeListener, AdapterView.OnItemClickListener,Suggestible,
		ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupExpandListener,
		ExpandableListView.OnGroupClickListener,DataResponseHandler<DataResult<POIObject>>  {

	protected MapUtil mapUtil;
	protected Handler mHandler;

	private Drawable mPoiIcon;
	private Drawable mTipBackground;
	private Drawable mStartIcon;
	private Drawable mEndIcon;
	private Drawable mBusStationIcon;
	private Drawable mGotonIcon;
	private Drawable mWalkIcon;
	private Drawable mGetoffIcon;
	private Drawable mAnnotateBg;
	private ProgressDialog mProgressDialog;
	protected LineItemizedOverlay mLineItemizedOverlay;
	protected GeoItemizedOverlay mGeoItemizedOverlay;
	protected TipItemizedOverlay mTipItemizedOverlay;
	protected MyLocation myLocationOverlay;
	private CellLocationProvider mCellLocationProvider;
	private String introduce = "";

	protected boolean isGetMapPoint = false;

	private ListView dgListView;
	private View header;


	private boolean isShowDialog = false;

	MapView mMapView;


	
	/**
	 * Shared negative-button listener. Clearing the flag lets confirmQuit open the dialog again
	 * later.
	 */
	private DialogInterface.OnClickListener mCancleClick = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
			isShowDialog = false;
		}
	};



	@Override
	public void onResume() {
		super.onResume();
		
		// Only undoes what onPause did when it set isAppBackground. A resume after moving between
		// this app's own screens leaves location untouched.
		if (ResultContainer.isAppBackground) {
			Log.i("MapViewActivity", "onResume");
			ResultContainer.isAppBackground = false;
			if (myLocationOverlay != null) {
				myLocationOverlay.enableMyLocation();
			}
			if (mCellLocationProvider != null) {
				mCellLocationProvider.enableLocation();
			}

		}

		if (ResultContainer.haveSmsButnoAlert) {
			ResultContainer.haveSmsButnoAlert = false;
			// Duration 1 equals Toast.LENGTH_LONG. The pending SMS notification is cleared once
			// the toast has shown it.
			Toast.makeText(this, R.string.toast_new_local_message, 1).show();
			SMSReceiver.cancelSMSNotify(this);

		}
		// Id 1003 matches the notification posted in onPause, so coming back removes the "app
		// running" entry.
		cancelNotify(1003, this);
	}

	@Override
	public void onPause() {
		super.onPause();

		ResultContainer.isTrackMode = false;
		

		if (mMapView != null) {
			// Saves the current center on every pause, not only when leaving the app.
			ResultContainer.mMapCenter = mMapView.getMapCenter();
		}

		// checkAppRuning is true while this package's activity is still on top, so moving between
		// its own screens keeps location running. Only when another app comes to the front are
		// location updates stopped and the ongoing notification posted.
		if (!checkAppRuning()) {
			Log.i("MapViewActivity", "onPause");
			ResultContainer.isAppBackground = true;
			if (myLocationOverlay != null) {
				myLocationOverlay.disableMyLocation();
			}
			if (mCellLocationProvider != null) {
				mCellLocationProvider.disableLocation();
			}

			ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			// Scans up to 10 recent tasks for the first one whose top activity is in this package.
			// The notification then reopens that exact activity, not a fixed entry screen.
			List<ActivityManager.RunningTaskInfo> taskLists = mActivityManager
					.getRunningTasks(10);
			if (taskLists != null && taskLists.size() > 0) {
				for (int i = 0; i < taskLists.size(); i++) {
					ActivityManager.RunningTaskInfo task = taskLists.get(i);

					String appName = task.topActivity.getClassName();
					if (appName.startsWith(getPackageName())) {
						showNotification(1003, task.topActivity);
						break;
					}
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		
		
		ResultContainer.showRouteLayout = 0;
		clean();
		mHandler = null;
		if (myLocationOverlay != null) {
			myLocationOverlay.disableCompass();
			myLocationOverlay.disableMyLocation();
		}
		if (mCellLocationProvider != null) {
			mCellLocationProvider.disableLocation();
			mCellLocationProvider
					.clearLocationListener();
		}
		mProgressDialog = null;
		removeOverlays();
		releaseRsfData();
		HttpDataCache.destory();
		MAdDataManager.getInstance(this).destory();
		EnterService.stopService(getApplicationContext());
		// super.onDestroy runs last, after listeners, overlays, caches and the service have been
		// released.
		super.onDestroy();

	}

	private void confirmQuit() {
		// isShowDialog stops repeated quit requests from stacking dialogs. Every exit path (OK,
		// cancel button, cancel by back key) must clear it, or the quit dialog can never be shown
		// again.
		if (!isShowDialog) {
			isShowDialog = true;
			String word = this.getResources().getString(R.string.mapbar_confirm_quit);
			int nDownloading = 0;
			if (RsfManager.getLocalDatas() != null) {
				for (int i = 0; i < RsfManager.getLocalDatas().size(); i++) {
					RsfObject obj = (RsfObject) RsfManager.getLocalDatas().get(
							i);
					// Counts local data entries whose flag is 1. Any nonzero count switches the
					// message to the variant that includes that count.
					if (obj != null && obj.getFlag() == 1) {
						nDownloading++;
					}
				}
			}
			
			if (nDownloading > 0) {

				word = String.format(this.getResources().getString(R.string.downloading_confirm_quit), nDownloading);
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(this.getResources().getString(R.string.mapbar_prompt));
			builder.setMessage(word);
			
			builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface arg0, int keyCode,
						KeyEvent evnet) {
					// Swallows the search key so it cannot act while the dialog is open. Every
					// other key keeps its default handling.
					if (keyCode == KeyEvent.KEYCODE_SEARCH) {
						return true;
					} else {
						return false;
					}
				}
			});

			builder.setPositiveButton(getString(R.string.button_text_ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							isShowDialog = false;
							GeoPoint ctrPt = mMapView.getMapCenter();
							int curZoom = mMapView.getZoomLevel();
							SharedPreferences sp = PreferenceManager
									.getDefaultSharedPreferences(MapViewActivity.this);
							SharedPreferences.Editor editor = sp.edit();
							// Center is stored as E6 integer coordinates together with the zoom
							// level. commit() writes synchronously, so the values are saved before
							// the shared state is destroyed and the activity finishes.
							editor.putInt("MAP_CONFIGS_LAT",
									ctrPt.getLatitudeE6());
							editor.putInt("MAP_CONFIGS_LON",
									ctrPt.getLongitudeE6());
							editor.putInt("MAP_CONFIGS_ZOOM",
									curZoom);
							editor.commit();
							
						
							
							ResultContainer.destroyAll();
							MDrawable.removeAllDrawable();
							MapViewActivity.this.finish();
						}
					});

			builder.setNegativeButton(getString(R.string.button_text_cancel),
					mCancleClick);

			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					isShowDialog = false;
				}
			});
			builder.show();
		}

	}


	private void onGoogleSearch() {
		// Clears any outer search results before starting a new search around the current map
		// center.
		ResultContainer.OuterPoiList = null;
		ResultContainer.OuterSearchKey = null;
		clean();
		isGetMapPoint = false;
		ResultContainer.mDetailTarget = 0;

		ResultContainer.mSearchForm = 1;

		ResultContainer.mStateTarget = 32;
		GeoPoint gp = mMapView.getMapCenter();
		mapUtil.getPointName(gp, 38);

	}




	public void registerScreenReceive() {
		// Null check makes repeated calls harmless. One receiver instance is registered with two
		// filters, and unregisterReceiver removes both registrations at once.
		if (screenReceiver == null) {
			screenReceiver = new ScreenControlReceiverBroadCast();
			IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
			registerReceiver(screenReceiver, filter);
			IntentFilter filter1 = new IntentFilter(Intent.ACTION_SCREEN_ON);
			registerReceiver(screenReceiver, filter1);
		}
	}

	public void unregisterScreenReceive() {
		if (screenReceiver != null) {
			unregisterReceiver(screenReceiver);
			screenReceiver = null;
		}
	}

	private ScreenControlReceiverBroadCast screenReceiver = null;

	/**
	 * Relays screen-off and screen-on to the service named by the action string, as stopGPS or
	 * startGPS extras.
	 */
	private class ScreenControlReceiverBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				Intent in = new Intent("com.ellaza.android.map.sms.SmsAttentionService");
				in.putExtra("stopGPS", true);
				startService(in);
			} else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
				Intent in = new Intent("com.ellaza.android.map.sms.SmsAttentionService");
				in.putExtra("startGPS", true);
				startService(in);
			}
		}
	}

	public void registerSmsReceive() {
		if (smsReceiver == null) {
			smsReceiver = new SmsReceiverBroadCast();
			IntentFilter filter = new IntentFilter("OUTCALL_SENT_COUPON");
			registerReceiver(smsReceiver, filter);
		}
	}

	public void unregisterSmsReceive() {
		if (smsReceiver != null) {
			unregisterReceiver(smsReceiver);
			smsReceiver = null;
		}
	}

	private SmsReceiverBroadCast smsReceiver = null;

	private class SmsReceiverBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			// The result code is the one set by whoever sent the broadcast. Only RESULT_OK is
			// reported as success, and any other code reads as failure.
			int code = getResultCode();
			switch (code) {
			case Activity.RESULT_OK:
				Toast.makeText(MapViewActivity.this,
						R.string.loc_message_sending_success, 3000).show();
				break;
			default:
				Toast.makeText(MapViewActivity.this,
						R.string.loc_message_sending_fail, 3000).show();
				break;
			}

		}
	}

	private void showNotification(int status, ComponentName componentName) {
		// The status value doubles as the notification id, so cancelNotify with the same value
		// removes it.
		Notification notification = new Notification(R.drawable.icon,
				getResources().getString(R.string.app_name),
				System.currentTimeMillis());

		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.ACTION_VIEW);
		intent.setComponent(componentName);
		// CLEAR_TOP together with SINGLE_TOP brings an existing instance of the target activity to
		// the front instead of stacking a new one. NEW_TASK is needed because the launch comes
		// from a notification.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				intent, 0);

		notification.setLatestEventInfo(this, getString(R.string.app_name),
				getString(R.string.app_running), contentIntent);

		notification.flags |= Notification.FLAG_ONGOING_EVENT; // 将此通知放到通知栏的"Ongoing"即"正在运行"组中
		// Auto-cancel removes the ongoing entry once it is tapped.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		nm.notify(status, notification);
	}

	private void cancelNotify(int status, Context context) {
		// 清除通知
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		nm.cancel(status);
	}

	private boolean checkAppRuning() {
		try {
			String packageName = getPackageName();

			ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> tasks = mActivityManager
					.getRunningTasks(1);
			// An empty task list or a null top activity throws here, and the catch turns any such
			// failure into false, which onPause treats as the app being in the background.
			ActivityManager.RunningTaskInfo task = tasks.get(0);

			String appName = task.topActivity.getClassName();

			// SysErrDialogActivity lives in this package but still counts as not running, so the
			// background path runs while it is shown.
			if (appName.equals(packageName + ".SysErrDialogActivity"))
				return false;

			if (appName.startsWith(packageName))
				return true;
			else
				return false;
		} catch (Exception e) {
			return false;
		}
	}

	private void removeOverlays() {
		mLineItemizedOverlay = null;
		mGeoItemizedOverlay = null;
		mTipItemizedOverlay = null;
		myLocationOverlay = null;

	
		if (mPoiIcon != null) {
			// Detaching the callback stops the drawable from keeping a reference back to the view
			// and, through it, to this activity.
			mPoiIcon.setCallback(null);
			mPoiIcon = null;
		}
		if (mTipBackground != null) {
			mTipBackground.setCallback(null);
			mTipBackground = null;
		}
		if (mStartIcon != null) {
			mStartIcon.setCallback(null);
			mStartIcon = null;
		}
		if (mEndIcon != null) {
			mEndIcon.setCallback(null);
			mEndIcon = null;
		}
		if (mBusStationIcon != null) {
			mBusStationIcon.setCallback(null);
			mBusStationIcon = null;
		}
		if (mGotonIcon != null) {
			mGotonIcon.setCallback(null);
			mGotonIcon = null;
		}
		if (mWalkIcon != null) {
			mWalkIcon.setCallback(null);
			mWalkIcon = null;
		}
		if (mGetoffIcon != null) {
			mGetoffIcon.setCallback(null);
			mGetoffIcon = null;
		}
		if (mAnnotateBg != null) {
			mAnnotateBg.setCallback(null);
			mAnnotateBg = null;
		}
	}

	private View dialogView;
	
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog result = null;
		switch (id) {
		case 22:
			result = new AlertDialog.Builder(this)
					.setMessage(
							getResources().getString(
									R.string.alert_update_latest_version))
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									String state = Environment
											.getExternalStorageState();
									// The download needs mounted external storage. Otherwise the
									// user only gets a toast and no progress dialog is opened.
									if (state.equals(Environment.MEDIA_MOUNTED)) {
										showDialog(25);
										freshLoadProcess(0);
										UpdateProcess
												.getInstance(
														MapViewActivity.this,
														MapViewActivity.this)
												.downApk();

									} else {
										Toast.makeText(
												MapViewActivity.this,
												getString(R.string.sd_unavailable_fail),
												Toast.LENGTH_LONG).show();
										return;
									}
								}
							})
					.setNegativeButton(android.R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

									SharedPreferences sp = PreferenceManager
											.getDefaultSharedPreferences(MapViewActivity.this);
									SharedPreferences.Editor editor = sp.edit();
									// Postpones the update prompt by one week: 3600 * 1000 * 24 *
									// 7 = 604,800,000 ms. This still fits in an int, so the
									// product does not overflow before being added to the long
									// timestamp.
									editor.putLong(
											"UPDATE_SHOW_DATETIME",
											System.currentTimeMillis()
													+ (3600 * 1000 * 24 * 7));
									editor.commit();
								}
							}).create();
			break;
		case 25:
			LayoutInflater inflater = LayoutInflater.from(this);
			// Kept in a field so the progress view can be reached after the dialog is built.
			dialogView = inflater.inflate(R.layout.layer_progressbar, null);
			result = new AlertDialog.Builder(this)
					.setView(dialogView)
					.setTitle(
							getResources().getString(
									R.string.alert_downloading_software))
					.setPositiveButton(
							getResources().getString(
									R.string.button_background_download),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									UpdateProcess.getInstance(
											MapViewActivity.this,
											MapViewActivity.this)
											.setRunBackGround(true);
								}
							})
					.setOnKeyListener(new DialogInterface.OnKeyListener() {

						public boolean onKey(DialogInterface dialog,
								int keyCode, KeyEvent event) {

							// Consumes every key, including back, so the progress dialog can only
							// be left through its two buttons.
							return true;
						}
					})
					.setNegativeButton(
							getResources().getString(
									R.string.button_text_cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									UpdateProcess.getInstance(
											MapViewActivity.this,
											MapViewActivity.this).cancelDown();
								}
							}).create();
			break;
		case 27:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setView(getModelListView());
			builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface arg0, int keyCode,
						KeyEvent evnet) {
					if (keyCode == KeyEvent.KEYCODE_SEARCH)
						return true;
					else
						return false;
				}

			});
			builder.setTitle(getResources().getString(R.string.model_setting));
			builder.setNegativeButton(getString(R.string.button_text_cancel),
					null);
			result = builder.create();
			break;
		case 26:
			result = new AlertDialog.Builder(this)
					.setMessage(
							getResources().getString(
									R.string.alert_is_latest_version))
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).create();
			break;
		case 28:
			result = new AlertDialog.Builder(this)
					.setMessage(
							getResources().getString(
									R.string.alert_net_exception_waitfor_retry))
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

								}
							}).create();
			break;
		case 29:
			result = new AlertDialog.Builder(this)
					.setMessage(
							getResources().getString(
									R.string.alert_download_fail_waitfor_retry))
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// While the download runs in the background, dialog 25 was
									// already closed by its own button, so it is only dismissed
									// here for a foreground download.
									if (!UpdateProcess.getInstance(
											MapViewActivity.this,
											MapViewActivity.this)
											.isRunBackGround()) {
										// dismissDialog throws if dialog 25 was never shown by
										// this activity. The exception is ignored on purpose,
										// because this dialog can appear after a background
										// download where 25 is not on screen.
										try {
											dismissDialog(25);
										} catch (Exception ex) {
										}
									}
								}
							}).create();
			break;
		case 30:
			result = new AlertDialog.Builder(this)
					.setMessage(
							getResources().getString(
									R.string.alert_failed_parse_updateflie))
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Deletes the file that failed to parse before starting a
									// fresh download. Unlike dialog 22, this path does not check
									// external storage.
									UpdateProcess.deleteUpdateFile();

									showDialog(25);
									freshLoadProcess(0);
									UpdateProcess.getInstance(
											MapViewActivity.this,
											MapViewActivity.this).downApk();

								}
							})
					.setNegativeButton(android.R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).create();
			break;
		case 23:
			result = new AlertDialog.Builder(this)
					.setMessage(
							getResources().getString(
									R.string.alert_local_install_latest_version))
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									installApk();
								}
							})
					.setNegativeButton(android.R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).create();
			break;
		case 24:
			result = new AlertDialog.Builder(this)
					.setMessage(
							getResources().getString(
									R.string.alert_finishload_install_version))
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									installApk();
								}
							})
					.setNegativeButton(android.R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).create();
			break;
		case 32:
			result = createUpgradeLocalDataDialog().create();
			break;
		case 31:
			result = createLicenseDialog().create();
			break;
		case 37:
			LayoutInflater em1 = LayoutInflater.from(this);
			View layout = em1.inflate(R.layout.dialog_alert_update_data, null);
			Button update_now = (Button) layout
					.findViewById(R.id.alert_button_update_now);
			update_now.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {

					Intent intent = new Intent();
					intent.setClass(MapViewActivity.this, RsfManageActivity.class);
					// Opens the local data manager for a result, then closes this prompt.
					startActivityForResult(
							intent,
							10000000);
					dismissDialog(37);
				}
			});

			Button update_iknow = (Button) layout
					.findViewById(R.id.alert_button_update_iknow);
			update_iknow.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					dismissDialog(37);
				}
			});
			result = new AlertDialog.Builder(this).setTitle(
					getResources().getString(R.string.map_alert_update_title))
					.setView(layout).create();
			break;
		case 1103:
			LayoutInflater em2 = LayoutInflater.from(this);
			View v = em2.inflate(R.layout.dialog_pop_detail_more, null);
			TextView tv = (TextView) v
					.findViewById(R.id.tv_dialog_pop_detail_more);
			tv.setText(introduce);
			result = new AlertDialog.Builder(this).setTitle("简介:").setView(v)
					.setPositiveButton("取  消", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							// onCreateDialog is called only once per id, so without removeDialog a
							// later showDialog(1103) would show the old introduce text. Removing
							// it forces a rebuild with the current text.
							removeDialog(1103);
						}
					}).create();
			break;
		case 1640:
			AlertDialog.Builder dgBuilder = new AlertDialog.Builder(this);
			// dgListView and header must be assigned before showDialog(1640). The dialog is built
			// from whatever they hold on first creation.
			dgBuilder.setView(dgListView);
			dgBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface arg0, int keyCode,
						KeyEvent evnet) {
					if (keyCode == KeyEvent.KEYCODE_SEARCH)
						return true;
					else
						return false;
				}

			});
			dgBuilder.setCustomTitle(header);
			dgBuilder.setNegativeButton(getString(R.string.button_text_cancel),
					null);
			result = dgBuilder.create();
		}
		// Returns null for any id not listed above.
		return result;
	}


}
