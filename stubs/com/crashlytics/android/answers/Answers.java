// Stand-in for Answers (Fabric analytics): not rebuilt here; logs only.
package com.crashlytics.android.answers;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Answers extends Kit {

    private static final String TAG = "Answers";
    private static Answers instance;

    public Answers() {
        synchronized (Answers.class) {
            if (instance == null) {
                instance = this;
            }
        }
    }

    public static synchronized Answers getInstance() {
        if (instance == null) {
            instance = new Answers();
        }
        return instance;
    }

    public void logContentView(ContentViewEvent event) {
        Log.d(TAG, String.valueOf(event));
    }

    /**
     * Events are only written to logcat; unlike Answers, nothing is sent as analytics.
     */
    public void logCustom(CustomEvent event) {
        Log.d(TAG, String.valueOf(event));
    }
}
