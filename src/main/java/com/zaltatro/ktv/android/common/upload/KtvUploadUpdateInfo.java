/*
 * Holds one upload's file, progress and outcome, and moves it between Android components as a
 * Parcelable. The getters and setters hold eight plain fields. writeToParcel flattens them, and
 * CREATOR rebuilds an instance through the private Parcel constructor. A Parcel carries no field
 * names, so the write order and the read order must match field for field. A new field has to go
 * in at the same position in both. The public constructor leaves the three strings null and the
 * numbers zero.
 */
package com.zaltatro.ktv.android.common.upload;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the upload broadcast ("com.zaltatro.ktv.action.upload", extra "uploadInfo") carries about the
 * current take. status: 1, 2 progress, 3 done, 4 failed.
 */
public class KtvUploadUpdateInfo implements Parcelable {

    private String fileHash;
    private String filePath;
    private long fileSize;
    private float percent;
    private long lastUploadTime;
    private int status;
    private String errorMessage;
    private int errorCode;

    public KtvUploadUpdateInfo() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: String, String, long, float, long, int,
     * String, int. If one read is skipped or swapped, every later field gets the wrong bytes.
     */
    private KtvUploadUpdateInfo(Parcel in) {
        fileHash = in.readString();
        filePath = in.readString();
        fileSize = in.readLong();
        percent = in.readFloat();
        lastUploadTime = in.readLong();
        status = in.readInt();
        errorMessage = in.readString();
        errorCode = in.readInt();
    }

    public String getFileHash() {
        return fileHash;
    }

    public void setFileHash(String fileHash) {
        this.fileHash = fileHash;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public float getPercent() {
        return percent;
    }

    public void setPercent(float percent) {
        this.percent = percent;
    }

    public long getLastUploadTime() {
        return lastUploadTime;
    }

    public void setLastUploadTime(long lastUploadTime) {
        this.lastUploadTime = lastUploadTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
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

    @Override
    public int describeContents() {
        // No field is a file descriptor, so there are no special contents to report.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fileHash);
        dest.writeString(filePath);
        dest.writeLong(fileSize);
        dest.writeFloat(percent);
        dest.writeLong(lastUploadTime);
        dest.writeInt(status);
        dest.writeString(errorMessage);
        dest.writeInt(errorCode);
    }

    /**
     * Android looks up a public static field named exactly CREATOR when unparcelling, so this
     * field cannot be renamed or made private.
     */
    public static final Parcelable.Creator<KtvUploadUpdateInfo> CREATOR = new Parcelable.Creator<KtvUploadUpdateInfo>() {
        public KtvUploadUpdateInfo createFromParcel(Parcel in) {
            return new KtvUploadUpdateInfo(in);
        }

        // Gives an array of the requested size, all slots null.
        public KtvUploadUpdateInfo[] newArray(int size) {
            return new KtvUploadUpdateInfo[size];
        }
    };
}
