package com.zaltatro.common.headset;

import android.content.Context;
import android.content.Intent;

/**
 * Receives the headset plug broadcasts HeadsetManager hands on: first the state change, then
 * connected or disconnected by the intent's "state" extra.
 */
public abstract class HeadsetEventHandler {
	private final Context context;

	public HeadsetEventHandler(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	protected abstract void onHeadsetStateChanged(Intent intent);

	protected abstract void onHeadsetConnected(Intent intent);

	protected abstract void onHeadsetDisconnected(Intent intent);
}
