package com.zaltatro.ktv.android.common.upload;

import android.content.Context;

import com.zaltatro.ktv.android.song.entity.LocalSongInfo;
import com.zaltatro.ktv.framework.service.KtvDataStore;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * The queue of takes to upload and the one UploadWorker thread that works through it. The worker
 * takes an entity, sets state 4 and waits until a callback sets state 3.
 */
public class UploadManager {

    /** Guards the queue, which the worker polls from its own thread. */
    public static final Object lock = new Object();

    private static volatile int state = 3;

    private static UploadManager instance;

    private final Context context;
    private final LinkedList<UploadEntity> queue = new LinkedList<UploadEntity>();
    private UploadWorker worker;

    /** The entity the worker is on, null between tasks. */
    public volatile UploadEntity currentEntity;

    private UploadManager(Context context) {
        this.context = context;
    }

    public static synchronized UploadManager getInstance(Context context) {
        if (instance == null) {
            instance = new UploadManager(context.getApplicationContext());
        }
        return instance;
    }

    public static void setState(int newState) {
        state = newState;
    }

    public static int getState() {
        return state;
    }

    /** Queues the entity (once) and starts the worker if it is not running. */
    public void addUpload(UploadEntity entity) {
        synchronized (lock) {
            if (!queue.contains(entity)) {
                entity.setStatus(0);
                queue.add(entity);
            }
        }
        startWorker();
    }

    /**
     * Uploads a saved take without publishing it, so that a later share finds its hash stored
     * (nothing happens when the record table has no row for the file).
     */
    public void upload(String recordFile) {
        LocalSongInfo song = KtvDataStore.findLocalSong(context, recordFile);
        if (song == null) {
            return;
        }
        UploadEntity entity = new UploadEntity();
        entity.setRecordFile(recordFile);
        entity.setLocalId(song.getId());
        entity.setOpusId(song.getOpusId());
        entity.setFileHash(song.getFileHash());
        entity.setAudioEffect(song.getReverb());
        entity.setRecordVolume(song.getRecordVolume());
        entity.setPlayVolume(song.getPlayVolume());
        entity.setRenshengMove(song.getRenshengMove());
        entity.setAccompanyTone(song.getAccompanyTone());
        entity.setForeground(true);
        addUpload(entity);
    }

    /** Stops the current upload (while converting at once, while uploading at its next step). */
    public void cancelUpload() {
        if (worker != null) {
            worker.cancelUpload();
        }
    }

    public void removeEntity(UploadEntity entity) {
        synchronized (lock) {
            queue.remove(entity);
        }
        if (currentEntity == entity) {
            currentEntity = null;
        }
    }

    /** Drops the deleted entities (status 5) from the queue. */
    public void refreshQueue() {
        synchronized (lock) {
            Iterator<UploadEntity> it = queue.iterator();
            while (it.hasNext()) {
                if (it.next().getStatus() == 5) {
                    it.remove();
                }
            }
        }
    }

    /** Puts a failed entity back for another try: at the end of the queue, or first. */
    public void requeueEntity(UploadEntity entity, boolean last) {
        synchronized (lock) {
            queue.remove(entity);
            entity.setStatus(0);
            if (last) {
                queue.addLast(entity);
            } else {
                queue.addFirst(entity);
            }
        }
        startWorker();
    }

    private synchronized void startWorker() {
        if (worker == null || !worker.isAlive()) {
            worker = new UploadWorker(context, queue);
            worker.setRunning(true);
            worker.start();
        }
    }
}
