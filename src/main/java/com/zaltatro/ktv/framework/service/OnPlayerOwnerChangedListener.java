/*
 * Defines a Binder callback that delivers one int, the current owner, across processes.
 * Stub.asInterface returns either a local object or a Proxy; the Proxy writes the interface token
 * and the int into a parcel and sends transaction 1, and Stub.onTransact checks the token, reads
 * the int back and calls onPlayerOwnerChanged.
 */
package com.zaltatro.ktv.framework.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface OnPlayerOwnerChangedListener extends IInterface {
	public abstract void onPlayerOwnerChanged(int curOwner) throws RemoteException;

	public static abstract class Stub extends Binder implements OnPlayerOwnerChangedListener {
		/**
		 * A null binder gives null; if the binder yields a local object of this interface it is
		 * used directly with no marshalling, otherwise calls go through a new Proxy.
		 */
		public static OnPlayerOwnerChangedListener asInterface(IBinder obj) {
			if (obj == null) return null;
			IInterface iin = obj.queryLocalInterface("com.zaltatro.ktv.framework.service.OnPlayerOwnerChangedListener");
			if ((iin != null) && ((iin instanceof OnPlayerOwnerChangedListener))) {
				return (OnPlayerOwnerChangedListener) iin;
			}
			return new Proxy(obj);
		}

		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
				case 1:{
					data.enforceInterface("com.zaltatro.ktv.framework.service.OnPlayerOwnerChangedListener");

					// Read in the same order the Proxy writes it: one int after the token.
					int _arg0 = data.readInt();
					onPlayerOwnerChanged(_arg0);
					// Lets the caller's readException return normally.
					reply.writeNoException();
					return true;
				}
					// Answers with the descriptor string without enforcing the token.
					case 1598968902:{
						reply.writeString("com.zaltatro.ktv.framework.service.OnPlayerOwnerChangedListener");
						return true;
					}

			}
			// Unknown codes fall through to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements OnPlayerOwnerChangedListener {
			private IBinder remote;

			Proxy(IBinder remote) {
				this.remote = remote;
			}

			public IBinder asBinder() {
				return this.remote;
			}

			public void onPlayerOwnerChanged(int curOwner) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken("com.zaltatro.ktv.framework.service.OnPlayerOwnerChangedListener");
					_data.writeInt(curOwner);
					// Flags 0 make this a two-way call: the caller blocks until the receiver's
					// onTransact returns.
					this.remote.transact(1, _data, _reply, 0);
					_reply.readException();
				} finally {
					// Recycled in finally so the pooled parcels are returned even when transact or
					// readException throws.
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}
}
