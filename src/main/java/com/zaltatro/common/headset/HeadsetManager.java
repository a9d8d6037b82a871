package com.zaltatro.common.headset;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Registers each handler for Intent.ACTION_HEADSET_PLUG on the handler's context.
 */
public class HeadsetManager {
	private static final HeadsetManager INSTANCE = new HeadsetManager();

	public static HeadsetManager getInstance() {
		return INSTANCE;
	}

	public void register(final HeadsetEventHandler handler) {
		handler.getContext().registerReceiver(new BroadcastReceiver() {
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
		}, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
	}
}
