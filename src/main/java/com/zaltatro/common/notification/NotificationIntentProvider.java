package com.zaltatro.common.notification;

import android.app.PendingIntent;

/**
 * Builds the PendingIntent a notification button sends to its service for an action.
 */
public interface NotificationIntentProvider {
	PendingIntent createServicePendingIntent(String action);
}
