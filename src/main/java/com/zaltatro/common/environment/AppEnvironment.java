package com.zaltatro.common.environment;

/**
 * Facts about how the app runs.
 */
public class AppEnvironment {

    /**
     * A request only hands its work to a background executor, so it may be started from the main
     * thread.
     */
    public static boolean isMainThreadRequestAllowed() {
        return true;
    }
}
