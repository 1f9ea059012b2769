// Stand-in for the Firebase installation service, which no package registry serves (see README).
package com.google.firebase.installations.local;

/**
 * Stand-in for the Firebase installation service's stored installation entry: the installation id,
 * its registration status, the auth token, when the token was issued and how long it lasts, both
 * in seconds.
 */
public final class PersistedInstallationEntry {
    public final String firebaseInstallationId;
    public final PersistedInstallation.RegistrationStatus registrationStatus;
    public final String authToken;
    public final long tokenCreationEpochInSecs;
    public final long expiresInSecs;

    public PersistedInstallationEntry(String fid, PersistedInstallation.RegistrationStatus status, String authToken,
            long tokenCreationSecs, long expiresInSecs) {
        firebaseInstallationId = fid;
        registrationStatus = status;
        this.authToken = authToken;
        tokenCreationEpochInSecs = tokenCreationSecs;
        this.expiresInSecs = expiresInSecs;
    }

    /**
     * True when the registration of this installation was refused.
     */
    public boolean isErrored() {
        return registrationStatus == PersistedInstallation.RegistrationStatus.REGISTER_ERROR;
    }

    /**
     * True when the entry holds no installation id any more.
     */
    public boolean isNotGenerated() {
        return registrationStatus == PersistedInstallation.RegistrationStatus.NOT_GENERATED;
    }
}
