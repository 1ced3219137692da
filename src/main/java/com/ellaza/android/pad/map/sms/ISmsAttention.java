/*
 * Binder interface for the callback the SMS attention service calls back into, with two one-int
 * calls: SmsAttention(count) and InfoAttention(count, msg). Stub is the receiving side: it checks
 * the interface token, unpacks arguments and dispatches to the abstract methods. Proxy is the
 * sending side: it writes the token and arguments in the same order and makes a blocking
 * transaction. asInterface picks the local Stub in the same process or wraps a remote binder in a
 * Proxy.
 */
package com.ellaza.android.pad.map.sms;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 注册监听短信接口void SmsAttention(int count);
 * 
 * 
 */
public interface ISmsAttention extends IInterface {
	public abstract class Stub extends Binder implements ISmsAttention {
		private static final String DESCRIPTOR = "com.ellaza.android.pad.map.sms.ISmsAttention";
		/**
		 * Transaction codes must be identical on both sides; reordering or renumbering them sends
		 * a call to the wrong method.
		 */
		static final int TRANSACTION_SmsAttention = IBinder.FIRST_CALL_TRANSACTION + 0;
		static final int TRANSACTION_InfoAttention = IBinder.FIRST_CALL_TRANSACTION + 1;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * A null binder yields null. If queryLocalInterface finds this descriptor in the same
		 * process, the object is used directly with no parceling.
		 */
		public static ISmsAttention asInterface(IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof ISmsAttention))) {
				return ((ISmsAttention) iin);
			}
			return new ISmsAttention.Stub.Proxy(obj);
		}

		public IBinder asBinder() {
			return this;
		}

		/**
		 * enforceInterface rejects a Parcel whose token differs from DESCRIPTOR. Unknown codes
		 * fall back to Binder.onTransact, and INTERFACE_TRANSACTION answers with the descriptor.
		 */
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_SmsAttention: {
				data.enforceInterface(DESCRIPTOR);
				int _arg0;
				_arg0 = data.readInt();
				this.SmsAttention(_arg0);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_InfoAttention: {
				data.enforceInterface(DESCRIPTOR);
				int _arg0;
				_arg0 = data.readInt();
				String _arg1;
				_arg1 = data.readString();
				this.InfoAttention(_arg0, _arg1);
				reply.writeNoException();
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements ISmsAttention {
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

			/**
			 * Flag 0 makes the call two-way and blocking; readException rethrows an exception
			 * reported by the receiver. Both Parcels are recycled in finally even when transact
			 * throws.
			 */
			public void SmsAttention(int count) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(count);
					mRemote.transact(Stub.TRANSACTION_SmsAttention, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			public void InfoAttention(int count, String msg) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// Write order (count, then msg) must match the readInt then readString order
					// in onTransact.
					_data.writeInt(count);
					_data.writeString(msg);
					mRemote.transact(Stub.TRANSACTION_InfoAttention, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}

	public void SmsAttention(int count) throws RemoteException;

	public void InfoAttention(int count, String msg) throws RemoteException;
}
