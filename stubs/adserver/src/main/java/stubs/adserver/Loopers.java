// Stand-in for the library's ad servers (an ad service that can't be had here): lets a Robolectric run
// wait for the answers of the stand-in server, whose requests run on real background threads.
package stubs.adserver;

import android.os.Looper;

import org.robolectric.Shadows;

import java.time.Duration;
import java.util.function.BooleanSupplier;

public final class Loopers {

    private Loopers() {
    }

    /**
     * Moves the main looper's fake clock on by ~10 ms at a time, running the tasks that fall due, as
     * time passes on a device, until {@code done} holds or {@code timeoutMs} passes; returns {@code done}.
     */
    public static boolean runUntil(BooleanSupplier done, long timeoutMs) {
        long deadline = System.currentTimeMillis() + timeoutMs;
        while (true) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (done.getAsBoolean() || System.currentTimeMillis() >= deadline) {
                break;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        return done.getAsBoolean();
    }
}
