package com.zaltatro.ktv.android.protocol.upload.entity;

/**
 * Answer of the upload-info step. code 1 is ok; offset -1 with length 0: the server has the whole
 * file; otherwise the next range to send.
 */
public class UploadInfoEntity {
    public int code;
    public long offset;
    public long length;
    public String message;
}
