/*
 * Stand-in for the host program's account sign-in (a sign-in service, not rebuilt here). It keeps
 * one signed-in account in the app's preferences: signIn gives it an id and a token, signOut
 * forgets it.
 */
package com.zaltatro.common.account;

import android.content.Context;
import android.content.SharedPreferences;

import com.zaltatro.common.app.KGCommonApplication;

public class AccountInfo {

    static final String PREFS = "host_account";

    static SharedPreferences prefs() {
        return KGCommonApplication.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The signed-in account's id, 0 when nobody is signed in. */
    public static int getUserId() {
        return prefs().getInt("user_id", 0);
    }

    /**
     * Signs in the account of this nickname: the same nickname always gets the same id.
     */
    public static void signIn(String nickName) {
        int id = (nickName.hashCode() & 0x3fffffff) % 900000 + 100000;
        prefs().edit().putInt("user_id", id).putString("nick_name", nickName)
                .putString("token", Integer.toHexString(id * 31 + 7)).apply();
    }

    public static void signOut() {
        prefs().edit().clear().apply();
    }
}
