package ktvstub;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zaltatro.common.config.ConfigManager;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * Starts one stub server for the tests of this sandbox, points ConfigManager at it, and waits for
 * answers that the app posts to the main looper.
 */
public final class StubEnv {

    private static StubServer server;

    /** Call before the app reads any config. */
    public static synchronized StubServer server() throws Exception {
        if (server == null) {
            server = StubServer.start(0);
            File config = File.createTempFile("ktv-stub", ".properties");
            config.deleteOnExit();
            server.writeConfig(config);
            System.setProperty(ConfigManager.FILE_SETTING, config.getPath());
        }
        return server;
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    private StubEnv() {
    }
}
