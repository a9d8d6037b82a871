/*
 * Stand-in for the host program's account profile settings (a sign-in service, not rebuilt here):
 * what AccountInfo's sign-in stored for the account. The host has no third-party login here, so
 * the platform is 0.
 */
package com.zaltatro.common.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.zaltatro.common.app.KGCommonApplication;

public class CommonSettingPrefs {

    private static final CommonSettingPrefs instance = new CommonSettingPrefs();

    public static CommonSettingPrefs getInstance() {
        return instance;
    }

    private SharedPreferences prefs() {
        return KGCommonApplication.getContext().getSharedPreferences("host_account",
                Context.MODE_PRIVATE);
    }

    public int getLoginThirdPlatform() {
        return 0;
    }

    public String getNickName() {
        return prefs().getString("nick_name", "");
    }

    /** -1 when the account gives none. */
    public int getUserSex() {
        return prefs().getInt("sex", -1);
    }

    public String getUserHeadImgUrl() {
        return prefs().getString("head_img", "");
    }
}
