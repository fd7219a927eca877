// Stand-in for Crashlytics: not rebuilt here; logs only.
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    private static final String TAG = "Crashlytics";

    public static void log(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void log(int priority, String tag, String message) {
        Log.println(priority, tag == null ? TAG : tag, String.valueOf(message));
    }

    /**
     * Only writes to logcat; unlike Crashlytics, no report is recorded.
     */
    public static void logException(Throwable throwable) {
        Log.w(TAG, "logException", throwable);
    }
}
