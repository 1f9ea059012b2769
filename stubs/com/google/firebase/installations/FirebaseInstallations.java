// Stand-in for the Firebase installation service, which no package registry serves (see README).
package com.google.firebase.installations;

import com.google.firebase.FirebaseApp;
import com.google.firebase.installations.internal.FidListener;
import com.google.firebase.installations.local.PersistedInstallation;
import com.google.firebase.installations.local.PersistedInstallationEntry;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.UUID;

/**
 * Stand-in for the Firebase installation service, as app.events.HomeLaunchTask drives it. The
 * registration and token service is local (no network): registering an installation id gives it
 * its first auth token, refreshing gives a new one; every token lasts a week.
 */
public class FirebaseInstallations {
    private static final long TOKEN_LIFETIME_SECS = TimeUnit.DAYS.toSeconds(7);

    /**
     * Guards the stored entry within the process; CrossProcessLock guards it across
     * processes.
     */
    public static final Object lockGenerateFid = new Object();

    public final FirebaseApp firebaseApp;
    public final PersistedInstallation persistedInstallation;
    public final Utils utils;
    /**
     * Told when the installation id changes.
     */
    public final Set<FidListener> fidListeners = new HashSet<>();
    /**
     * Waiting for the outcome of the next registration or token refresh; each is told once.
     */
    public final List<StateListener> listeners = new ArrayList<>();
    /**
     * The id of the registered installation, once there is one.
     */
    public String cachedFid;

    public interface StateListener {
        void onStateReached(PersistedInstallationEntry entry);

        void onException(Exception e);
    }

    public FirebaseInstallations(FirebaseApp app) {
        firebaseApp = app;
        persistedInstallation = new PersistedInstallation(app);
        utils = new Utils();
    }

    /**
     * Gets a new auth token for the entry's installation.
     */
    public PersistedInstallationEntry fetchAuthTokenFromServer(PersistedInstallationEntry entry) throws FirebaseInstallationsException {
        // Never throws and asks no server; the Firebase installation service gets the token from
        // its backend and can throw FirebaseInstallationsException.
        return new PersistedInstallationEntry(entry.firebaseInstallationId, entry.registrationStatus, UUID.randomUUID().toString(),
                utils.currentTimeInSecs(), TOKEN_LIFETIME_SECS);
    }

    /**
     * Registers the entry's installation id; the registered entry comes back with its first auth
     * token.
     */
    public PersistedInstallationEntry registerFidWithServer(PersistedInstallationEntry entry) throws FirebaseInstallationsException {
        return new PersistedInstallationEntry(entry.firebaseInstallationId, PersistedInstallation.RegistrationStatus.REGISTERED,
                UUID.randomUUID().toString(), utils.currentTimeInSecs(), TOKEN_LIFETIME_SECS);
    }

    /**
     * Hands a failed registration or refresh to everyone waiting.
     */
    public void triggerOnException(Exception e) {
        for (StateListener listener : takeListeners()) {
            listener.onException(e);
        }
    }

    /**
     * Hands the registered or refreshed entry to everyone waiting.
     */
    public void triggerOnStateReached(PersistedInstallationEntry entry) {
        for (StateListener listener : takeListeners()) {
            listener.onStateReached(entry);
        }
    }

    private synchronized List<StateListener> takeListeners() {
        List<StateListener> waiting = new ArrayList<>(listeners);
        listeners.clear();
        return waiting;
    }
}
