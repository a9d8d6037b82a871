package com.zaltatro.ktv.android.request;

import android.text.TextUtils;

/**
 * The message shown for a protocol error code.
 */
public class ErrorMessages {

    public static String getClientMessage(int code, String serverMessage) {
        return TextUtils.isEmpty(serverMessage) ? "请求失败(" + code + ")" : serverMessage;
    }
}
