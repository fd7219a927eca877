/*
 * Static accessors for app settings kept in one private SharedPreferences file named after this
 * class, with every key built from that name plus a suffix. Booleans are written with commit,
 * which writes synchronously, while ints and strings use apply, which writes in the background.
 * List settings are stored as Gson JSON strings. Selected widgets read back as an empty list when
 * nothing is stored, and selected apps fall back to the first four launchable installed apps.
 */
package com.belvonex.controlcenter.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.google.gson.Gson;

import com.belvonex.controlcenter.otherapps.AppEntry;
import com.belvonex.controlcenter.widgets.WidgetItem;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class AppPreferences {
    /**
     * File name and prefix for every key below, so the keys stay unique to this class.
     */
    private static final String PREFS_NAME = AppPreferences.class.getName() + ".preferences_key";

    private static final String KEY_AUTO_ROTATE = PREFS_NAME + ".auto_rotate";
    private static final String KEY_THUMB_VISIBLE = PREFS_NAME + ".thumb_visible";
    private static final String KEY_VIBRATION = PREFS_NAME + ".vibration";
    private static final String KEY_CONFIGURED = PREFS_NAME + ".configured";
    private static final String KEY_FIRST_TIME = PREFS_NAME + ".first.time";
    private static final String KEY_ADS_COUNT = PREFS_NAME + ".ads.count";
    private static final String KEY_SELECTED_APPS = PREFS_NAME + ".selected.apps";
    private static final String KEY_BLUR_WALLPAPER = PREFS_NAME + ".blur.wallpaper";
    private static final String KEY_SHOW_PREMIUM_APPS = PREFS_NAME + ".show.premium.apps";
    private static final String KEY_PREMIUM_USER = PREFS_NAME + ".premium.user";
    private static final String KEY_NOTIFICATION_PANEL = PREFS_NAME + ".notification.panel";
    private static final String KEY_CONTROL_PANEL = PREFS_NAME + ".control.panel";
    private static final String KEY_WIDGETS_PANEL = PREFS_NAME + ".widgets.panel";
    private static final String KEY_GRAVITY_TOP = PREFS_NAME + ".gravity.top";


    /**
     * Shared by the typed boolean accessors below; each call reopens the preferences through
     * getPreferences.
     */
    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return getPreferences(context)
                .getBoolean(key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        // commit blocks until written, and its success result is discarded.
        getEditor(context)
                .putBoolean(key, value)
                .commit();
    }

    public static boolean isThumbVisible(Context context) {
        return getBoolean(context, KEY_THUMB_VISIBLE, false);
    }

    public static void setThumbVisible(Context context, boolean thumbVisible) {
        putBoolean(context, KEY_THUMB_VISIBLE, thumbVisible);
    }

    public static boolean isNotificationPanel(Context context) {
        return getBoolean(context, KEY_NOTIFICATION_PANEL, false);
    }

    /**
     * Hands the context's class name and the status to Logger.log, then stores the flag.
     */
    public static void setPremiumUser(Context context, boolean status) {
        dev.tools.log.Logger.log(context.getClass().getName() + " " + status);
        putBoolean(context, KEY_PREMIUM_USER, status);
    }

    public static void setVibration(Context context, boolean vibration) {
        putBoolean(context, KEY_VIBRATION, vibration);
    }

    public static boolean isGravityTop(Context context) {
        return getBoolean(context, KEY_GRAVITY_TOP, false);
    }

    public static boolean isShowPremiumApps(Context context) {
        return getBoolean(context, KEY_SHOW_PREMIUM_APPS, false);
    }

    public static void setShowPremiumApps(Context context, boolean showPremiumApps) {
        putBoolean(context, KEY_SHOW_PREMIUM_APPS, showPremiumApps);
    }

    public static boolean isPremiumUser(Context context) {
        return getBoolean(context, KEY_PREMIUM_USER, false);
    }


    /**
     * A missing key reads as "" and returns a new empty list; otherwise Gson parses the JSON into
     * WidgetItem entries using the Type that WidgetsListType supplies.
     */
    public static ArrayList<WidgetItem> getSelectedWidgets(Context context) {
        Gson gson = new Gson();
        String widgetsJson = getString(context, KEY_WIDGETS_PANEL, "");
        ArrayList<WidgetItem> newList = new ArrayList<>();
        Type type = new WidgetsListType().getType();
        if (!widgetsJson.equals("")) {
            return gson.fromJson(widgetsJson, type);
        } else {
            return newList;
        }
    }

    /**
     * True only for non-premium users with an ads count of at least 1: a count of 0 gives false,
     * and a count of 3 gives true unless the user is premium.
     */
    public static boolean shouldShowAds(Context context) {
        return  !isPremiumUser(context) && getAdsCount(context) >= 1;
    }


    /**
     * INTEGER OPERATIONS
     */

    public static int getInt(Context context, String key, int defaultValue) {
        return getPreferences(context)
                .getInt(key, defaultValue);
    }

    /**
     * apply writes asynchronously, unlike the boolean commit.
     */
    public static void putInt(Context context, String key, int value) {
        getEditor(context).putInt(key, value)
                .apply();
    }


    public static void putString(Context context, String key, String value) {
        getEditor(context)
                .putString(key, value)
                .apply();
    }

    /**
     * Missing keys read as the empty string, which the callers here treat as unset.
     */
    public static String getStringOrEmpty(Context context, String key) {
        return getString(context, key, "");
    }

    public static String getString(Context context, String key, String defaultValue) {
        return getPreferences(context)
                .getString(key, defaultValue);
    }

    public static void setGravityTop(Context context, boolean gravityTop) {
        putBoolean(context, KEY_GRAVITY_TOP, gravityTop);
    }


    public static void setNotificationPanel(Context context, boolean notificationPanel) {
        putBoolean(context, KEY_NOTIFICATION_PANEL, notificationPanel);
    }


    /**
     * Only vibration defaults to on; the other boolean getters here default to off.
     */
    public static boolean isVibration(Context context) {
        return getBoolean(context, KEY_VIBRATION, true);
    }

    public static void setConfigured(Context context, boolean configured) {
        putBoolean(context, KEY_CONFIGURED, configured);
    }

    public static boolean isControlPanel(Context context) {
        return getBoolean(context, KEY_CONTROL_PANEL, false);
    }

    public static void setControlPanel(Context context, boolean controlPanel) {
        dev.tools.log.Logger.log(controlPanel);
        putBoolean(context, KEY_CONTROL_PANEL, controlPanel);
    }

    /**
     * Defaults to 0, which makes shouldShowAds return false.
     */
    public static int getAdsCount(Context context) {
        return getInt(context, KEY_ADS_COUNT, 0);
    }

    public static void setAdsCount(Context context, int adsCount) {
        putInt(context, KEY_ADS_COUNT, adsCount);
    }

    /**
     * Serialises the whole list with Gson, replacing the previous selection.
     */
    public static void setSelectedApps(Context context, List<AppEntry> selectedApps) {
        Gson gson = new Gson();
        String apps = gson.toJson(selectedApps);
        putString(context, KEY_SELECTED_APPS, apps);
    }

    /**
     * A null launch intent means the package has no launcher entry, so it is not used as a
     * default.
     */
    private static boolean hasLaunchIntent(PackageManager packageManager, String packageName) {
        Intent packageIntent = packageManager.getLaunchIntentForPackage(packageName);
        return packageIntent != null;
    }

    /**
     * An empty stored string counts as nothing selected; the defaults are then computed fresh on
     * each call and not saved.
     */
    public static List<AppEntry> getSelectedApps(Context context) {
        Type type = new OtherAppsListType().getType();
        if (!getStringOrEmpty(context, KEY_SELECTED_APPS).equals("")) {
            return new Gson()
                    .fromJson(getStringOrEmpty(context, KEY_SELECTED_APPS), type);
        } else {
            return getDefaultApps(context);
        }
    }

    // Picks the first four launchable installed apps
    private static List<AppEntry> getDefaultApps(Context context) {
        PackageManager packageManager = context.getPackageManager();
        List<ApplicationInfo> packages = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
        List<AppEntry> selectedApps = new ArrayList<>();
        // Stops at 4 picks or at the end of the list, in the order PackageManager returns. If the
        // second app has no launch intent, the first, third, fourth and fifth are taken; fewer
        // than 4 launchable apps gives a shorter list.
        for (int i = 0; selectedApps.size() < 4 && i < packages.size(); i++) {
            ApplicationInfo packageInfo = packages.get(i);
            if (hasLaunchIntent(packageManager, packageInfo.packageName)) {
                // Each default is marked selected and labelled with the app's display label.
                AppEntry app = new AppEntry(packageManager.getApplicationLabel(packageInfo).toString(), packageInfo.packageName);
                app.setSelected(true);
                selectedApps.add(app);
            }
        }
        return selectedApps;
    }


    /**
     * Stored as JSON so getSelectedWidgets can parse it back; an empty list is written as "[]" and
     * reads back empty.
     */
    public static void setWidgets(Context context, ArrayList<WidgetItem> widgets) {
        Gson gson = new Gson();
        String widgetsJson = gson.toJson(widgets);
        putString(context, KEY_WIDGETS_PANEL, widgetsJson);

    }


    /**
     * Each call opens a fresh editor, so every put is its own write.
     */
    private static SharedPreferences.Editor getEditor(Context context) {
        return getPreferences(context).edit();
    }

    private static SharedPreferences getPreferences(Context context) {
        // MODE_PRIVATE limits the file to this app.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
