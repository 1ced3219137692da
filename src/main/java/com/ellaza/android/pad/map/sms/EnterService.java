/*
 * Keeps one process-wide connection to the SMS attention service, reached by the action string,
 * with the bound ISmsAttentionService and the current ISmsAttention callback held in static
 * fields. The first getInstance call starts the service; each getInstance then drops any earlier
 * registration and binding and binds again. When the binding connects, mConnection registers
 * whichever callback is stored at that moment. setAttention, addAttention and removeAttention act
 * on the live connection, and setAttention binds when there is none.
 */
package com.ellaza.android.pad.map.sms;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

public class EnterService {
	private static EnterService mEnterService;
	private static Context mContext = null;
	private static ISmsAttentionService mService = null;

	private static ISmsAttention.Stub mAttention = null;

	/**
	 * Runs after every successful bind; if mAttention is null here, a null binder is registered.
	 * Registration failures are ignored.
	 */
	private static ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			mService = ISmsAttentionService.Stub.asInterface(service);

			try {
				mService.registerAttention(mAttention);
			} catch (RemoteException ex) {
			}

		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
		}
	};

	private EnterService(Context c) {
		Intent intent = new Intent();
		intent.setAction("com.ellaza.android.pad.map.sms.SmsAttentionService");
		c.startService(intent);

	}

	/**
	 * The constructor, and so startService on the intent, runs only on the first call.
	 * stopService() runs before mContext and mAttention are replaced so that the old callback is
	 * unregistered and unbound through the context it was bound with.
	 */
	public static EnterService getInstance(Context c, ISmsAttention.Stub atta) {
		if (mEnterService == null)
			mEnterService = new EnterService(c);

		// 检查service是否已经在运行，如果在运行则重启service
		stopService();
		// 绑定SmsAttentionService
		mContext = c;
		mAttention = atta;
		try {
			c.bindService(new Intent("com.ellaza.android.pad.map.sms.SmsAttentionService"), mConnection,
					Context.BIND_AUTO_CREATE);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return mEnterService;
	}

	/**
	 * Needs mContext set by an earlier getInstance or setAttention; it binds only when no service
	 * is held and a callback is stored.
	 */
	public void startService() {

		if (mService == null && mAttention != null) {
			try {
				mContext.bindService(new Intent("com.ellaza.android.pad.map.sms.SmsAttentionService"), mConnection,
						Context.BIND_AUTO_CREATE);
			} catch (Exception e) {

				e.printStackTrace();
			}
		}
	}

	/**
	 * When connected, it swaps callbacks by unregistering the old one first, so only the new one
	 * stays registered through this class. Otherwise it stores the callback and binds, and the
	 * connection callback registers it.
	 */
	public static void setAttention(Context c, ISmsAttention.Stub atta) {
		if (mService != null) {
			if (mAttention != null) {
				try {
					mService.unRegisterAttention(mAttention);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			mAttention = atta;
			try {
				mService.registerAttention(mAttention);
			} catch (RemoteException e) {
			}
		} else {
			mAttention = atta;
			mContext = c;
			c.bindService(new Intent("com.ellaza.android.pad.map.sms.SmsAttentionService"), mConnection,
					Context.BIND_AUTO_CREATE);
		}
	}

	/**
	 * Registers an extra callback without storing it; it does nothing while not connected, so the
	 * callback is silently dropped.
	 */
	public static void addAttention(ISmsAttention.Stub atta) {
		if (mService != null) {
			try {
				mService.registerAttention(atta);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	public static void removeAttention(ISmsAttention.Stub atta) {
		if (mService != null) {

			try {
				mService.unRegisterAttention(atta);
			} catch (RemoteException e) {

			}
		}
	}

	/**
	 * Runs only while a service is held; it clears mAttention after unregistering so the next
	 * connection does not register it again.
	 */
	private static void stopService() {
		if (mService != null) {
			if (mAttention != null) {
				try {
					mService.unRegisterAttention(mAttention);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			mAttention = null;
			try {
				mContext.unbindService(mConnection);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Stops the service by action only, leaving the static binding and callback fields untouched.
	 */
	public static void stopService(Context c) {
		Intent intent = new Intent();
		intent.setAction("com.ellaza.android.pad.map.sms.SmsAttentionService");
		c.stopService(intent);
	}

}
