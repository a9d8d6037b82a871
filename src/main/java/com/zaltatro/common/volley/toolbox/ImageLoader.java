package com.zaltatro.common.volley.toolbox;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.zaltatro.common.utils.LogUtils;
import com.zaltatro.common.volley.VolleyError;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Loads images over HTTP for one page: the bytes are fetched and decoded on background threads,
 * kept in a memory cache of bitmaps, and handed to the views or listeners on the main thread.
 * Each page makes its own loader with a tag and releases it when its views go.
 */
public class ImageLoader {

    /** Told of a bitmap: first at once (with the cached bitmap or none), then when it arrives. */
    public interface ImageListener {
        void onResponse(ImageContainer response, boolean isImmediate);

        void onErrorResponse(VolleyError error);
    }

    /** One request: its URL and, once loaded, its bitmap. */
    public static class ImageContainer {
        private final String requestUrl;
        private Bitmap bitmap;

        ImageContainer(String requestUrl, Bitmap bitmap) {
            this.requestUrl = requestUrl;
            this.bitmap = bitmap;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public String getRequestUrl() {
            return requestUrl;
        }
    }

    private static final int TIMEOUT = 15000;

    private final Context context;
    private final String tag;
    private final LruCache<String, Bitmap> cache;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    /** The URL each view waits for; a view bound again to another URL drops the old answer. */
    private final Map<ImageView, String> viewUrls = new WeakHashMap<ImageView, String>();
    private final List<Future<?>> running = new ArrayList<Future<?>>();
    /** Loads asked for while paused; they start on resume. */
    private final List<Runnable> paused = new ArrayList<Runnable>();
    private boolean isPaused;
    private int defaultResId;
    private int maxWidth;
    private int maxHeight;

    public ImageLoader(Context context, String tag) {
        this.context = context.getApplicationContext();
        this.tag = tag;
        int maxBytes = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, 16 * 1024 * 1024);
        cache = new LruCache<String, Bitmap>(maxBytes) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getRowBytes() * value.getHeight();
            }
        };
    }

    /**
     * Sets the image shown while a view's picture loads or when it fails; the size of that
     * drawable also bounds the size of the decoded bitmaps.
     */
    public void setDefaultImage(int resId) {
        defaultResId = resId;
        Drawable drawable = resId != 0 ? context.getResources().getDrawable(resId) : null;
        maxWidth = drawable != null ? Math.max(drawable.getIntrinsicWidth(), 0) : 0;
        maxHeight = drawable != null ? Math.max(drawable.getIntrinsicHeight(), 0) : 0;
    }

    /** Loads the picture at the URL for the listener. */
    public void get(final String url, final ImageListener listener) {
        Bitmap cached = TextUtils.isEmpty(url) ? null : cache.get(url);
        final ImageContainer container = new ImageContainer(url, cached);
        listener.onResponse(container, true);
        if (cached != null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            listener.onErrorResponse(new VolleyError("no url"));
            return;
        }
        submit(new Runnable() {
            public void run() {
                final Bitmap bitmap;
                try {
                    bitmap = fetch(url);
                } catch (final VolleyError e) {
                    mainHandler.post(new Runnable() {
                        public void run() {
                            listener.onErrorResponse(e);
                        }
                    });
                    return;
                }
                mainHandler.post(new Runnable() {
                    public void run() {
                        container.bitmap = bitmap;
                        listener.onResponse(container, false);
                    }
                });
            }
        });
    }

    /** Shows the picture at the URL in the view, the default image until it comes. */
    public void displayImage(String url, ImageView view) {
        displayImage(url, view, defaultResId);
    }

    /** Shows the picture at the URL in the view, the given image until it comes or on failure. */
    public void displayImage(String url, ImageView view, int defaultResId) {
        displayImage(url, view, defaultResId, defaultResId, false);
    }

    void displayImage(final String url, final ImageView view, int defaultResId, final int errorResId,
            final boolean round) {
        viewUrls.put(view, url);
        Bitmap cached = TextUtils.isEmpty(url) ? null : cache.get(url);
        if (cached != null) {
            view.setImageBitmap(round ? NetworkImageView.toRound(cached) : cached);
            return;
        }
        if (defaultResId != 0) {
            view.setImageResource(defaultResId);
        } else {
            view.setImageDrawable(null);
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        get(url, new ImageListener() {
            public void onResponse(ImageContainer response, boolean isImmediate) {
                if (!isImmediate && url.equals(viewUrls.get(view))) {
                    Bitmap bitmap = response.getBitmap();
                    view.setImageBitmap(round ? NetworkImageView.toRound(bitmap) : bitmap);
                }
            }

            public void onErrorResponse(VolleyError error) {
                if (errorResId != 0 && url.equals(viewUrls.get(view))) {
                    view.setImageResource(errorResId);
                }
            }
        });
    }

    /** Cancels the loads not yet done. */
    public void cancelAll() {
        synchronized (running) {
            for (Future<?> future : running) {
                future.cancel(true);
            }
            running.clear();
            paused.clear();
        }
    }

    /** Holds new loads back, e.g. while a list flings. */
    public void pause() {
        synchronized (running) {
            isPaused = true;
        }
    }

    /** Starts the loads held back by {@link #pause()}. */
    public void resume() {
        List<Runnable> held;
        synchronized (running) {
            isPaused = false;
            held = new ArrayList<Runnable>(paused);
            paused.clear();
        }
        for (Runnable job : held) {
            submit(job);
        }
    }

    /** Releases the loader: its threads stop and its cached bitmaps go. */
    public void release() {
        cancelAll();
        executor.shutdownNow();
        cache.evictAll();
        viewUrls.clear();
    }

    private void submit(final Runnable job) {
        synchronized (running) {
            if (executor.isShutdown()) {
                return;
            }
            if (isPaused) {
                paused.add(job);
                return;
            }
            final Future<?>[] self = new Future<?>[1];
            self[0] = executor.submit(new Runnable() {
                public void run() {
                    try {
                        job.run();
                    } finally {
                        synchronized (running) {
                            running.remove(self[0]);
                        }
                    }
                }
            });
            running.add(self[0]);
        }
    }

    /** Fetches and decodes the picture on a background thread, and caches it. */
    private Bitmap fetch(String url) throws VolleyError {
        byte[] data;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new VolleyError("HTTP " + code + " " + url);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            in.close();
            data = out.toByteArray();
        } catch (VolleyError e) {
            throw e;
        } catch (Exception e) {
            throw new VolleyError(e.toString(), e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        Bitmap bitmap = decode(data);
        if (bitmap == null) {
            throw new VolleyError("not an image: " + url);
        }
        cache.put(url, bitmap);
        LogUtils.debug(tag, "image loaded: " + url);
        return bitmap;
    }

    private Bitmap decode(byte[] data) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (maxWidth > 0 && maxHeight > 0) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            int sample = 1;
            while (options.outWidth / (sample * 2) >= maxWidth
                    && options.outHeight / (sample * 2) >= maxHeight) {
                sample *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
        }
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }
}
