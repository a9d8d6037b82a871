/*
 * Stand-in for the host program's sign-in screen (a sign-in service, not rebuilt here): a small
 * dialog takes a nickname and signs the host account in through the AccountInfo stand-in; the KTV
 * login on the app's server (GlobalUser.login) then runs for real, and the waiting action after it.
 */
package com.zaltatro.ktv.android.common.user;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;

import com.zaltatro.common.account.AccountInfo;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.ktv.android.common.session.GlobalUser;

public class LoginHelper {

    /** Runs the action at once for a signed-in, logged-in player, else after signing in. */
    public static void runAfterLogin(Context context, Runnable action) {
        if (GlobalUser.isLoggedIn() && GlobalUser.isKtvLoggedIn()) {
            action.run();
        } else if (GlobalUser.isLoggedIn()) {
            ktvLogin(context, action);
        } else {
            login(context, action);
        }
    }

    /** Asks for a nickname, signs in with it, logs in on the server, then runs the action. */
    public static void login(final Context context, final Runnable action) {
        final EditText nickName = new EditText(context);
        nickName.setHint("昵称");
        new AlertDialog.Builder(context).setTitle("登录").setView(nickName)
                .setPositiveButton("登录", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String name = nickName.getText().toString().trim();
                        if (TextUtils.isEmpty(name)) {
                            ToastUtils.show(context, "请输入昵称");
                            return;
                        }
                        AccountInfo.signIn(name);
                        ktvLogin(context, action);
                    }
                }).setNegativeButton("取消", null).show();
    }

    private static void ktvLogin(final Context context, final Runnable action) {
        GlobalUser.login(context, new GlobalUser.LoginCallback() {
            @Override
            public void onSuccess() {
                if (action != null) {
                    action.run();
                }
            }

            @Override
            public void onFailure(String msg) {
                ToastUtils.show(context, TextUtils.isEmpty(msg) ? "登录失败" : msg);
            }
        });
    }
}
