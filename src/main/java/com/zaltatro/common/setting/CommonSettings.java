package com.zaltatro.common.setting;

import com.zaltatro.common.account.AccountInfo;

/**
 * App-wide settings read by the statistics tasks.
 */
public class CommonSettings {

    /** The signed-in account's id, 0 when nobody is signed in. */
    public static int getUserId() {
        return AccountInfo.getUserId();
    }

    /** The app has no offline mode: it is always online. */
    public static boolean isOnlineMode() {
        return true;
    }
}
