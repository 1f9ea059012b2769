package app.events;

import android.content.Context;
import android.widget.Toast;

import com.draterex.chestnutvpn.activities.SuggestActivity;

/**
 * Shows a short message of the feedback screen; run on the UI thread.
 */
public final class FeedbackToast implements Runnable {
    public final SuggestActivity activity;
    public final Context context;
    public final String message;

    public FeedbackToast(SuggestActivity activity, Context context, String message) {
        this.activity = activity;
        this.context = context;
        this.message = message;
    }

    /**
     * Post this to the UI thread, because Toast.makeText needs a looper on the calling thread.
     */
    @Override
    public final void run() {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
