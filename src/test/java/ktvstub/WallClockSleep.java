package ktvstub;

import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * SystemClock.sleep off the main thread waits for real, as on a device, then moves the clock on.
 * Robolectric's own only moves the clock, so a thread that waits in a loop (the upload worker that
 * an earlier test started) would run the clock ahead by hours and fire every timer of a later test.
 */
@Implements(SystemClock.class)
public class WallClockSleep extends ShadowPausedSystemClock {

    @Implementation
    protected static void sleep(long millis) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // As on a device: the whole time, through interrupts, which are kept for the caller.
            long end = System.currentTimeMillis() + millis;
            boolean interrupted = false;
            for (long left = millis; left > 0; left = end - System.currentTimeMillis()) {
                try {
                    Thread.sleep(left);
                } catch (InterruptedException e) {
                    interrupted = true;
                }
            }
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
        ShadowPausedSystemClock.sleep(millis);
    }
}
