// Stand-in for the Firebase installation service, which no package registry serves (see README).
package com.google.firebase.installations.internal;

/**
 * Stand-in for the Firebase installation service's id listener: told the new installation id when
 * it changes.
 */
public interface FidListener {
    void onFidChanged(String fid);
}
