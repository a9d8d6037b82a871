/*
 * Keeps one broadcast receiver per handler, registered for headset plug broadcasts on the
 * handler's own context and held in a map so unregister can find it again. Each broadcast reaches
 * the handler as a state change, then as connected or disconnected.
 */
package com.zaltatro.common.headset;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.HashMap;
import java.util.Map;

/**
 * Registers each handler for Intent.ACTION_HEADSET_PLUG on the handler's context.
 */
public class HeadsetManager {
	private static final HeadsetManager INSTANCE = new HeadsetManager();

	private final Map<HeadsetEventHandler, BroadcastReceiver> receivers =
			new HashMap<HeadsetEventHandler, BroadcastReceiver>();

	public static HeadsetManager getInstance() {
		return INSTANCE;
	}

	public synchronized void unregister(HeadsetEventHandler handler) {
		BroadcastReceiver receiver = receivers.remove(handler);
		if (receiver != null) {
			handler.getContext().unregisterReceiver(receiver);
		}
	}

	public synchronized void register(final HeadsetEventHandler handler) {
		// Dropping any earlier receiver first means a handler registered twice still gets each
		// broadcast once.
		unregister(handler);
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// An unplug reaches the handler as KtvService's command "pause".
				if (intent.getIntExtra("state", 0) == 0) {
					intent = new Intent(intent).putExtra("command", "pause");
				}
				handler.onHeadsetStateChanged(intent);
				// A broadcast without a "state" extra reads as 0, so it counts as disconnected.
				if (intent.getIntExtra("state", 0) == 1) {
					handler.onHeadsetConnected(intent);
				} else {
					handler.onHeadsetDisconnected(intent);
				}
			}
		};
		receivers.put(handler, receiver);
		handler.getContext().registerReceiver(receiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
	}
}
