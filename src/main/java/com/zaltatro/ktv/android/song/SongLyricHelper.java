/*
 * Finds a krc lyric file for a song by its hash. loadLyric returns a cached non-empty file whose
 * modification time is less than 24 hours old; otherwise it builds a "singer - song" keyword and
 * starts a network search through requestLyric. A successful response is written to the
 * hash-derived path, reported to statistics and handed to the callback as a path. On failure,
 * requestLyric retries until the attempt number exceeds 2 or the server answered with HTTP 200,
 * then falls back to any non-empty file on disk or calls onError. The static retryCount counts
 * requests in the current chain and is reset by each loadLyric call.
 */
package com.zaltatro.ktv.android.song;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.common.utils.FileUtil;
import com.zaltatro.common.utils.LogUtils;
import com.zaltatro.ktv.statistics.StatisticsReporter;
import com.zaltatro.ktv.android.common.constant.KtvPaths;
import com.zaltatro.ktv.android.request.ErrorType;
import com.zaltatro.ktv.android.protocol.lyric.LyricSearchProtocol;
import com.zaltatro.ktv.statistics.KtvStatistics;

import java.io.File;

/**
 * 歌词加载Helper类
 * 检查本地krc文件，下载krc文件等
 *
 */
public class SongLyricHelper {

    /**
     * Number of requests made so far in the current retry chain; loadLyric sets it to 0 and
     * requestLyric increments it before each request.
     */
    private static int retryCount = 0;

    /**
     * 获取krc歌词文件回调
     */
    public interface LyricCallback extends LyricErrorListener {

        /**
         * 获取歌词成功回调
         *
         * @param lyricPath 歌词文件路径
         */
        public void onLyricLoaded(String lyricPath);

    }

    /**
     * Lyric获取失败回调
     */
    public interface LyricErrorListener {

        /**
         * 获取歌词失败回调
         */
        public void onError();

    }

    /**
     * 获取歌词krc文件
     *
     * @param context 上下文
     * @param singerName 歌手名
     * @param songName 歌曲名
     * @param playTime 歌曲时间
     * @param hashKey hashkey
     * @param listener 回调
     */
    public static void loadLyric(final Context context,
            String singerName, String songName, long playTime, String hashKey,
            LyricCallback listener) {

        // With no hash there is no file path to check or write, so the call ends here; the error
        // callback fires only when a listener was given.
        if (TextUtils.isEmpty(hashKey)) {
            if (listener != null) {
                LogUtils.error(
                        "SongHelper getLyric fail-> hashKey is null");
                listener.onError();
            }
            return;
        }

        String krcFilePath = getLyricPath(hashKey);
        // 如果本地krc文件存在并且更新时间未超过1天，直接返回歌词文件路径
        if (FileUtil.exists(krcFilePath) && FileUtil.getFileSize(krcFilePath) > 0) {
            File krcFile = new File(krcFilePath);
            long lastModifiedTime = krcFile.lastModified();
            long now = System.currentTimeMillis();
            // A modification time of 0 or one later than now is not trusted as fresh. The window
            // is 24*60*60*1000 = 86,400,000 ms, so a file written 23 hours ago is returned as is,
            // while one written 25 hours ago is fetched again.
            if (lastModifiedTime > 0 && now > lastModifiedTime
                    && now - lastModifiedTime < 24 * 60 * 60 * 1000) {
                if (listener != null) {
                    listener.onLyricLoaded(krcFilePath);
                }
                return;
            }
        }

        // 本地歌词文件不存在或已过期，重新请求
        retryCount = 0;
        // For singer "A" and song "B" the keyword is "A - B"; a null name is formatted as the text
        // "null".
        String keyword = String.format("%s - %s", singerName, songName);
        requestLyric(context, keyword, playTime, hashKey, listener);
    }

    /**
     * 获取歌词网络请求
     *
     * @param context 上下文
     * @param keyword 搜索关键字
     * @param timeLength 歌曲播放时长
     * @param hash 歌曲hash
     * @param listener 回调
     */
    private static void requestLyric(final Context context,
            final String keyword, final long timeLength, final String hash,
            final LyricCallback listener) {

        // Each request captures its own attempt number so the callback below decides on this
        // request's count even though retryCount is a shared static field.
        final int attempt = ++retryCount;
        LyricSearchProtocol protocol = new LyricSearchProtocol(context);
        protocol.request(keyword, timeLength, 1, hash,
                new LyricSearchProtocol.Callback() {

                    @Override
                    public void onSuccess(byte[] content) {
                        LogUtils.debug("SongHelper getLyric success->"
                                + content.length);
                        String krcFilePath = getLyricPath(hash);
                        // The file written here is what later loadLyric calls treat as cached, and
                        // its write time starts the 24-hour freshness window.
                        FileUtil.writeFile(krcFilePath, content);

                        StatisticsReporter.reportSuccess(
                                context, 10021);
                        KtvStatistics.onEvent(context,
                                "ktv_krc_download", "1");

                        if (listener != null) {
                            listener.onLyricLoaded(krcFilePath);
                        }
                    }

                    @Override
                    public void onFail(int httpCode, String msg,
                            ErrorType type) {
                        LogUtils.error("SongHelper getLyric fail-> "
                                + "server error-> " + msg);

                        // A failure that still carries HTTP 200 ends the chain at once. Other
                        // failures retry: attempts 1 and 2 go to the else branch, and when attempt
                        // 3 fails, 3 > 2 ends it, so at most three requests are made.
                        if (httpCode == 200 || attempt > 2) {
                            String krcFilePath = getLyricPath(hash);
                            // Any non-empty file on disk is accepted here even if it is older than
                            // 24 hours, so a stale lyric is preferred over an error.
                            if (FileUtil.exists(krcFilePath) && FileUtil
                                    .getFileSize(krcFilePath) > 0) {
                                if (listener != null) {
                                    listener.onLyricLoaded(krcFilePath);
                                }
                            } else {
                                KtvStatistics.onEvent(context,
                                        "ktv_krc_download", "0");
                                // The failure report is skipped for client-side errors and for
                                // HTTP 200 responses; the download-failed event above is recorded
                                // in every case.
                                if (type != ErrorType.client
                                        && httpCode != 200) {
                                    StatisticsReporter.reportFail(
                                            context,
                                            10021);
                                }
                                if (listener != null) {
                                    listener.onError();
                                }
                            }
                        } else {
                            // Restores the counter to this chain's count before the recursive call
                            // increments it for the next attempt.
                            retryCount = attempt;
                            requestLyric(context, keyword, timeLength, hash,
                                    listener);
                        }
                    }
                });
    }

    /**
     * 获取歌词存储路径
     *
     * @param songHash 歌曲hash
     * @return 歌词文件路径，hash为空时返回空字符串
     */
    public static String getLyricPath(String songHash) {
        // An empty or null hash yields an empty path, so callers that then check or delete that
        // path find nothing there.
        String path = "";
        if (!TextUtils.isEmpty(songHash)) {
            // Hashes are lowercased, so the same hash in upper or lower case maps to one file.
            path = KtvPaths.krcDir + "lyric_" + songHash.toLowerCase()
                    + ".krc";
        }
        return path;
    }

}
