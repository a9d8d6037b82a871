/*
 * Robolectric tests of ImageLoader against the stub server from StubEnv. The first displays one
 * url in two ImageViews: it checks that the server is hit once and that the second view gets the
 * very same bitmap. The second asks for a picture the server does not have and checks that the
 * listener hears an immediate response first and then an error. Each test waits with StubEnv.await
 * on a polled condition and releases its loader at the end.
 */
package com.zaltatro.common.volley.toolbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.widget.ImageView;

import com.zaltatro.common.volley.VolleyError;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import ktvstub.StubEnv;
import ktvstub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

    /** A 1x1 PNG. */
    private static final byte[] PNG = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAf"
            + "FcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==", Base64.DEFAULT);

    /**
     * Returns null while the view has no drawable or a drawable that is not a BitmapDrawable, so
     * the await below can poll it until the load lands.
     */
    private static Bitmap bitmapOf(ImageView view) {
        return view.getDrawable() instanceof BitmapDrawable
                ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
    }

    @Test
    public void loadsAPictureFromTheServerOnceAndThenFromTheCache() throws Exception {
        StubServer server = StubEnv.server();
        final AtomicInteger requests = new AtomicInteger();
        // Every request this handler serves bumps the counter, which is how the test proves the
        // second display made no network call.
        server.registerRaw("/img/counted/", new StubServer.RawHandler() {
            public byte[] handle(String method, String path, String query, byte[] body) {
                requests.incrementAndGet();
                return PNG;
            }
        });
        String url = server.baseUrl() + "/img/counted/head.png";
        ImageLoader loader = new ImageLoader(RuntimeEnvironment.getApplication(), "test");

        final ImageView first = new ImageView(RuntimeEnvironment.getApplication());
        loader.displayImage(url, first);
        // The first display finishes asynchronously, so the test waits until a bitmap is actually
        // set on the view.
        StubEnv.await(new Callable<Boolean>() {
            public Boolean call() {
                return bitmapOf(first) != null;
            }
        });
        assertEquals(1, bitmapOf(first).getWidth());

        ImageView second = new ImageView(RuntimeEnvironment.getApplication());
        loader.displayImage(url, second);
        // The second display is checked without any wait, so the picture must come synchronously
        // from the loader's cache; assertSame also rules out a second decode of the same bytes.
        assertSame(bitmapOf(first), bitmapOf(second));
        assertEquals(1, requests.get());
        loader.release();
    }

    @Test
    public void aMissingPictureReachesTheListenerAsAnError() throws Exception {
        StubServer server = StubEnv.server();
        // The handler answers null, and the test expects that answer to reach the listener as an
        // error.
        server.registerRaw("/img/missing/", new StubServer.RawHandler() {
            public byte[] handle(String method, String path, String query, byte[] body) {
                return null;
            }
        });
        ImageLoader loader = new ImageLoader(RuntimeEnvironment.getApplication(), "test");
        final AtomicReference<VolleyError> error = new AtomicReference<VolleyError>();
        final AtomicInteger immediate = new AtomicInteger();
        loader.get(server.baseUrl() + "/img/missing/head.png", new ImageLoader.ImageListener() {
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                assertTrue(isImmediate);
                immediate.incrementAndGet();
            }

            public void onErrorResponse(VolleyError e) {
                error.set(e);
            }
        });
        StubEnv.await(new Callable<Boolean>() {
            public Boolean call() {
                return error.get() != null;
            }
        });
        assertEquals(1, immediate.get());
        // The error must carry a message, not just exist.
        assertNotNull(error.get().getMessage());
        loader.release();
    }
}
