/*
 * Builds pending intents that deliver notification button actions to KtvService. The toggle-pause
 * and exit actions get the headset-control intent action, with the original action in a "command"
 * extra. Any other action yields a bare explicit intent.
 */
package com.zaltatro.ktv.android.notification;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.zaltatro.common.notification.NotificationIntentProvider;
import com.zaltatro.ktv.framework.service.KtvService;

public class NotificationActions implements NotificationIntentProvider {
	private Context context;
	
	public NotificationActions(Context context) {
		this.context = context;
	}
    
	@Override
	public PendingIntent createServicePendingIntent(String action) {
		Intent service_intent = null;
		ComponentName service_comp = new ComponentName(context, KtvService.class);
		if ("com.zaltatro.android.music.musicservicecommand.togglepause.from.noti".equals(action)) {
			service_intent = new Intent("com.zaltatro.android.action_headset_control").putExtra("command", action);
		} else if ("com.zaltatro.android.music.musicservicecommand.exit_kugou_by_statusbar".equals(action)) {
			service_intent = new Intent("com.zaltatro.android.action_headset_control").putExtra("command", action);
		} else {
			service_intent = new Intent();
		}
		service_intent.setComponent(service_comp);
		// Using the action's hash as the request code keeps one pending intent per action, and
		// FLAG_CANCEL_CURRENT replaces an earlier one that has the same code.
		return PendingIntent.getService(context, action.hashCode(), service_intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}
}
