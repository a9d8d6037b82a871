/*
 * Asks the server which byte range of an opus file to send next, keyed by upload key, file hash
 * and size, and turns the JSON answer into an UploadInfoEntity for the callback.
 */
package com.zaltatro.ktv.android.protocol.upload;

import android.content.Context;

import com.zaltatro.ktv.android.common.constant.KtvUrlKeys;
import com.zaltatro.ktv.android.protocol.upload.entity.UploadInfoEntity;
import com.zaltatro.ktv.android.request.ResultCallback;

import java.util.Hashtable;

import org.json.JSONObject;

/**
 * Second upload step: which range of the file the server wants next (GET opusUploadUrl/info).
 */
public class UploadInfoProtocol extends JsonUploadRequest<UploadInfoEntity> {

    public interface Callback extends ResultCallback<UploadInfoEntity> {
    }

    public UploadInfoProtocol(Context context) {
        super(context);
    }

    public void request(String uploadKey, String fileHash, long fileSize, Callback callback) {
        // Hashtable rejects null values, so uploadKey and fileHash must be non-null or put throws
        // NullPointerException.
        Hashtable<String, Object> params = new Hashtable<String, Object>();
        params.put("key", uploadKey);
        params.put("hash", fileHash);
        params.put("size", fileSize);
        get(urlOf(KtvUrlKeys.opusUploadUrl) + "/info", params, callback);
    }

    @Override
    protected UploadInfoEntity parse(JSONObject json) {
        // The opt getters never throw: a missing field leaves code 0, offset 0, length 0 and
        // message "", so an absent offset reads as 0, not -1.
        UploadInfoEntity entity = new UploadInfoEntity();
        entity.code = json.optInt("code");
        entity.offset = json.optLong("offset");
        entity.length = json.optLong("length");
        entity.message = json.optString("message");
        return entity;
    }
}
