package com.zaltatro.ktv.framework.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder callback sent when a conversion has written its whole file.
 */
public abstract interface ConvertCompletionListener extends IInterface {
	public abstract void onConvertCompletion() throws RemoteException;

	public static abstract class Callback extends Binder implements ConvertCompletionListener {
		public IBinder asBinder() {
			return this;
		}
	}
}
