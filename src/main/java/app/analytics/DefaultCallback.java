/*
 * Base OkHttp callback whose onFailure ignores errors, so subclasses need only implement
 * onResponse.
 */
package app.analytics;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;

public abstract class DefaultCallback implements Callback {
    @Override
    public void onFailure(Call call, IOException e) {
    }
}
