/*
 * Holds the single current owner of the player, changed by requestOwner and releaseOwner through
 * setOwner, and tells every observer after each real change and never otherwise.
 */
package com.zaltatro.common.player;

import com.zaltatro.common.notification.PlayerOwnerObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Which part of the app holds the player (0 none, 3 playback, 4 recording); observers hear of
 * every change.
 */
public class PlayerOwnerManager {
	private static final PlayerOwnerManager INSTANCE = new PlayerOwnerManager();

	private final List<PlayerOwnerObserver> observers = new ArrayList<PlayerOwnerObserver>();
	private int currentOwner = 0;

	public static PlayerOwnerManager getInstance() {
		return INSTANCE;
	}

	public synchronized int getCurrentOwner() {
		return currentOwner;
	}

	public void requestOwner(int owner) {
		setOwner(owner, true);
	}

	/**
	 * Only the current owner can give the player up.
	 */
	public void releaseOwner(int owner) {
		setOwner(owner, false);
	}

	private void setOwner(int owner, boolean take) {
		List<PlayerOwnerObserver> toTell;
		synchronized (this) {
			// Example: with owner 3, releaseOwner(4) keeps 3 and tells no one; releaseOwner(3)
			// gives 0, and requestOwner(4) gives 4. Requesting the owner already set is no change
			// either.
			int next = take ? owner : (currentOwner == owner ? 0 : currentOwner);
			if (next == currentOwner) {
				return;
			}
			currentOwner = next;
			// The copy is made under the lock and the observers are called outside it, so an
			// observer may read the owner or add and remove observers from its callback.
			toTell = new ArrayList<PlayerOwnerObserver>(observers);
		}
		for (PlayerOwnerObserver observer : toTell) {
			observer.onOwnerChanged();
		}
	}

	public synchronized void addObserver(PlayerOwnerObserver observer) {
		if (!observers.contains(observer)) {
			observers.add(observer);
		}
	}

	public synchronized void removeObserver(PlayerOwnerObserver observer) {
		observers.remove(observer);
	}
}
