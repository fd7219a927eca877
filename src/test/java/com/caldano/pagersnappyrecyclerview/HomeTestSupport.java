package com.caldano.pagersnappyrecyclerview;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** Installs launchable apps in Robolectric's package manager and starts the launcher as Android does. */
final class HomeTestSupport {

    static ShadowPackageManager pm() {
        return shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
    }

    static void installApp(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        pm().installPackage(info);
        ComponentName component = new ComponentName(packageName, packageName + ".MainActivity");
        ActivityInfo activity = pm().addActivityIfNotPresent(component);
        activity.nonLocalizedLabel = label;
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm().addIntentFilterForActivity(component, filter);
    }

    static void installApps(int count) {
        for (int i = 0; i < count; i++)
            installApp(String.format("com.example.app%02d", i), String.format("App %02d", i));
    }

    static ActivityController<MainLauncherActivity> startLauncher() {
        ActivityController<MainLauncherActivity> controller = Robolectric.buildActivity(MainLauncherActivity.class).setup();
        waitUntilLoaded(controller.get());
        return controller;
    }

    /** Lets the main looper run while the loader builds the database on its thread. */
    static void waitUntilLoaded(MainLauncherActivity activity) {
        for (int i = 0; i < 200 && (activity.appAdapter == null || activity.loadingContainer.getVisibility() != android.view.View.GONE); i++) {
            idle(100);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        idle(1000);
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
