package com.caldano.pagersnappyrecyclerview;

import android.support.v4.content.LocalBroadcastManager;

import java.lang.reflect.Field;

/**
 * The application of each test (Robolectric takes Test + the manifest's application class): LauncherApp itself, after
 * forgetting what the previous test left in static state — LocalBroadcastManager's one instance with that test's
 * receivers, and the wallpaper it set.
 */
public class TestLauncherApp extends LauncherApp {

    @Override
    public void onCreate() {
        try {
            // Cleared before super.onCreate, so LauncherApp registers its receivers on a fresh
            // instance rather than on one holding the previous test's receivers.
            Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        HomeWallpaperShadow.current = null;
        super.onCreate();
    }
}
