/*
 * Shared helpers for the widget tests. They register packages and widget providers with
 * Robolectric's package and widget managers, start MainLauncherActivity and wait for its loading
 * view to go, and send package-removed broadcasts. settle is the common wait: startLauncher and
 * uninstall call it after steps that post work, and the tests call it after each click.
 */
package com.caldano.pagersnappyrecyclerview.widgetmanager;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caldano.pagersnappyrecyclerview.MainLauncherActivity;
import com.tenstudio.launcher.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** Installs widget providers the way a phone has them, and lets the launcher's looper and loader run. */
final class WidgetTestSupport {

    /**
     * Static helpers only; never instantiated.
     */
    private WidgetTestSupport() {
    }

    /**
     * Registers the package first, then a provider named packageName + ".WidgetProvider" with a
     * non-localized label, so label lookups return label as given. Returns the info so tests can
     * bind ids to info.provider or change fields such as minWidth before the launcher starts.
     */
    static AppWidgetProviderInfo installProvider(String packageName, String label) {
        Context context = RuntimeEnvironment.getApplication();
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.applicationInfo = new ApplicationInfo();
        packageInfo.applicationInfo.packageName = packageName;
        shadowOf(context.getPackageManager()).installPackage(packageInfo);
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(packageName, packageName + ".WidgetProvider");
        info.providerInfo = new ActivityInfo();
        info.providerInfo.packageName = packageName;
        info.providerInfo.name = info.provider.getClassName();
        info.providerInfo.applicationInfo = packageInfo.applicationInfo;
        info.providerInfo.nonLocalizedLabel = label;
        // Minimums in pixels, 180 wide and 110 high, resizable both ways and meant for the home
        // screen.
        info.minWidth = 180;
        info.minHeight = 110;
        info.resizeMode = AppWidgetProviderInfo.RESIZE_BOTH;
        info.widgetCategory = AppWidgetProviderInfo.WIDGET_CATEGORY_HOME_SCREEN;
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        shadowOf(manager).addInstalledProvider(info);
        // Lets the launcher bind widget ids without a permission prompt.
        shadowOf(manager).setAllowedToBindAppWidgets(true);
        return info;
    }

    /** Starts the launcher as Android does and waits until its loading screen is gone and the widget page is set up. */
    static ActivityController<MainLauncherActivity> startLauncher() throws InterruptedException {
        ActivityController<MainLauncherActivity> controller = Robolectric.buildActivity(MainLauncherActivity.class).setup();
        MainLauncherActivity activity = controller.get();
        // Up to 100 settle rounds until the loading container is GONE, then one more settle so
        // work posted when it hides also runs.
        for (int i = 0; i < 100 && activity.findViewById(R.id.mainloadingContainer).getVisibility() != View.GONE; i++) {
            settle();
        }
        settle();
        return controller;
    }

    /** The package manager and the launcher's package receiver learn that the package is gone. */
    static void uninstall(String packageName) throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        // The package manager forgets the package before the broadcast, so the launcher's receiver
        // finds it missing when it reacts.
        shadowOf(context.getPackageManager()).removePackage(packageName);
        context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + packageName)));
        settle();
    }

    /** Lets the main looper (and the editor's background loader) run for a while. */
    static void settle() throws InterruptedException {
        // 30 rounds, each a 5 ms real sleep that gives background threads time, plus 50 ms of
        // main-looper time; 1.5 s of looper time in all.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** The list row (or any view under root) showing the text. */
    static View findByText(View root, String text) {
        // Depth-first; returns the first TextView whose text equals text exactly, or null if none
        // does.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findByText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
