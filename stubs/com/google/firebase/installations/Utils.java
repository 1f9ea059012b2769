// Stand-in for the Firebase installation service, which no package registry serves (see README).
package com.google.firebase.installations;

import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the Firebase installation service's clock: the time now, in seconds, and the
 * margin by which an auth token is renewed ahead of its expiry.
 */
public class Utils {
    public static final long AUTH_TOKEN_EXPIRATION_BUFFER_IN_SECS = TimeUnit.HOURS.toSeconds(1);

    public long currentTimeInSecs() {
        return TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
    }
}
