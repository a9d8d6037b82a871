package com.zaltatro.ktv.android.common.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.filemanager.entity.DownloadState;
import com.zaltatro.common.filemanager.entity.KGFileDownloadInfo;
import com.zaltatro.common.utils.FileUtil;
import com.zaltatro.common.utils.LogUtils;
import com.zaltatro.ktv.android.common.constant.KtvPaths;
import com.zaltatro.ktv.android.common.constant.KtvUrlKeys;
import com.zaltatro.ktv.android.common.constant.UrlBuilder;
import com.zaltatro.ktv.android.common.location.UrlUtil;
import com.zaltatro.ktv.framework.common.entity.SongInfo;
import com.zaltatro.ktv.framework.service.KtvDataStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Downloads accompaniments by hash from the accompaniment tracker (the configured URL, else
 * ServerUrls's, followed by the hash). The bytes go to KtvPaths.getMp3Path(hash) + ".download"
 * while the task runs, and the file takes its final name when complete; a stopped or failed
 * task leaves no file. Every change of a task (progress, finished, error, stopped) reaches the
 * listeners on the main thread as a KtvDownloadInfo. Task ids count from 1. The song row is
 * kept through KtvDataStore.addSong: the task id when the task starts, local 1 and the size
 * when the file is complete.
 */
public class KtvDownloadManager {

    /** Told of every change of a task, on the main thread. */
    public interface DownloadListener {
        void onDownloadInfoChanged(KtvDownloadInfo downloadInfo);
    }

    private static final String TAG = "KtvDownloadManager";

    private static KtvDownloadManager instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<DownloadListener> listeners = new CopyOnWriteArrayList<DownloadListener>();
    /** The tasks by id, oldest first. */
    private final Map<Integer, Task> tasks = new LinkedHashMap<Integer, Task>();
    private int nextId = 1;

    public static synchronized KtvDownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new KtvDownloadManager();
        }
        return instance;
    }

    public void addListener(DownloadListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(DownloadListener listener) {
        listeners.remove(listener);
    }

    /**
     * Starts downloading the song's accompaniment. A task already running for the hash goes on;
     * a stopped or failed one starts again.
     */
    public synchronized void download(SongInfo songInfo) {
        String hash = songInfo.getHashKey();
        Task task = findTask(hash);
        if (task == null) {
            task = new Task(nextId++, songInfo);
            tasks.put(task.id, task);
        } else if (task.info.getState() == DownloadState.DOWNLOADING) {
            return;
        }
        start(task);
    }

    /**
     * Starts a stopped or failed task again from the beginning.
     */
    public synchronized void restartDownload(int id) {
        Task task = tasks.get(id);
        if (task != null && task.info.getState() != DownloadState.DOWNLOADING) {
            start(task);
        }
    }

    /**
     * Stops a running task; its partial file is deleted and the task is reported STOPPED.
     */
    public synchronized void cancelTask(int id) {
        Task task = tasks.get(id);
        if (task != null) {
            task.cancelled = true;
        }
    }

    /**
     * Forgets the tasks of the hash (a running one stops).
     */
    public synchronized void deleteRecordByHash(String hash) {
        List<Integer> ids = new ArrayList<Integer>();
        for (Task task : tasks.values()) {
            if (TextUtils.equals(task.info.getFileHash(), hash)) {
                task.cancelled = true;
                ids.add(task.id);
            }
        }
        for (Integer id : ids) {
            tasks.remove(id);
        }
    }

    /**
     * The task of the hash that has not finished (running, stopped or failed), or null.
     */
    public synchronized KtvDownloadInfo getDownloadingInfo(String hash) {
        Task task = findTask(hash);
        if (task == null || task.info.getState() == DownloadState.FINISHED) {
            return null;
        }
        return task.snapshot();
    }

    private Task findTask(String hash) {
        Task found = null;
        for (Task task : tasks.values()) {
            if (TextUtils.equals(task.info.getFileHash(), hash)) {
                found = task;
            }
        }
        return found;
    }

    private void start(final Task task) {
        task.cancelled = false;
        task.info.setState(DownloadState.DOWNLOADING);
        task.info.setDownloadedSize(0);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                runTask(task);
            }
        });
        thread.setName("KtvDownloadManager " + task.id);
        thread.start();
    }

    private static String buildUrl(String hash) {
        String tracker = ConfigManager.getInstance().getUrl(KtvUrlKeys.accompanyTrackerUrl);
        if (TextUtils.isEmpty(tracker)) {
            tracker = UrlBuilder.getConfigValue(KtvUrlKeys.accompanyTrackerUrl);
        }
        return UrlUtil.joinUrl(tracker, hash);
    }

    private void runTask(Task task) {
        SongInfo songInfo = task.songInfo;
        songInfo.setDownloadId(task.id);
        KtvDataStore.addSong(songInfo);

        String hash = task.info.getFileHash();
        File target = new File(task.info.getFilePath());
        File temp = new File(task.info.getFilePath() + ".download");
        String url = buildUrl(hash);
        LogUtils.debug(TAG, "download: " + url);
        HttpURLConnection connection = null;
        try {
            FileUtil.ensureDir(KtvPaths.downloadDir, 1);
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(20000);
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code);
            }
            task.info.setFileSize(Math.max(0, connection.getContentLength()));
            notifyChanged(task);
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(temp);
            long lastPercent = -1;
            try {
                byte[] buffer = new byte[8192];
                int n;
                while (!task.cancelled && (n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    long downloaded = task.info.getDownloadedSize() + n;
                    task.info.setDownloadedSize(downloaded);
                    long fileSize = task.info.getFileSize();
                    long percent = fileSize > 0 ? downloaded * 100 / fileSize : -1;
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        notifyChanged(task);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            if (task.cancelled) {
                temp.delete();
                task.info.setState(DownloadState.STOPPED);
                notifyChanged(task);
                return;
            }
            target.delete();
            if (!temp.renameTo(target)) {
                throw new IOException("rename failed: " + temp);
            }
            task.info.setFileSize(task.info.getDownloadedSize());
            songInfo.setLocal(1);
            songInfo.setFileSize((int) task.info.getFileSize());
            KtvDataStore.addSong(songInfo);
            task.info.setState(DownloadState.FINISHED);
            notifyChanged(task);
        } catch (IOException e) {
            LogUtils.error(TAG, "download failed: " + url + " " + e);
            temp.delete();
            task.info.setState(DownloadState.ERROR);
            notifyChanged(task);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void notifyChanged(Task task) {
        final KtvDownloadInfo downloadInfo;
        synchronized (this) {
            downloadInfo = task.snapshot();
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener listener : listeners) {
                    listener.onDownloadInfoChanged(downloadInfo);
                }
            }
        });
    }

    private static class Task {
        final int id;
        final SongInfo songInfo;
        final KGFileDownloadInfo info;
        volatile boolean cancelled;

        Task(int id, SongInfo songInfo) {
            this.id = id;
            this.songInfo = songInfo;
            String hash = songInfo.getHashKey();
            this.info = new KGFileDownloadInfo(hash, KtvPaths.getMp3Path(hash), 0, 0, DownloadState.DOWNLOADING);
        }

        /** The task as it stands now; later progress does not change it. */
        KtvDownloadInfo snapshot() {
            return new KtvDownloadInfo(id, new KGFileDownloadInfo(info.getFileHash(), info.getFilePath(),
                    info.getFileSize(), info.getDownloadedSize(), info.getState()));
        }
    }
}
