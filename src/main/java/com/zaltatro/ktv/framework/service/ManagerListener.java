package com.zaltatro.ktv.framework.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder callback on the buffering of online playback: enough buffered to start, too little so
 * paused, and the progress.
 */
public abstract interface ManagerListener extends IInterface {
	public abstract void onBufferEnoughStart() throws RemoteException;

	public abstract void onBufferNotEnoughPause() throws RemoteException;

	public abstract void onBufferProgress(int process) throws RemoteException;

	public static abstract class Stub extends Binder implements ManagerListener {
		public IBinder asBinder() {
			return this;
		}
	}
}
