/*
 * Builds and posts the player's status bar notification through one shared INotificationService,
 * using the application context. Each call builds the notification afresh from the info and the
 * playing flag and posts it under the info's key, so a later call with the same key replaces the
 * earlier one. The buttons are added only when a provider is registered under id 1; without one,
 * the notification shows just the picture and the title.
 */
package com.zaltatro.common.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.entity.KGNotificationInfo;
import com.zaltatro.ktv.R;

/**
 * Hands out the notification service. The notification carries the picture, the title and two
 * buttons whose PendingIntents come from the provider registered under id 1 in
 * NotificationCreatorRegistry (KtvService registers it): play/pause and exit.
 */
public class NotificationServiceUtil {
	/** The creator id the player service registers under. */
	private static final int CREATOR_ID = 1;
	private static final String CHANNEL_ID = "ktv_player";
	public static final String ACTION_TOGGLE_PAUSE = "com.zaltatro.android.music.musicservicecommand.togglepause.from.noti";
	public static final String ACTION_EXIT = "com.zaltatro.android.music.musicservicecommand.exit_kugou_by_statusbar";

	private static final INotificationService SERVICE = new INotificationService() {
		@Override
		public void showNotification(KGNotificationInfo info, boolean isPlaying) {
			Context context = KGCommonApplication.getContext();
			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification.Builder builder;
			// From API 26 a notification needs a channel; creating a channel whose id already
			// exists makes no second one, so this can run on every call.
			if (Build.VERSION.SDK_INT >= 26) {
				manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
						context.getString(R.string.ktv_notification_channel), NotificationManager.IMPORTANCE_LOW));
				builder = new Notification.Builder(context, CHANNEL_ID);
			} else {
				builder = new Notification.Builder(context);
			}
			// The small icon shows the current state (play while playing), while the button added
			// below shows the action it will take (pause while playing).
			builder.setSmallIcon(isPlaying ? android.R.drawable.ic_media_play : android.R.drawable.ic_media_pause)
					.setContentTitle(info.getDisplayName())
					.setOngoing(true);
			if (!TextUtils.isEmpty(info.getImagePath())) {
				Bitmap picture = BitmapFactory.decodeFile(info.getImagePath());
				// decodeFile gives null for a file it cannot read or decode, and the notification
				// then goes out without a picture.
				if (picture != null) {
					builder.setLargeIcon(picture);
				}
			}
			NotificationIntentProvider provider = NotificationCreatorRegistry.getInstance(context).getCreator(CREATOR_ID);
			if (provider != null) {
				PendingIntent toggle = provider.createServicePendingIntent(ACTION_TOGGLE_PAUSE);
				PendingIntent exit = provider.createServicePendingIntent(ACTION_EXIT);
				builder.addAction(isPlaying ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play,
						context.getString(R.string.ktv_notification_toggle), toggle);
				builder.addAction(android.R.drawable.ic_menu_close_clear_cancel,
						context.getString(R.string.ktv_notification_exit), exit);
			}
			// The same key replaces the shown notification instead of adding another.
			manager.notify(info.getKey(), builder.build());
		}
	};

	public static INotificationService getService() {
		return SERVICE;
	}
}
