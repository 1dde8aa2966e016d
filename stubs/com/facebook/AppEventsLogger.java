/* Stand-in for an ad and analytics service, which no run here may reach: it only logs. */
package com.facebook;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {
    private static final String TAG = "AppEventsLogger";

    public static void activateApp(Context context, String applicationId) {
        Log.i(TAG, "activateApp (stand-in, nothing sent)");
    }

    public static void deactivateApp(Context context, String applicationId) {
        Log.i(TAG, "deactivateApp (stand-in, nothing sent)");
    }
}
