// Stand-in for the Firebase installation service, which no package registry serves (see README).
package com.google.firebase;

import android.content.Context;

/**
 * Stand-in for the Firebase app, as the installation service uses it: it holds the application
 * context.
 */
public class FirebaseApp {
    public final Context applicationContext;

    /**
     * This constructor is public here; in Firebase an app comes only from initializeApp.
     */
    public FirebaseApp(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
