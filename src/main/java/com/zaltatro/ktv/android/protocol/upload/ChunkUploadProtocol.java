/*
 * Uploads one piece of an image sent in chunks. uploadChunk puts the chunk's description into the
 * query and posts the bytes through JsonUploadRequest.post. parse reads the JSON answer into a
 * ChunkUploadEntity holding the file name and an offset.
 */
package com.zaltatro.ktv.android.protocol.upload;

import android.content.Context;

import com.zaltatro.ktv.android.common.constant.KtvUrlKeys;
import com.zaltatro.ktv.android.protocol.upload.entity.ChunkUploadEntity;
import com.zaltatro.ktv.android.request.ResultCallback;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Uploads one chunk of a large image (POST to imageUploadChunkUrl); the chunks of one image share
 * the MD5 of the whole data.
 */
public class ChunkUploadProtocol extends JsonUploadRequest<ChunkUploadEntity> {

    public interface ChunkUploadCallback extends ResultCallback<ChunkUploadEntity> {
    }

    public ChunkUploadProtocol(Context context) {
        super(context);
    }

    public void uploadChunk(String uploadType, String extension, String md5, int totalLength, int chunkLength,
            int offset, byte[] data, ChunkUploadCallback callback) {
        // LinkedHashMap keeps insertion order, so the query reads type, ext, md5, size, chunk,
        // offset.
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("type", uploadType);
        params.put("ext", extension);
        params.put("md5", md5);
        params.put("size", totalLength);
        params.put("chunk", chunkLength);
        params.put("offset", offset);
        post(urlOf(KtvUrlKeys.imageUploadChunkUrl), params, data, callback);
    }

    @Override
    protected ChunkUploadEntity parse(JSONObject json) {
        ChunkUploadEntity entity = new ChunkUploadEntity();
        // Missing fields come back as "" and 0 rather than failing the parse.
        entity.fileName = json.optString("fileName");
        entity.offset = json.optInt("offset");
        return entity;
    }
}
