// Stand-in for the Firebase installation service, which no package registry serves (see README).
package com.google.firebase.installations;

/**
 * Stand-in for the Firebase installation service's exception: the service refused a registration
 * or token request, for the reason given by its status.
 */
public class nn_2 extends Exception {
    public enum n_2 {
        BAD_CONFIG
    }

    public final n_2 status;

    public nn_2(n_2 status) {
        super("Installation service refused the request: " + status);
        this.status = status;
    }
}
