// Stand-in for the IronSource environment (advertising-id provider), which no package registry serves (see README).
package com.ironsource.environment;

import android.content.Context;

/**
 * Stand-in for the IronSource environment's context holder: keeps the application context that
 * the app hands it, for code that has no context of its own.
 */
public class ContextProvider {
    private static ContextProvider instance;
    private volatile Context applicationContext;

    public static synchronized ContextProvider getInstance() {
        if (instance == null) {
            instance = new ContextProvider();
        }
        return instance;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    public void updateAppContext(Context context) {
        applicationContext = context.getApplicationContext();
    }
}
