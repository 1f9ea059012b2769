// Stand-in for the Firebase installation service, which no package registry serves (see README).
package g3;

import android.content.Context;

/**
 * Stand-in for the Firebase app, as the installation service uses it: it holds the application
 * context.
 */
public class nnnn_2 {
    public final Context n;

    public nnnn_2(Context context) {
        n = context.getApplicationContext();
    }

    /**
     * The application context.
     */
    public Context n() {
        return n;
    }
}
