/*
 * Factory of intents that open system screens and common apps: wireless and general settings, this
 * app's settings screen, the calendar at the current time, camera, maps, timer, alarm and a
 * calculator. Most are fixed actions built without checks; only the calculator lookup consults the
 * PackageManager, and it may return null.
 */
package com.belvonex.controlcenter.settings;

import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.AlarmClock;
import android.provider.CalendarContract;
import android.provider.MediaStore;

import java.util.List;

public class SystemIntents {
    public static Intent wirelessSettingsIntent() {
        return new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
    }

    public static Intent launcherSettingsIntent(Context context) {
        Intent launcherIntent = new Intent(android.content.Intent.ACTION_MAIN);
        launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // An explicit component in this app's own package, addressed by a fixed class name; if no
        // such activity is declared, starting the intent throws ActivityNotFoundException.
        launcherIntent.setComponent(new ComponentName(
                context.getPackageName(),
                "com.caldano.pagersnappyrecyclerview.ui.settings.SettingsActivity"
        ));
        return launcherIntent;
    }

    public static Intent calendarTimeIntent() {
        long startMillis = System.currentTimeMillis();
        Uri.Builder builder = CalendarContract.CONTENT_URI.buildUpon();
        builder.appendPath("time");
        // Appends the current epoch milliseconds after the time path segment of the calendar
        // content URI, so a calendar app viewing it opens at the present moment.
        ContentUris.appendId(builder, startMillis);
        return new Intent(Intent.ACTION_VIEW)
                .setData(builder.build());
    }

    public static Intent stillImageCameraIntent() {
        return new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
    }

    public static Intent mapsIntent() {
        return new Intent(android.content.Intent.ACTION_VIEW,
                Uri.parse("http://maps.google.com/maps"));
    }

    public static Intent settingsIntent() {
        return new Intent(android.provider.Settings.ACTION_SETTINGS);
    }

    public static Intent timerIntent() {
        // SET_TIMER is available from KitKat on; older versions fall back to SET_ALARM
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                ? new Intent(AlarmClock.ACTION_SET_TIMER)
                : new Intent(AlarmClock.ACTION_SET_ALARM);
    }

    public static Intent calculatorIntent(Context context) {
        // First attempt, get system intent just in case
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_APP_CALCULATOR);
        if (isActivityResolvable(context, intent)) {
            return intent;
        }

        // Second attempt, scan all apps with calculator in name and launch the last match
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packList = pm.getInstalledPackages(0);
        String calculatorPackageName = null;
        for (PackageInfo packInfo : packList) {
            String packageName = packInfo.packageName;

            // Matching ignores case, and which match counts as last depends on the order
            // getInstalledPackages returns.
            if (packageName.toLowerCase().contains("calculator")) {
                calculatorPackageName = packInfo.packageName;
            }
        }
        if (calculatorPackageName != null && !calculatorPackageName.isEmpty()) {
            // getLaunchIntentForPackage can itself return null when the matched package has no
            // launcher activity, so callers must handle null from both paths.
            intent = pm.getLaunchIntentForPackage(calculatorPackageName);
            return intent;
        }

        return null;
    }

    public static Intent alarmIntent() {
        return new Intent(AlarmClock.ACTION_SET_ALARM);
    }

    private static boolean isActivityResolvable(Context context, Intent intent) {
        // MATCH_DEFAULT_ONLY counts only activities accepting CATEGORY_DEFAULT, which is what
        // startActivity can launch for an implicit intent.
        return context.getPackageManager().resolveActivity(intent,
                PackageManager.MATCH_DEFAULT_ONLY) != null;
    }
}
