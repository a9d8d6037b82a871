package com.zaltatro.common.notification;

/**
 * Told by PlayerOwnerManager when the owner of the player changes.
 */
public interface PlayerOwnerObserver {
	void onOwnerChanged();
}
