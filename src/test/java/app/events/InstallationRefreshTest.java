package app.events;

import static i4.nnn_2.n_2.*;
import static org.junit.Assert.*;

import com.google.firebase.installations.n_2;
import com.google.firebase.installations.nn_2;

import i4.nnnn_2;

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
    nnnn_2 answer;
    nn_2 refusal;
    // The installation service with its registration answered as the test says.
    final n_2 service = new n_2(new g3.nnnn_2(RuntimeEnvironment.getApplication())) {
        @Override
        public nnnn_2 nnnnnnn(nnnn_2 entry) throws nn_2 {
            if (refusal != null) throw refusal;
            return answer != null ? answer : super.nnnnnnn(entry);
        }
    };
    final long now = service.nnnn.nn();
    {
        service.mm.add(ids::add);
    }

    i4.n_2 run(boolean force, i4.n_2 stored) {
        if (stored != null) service.nnn.nn(stored);
        if (service.listeners.isEmpty()) service.listeners.add(new n_2.StateListener() {
            public void onStateReached(nnnn_2 entry) { outcomes.add(entry); }
            public void onException(Exception e) { outcomes.add(e); }
        });
        new HomeLaunchTask(service, force).run();
        return (i4.n_2) service.nnn.nnn();
    }

    @Test
    public void tokenIsRefreshedOnlyWhenExpiredEmptyOrForced() {
        assertEquals("t", run(false, new i4.n_2("id", REGISTERED, "t", now, 7200)).nnnn);
        assertEquals(0, outcomes.size());
        // Within the hour's margin of its end a token counts as expired.
        assertNotEquals("t", run(false, new i4.n_2("id", REGISTERED, "t", now, 3000)).nnnn);
        assertNotEquals("", run(false, new i4.n_2("id", REGISTERED, "", now, 7200)).nnnn);
        i4.n_2 forced = run(true, new i4.n_2("id", REGISTERED, "t", now, 7200));
        assertNotEquals("t", forced.nnnn);
        assertEquals(3, outcomes.size());
        assertEquals("id", forced.nn);
        assertEquals(0, ids.size());
    }

    @Test
    public void unregisteredOrErroredEntryIsRegisteredAndIdListenersToldOnlyOfANewId() {
        i4.n_2 first = run(false, null);
        assertEquals(REGISTERED, first.nnn);
        assertEquals(first.nn, service.m);
        assertEquals(0, ids.size());
        answer = new i4.n_2("server-id", REGISTERED, "t", now, 7200);
        assertEquals("server-id", run(false, new i4.n_2("id", REGISTER_ERROR, null, 0, 0)).nn);
        assertEquals(Collections.singletonList("server-id"), ids);
        assertEquals("server-id", service.m);
        assertEquals(2, outcomes.size());
    }

    @Test
    public void failuresGoToTheWaitingCallers() {
        refusal = new nn_2(nn_2.n_2.BAD_CONFIG);
        i4.n_2 after = run(false, null);
        assertSame(refusal, outcomes.get(0));
        // Nothing was stored: each read makes up a new id.
        assertNotEquals(after.nn, ((i4.n_2) service.nnn.nnn()).nn);
        refusal = null;
        answer = new i4.n_2("id", REGISTER_ERROR, null, 0, 0);
        assertEquals(REGISTER_ERROR, run(false, null).nnn);
        assertEquals(nn_2.n_2.BAD_CONFIG, ((nn_2) outcomes.get(1)).status);
        answer = new i4.n_2("id", NOT_GENERATED, null, 0, 0);
        run(false, null);
        assertTrue(outcomes.get(2) instanceof IOException);
        assertNull(service.m);
    }
}
