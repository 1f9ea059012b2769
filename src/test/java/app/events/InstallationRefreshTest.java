/*
 * Checks HomeLaunchTask, which refreshes the token of a Firebase installation entry or registers
 * the entry. The service subclass answers registration with the test's refusal or answer, or falls
 * back to the library's own call. run stores an entry, adds one state listener that puts each
 * entry or exception into outcomes, runs the task on the calling thread and returns the entry
 * stored afterwards. The fid listener puts each announced id into ids, which shows when a new id
 * is reported.
 */
package app.events;

import static com.google.firebase.installations.local.PersistedInstallation.RegistrationStatus.*;
import static org.junit.Assert.*;

import com.google.firebase.FirebaseApp;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.installations.FirebaseInstallationsException;
import com.google.firebase.installations.local.PersistedInstallationEntry;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InstallationRefreshTest {
    final List<Object> outcomes = new ArrayList<>();
    final List<String> ids = new ArrayList<>();
    PersistedInstallationEntry answer;
    FirebaseInstallationsException refusal;
    // The installation service with its registration answered as the test says.
    final FirebaseInstallations service = new FirebaseInstallations(new FirebaseApp(RuntimeEnvironment.getApplication())) {
        @Override
        public PersistedInstallationEntry registerFidWithServer(PersistedInstallationEntry entry) throws FirebaseInstallationsException {
            // A refusal that is set wins over any answer.
            if (refusal != null) throw refusal;
            return answer != null ? answer : super.registerFidWithServer(entry);
        }
    };
    /**
     * Test entries are created at this second, so an expiry of 7200 seconds leaves two hours.
     */
    final long now = service.utils.currentTimeInSecs();
    {
        service.fidListeners.add(ids::add);
    }

    PersistedInstallationEntry run(boolean force, PersistedInstallationEntry stored) {
        // A null entry leaves the store as it is, which is empty at the start of a test.
        if (stored != null) service.persistedInstallation.insertOrUpdatePersistedInstallationEntry(stored);
        // Only one state listener is added per test, so each run adds one entry to outcomes.
        if (service.listeners.isEmpty()) service.listeners.add(new FirebaseInstallations.StateListener() {
            public void onStateReached(PersistedInstallationEntry entry) { outcomes.add(entry); }
            public void onException(Exception e) { outcomes.add(e); }
        });
        new HomeLaunchTask(service, force).run();
        return service.persistedInstallation.readPersistedInstallationEntryValue();
    }

    @Test
    public void tokenIsRefreshedOnlyWhenExpiredEmptyOrForced() {
        // Two hours left and no force: the token is kept and the state listener is not told.
        assertEquals("t", run(false, new PersistedInstallationEntry("id", REGISTERED, "t", now, 7200)).authToken);
        assertEquals(0, outcomes.size());
        // Within the hour's margin of its end a token counts as expired.
        assertNotEquals("t", run(false, new PersistedInstallationEntry("id", REGISTERED, "t", now, 3000)).authToken);
        // An empty token is refreshed even when time is left.
        assertNotEquals("", run(false, new PersistedInstallationEntry("id", REGISTERED, "", now, 7200)).authToken);
        PersistedInstallationEntry forced = run(true, new PersistedInstallationEntry("id", REGISTERED, "t", now, 7200));
        assertNotEquals("t", forced.authToken);
        // Each of the three refreshes told the state listener once.
        assertEquals(3, outcomes.size());
        assertEquals("id", forced.firebaseInstallationId);
        // Refreshing the token keeps the id, so the fid listener is not called.
        assertEquals(0, ids.size());
    }

    @Test
    public void unregisteredOrErroredEntryIsRegisteredAndIdListenersToldOnlyOfANewId() {
        // With nothing stored, an entry is made, registered and its id cached. Its id is not
        // announced.
        PersistedInstallationEntry first = run(false, null);
        assertEquals(REGISTERED, first.registrationStatus);
        assertEquals(first.firebaseInstallationId, service.cachedFid);
        assertEquals(0, ids.size());
        answer = new PersistedInstallationEntry("server-id", REGISTERED, "t", now, 7200);
        // The server's answer replaces the errored entry, and its new id reaches the fid listener
        // and the cache.
        assertEquals("server-id", run(false, new PersistedInstallationEntry("id", REGISTER_ERROR, null, 0, 0)).firebaseInstallationId);
        assertEquals(Collections.singletonList("server-id"), ids);
        assertEquals("server-id", service.cachedFid);
        // Each of the two runs told the state listener once.
        assertEquals(2, outcomes.size());
    }

    @Test
    public void failuresGoToTheWaitingCallers() {
        refusal = new FirebaseInstallationsException(FirebaseInstallationsException.Status.BAD_CONFIG);
        PersistedInstallationEntry after = run(false, null);
        // The thrown exception itself reaches the state listener.
        assertSame(refusal, outcomes.get(0));
        // Nothing was stored: each read makes up a new id.
        assertNotEquals(after.firebaseInstallationId, service.persistedInstallation.readPersistedInstallationEntryValue().firebaseInstallationId);
        refusal = null;
        answer = new PersistedInstallationEntry("id", REGISTER_ERROR, null, 0, 0);
        // A REGISTER_ERROR answer is stored as it is and reported as a BAD_CONFIG exception.
        assertEquals(REGISTER_ERROR, run(false, null).registrationStatus);
        assertEquals(FirebaseInstallationsException.Status.BAD_CONFIG, ((FirebaseInstallationsException) outcomes.get(1)).status);
        answer = new PersistedInstallationEntry("id", NOT_GENERATED, null, 0, 0);
        run(false, null);
        // A NOT_GENERATED answer is reported as an IOException and clears the cached id.
        assertTrue(outcomes.get(2) instanceof IOException);
        assertNull(service.cachedFid);
    }
}
