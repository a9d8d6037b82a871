package com.zaltatro.ktv.framework.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder callback sent when another player asked this one to stop.
 */
public abstract interface AskStopListener extends IInterface {
	public abstract void onAskStop() throws RemoteException;

	public static abstract class OnStopListener extends Binder implements AskStopListener {
		public IBinder asBinder() {
			return this;
		}
	}
}
