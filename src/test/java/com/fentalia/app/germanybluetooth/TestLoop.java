/*
 * Advances main-looper time and real time together in 20 ms steps until the given span has passed.
 * This lets posted callbacks and background threads both make progress. At least one step always
 * runs, even for 0, and every call ends by draining posted work that is due now.
 */
package com.fentalia.app.germanybluetooth;

import android.os.Looper;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Lets time pass in a test: the main looper's clock and real time move on together, so the app's
 * posted work and its pool threads (database, debounce, one operation per device) both go on.
 */
public final class TestLoop {

    private TestLoop() {
    }

    public static void run(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        } while (System.currentTimeMillis() < end);
        // Runs anything a pool thread posted during the last sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
