/*
 * Bound clients register ISmsAttention callbacks through the binder returned by onBind. Each start
 * request turns the intent's boolean extras into one code and calls every registered callback with
 * it. SMSReceiver starts the service with "sms", "showalert" and "issms", which gives code 1 or 3
 * when the app is in front and 0 otherwise.
 */
package com.ellaza.android.pad.map.sms;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.text.TextUtils;

public class SmsAttentionService extends Service {
	/**
	 * RemoteCallbackList holds callbacks from other processes and drops a callback once its
	 * process dies.
	 */
	final RemoteCallbackList<ISmsAttention> attentions = new RemoteCallbackList<ISmsAttention>();
	ISmsAttentionService.Stub attentionService = new ISmsAttentionService.Stub() {
		@Override
		public void registerAttention(ISmsAttention atta)
				throws RemoteException {
			attentions.register(atta);
		}

		@Override
		public void unRegisterAttention(ISmsAttention atta)
				throws RemoteException {
			attentions.unregister(atta);
		}

	};

	@Override
	public IBinder onBind(Intent arg0) {
		return attentionService;
	}

	public void onCreate() {
		super.onCreate();
	}

	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		boolean isSDcardUnmounted = false;
		boolean showAlert = false;
		boolean isSMS = false;
		boolean isStartGPS = false;
		boolean isStopGPS = false;
		boolean isShowMsg = false;
		String msg = null;
		boolean isReloadMap=false;
		// A missing intent or missing extras leave every flag false, so callbacks get code 0.
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				showAlert = bundle.getBoolean("showalert");
				isSDcardUnmounted = bundle.getBoolean("sdcard_unmounted");
				isSMS = bundle.getBoolean("issms");
				isStartGPS = bundle.getBoolean("startGPS");
				isStopGPS = bundle.getBoolean("stopGPS");
				isShowMsg = bundle.getBoolean("showMsg");
				msg = bundle.getString("msg");
				isReloadMap=bundle.getBoolean("reloadMap");
			}
		}
		// The first true flag wins: SD card 2, start GPS 4, stop GPS 5, a non-empty message 6 via
		// InfoAttention, reload 7, then alert 1 for SMS or 3 otherwise. beginBroadcast must be
		// paired with finishBroadcast.
		final int N = attentions.beginBroadcast();
		for (int i = 0; i < N; i++) {
			try {
				if (isSDcardUnmounted) {
					attentions.getBroadcastItem(i).SmsAttention(2);
				}else if(isStartGPS) {
					attentions.getBroadcastItem(i).SmsAttention(4);
				}else if(isStopGPS) {
					attentions.getBroadcastItem(i).SmsAttention(5);
				}else if(isShowMsg&&!TextUtils.isEmpty(msg)) {
					attentions.getBroadcastItem(i).InfoAttention(6, msg);
				}else if (isReloadMap) {
					attentions.getBroadcastItem(i).SmsAttention(7);
				} else if (showAlert) {
					if (isSMS) {
						attentions.getBroadcastItem(i).SmsAttention(1);
					} else {
						attentions.getBroadcastItem(i).SmsAttention(3);
					}
				}else {
					attentions.getBroadcastItem(i).SmsAttention(0);
				}
			} catch (RemoteException e) {
				// A failing callback is logged and skipped; the remaining callbacks still get the
				// code.
				e.printStackTrace();
			}
		}
		attentions.finishBroadcast();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	public void onDestroy() {
		super.onDestroy();
		// kill unregisters every callback and makes later registrations fail.
		attentions.kill();
	}

}
