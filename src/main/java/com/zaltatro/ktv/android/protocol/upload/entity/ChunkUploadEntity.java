package com.zaltatro.ktv.android.protocol.upload.entity;

/**
 * Answer to one image chunk: the stored file name once the image is complete, else "" and the
 * offset of the next chunk.
 */
public class ChunkUploadEntity {
    public String fileName;
    public int offset;
}
