package com.evrarel.shareplus.modules.xfe;

import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * The paused clock returns from SystemClock.sleep at once, so the engine's 15 s ping loops spin;
 * this one also waits a short real time (at most 200 ms) so they idle as on a device.
 */
@Implements(SystemClock.class)
public class ShortSleepClock extends ShadowPausedSystemClock {
    @Implementation
    protected static void sleep(long millis) {
        ShadowPausedSystemClock.sleep(millis);
        try {
            Thread.sleep(Math.min(millis, 200));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
