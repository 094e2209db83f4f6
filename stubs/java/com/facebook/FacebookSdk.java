/*
 * Stand-in for the Facebook SDK's entry point (the sign-in service is not rebuilt here): it keeps
 * the context the app initialises it with.
 */
package com.facebook;

import android.content.Context;

public class FacebookSdk {

    private static Context sApplicationContext;

    public static void sdkInitialize(Context context) {
        sApplicationContext = context.getApplicationContext();
    }

    /**
     * The context given to sdkInitialize, else the app's.
     */
    public static Context getApplicationContext() {
        if (sApplicationContext != null) {
            return sApplicationContext;
        }
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
