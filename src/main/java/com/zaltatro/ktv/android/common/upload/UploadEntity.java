/*
 * A mutable bean for one take in UploadManager's queue. UploadManager.upload fills it from the
 * record row: local id, opus id, file hash, reverb as audioEffect, both int volumes, renshengMove
 * and accompanyTone. It also marks the entity foreground. addUpload and requeueEntity reset status
 * to 0, and refreshQueue drops entities whose status is 5. The class does not override equals, so
 * the queue's contains and remove compare objects by identity. Adding the same object twice is
 * ignored, but two separate entities for one file are both queued.
 */
package com.zaltatro.ktv.android.common.upload;

import com.zaltatro.ktv.framework.common.entity.SongInfo;

/**
 * One take waiting in UploadManager's queue: what to convert and upload, how to publish it, and how
 * far it got.
 */
public class UploadEntity {

    /** The row id of the take in the record table. */
    private int localId;
    /** The recorded file (.m4a) before conversion. */
    private String recordFile;
    /**
     * UploadManager.upload copies this from the record row, so a take that was already uploaded
     * arrives carrying its stored hash.
     */
    private String fileHash;
    /**
     * Copied from the record row's opus id by UploadManager.upload.
     */
    private long opusId;
    /**
     * UploadManager.upload does not set songHash or songName, so they stay null for entities it
     * builds.
     */
    private String songHash;
    private String songName;
    /**
     * UploadManager.upload fills this from the row's reverb value, not from a field named audio
     * effect.
     */
    private int audioEffect;
    /**
     * recordVolume and playVolume are ints copied from the row. The float rates below are kept
     * separately.
     */
    private int recordVolume;
    private int playVolume;
    /**
     * Neither rate is set by UploadManager.upload, so both stay 0 for entities built there.
     */
    private float recordVolumeRate;
    private float playVolumeRate;
    private int renshengMove;
    private int accompanyTone;
    /**
     * Like songInfo below, UploadManager.upload leaves this null.
     */
    private String shareText;
    private SongInfo songInfo;
    /**
     * True while a screen follows the upload and publishes the opus itself (the worker only
     * uploads); false for a background upload, which the worker also publishes.
     */
    private boolean foreground;
    /** 0 waiting, 1 uploading, 3 done, 4 failed, 5 deleted. */
    private int status;
    /**
     * percent, fileSize, errorMessage and errorCode start at their defaults and are not set by
     * UploadManager.
     */
    private float percent;
    private long fileSize;
    private String errorMessage;
    private int errorCode;
    /**
     * UploadManager never changes this. requeueEntity resets only status, so the count carries
     * over between tries.
     */
    private int retryCount;
    /** Wait before the next attempt, in ms. */
    private long sleepTime;
    /**
     * firstUploadTime and lastUploadTime stay 0 until something sets them. UploadManager does not.
     */
    private long firstUploadTime;
    private long lastUploadTime;

    public int getLocalId() {
        return localId;
    }

    public void setLocalId(int localId) {
        this.localId = localId;
    }

    public String getRecordFile() {
        return recordFile;
    }

    public void setRecordFile(String recordFile) {
        this.recordFile = recordFile;
    }

    public String getFileHash() {
        return fileHash;
    }

    public void setFileHash(String fileHash) {
        this.fileHash = fileHash;
    }

    public long getOpusId() {
        return opusId;
    }

    public void setOpusId(long opusId) {
        this.opusId = opusId;
    }

    public String getSongHash() {
        return songHash;
    }

    public void setSongHash(String songHash) {
        this.songHash = songHash;
    }

    public String getSongName() {
        return songName;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }

    public int getAudioEffect() {
        return audioEffect;
    }

    public void setAudioEffect(int audioEffect) {
        this.audioEffect = audioEffect;
    }

    public int getRecordVolume() {
        return recordVolume;
    }

    public void setRecordVolume(int recordVolume) {
        this.recordVolume = recordVolume;
    }

    public int getPlayVolume() {
        return playVolume;
    }

    public void setPlayVolume(int playVolume) {
        this.playVolume = playVolume;
    }

    public float getRecordVolumeRate() {
        return recordVolumeRate;
    }

    public void setRecordVolumeRate(float recordVolumeRate) {
        this.recordVolumeRate = recordVolumeRate;
    }

    public float getPlayVolumeRate() {
        return playVolumeRate;
    }

    public void setPlayVolumeRate(float playVolumeRate) {
        this.playVolumeRate = playVolumeRate;
    }

    public int getRenshengMove() {
        return renshengMove;
    }

    public void setRenshengMove(int renshengMove) {
        this.renshengMove = renshengMove;
    }

    public int getAccompanyTone() {
        return accompanyTone;
    }

    public void setAccompanyTone(int accompanyTone) {
        this.accompanyTone = accompanyTone;
    }

    public String getShareText() {
        return shareText;
    }

    public void setShareText(String shareText) {
        this.shareText = shareText;
    }

    public SongInfo getSongInfo() {
        return songInfo;
    }

    public void setSongInfo(SongInfo songInfo) {
        this.songInfo = songInfo;
    }

    public boolean isForeground() {
        return foreground;
    }

    public void setForeground(boolean foreground) {
        this.foreground = foreground;
    }

    public int getStatus() {
        return status;
    }

    /**
     * UploadManager.addUpload and requeueEntity call this with 0, and refreshQueue removes any
     * queued entity set to 5.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public float getPercent() {
        return percent;
    }

    public void setPercent(float percent) {
        this.percent = percent;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public long getSleepTime() {
        return sleepTime;
    }

    public void setSleepTime(long sleepTime) {
        this.sleepTime = sleepTime;
    }

    public long getFirstUploadTime() {
        return firstUploadTime;
    }

    public void setFirstUploadTime(long firstUploadTime) {
        this.firstUploadTime = firstUploadTime;
    }

    public long getLastUploadTime() {
        return lastUploadTime;
    }

    public void setLastUploadTime(long lastUploadTime) {
        this.lastUploadTime = lastUploadTime;
    }
}
