/*
 * Handles the resends that sendFallback starts for queued requests, removing the request from the
 * queue, the saved set and inFlight when the reply reports success.
 */
package app.analytics;

import com.draterex.chestnutvpn.api.JniManager;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public class RemoveOnSuccessCallback extends DefaultCallback {
    public final EventReporter owner;
    public final String requestId;

    public RemoveOnSuccessCallback(EventReporter owner, String requestId) {
        this.owner = owner;
        this.requestId = requestId;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        try {
            // Clearing the mark lets the next successful post from sendRequest resend this
            // request.
            owner.inFlight.remove(requestId);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    @Override
    public void onResponse(Call call, Response response) {
        try {
            String body = JniManager.decrypt(response.body().string().replaceAll("\"", ""));
            if (body.contains("200") || body.contains("success")) {
                if (owner.pendingRequests.size() > 0) {
                    owner.pendingRequests.remove(requestId);
                    EventReporter.removeSavedRequest(owner, requestId);
                }
                // inFlight is cleared here only for success replies; after any other reply the id
                // stays marked, so later sendFallback calls skip it.
                owner.inFlight.remove(requestId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
