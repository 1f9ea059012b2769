package testutil;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Waits up to 10 s for background work (OkHttp callbacks), running the main looper between polls. */
public class Wait {
    /** Runs the main looper for ms of its clock. */
    public static void idle(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * There are at most 200 polls of 10 ms looper time plus a 50 ms sleep each: about 10 s real
     * time but only 2 s of looper clock.
     */
    public static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(50);
        }
        // This runs callbacks posted after the last poll before the final check.
        shadowOf(getMainLooper()).idle();
        assertTrue("timed out", done.getAsBoolean());
    }
}
