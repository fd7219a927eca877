// Stand-in for Facebook's AppEventsLogger: not rebuilt here; logs only.
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.util.Log;

public class AppEventsLogger {

    private static final String TAG = "AppEventsLogger";

    /**
     * Only logs; no activation event is sent to Facebook.
     */
    public static void activateApp(Application application) {
        Log.d(TAG, "activateApp " + application.getPackageName());
    }

    public static void activateApp(Context context) {
        Log.d(TAG, "activateApp " + context.getClass().getName());
    }
}
