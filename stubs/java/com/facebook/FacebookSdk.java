/*
 * Stand-in for the Facebook SDK (a sign-in and share service, not rebuilt here): the stand-in has
 * nothing to set up, so that the app's own code runs without it.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    public static void setApplicationId(String id) {
    }

    public static void sdkInitialize(Context context) {
    }
}
