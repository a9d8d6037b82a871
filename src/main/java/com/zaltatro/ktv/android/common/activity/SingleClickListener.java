package com.zaltatro.ktv.android.common.activity;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that lets one click through and drops the clicks that follow within half a
 * second, so a double tap does not run the action twice.
 */
public abstract class SingleClickListener implements View.OnClickListener {

    private static final long MIN_INTERVAL = 500;

    private long lastClickTime = -MIN_INTERVAL;

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime >= MIN_INTERVAL) {
            lastClickTime = now;
            onSingleClick(v);
        }
    }

    protected abstract void onSingleClick(View v);
}
