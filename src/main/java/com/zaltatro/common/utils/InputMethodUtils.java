package com.zaltatro.common.utils;

import android.content.Context;

import com.zaltatro.common.entity.SoftInfo;
import com.zaltatro.ktv.framework.common.utils.DeviceUtils;

import java.util.Random;

/**
 * Helpers of the requests and statistics.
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
}
