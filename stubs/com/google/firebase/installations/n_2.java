// Stand-in for the Firebase installation service, which no package registry serves (see README).
package com.google.firebase.installations;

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
public class n_2 {
    private static final long TOKEN_LIFETIME_SECS = TimeUnit.DAYS.toSeconds(7);

    /**
     * Guards the stored entry within the process; androidx.appcompat.widget.m_2 guards it across
     * processes.
     */
    public static final Object mmmm = new Object();

    public final g3.nnnn_2 n;
    public final i4.nnn_2 nnn;
    public final g4.nnnnnn_2 nnnn;
    /**
     * Told when the installation id changes.
     */
    public final Set<h4.n_2> mm = new HashSet<>();
    /**
     * Waiting for the outcome of the next registration or token refresh; each is told once.
     */
    public final List<StateListener> listeners = new ArrayList<>();
    /**
     * The id of the registered installation, once there is one.
     */
    public String m;

    public interface StateListener {
        void onStateReached(i4.nnnn_2 entry);

        void onException(Exception e);
    }

    public n_2(g3.nnnn_2 app) {
        n = app;
        nnn = new i4.nnn_2(app);
        nnnn = new g4.nnnnnn_2();
    }

    /**
     * Gets a new auth token for the entry's installation.
     */
    public i4.nnnn_2 n(i4.nnnn_2 entry) throws nn_2 {
        i4.n_2 current = (i4.n_2) entry;
        return new i4.n_2(current.nn, current.nnn, UUID.randomUUID().toString(), nnnn.nn(), TOKEN_LIFETIME_SECS);
    }

    /**
     * Registers the entry's installation id; the registered entry comes back with its first auth
     * token.
     */
    public i4.nnnn_2 nnnnnnn(i4.nnnn_2 entry) throws nn_2 {
        i4.n_2 current = (i4.n_2) entry;
        return new i4.n_2(current.nn, i4.nnn_2.n_2.REGISTERED, UUID.randomUUID().toString(), nnnn.nn(), TOKEN_LIFETIME_SECS);
    }

    /**
     * Hands a failed registration or refresh to everyone waiting.
     */
    public void nnnnnnnn(Exception e) {
        for (StateListener listener : takeListeners()) {
            listener.onException(e);
        }
    }

    /**
     * Hands the registered or refreshed entry to everyone waiting.
     */
    public void nnnnnnnnn(i4.nnnn_2 entry) {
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
