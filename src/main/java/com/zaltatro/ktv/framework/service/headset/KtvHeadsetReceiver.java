/*
 * Reacts to headset events by dropping connect, disconnect and button presses and passing state
 * and mode changes to KtvService. Both forwarding handlers share one helper, which retargets the
 * received intent and starts the service.
 */
package com.zaltatro.ktv.framework.service.headset;

import android.content.Context;
import android.content.Intent;

import com.zaltatro.common.headset.HeadsetEventHandler;
import com.zaltatro.common.player.PlayerOwnerManager;
import com.zaltatro.ktv.framework.service.KtvService;

public class KtvHeadsetReceiver extends HeadsetEventHandler {

    public KtvHeadsetReceiver(Context context) {
        super(context);
    }

    /**
     * Empty on purpose here: connection, disconnection and button events never reach the service.
     */
    protected void onHeadsetConnected(Intent intent) {
    }

    protected void onHeadsetDisconnected(Intent intent) {
    }

    protected void onHeadsetButtonPressed(Intent intent) {
    }

    protected void onHeadsetStateChanged(Intent intent) {
        forwardToKtvService(intent);
    }

    protected void onHeadsetModeChanged(Intent intent) {
        forwardToKtvService(intent);
    }

    // Hands the intent to KtvService only while the current owner is 3 or 4.
    private void forwardToKtvService(Intent intent) {
        int curOwner = PlayerOwnerManager.getInstance().getCurrentOwner();
        if ((curOwner == 3) || (curOwner == 4)) {
            // setClass changes the caller's own intent in place, keeping its action and extras for
            // KtvService.
            intent.setClass(getContext(), KtvService.class);
            getContext().startService(intent);
        }
    }
}
