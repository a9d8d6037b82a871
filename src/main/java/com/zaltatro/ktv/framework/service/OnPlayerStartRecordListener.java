/*
 * Defines a Binder callback with no arguments that signals the start of a recording. A Stub
 * subclass receives it and registers under its descriptor, while remote callers use a Proxy that
 * sends transaction 1 holding just the interface token; onTransact verifies that token and then
 * calls onPlayerStartRecord.
 */
package com.zaltatro.ktv.framework.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface OnPlayerStartRecordListener extends IInterface {
	public abstract void onPlayerStartRecord() throws RemoteException;

	public static abstract class Stub extends Binder implements OnPlayerStartRecordListener {
		public Stub() {
			// With the descriptor attached, asInterface on this object's own binder in the same
			// process hands back the object itself.
			attachInterface(this, "com.zaltatro.ktv.framework.service.OnPlayerStartRecordListener");
		}

		public static OnPlayerStartRecordListener asInterface(IBinder obj) {
			// Null binder in, null out.
			if (obj == null) return null;
			IInterface iin = obj.queryLocalInterface("com.zaltatro.ktv.framework.service.OnPlayerStartRecordListener");
			if ((iin != null) && ((iin instanceof OnPlayerStartRecordListener))) {
				return (OnPlayerStartRecordListener) iin;
			}
			return new Proxy(obj);
		}

		public IBinder asBinder() {
			return this;
		}

		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
				case 1:{
					// A mismatched token throws here before the callback runs.
					data.enforceInterface("com.zaltatro.ktv.framework.service.OnPlayerStartRecordListener");

					onPlayerStartRecord();
					// Reports success back to the caller's readException.
					reply.writeNoException();
					return true;
				}
				// Returns the descriptor string without enforcing the token.
				case 1598968902: {
					reply.writeString("com.zaltatro.ktv.framework.service.OnPlayerStartRecordListener");
					return true;
				}

			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements OnPlayerStartRecordListener {
			private IBinder remote;

			Proxy(IBinder remote) {
				this.remote = remote;
			}

			public IBinder asBinder() {
				return this.remote;
			}

			public void onPlayerStartRecord() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken("com.zaltatro.ktv.framework.service.OnPlayerStartRecordListener");

					// Flags 0 make the caller block until the receiver has run; readException then
					// rethrows an exception the receiver reported.
					this.remote.transact(1, _data, _reply, 0);
					_reply.readException();
				} finally {
					// Done in finally so both pooled parcels are returned even on failure.
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}
}
