/*
 * Asks the server, for a file hash and player id, whether it still needs the file and where to
 * upload it, and parses the JSON answer into an UploadPathEntity for the callback.
 */
package com.zaltatro.ktv.android.protocol.upload;

import android.content.Context;

import com.zaltatro.ktv.android.common.constant.KtvUrlKeys;
import com.zaltatro.ktv.android.protocol.upload.entity.UploadPathEntity;
import com.zaltatro.ktv.android.request.ResultCallback;

import java.util.Hashtable;

import org.json.JSONObject;

/**
 * First upload step: asks whether the server needs the file with this hash, and where to send it
 * (GET opusUploadUrl/path).
 */
public class UploadPathProtocol extends JsonUploadRequest<UploadPathEntity> {

    public interface Callback extends ResultCallback<UploadPathEntity> {
    }

    public UploadPathProtocol(Context context) {
        super(context);
    }

    public void request(String fileHash, int userId, Callback callback) {
        // Hashtable rejects null values; a null fileHash makes put throw NullPointerException.
        Hashtable<String, Object> params = new Hashtable<String, Object>();
        params.put("hash", fileHash);
        params.put("playerId", userId);
        get(urlOf(KtvUrlKeys.opusUploadUrl) + "/path", params, callback);
    }

    @Override
    protected UploadPathEntity parse(JSONObject json) {
        UploadPathEntity entity = new UploadPathEntity();
        entity.code = json.optInt("code");
        entity.message = json.optString("message");
        entity.uploadKey = json.optString("uploadKey");
        entity.uploadUrl = json.optString("uploadUrl");
        // data may arrive as a JSON object or as text: an object is turned back into its text,
        // e.g. {"AB12":1} stays that text, a string is kept as is, and a missing field becomes
        // "{}".
        JSONObject data = json.optJSONObject("data");
        entity.data = data != null ? data.toString() : json.optString("data", "{}");
        return entity;
    }
}
