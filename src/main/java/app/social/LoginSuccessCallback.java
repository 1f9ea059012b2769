/*
 * Graph request callback that calls SuccessListener.notifySuccess with the owner's listener only
 * when the response has no error and its JSON body has a true "success" field. A missing or
 * non-boolean field throws JSONException, which is swallowed.
 */
package app.social;

import com.facebook.GraphRequest;

import com.facebook.GraphResponse;

import org.json.JSONException;
import org.json.JSONObject;

public final class LoginSuccessCallback implements GraphRequest.Callback {
    public final ListenerHolder owner;

    public LoginSuccessCallback(ListenerHolder owner) {
        this.owner = owner;
    }

    @Override
    public void onCompleted(GraphResponse response) {
        try {
            if (response.getError() == null) {
                JSONObject jsonObject = response.getJSONObject();
                if (jsonObject != null && jsonObject.getBoolean("success")) {
                    SuccessListener.notifySuccess(owner.listener);
                }
            }
        } catch (JSONException e) {
        }
    }
}
