package com.zaltatro.ktv.framework.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder callback for an information event of the player; what and extra come from the player.
 */
public abstract interface InfoListener extends IInterface {
	public abstract void onInfo(int what, int extra) throws RemoteException;

	public static abstract class Stub extends Binder implements InfoListener {
		public IBinder asBinder() {
			return this;
		}
	}
}
