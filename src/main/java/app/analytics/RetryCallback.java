/*
 * Makes the second attempt for a report whose first post failed with an IOException. Another
 * failure starts the final attempt with PersistOnFailureCallback, and a success reply removes the
 * id from the queue and the saved set.
 */
package app.analytics;

import com.draterex.chestnutvpn.api.JniManager;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class RetryCallback extends DefaultCallback {
    public final EventReporter owner;
    public final String requestId;
    public final String payload;

    public RetryCallback(EventReporter owner, String requestId, String payload) {
        this.owner = owner;
        this.requestId = requestId;
        this.payload = payload;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        try {
            Request request = EventReporter.buildRequest(payload);
            // The third attempt also receives the Request it sends, so if it fails it can queue
            // exactly that object.
            owner.client.newCall(request).enqueue(new PersistOnFailureCallback(owner, requestId, request, payload));
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    @Override
    public void onResponse(Call call, Response response) {
        try {
            String body = JniManager.decrypt(response.body().string().replaceAll("\"", ""));
            // Success means the decrypted reply contains 200 or success, the same test used by the
            // other callbacks.
            if ((body.contains("200") || body.contains("success")) && owner.pendingRequests.size() > 0) {
                owner.pendingRequests.remove(requestId);
                EventReporter.removeSavedRequest(owner, requestId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
