package com.zaltatro.ktv.android.protocol.upload.entity;

/**
 * Answer of the upload-path step. code 1 is ok; data is a JSON object text {UPPERCASE_HASH: n}, n = 1
 * when the server still needs the file, 0 when it has it.
 */
public class UploadPathEntity {
    public int code;
    public String message;
    public String uploadKey;
    public String uploadUrl;
    public String data;
}
