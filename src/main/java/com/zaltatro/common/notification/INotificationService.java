package com.zaltatro.common.notification;

import android.os.RemoteException;

import com.zaltatro.common.entity.KGNotificationInfo;

/**
 * Shows the player's notification in the status bar.
 */
public interface INotificationService {
	/**
	 * Shows or updates the notification of the info's key; isPlaying picks the play or pause look.
	 */
	void showNotification(KGNotificationInfo info, boolean isPlaying) throws RemoteException;
}
