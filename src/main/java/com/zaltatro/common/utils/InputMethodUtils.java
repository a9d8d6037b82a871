package com.zaltatro.common.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.zaltatro.common.entity.SoftInfo;
import com.zaltatro.ktv.R;
import com.zaltatro.ktv.framework.common.utils.DeviceUtils;

import java.util.Random;

/**
 * The soft keyboard, and helpers of the requests and statistics.
 */
public class InputMethodUtils {

    private static final Random random = new Random();

    /** Tells the developer that a request was refused on the main thread. */
    public static void handleMainThreadRequest(Context context) {
        LogUtils.error("request refused on the main thread");
    }

    public static SoftInfo getSoftInfo(Context context) {
        return new SoftInfo(String.valueOf(DeviceUtils.getVersionCode(context)),
                DeviceUtils.getNetworkType(context), DeviceUtils.getImei(context));
    }

    /** Whether every statistics event is sent, or only the important ones. */
    public static boolean shouldSendAll() {
        return false;
    }

    /** True with a chance of one in {@code range}. */
    public static boolean isRandomHit(int range) {
        return random.nextInt(range) == 0;
    }

    /** Opens the soft keyboard on the view, which takes the focus. */
    public static void showSoftInput(Context context, View view) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /** Closes the soft keyboard opened for the view. */
    public static void hideSoftInput(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** Closes the soft keyboard of whatever view of the activity has the focus. */
    public static void closeSoftInput(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            hideSoftInput(activity, focus);
        }
    }

    /** Tells the user that the app is in offline mode, so it does not go on the network. */
    public static void showOfflineHint(Context context) {
        ToastUtils.show(context, R.string.ktv_offline_mode_hint);
    }
}
