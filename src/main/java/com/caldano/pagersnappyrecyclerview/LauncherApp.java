package com.caldano.pagersnappyrecyclerview;

import android.app.Application;

import com.facebook.a.r;

public class LauncherApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        r.a(this);

        e.a.a.a.f_2.a(getApplicationContext(), new com.crashlytics.android.a_2(), new com.crashlytics.android.a.b_2());
    }
}
