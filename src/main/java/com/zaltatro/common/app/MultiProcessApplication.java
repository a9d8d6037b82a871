package com.zaltatro.common.app;

import android.app.Application;

/**
 * Tells which of the app's processes this is.
 */
public class MultiProcessApplication {

    /** Whether this is the app's main process, the one that shows its screens. */
    public static boolean isForegroundProcess() {
        String process = Application.getProcessName();
        return process == null || process.equals(KGCommonApplication.getContext().getPackageName());
    }
}
