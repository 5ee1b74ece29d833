// Stand-in for the library's ad servers (an ad service that can't be had here): lets a Robolectric run
// wait for the answers of the stand-in server, whose requests run on real background threads.
package stubs.adserver;

import android.os.Looper;

import org.robolectric.Shadows;

import java.util.function.BooleanSupplier;

public final class Loopers {

    private Loopers() {
    }

    /**
     * Runs the main looper's due tasks (without advancing the fake clock) every ~10 ms until
     * {@code done} holds or {@code timeoutMs} passes; returns {@code done}.
     */
    public static boolean runUntil(BooleanSupplier done, long timeoutMs) {
        long deadline = System.currentTimeMillis() + timeoutMs;
        while (true) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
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
