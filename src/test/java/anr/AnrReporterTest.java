/*
 * Checks how AnrReporter uploads stored ANR report files under Robolectric. Setup starts the SDK
 * on a single-thread executor and writes seven report files into the instrument report directory.
 * upload runs one upload against a local GraphEndpoint that answers with the given status and
 * body, then drains the executor and the main looper so the reply has been handled. It returns
 * only the POSTs to the app's instruments path, so the tests can check which reports were sent and
 * which files remain. The last test checks how LoginSuccessCallback reacts to Graph replies.
 */
package anr;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.social.ListenerHolder;
import app.social.LoginSuccessCallback;

import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.internal.instrument.InstrumentUtility;

import graph.GraphEndpoint;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnrReporterTest {
    /**
     * A single thread lets upload wait for all queued SDK work by submitting an empty task behind
     * it.
     */
    final ExecutorService executor = Executors.newSingleThreadExecutor();
    File dir;

    @Before
    public void initSdkWithReports() throws IOException {
        // The executor has to be set before sdkInitialize so that the SDK's background work runs
        // on it.
        FacebookSdk.setExecutor(executor);
        FacebookSdk.setApplicationId("1234");
        FacebookSdk.setClientToken("token");
        // The app logs no app events; left on, the SDK waits for Play services the host lacks.
        FacebookSdk.setAutoLogAppEventsEnabled(false);
        FacebookSdk.sdkInitialize(RuntimeEnvironment.getApplication());
        dir = InstrumentUtility.getInstrumentReportDir();
        // Timestamps 1 to 7 make file 7 the newest; the first test expects reports 3 to 7, the
        // five newest, in one post.
        for (int i = 1; i <= 7; i++) {
            Files.write(new File(dir, "anr_log_" + i + ".json").toPath(),
                    ("{\"timestamp\":" + i + ",\"reason\":\"cause" + i + "\",\"callstack\":\"at x\"}").getBytes());
        }
    }

    // Runs the upload against the stand-in and waits until its reply has reached the callback.
    List<String> upload(int status, String reply) throws Exception {
        GraphEndpoint graph = new GraphEndpoint(status, reply);
        try {
            AnrReporter.uploadAnrReports();
            // The empty task finishes only after the tasks queued before it on the single thread.
            // The 10-second timeout turns a hang into a failure.
            executor.submit(() -> { }).get(10, TimeUnit.SECONDS);
            // The reply is handled on the main looper, so the looper must be idled before the
            // files are checked.
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // Stopping in finally frees the endpoint even when the wait fails.
            graph.stop();
        }
        List<String> posts = new ArrayList<>();
        // The trailing space ends the request path, so only requests to exactly that path are
        // counted.
        for (String r : graph.requests) if (r.contains("/1234/instruments ")) posts.add(r);
        return posts;
    }

    @Test
    public void newestFiveAreSentAndDeletedOnSuccess() throws Exception {
        List<String> posts = upload(200, "{\"success\":true}");
        assertEquals(1, posts.size());
        // i >= 3 holds for reports 3 to 7, so reports 1 and 2 must be absent from the post and 3
        // to 7 present.
        for (int i = 1; i <= 7; i++) assertEquals("report " + i, i >= 3, posts.get(0).contains("cause" + i));
        // The two older ones, never sent, stay for a later upload.
        assertEquals(2, dir.list().length);
    }

    @Test
    public void reportsAreKeptUnlessTheAnswerIsSuccess() throws Exception {
        // With the LDU data processing option set, nothing is posted, even though a success reply
        // is ready.
        FacebookSdk.setDataProcessingOptions(new String[]{"LDU"}, 0, 0);
        assertEquals(0, upload(200, "{\"success\":true}").size());
        FacebookSdk.setDataProcessingOptions(null);
        assertEquals(1, upload(200, "{\"success\":false}").size());
        assertEquals(1, upload(200, "{}").size());
        assertEquals(1, upload(500, "{\"error\":{\"code\":1,\"message\":\"down\"}}").size());
        // Neither the skipped upload nor the three posts without success true removed a file.
        assertEquals(7, dir.list().length);
    }

    @Test
    public void loginCallbackTellsItsListenerOnlyOnSuccess() throws Exception {
        ListenerHolder owner = new ListenerHolder();
        int[] told = {0};
        owner.listener = () -> told[0]++;
        LoginSuccessCallback callback = new LoginSuccessCallback(owner);
        GraphRequest request = new GraphRequest();
        // Only a body with success true calls the listener. A false flag, a missing key and an
        // error reply leave the count at 1.
        callback.onCompleted(new GraphResponse(request, null, "", new JSONObject("{\"success\":true}")));
        assertEquals(1, told[0]);
        callback.onCompleted(new GraphResponse(request, null, "", new JSONObject("{\"success\":false}")));
        callback.onCompleted(new GraphResponse(request, null, "", new JSONObject("{}")));
        callback.onCompleted(new GraphResponse(request, null, new FacebookRequestError(null, new IOException())));
        assertEquals(1, told[0]);
    }
}
