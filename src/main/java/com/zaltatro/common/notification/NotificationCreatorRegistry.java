package com.zaltatro.common.notification;

import android.content.Context;
import android.util.SparseArray;

/**
 * Application-wide table of the notification intent providers, by id.
 */
public class NotificationCreatorRegistry {
	private static NotificationCreatorRegistry instance;

	private final SparseArray<NotificationIntentProvider> creators = new SparseArray<NotificationIntentProvider>();

	public static synchronized NotificationCreatorRegistry getInstance(Context context) {
		if (instance == null) {
			instance = new NotificationCreatorRegistry();
		}
		return instance;
	}

	/**
	 * A later provider for the same id replaces the earlier one.
	 */
	public synchronized void registerCreator(int id, NotificationIntentProvider creator) {
		creators.put(id, creator);
	}

	/**
	 * The provider registered under the id, or null.
	 */
	public synchronized NotificationIntentProvider getCreator(int id) {
		return creators.get(id);
	}
}
