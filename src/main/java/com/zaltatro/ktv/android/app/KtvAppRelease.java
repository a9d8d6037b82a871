/*
 * Adapts the common app release hooks to KTV: release tears down KTV state, while restart
 * re-registers the unread receiver and rebinds the service.
 */
package com.zaltatro.ktv.android.app;

import com.zaltatro.common.app.lifecycle.IAppRelease;

public class KtvAppRelease implements IAppRelease {

    @Override
    public void release() {
        LifecycleInitiation.onAppRelease();
    }

    @Override
    public void restart() {
        LifecycleInitiation.registerMessageReceiver();
        LifecycleInitiation.onKtvCreate();
    }

}
