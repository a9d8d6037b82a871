package com.zaltatro.common.askstop;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the app's players; a player about to play asks all the others to stop.
 */
public class AskStopManager {
	private static final AskStopManager INSTANCE = new AskStopManager();

	private final List<AskStopCallback> callbacks = new ArrayList<AskStopCallback>();

	public static AskStopManager getInstance() {
		return INSTANCE;
	}

	/**
	 * Registering the same callback twice keeps one entry.
	 */
	public synchronized void register(AskStopCallback callback) {
		if (callback != null && !callbacks.contains(callback)) {
			callbacks.add(callback);
		}
	}

	/**
	 * Calls onStopRequested on every registered callback except the requester.
	 */
	public void askOthersStop(AskStopCallback requester) {
		List<AskStopCallback> others;
		synchronized (this) {
			others = new ArrayList<AskStopCallback>(callbacks);
		}
		for (AskStopCallback callback : others) {
			if (callback != requester) {
				callback.onStopRequested(this);
			}
		}
	}
}
