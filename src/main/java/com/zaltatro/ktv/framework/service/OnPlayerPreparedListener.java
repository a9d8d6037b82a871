/*
 * Defines a Binder callback with no arguments that reports the player as prepared. A Stub subclass
 * on the receiving side registers itself under the descriptor, and callers reach it either
 * directly or through a Proxy that sends transaction 1 carrying only the interface token, which
 * onTransact checks before calling onPlayerPrepared.
 */
package com.zaltatro.ktv.framework.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface OnPlayerPreparedListener extends IInterface {
	public abstract void onPlayerPrepared() throws RemoteException;

	public static abstract class Stub extends Binder implements OnPlayerPreparedListener {
		public Stub() {
			// Registers this object under the descriptor, so asInterface on its own binder in the
			// same process returns it directly instead of a Proxy.
			attachInterface(this, "com.zaltatro.ktv.framework.service.OnPlayerPreparedListener");
		}

		public static OnPlayerPreparedListener asInterface(IBinder obj) {
			// A null binder gives null.
			if (obj == null) return null;
			IInterface iin = obj.queryLocalInterface("com.zaltatro.ktv.framework.service.OnPlayerPreparedListener");
			if ((iin != null) && ((iin instanceof OnPlayerPreparedListener))) {
				return (OnPlayerPreparedListener) iin;
			}
			return new Proxy(obj);
		}

		public IBinder asBinder() {
			return this;
		}

		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
				case 1:{
					// Throws if the caller's token differs from this descriptor; the Proxy writes
					// it first.
					data.enforceInterface("com.zaltatro.ktv.framework.service.OnPlayerPreparedListener");

					onPlayerPrepared();
					// Marks success so the caller's readException returns normally.
					reply.writeNoException();
					return true;
				}
					// Replies with the descriptor string and nothing else.
					case 1598968902:{
						reply.writeString("com.zaltatro.ktv.framework.service.OnPlayerPreparedListener");
						return true;
					}

			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements OnPlayerPreparedListener {
			private IBinder remote;

			Proxy(IBinder remote) {
				this.remote = remote;
			}

			public IBinder asBinder() {
				return this.remote;
			}

			public void onPlayerPrepared() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken("com.zaltatro.ktv.framework.service.OnPlayerPreparedListener");

					// Flags 0 make this block until the receiver returns; readException below
					// rethrows an exception the receiver reported.
					this.remote.transact(1, _data, _reply, 0);
					_reply.readException();
				} finally {
					// Recycled in finally so the pooled parcels are returned even if the call
					// throws.
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}
}
