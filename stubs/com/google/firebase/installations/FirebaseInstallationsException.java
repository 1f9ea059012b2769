// Stand-in for the Firebase installation service, which no package registry serves (see README).
package com.google.firebase.installations;

/**
 * Stand-in for the Firebase installation service's exception: the service refused a registration
 * or token request, for the reason given by its status.
 */
public class FirebaseInstallationsException extends Exception {
    /**
     * Firebase's enum has more values.
     */
    public enum Status {
        BAD_CONFIG
    }

    public final Status status;

    public FirebaseInstallationsException(Status status) {
        super("Installation service refused the request: " + status);
        this.status = status;
    }
}
