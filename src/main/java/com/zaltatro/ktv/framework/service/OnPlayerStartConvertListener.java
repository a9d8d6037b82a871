/*
 * Defines a Binder callback with no arguments that signals the start of a conversion. The Stub
 * registers itself under its descriptor so local callers reach it without marshalling, and remote
 * callers get a Proxy whose call sends transaction 1 with only the interface token, which
 * onTransact verifies before calling onPlayerStartConvert.
 */
package com.zaltatro.ktv.framework.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface OnPlayerStartConvertListener extends IInterface {
	public abstract void onPlayerStartConvert() throws RemoteException;

	public static abstract class Stub extends Binder implements OnPlayerStartConvertListener {
		public Stub() {
			// Attaching the descriptor lets asInterface return this object itself when it is asked
			// for it in the same process.
			attachInterface(this, "com.zaltatro.ktv.framework.service.OnPlayerStartConvertListener");
		}

		public static OnPlayerStartConvertListener asInterface(IBinder obj) {
			// A null binder yields null rather than a Proxy.
			if (obj == null) return null;
			IInterface iin = obj.queryLocalInterface("com.zaltatro.ktv.framework.service.OnPlayerStartConvertListener");
			if ((iin != null) && ((iin instanceof OnPlayerStartConvertListener))) {
				return (OnPlayerStartConvertListener) iin;
			}
			return new Proxy(obj);
		}

		public IBinder asBinder() {
			return this;
		}

		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
				case 1:{
					// Rejects a parcel whose token differs from this descriptor.
					data.enforceInterface("com.zaltatro.ktv.framework.service.OnPlayerStartConvertListener");

					onPlayerStartConvert();
					// Written after the callback returns, so the caller learns it completed
					// without error.
					reply.writeNoException();
					return true;
				}
				// Replies with the descriptor string only.
				case 1598968902: {
					reply.writeString("com.zaltatro.ktv.framework.service.OnPlayerStartConvertListener");
					return true;
				}

			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements OnPlayerStartConvertListener {
			private IBinder remote;

			Proxy(IBinder remote) {
				this.remote = remote;
			}

			public IBinder asBinder() {
				return this.remote;
			}

			public void onPlayerStartConvert() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken("com.zaltatro.ktv.framework.service.OnPlayerStartConvertListener");

					// Two-way call because flags are 0: the caller waits for the receiver, and
					// readException rethrows any exception it wrote back.
					this.remote.transact(1, _data, _reply, 0);
					_reply.readException();
				} finally {
					// Recycled in finally so the pooled parcels are returned even when transact
					// throws.
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}
}
