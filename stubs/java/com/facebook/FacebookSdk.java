/*
 * Stand-in for the Facebook SDK (a sign-in and share service, not rebuilt here): it keeps what
 * the app hands it, so that the app's own code runs.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static String applicationId;
    private static Context applicationContext;

    private FacebookSdk() {
    }

    public static synchronized void setApplicationId(String id) {
        applicationId = id;
    }

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }
}
