/*
 * Application subclass that, at process start and before any activity is created, activates the
 * Facebook app events logger and initializes Fabric with Crashlytics and Answers.
 */
package com.caldano.pagersnappyrecyclerview;

import android.app.Application;

import com.facebook.appevents.AppEventsLogger;

public class LauncherApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppEventsLogger.activateApp(this);

        io.fabric.sdk.android.Fabric.with(getApplicationContext(), new com.crashlytics.android.Crashlytics(), new com.crashlytics.android.answers.Answers());
    }
}
