// Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi), which is not in this tree: the message
// the app builds for a WeChat chat or the timeline.
package com.tencent.mm.sdk.openapi;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class WXMediaMessage {

    public interface IMediaObject {
    }

    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public void setThumbImage(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        thumbData = out.toByteArray();
    }
}
