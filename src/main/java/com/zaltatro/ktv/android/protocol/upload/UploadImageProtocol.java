/*
 * Sends an image as one request body to the image upload URL, with the upload type and file
 * extension as parameters, and passes the stored file name to the callback. uploadFile reads the
 * bytes from disk and takes the extension from the path before handing off to uploadData; the
 * inherited post and parse complete the exchange.
 */
package com.zaltatro.ktv.android.protocol.upload;

import android.content.Context;

import com.zaltatro.common.utils.FileUtil;
import com.zaltatro.ktv.android.common.constant.KtvUrlKeys;
import com.zaltatro.ktv.android.request.ErrorType;
import com.zaltatro.ktv.android.request.ResultCallback;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Uploads a whole image in one request (POST to imageUploadStreamUrl); the answer names the stored
 * file (a path relative to the image hosts).
 */
public class UploadImageProtocol extends JsonUploadRequest<String> {

    public interface UploadImageCallback extends ResultCallback<String> {
    }

    public UploadImageProtocol(Context context) {
        super(context);
    }

    public void uploadData(String uploadType, String extension, byte[] data, UploadImageCallback callback) {
        // A LinkedHashMap keeps the parameters in insertion order, type before ext.
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("type", uploadType);
        params.put("ext", extension);
        post(urlOf(KtvUrlKeys.imageUploadStreamUrl), params, data, callback);
    }

    public void uploadFile(String uploadType, String filePath, UploadImageCallback callback) {
        byte[] data = FileUtil.readFileBytes(filePath);
        if (data == null) {
            callback.onFailure("上传文件不存在", ErrorType.client);
            return;
        }
        // The extension is the text after the last dot, e.g. "/sdcard/a.png" gives "png"; a path
        // without a dot falls back to "jpg".
        int dot = filePath.lastIndexOf('.');
        uploadData(uploadType, dot < 0 ? "jpg" : filePath.substring(dot + 1), data, callback);
    }

    @Override
    protected String parse(JSONObject json) throws Exception {
        return json.getString("fileName");
    }
}
