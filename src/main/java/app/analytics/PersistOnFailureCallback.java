/*
 * Makes the third and last attempt for a report: a network failure queues the request in memory
 * and on disk for a later resend, and a success reply clears it from both.
 */
package app.analytics;

import com.draterex.chestnutvpn.api.JniManager;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class PersistOnFailureCallback extends DefaultCallback {
    public final EventReporter owner;
    public final String requestId;
    public final Request request;
    public final String payload;

    public PersistOnFailureCallback(EventReporter owner, String requestId, Request request, String payload) {
        this.owner = owner;
        this.requestId = requestId;
        this.request = request;
        this.payload = payload;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        try {
            // Both the map entry and the saved set are written, so the request is resent after any
            // later successful post, and it is reloaded after a restart on the same day.
            owner.pendingRequests.put(requestId, request);
            EventReporter.saveRequest(owner, requestId, payload);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    @Override
    public void onResponse(Call call, Response response) {
        try {
            String body = JniManager.decrypt(response.body().string().replaceAll("\"", ""));
            // The removal runs only when the queue is not empty; a reply without 200 or success
            // leaves both queues as they are.
            if ((body.contains("200") || body.contains("success")) && owner.pendingRequests.size() > 0) {
                owner.pendingRequests.remove(requestId);
                EventReporter.removeSavedRequest(owner, requestId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
