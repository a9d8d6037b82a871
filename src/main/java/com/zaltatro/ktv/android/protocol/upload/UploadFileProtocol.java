/*
 * Uploads a range of a file. request puts the player id, file name, hash, total size and offset
 * into the query and posts the bytes through JsonUploadRequest.post. parse maps the JSON answer's
 * code, offset, length and message into an UploadFileEntity.
 */
package com.zaltatro.ktv.android.protocol.upload;

import android.content.Context;

import com.zaltatro.ktv.android.protocol.upload.entity.UploadFileEntity;
import com.zaltatro.ktv.android.request.ResultCallback;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Sends one range of the file to the upload URL the path step gave (POST of the bytes).
 */
public class UploadFileProtocol extends JsonUploadRequest<UploadFileEntity> {

    public interface Callback extends ResultCallback<UploadFileEntity> {
    }

    public UploadFileProtocol(Context context) {
        super(context);
    }

    public void request(String uploadUrl, int userId, String fileName, String fileHash, long fileSize,
            long offset, byte[] data, Callback callback) {
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("playerId", userId);
        params.put("fileName", fileName);
        params.put("hash", fileHash);
        params.put("size", fileSize);
        params.put("offset", offset);
        // uploadUrl is used as given, without urlOf; null data is sent as an empty body.
        post(uploadUrl, params, data == null ? new byte[0] : data, callback);
    }

    @Override
    protected UploadFileEntity parse(JSONObject json) {
        UploadFileEntity entity = new UploadFileEntity();
        // Missing fields read as 0 or "", so an answer without code parses with code 0.
        entity.code = json.optInt("code");
        entity.offset = json.optLong("offset");
        entity.length = json.optLong("length");
        entity.message = json.optString("message");
        return entity;
    }
}
