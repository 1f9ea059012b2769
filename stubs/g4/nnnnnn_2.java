// Stand-in for the Firebase installation service, which no package registry serves (see README).
package g4;

import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the Firebase installation service's clock: the time now, in seconds, and the
 * margin by which an auth token is renewed ahead of its expiry.
 */
public class nnnnnn_2 {
    public static final long nn = TimeUnit.HOURS.toSeconds(1);

    public long nn() {
        return TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
    }
}
