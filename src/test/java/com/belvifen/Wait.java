/*
 * Polls the condition, each round advancing the main looper's fake clock 10 ms and sleeping 10 ms
 * of wall time; fails after 60 s.
 */
package com.belvifen;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Runs the main looper and the clock, as Android would, until the app's background work has done
 * what the condition asks.
 */
public class Wait {

    public static void until(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            // The real sleep gives worker threads time; idleFor alone moves only the fake clock.
            Thread.sleep(10);
        }
    }
}
