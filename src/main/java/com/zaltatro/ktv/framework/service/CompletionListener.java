package com.zaltatro.ktv.framework.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder callback sent when playback or a recording over the accompaniment reaches its end.
 */
public abstract interface CompletionListener extends IInterface {
	public abstract void onCompletion() throws RemoteException;

	public static abstract class OnCompletionListener extends Binder implements CompletionListener {
		public IBinder asBinder() {
			return this;
		}
	}
}
