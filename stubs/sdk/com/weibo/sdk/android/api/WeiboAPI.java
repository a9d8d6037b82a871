// Stand-in for the Sina Weibo SDK (com.weibo.sdk.android), which is not in this tree: an API call runs
// on a thread of its own against Weibo.apiUrl() and answers the listener there: HTTP 200 ->
// onComplete(body), another status -> onError(body), no answer -> onIOException.
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public abstract class WeiboAPI {

    protected final Oauth2AccessToken accessToken;

    public WeiboAPI(Oauth2AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    /** params: name, value, name, value ... (the token is added). body: POST bytes, or null for GET. */
    protected void request(final String path, final String[] params, final byte[] body,
            final RequestListener listener) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    StringBuilder query = new StringBuilder("access_token=")
                            .append(URLEncoder.encode(accessToken == null ? "" : accessToken.getToken(), "UTF-8"));
                    for (int i = 0; i + 1 < params.length; i += 2) {
                        query.append('&').append(params[i]).append('=')
                                .append(URLEncoder.encode(params[i + 1] == null ? "" : params[i + 1], "UTF-8"));
                    }
                    // Parameters always go in the query string, even for a POST, whose body holds
                    // only the given bytes; the Weibo SDK form-encodes POST parameters into the
                    // body.
                    HttpURLConnection conn = (HttpURLConnection) new URL(Weibo.apiUrl() + path + "?" + query)
                            .openConnection();
                    conn.setConnectTimeout(20000);
                    conn.setReadTimeout(20000);
                    if (body != null) {
                        conn.setRequestMethod("POST");
                        conn.setDoOutput(true);
                        OutputStream out = conn.getOutputStream();
                        out.write(body);
                        out.close();
                    }
                    int status = conn.getResponseCode();
                    String text = read(status == 200 ? conn.getInputStream() : conn.getErrorStream());
                    conn.disconnect();
                    if (status == 200) {
                        listener.onComplete(text);
                    } else {
                        listener.onError(new WeiboException(text));
                    }
                } catch (IOException e) {
                    listener.onIOException(e);
                }
            }
        }, "WeiboAPI").start();
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
