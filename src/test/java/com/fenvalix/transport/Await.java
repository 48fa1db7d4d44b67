/*
 * Polls a condition until it holds or a wall-clock timeout passes, and returns whether it held.
 */
package com.fenvalix.transport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Lets the main looper (its clock kept in step) and the app's own threads run until a condition holds. */
final class Await {

    static boolean until(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            // Each round runs 20 ms of the main looper's scheduled work, checks the condition,
            // then sleeps 20 ms of real time so background threads can progress. A 10000 ms
            // timeout therefore gives up to about 250 rounds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interrupt flag is restored and the wait reports failure.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }
}
