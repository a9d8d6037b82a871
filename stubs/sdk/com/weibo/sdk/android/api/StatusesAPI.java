// Stand-in for the Sina Weibo SDK (com.weibo.sdk.android), which is not in this tree: posting statuses
// (statuses/update.json, statuses/upload.json with the picture's bytes as the body).
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.net.RequestListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class StatusesAPI extends WeiboAPI {

    public StatusesAPI(Oauth2AccessToken accessToken) {
        super(accessToken);
    }

    public void update(String content, String lat, String lon, RequestListener listener) {
        request("/statuses/update.json", new String[] {"status", content, "lat", lat, "long", lon},
                new byte[0], listener);
    }

    public void upload(String content, String file, String lat, String lon, RequestListener listener) {
        byte[] pic;
        try {
            File f = new File(file);
            pic = new byte[(int) f.length()];
            FileInputStream in = new FileInputStream(f);
            try {
                int off = 0;
                while (off < pic.length) {
                    int n = in.read(pic, off, pic.length - off);
                    if (n < 0) {
                        break;
                    }
                    off += n;
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            listener.onIOException(e);
            return;
        }
        // The picture is read on the caller's thread, so failures reach onIOException there; it is
        // sent as the raw POST body, not as the Weibo SDK's multipart pic part.
        request("/statuses/upload.json", new String[] {"status", content, "lat", lat, "long", lon}, pic,
                listener);
    }
}
