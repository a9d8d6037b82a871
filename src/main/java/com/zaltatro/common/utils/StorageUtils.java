package com.zaltatro.common.utils;

import android.content.Context;

import com.zaltatro.ktv.android.common.constant.KtvPaths;

/**
 * Where the app keeps files it writes for other apps to read.
 */
public class StorageUtils {

    /** The image a share to Weibo attaches (one file, written again for each share). */
    public static String getImageSavePath() {
        return KtvPaths.ktvDir + "/ktv_image/ktv_share_image.jpg";
    }

    /** The folder where photos the user saves go, for the gallery to show. */
    public static String getSaveDir(Context context) {
        return KtvPaths.ktvDir + "/ktv_save_image";
    }
}
