/*
 * Binder interface the SMS attention service exposes, through which clients add and remove
 * ISmsAttention callbacks. Stub unpacks each call on the service side and hands the callback to
 * the abstract registerAttention or unRegisterAttention. Proxy sends the callback as a strong
 * binder under the same token and transaction code. Across processes the receiver gets the
 * callback as an ISmsAttention.Stub.Proxy built by asInterface, through which it calls back to the
 * client.
 */
package com.ellaza.android.pad.map.sms;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISmsAttentionService extends IInterface {
	public abstract class Stub extends Binder implements ISmsAttentionService {
		private static final String DESCRIPTOR = "com.ellaza.android.pad.map.sms.ISmsAttentionService";
		/**
		 * These codes are shared by Stub and Proxy; both must use the same values for each method.
		 */
		static final int TRANSACTION_registerAttention = IBinder.FIRST_CALL_TRANSACTION + 0;
		static final int TRANSACTION_unRegisterAttention = IBinder.FIRST_CALL_TRANSACTION + 1;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static ISmsAttentionService asInterface(IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof ISmsAttentionService))) {
				return ((ISmsAttentionService) iin);
			}
			return new ISmsAttentionService.Stub.Proxy(obj);
		}

		public IBinder asBinder() {
			return this;
		}

		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_registerAttention: {
				data.enforceInterface(DESCRIPTOR);
				ISmsAttention _arg0;
				// The received binder is turned back into a callback: the local Stub in the same
				// process, otherwise a Proxy. A null binder arrives as null.
				_arg0 = ISmsAttention.Stub.asInterface(data.readStrongBinder());
				this.registerAttention(_arg0);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_unRegisterAttention: {
				data.enforceInterface(DESCRIPTOR);
				ISmsAttention _arg0;
				_arg0 = ISmsAttention.Stub.asInterface(data.readStrongBinder());
				this.unRegisterAttention(_arg0);
				reply.writeNoException();
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements ISmsAttentionService {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			public IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			public void registerAttention(ISmsAttention atta) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// The callback travels as its binder, not as data, so a null callback is sent
					// as a null binder.
					_data.writeStrongBinder((((atta != null)) ? (atta.asBinder()) : (null)));
					mRemote.transact(Stub.TRANSACTION_registerAttention, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			public void unRegisterAttention(ISmsAttention atta) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder((((atta != null)) ? (atta.asBinder()) : (null)));
					mRemote.transact(Stub.TRANSACTION_unRegisterAttention, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}

	public void registerAttention(ISmsAttention atta) throws RemoteException;

	public void unRegisterAttention(ISmsAttention atta) throws RemoteException;
}
