/*
 * Sends one HTTP request per call with HttpURLConnection and hands the outcome to a response
 * package on the calling thread. A GET carries its params in the URL query, and any other request
 * type goes out as a POST with the package's entity as the body. A 200 answer's body goes to
 * setContext, and any other status goes to onHeaderException and then onContentException. The
 * timeouts belong to the single shared instance, so they apply to every caller.
 */
package com.zaltatro.common.network;

import com.zaltatro.common.network.protocol.IRequestPackage;
import com.zaltatro.common.network.protocol.IResponsePackage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

/**
 * Sends a request package over HTTP and hands the answer to a response package.
 */
public class NetworkClient {

    private static final NetworkClient instance = new NetworkClient();

    /**
     * Both values are in milliseconds, 20 seconds by default; volatile so that a change made by
     * setTimeout is seen by the next request on any thread.
     */
    private volatile int connectTimeout = 20000;
    private volatile int readTimeout = 20000;

    public static NetworkClient getInstance() {
        return instance;
    }

    public void setTimeout(int connectTimeout, int readTimeout) {
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
    }

    /**
     * Sends the request and blocks until the answer is read.
     *
     * @throws IOException when no answer is had
     */
    public void request(IRequestPackage request, IResponsePackage<?> response) throws IOException {
        boolean isGet = "GET".equalsIgnoreCase(request.getRequestType());
        String url = request.getUrl();
        if (isGet) {
            String query = request.getGetRequestParams();
            if (query != null && query.length() > 0) {
                url += (url.indexOf('?') < 0 ? "?" : "&") + query;
            }
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(readTimeout);
            conn.setRequestMethod(isGet ? "GET" : "POST");
            Header[] headers = request.getHttpHeaders();
            if (headers != null) {
                for (Header header : headers) {
                    conn.setRequestProperty(header.getName(), header.getValue());
                }
            }
            // A GET never sends a body, even when the package has an entity.
            HttpEntity entity = isGet ? null : request.getPostRequestEntity();
            if (entity != null) {
                conn.setDoOutput(true);
                if (entity.getContentType() != null) {
                    conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
                }
                OutputStream out = conn.getOutputStream();
                entity.writeTo(out);
                out.close();
            }
            int status = conn.getResponseCode();
            if (status == HttpURLConnection.HTTP_OK) {
                response.setContext(readAll(conn.getInputStream()));
            } else {
                // The status goes in as both the KTV and the HTTP code, with no headers; an error
                // answer without a body is passed on as an empty array.
                response.onHeaderException(status, conn.getResponseMessage(), status, new Header[0]);
                InputStream err = conn.getErrorStream();
                response.onContentException(status, conn.getResponseMessage(), status,
                        err != null ? readAll(err) : new byte[0]);
            }
        } finally {
            conn.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            // Reads until read returns -1 at the end of the stream; the finally closes the stream
            // however the loop ends.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
