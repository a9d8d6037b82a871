package com.zaltatro.ktv.framework.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder callback for an error while playing, recording or converting; what and extra come from
 * the player.
 */
public abstract interface ErrorListener extends IInterface {
	public abstract void onError(int what, int extra) throws RemoteException;

	public static abstract class OnPlayErrorListener extends Binder implements ErrorListener {
		public IBinder asBinder() {
			return this;
		}
	}
}
