package com.zaltatro.ktv.android.protocol.upload.entity;

/**
 * Answer to one chunk. code 1 is ok; length 0: the file is complete; otherwise the next range.
 */
public class UploadFileEntity {
    public int code;
    public long offset;
    public long length;
    public String message;
}
