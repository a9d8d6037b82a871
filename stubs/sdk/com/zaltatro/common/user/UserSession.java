/*
 * Stand-in for the host program's account session (a sign-in service, not rebuilt here): the token
 * of the account that AccountInfo signed in.
 */
package com.zaltatro.common.user;

import android.content.Context;

import com.zaltatro.common.app.KGCommonApplication;

public class UserSession {

    private static final UserSession instance = new UserSession();

    public static UserSession getInstance() {
        return instance;
    }

    /** The signed-in account's token, "" when nobody is signed in. */
    public String getToken() {
        return KGCommonApplication.getContext().getSharedPreferences("host_account",
                Context.MODE_PRIVATE).getString("token", "");
    }
}
