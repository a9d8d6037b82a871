package com.zaltatro.common.headset;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Registers each handler for Intent.ACTION_HEADSET_PLUG on the handler's context.
 */
public class HeadsetManager {
	private static final HeadsetManager INSTANCE = new HeadsetManager();

	private final Map<HeadsetEventHandler, WeakReference<BroadcastReceiver>> receivers =
			new WeakHashMap<HeadsetEventHandler, WeakReference<BroadcastReceiver>>();

	public static HeadsetManager getInstance() {
		return INSTANCE;
	}

	public void unregister(HeadsetEventHandler handler) {
		WeakReference<BroadcastReceiver> ref;
		synchronized (receivers) {
			ref = receivers.remove(handler);
		}
		BroadcastReceiver receiver = ref == null ? null : ref.get();
		if (receiver != null) {
			try {
				handler.getContext().unregisterReceiver(receiver);
			} catch (IllegalArgumentException ignored) {
				// Already unregistered by the system.
			}
		}
	}

	public void register(final HeadsetEventHandler handler) {
		unregister(handler);
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// An unplug reaches the handler as KtvService's command "pause".
				if (intent.getIntExtra("state", 0) == 0) {
					intent = new Intent(intent).putExtra("command", "pause");
				}
				handler.onHeadsetStateChanged(intent);
				if (intent.getIntExtra("state", 0) == 1) {
					handler.onHeadsetConnected(intent);
				} else {
					handler.onHeadsetDisconnected(intent);
				}
			}
		};
		synchronized (receivers) {
			receivers.put(handler, new WeakReference<BroadcastReceiver>(receiver));
		}
		handler.getContext().registerReceiver(receiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
	}
}
