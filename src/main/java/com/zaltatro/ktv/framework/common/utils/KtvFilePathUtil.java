package com.zaltatro.ktv.framework.common.utils;

import com.zaltatro.ktv.android.common.constant.KtvPaths;

/**
 * Where the app keeps its files by name: accompaniments in the download folder (lyrics: see
 * SongLyricHelper.getLyricPath).
 */
public class KtvFilePathUtil {

    public static String getSongFilePath(String fileName) {
        return KtvPaths.downloadDir + fileName;
    }
}
