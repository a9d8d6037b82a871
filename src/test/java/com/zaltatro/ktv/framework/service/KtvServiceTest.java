/*
 * Checks the notification that NotificationServiceUtil shows for key 3: its title and its two
 * action buttons. Each button's pending intent must target KtvService. Started on a KtvService, it
 * makes the service broadcast the headset-control action with a "command" extra. A receiver
 * registered on the application collects those extras in order. Idling the main looper delivers
 * the broadcasts before their count and order are checked.
 */
package com.zaltatro.ktv.framework.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.zaltatro.common.entity.KGNotificationInfo;
import com.zaltatro.common.notification.NotificationServiceUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KtvServiceTest {

    @Test
    public void theNotificationButtonsReachTheScreensThroughTheService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(KtvService.class).create();
        final List<String> commands = new ArrayList<String>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                commands.add(intent.getStringExtra("command"));
            }
        }, new IntentFilter("com.zaltatro.ktv.action.action_headset_control"));

        KGNotificationInfo info = new KGNotificationInfo();
        // Key 3 is the id under which the shadow NotificationManager is asked for the notification
        // below.
        info.setKey(3);
        info.setDisplayName("opus");
        info.setImagePath("");
        NotificationServiceUtil.getService().showNotification(info, true);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(3);
        assertEquals("opus", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(2, notification.actions.length);
        for (Notification.Action action : notification.actions) {
            // Robolectric does not fire pending intents; getSavedIntent gives the wrapped Intent
            // so the test can check its target and deliver it to a new service itself.
            Intent command = shadowOf(action.actionIntent).getSavedIntent();
            assertEquals(KtvService.class.getName(), command.getComponent().getClassName());
            // Flags 0 and start id 1; each button's intent goes to its own freshly created
            // service.
            Robolectric.buildService(KtvService.class, command).create().startCommand(0, 1);
        }
        // Broadcasts are queued on the main looper, so they reach the receiver only when it idles.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, commands.size());
        // The commands arrive in button order: the first action toggles pause, the second exits.
        assertEquals(NotificationServiceUtil.ACTION_TOGGLE_PAUSE, commands.get(0));
        assertEquals(NotificationServiceUtil.ACTION_EXIT, commands.get(1));
    }
}
