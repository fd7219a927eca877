/*
 * Stores the app's settings in one private SharedPreferences file named by PREFIX, which also
 * serves as the common prefix of every key. Typed getters and setters for each setting route
 * through the generic get/put helpers, which all open the same file via getPrefs. The feedback
 * draft is kept as a Gson JSON string under a single key and is read back, or removed, as a whole.
 * Boolean writes use commit while string and int writes and removals use apply. Each getter
 * supplies its own default for a missing key.
 */
package com.caldano.pagersnappyrecyclerview.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.caldano.pagersnappyrecyclerview.ui.settings.feedback.FeedbackDraft;

import com.google.gson.Gson;

public class AppPreferences {

    /**
     * Serves as both the SharedPreferences file name and the stem of each key, so keys from
     * different classes cannot collide.
     */
    private static final String PREFIX = AppPreferences.class.getName() + ".preferences_key";

    private static final String VIBRATION_ENABLED = PREFIX + ".vibration_enabled";
    private static final String LOCKSCREEN_ENABLED = PREFIX + ".lockscreen_enabled";
    private static final String WAKELOCK_ENABLED = PREFIX + ".wakelock_enabled";
    private static final String HOUR_24_FORMAT = PREFIX + ".24h_format";
    private static final String SECURITY = PREFIX + ".security";
    private static final String DARKEN_WALLPAPER = PREFIX + ".darken_wallpaper";
    private static final String HIDE_SENSITIVE_NOTIFICATIONS = PREFIX + ".hide_sensitive_notifications";
    private static final String INTRUDER_SELFIE = PREFIX + ".intruder_selfie";
    private static final String SHOW_ALBUM_COVER = PREFIX + ".show_album_cover";
    private static final String WALLPAPER_IMAGE = PREFIX + ".wallpaper_image";
    private static final String BLURRED_WALLPAPER_IMAGE = PREFIX + ".blurred_wallpaper_image";
    private static final String AUTO_ROTATE = PREFIX + ".auto_rotate";
    private static final String FIRST_TIME = PREFIX + ".first_time";
    private static final String ALLOWED_APPLICATIONS = PREFIX + ".allowed_applications";
    private static final String SHOW_TEMPERATURE_CELSIUS = PREFIX + ".show_temperature_in_celcius";
    private static final String PIN_NUMBER = PREFIX + ".pin.number";
    private static String NOTIFICATION_BADGES = PREFIX + ".notfication.badges";
    private static String ROUNDED_CORNERS = PREFIX + "rounded.corners.8";
    private static final String FORGOTTEN_EMAIL = PREFIX + ".forgotten_email";
    private static final String FORGOTTEN_EMAIL_SEND_TIME = PREFIX + ".forgotten_email_send_time";
    private static final String ROOT_LAYOUT_VISIBLE = PREFIX + ".root_layout_visible";
    private static final String DIALOG_AD_COUNT = PREFIX + ".dialog_ad_count";

    /**
     * Public so callers can read and write these through the generic getBoolean/putBoolean style
     * helpers with the same key strings.
     */
    public static final String NOTIFICATION_STYLE = PREFIX + ".notifiacation_style";
    public static final String QUICK_REPLY = PREFIX + ".quick_reply";
    public static final String QUICK_REPLY_SMS = PREFIX + ".quick_reply_sms";
    public static final String ICON_SIZE = PREFIX + ".icon_size";

    private static final String APP_RATED = PREFIX + ".app_rated";
    private static final String FEEDBACK = PREFIX + ".feedback";
    private static final String DIALER_AD_KEY = PREFIX + ".dialer_ad_key";
    private static final String LAUNCHER_STYLE = PREFIX + ".launcher.style";
    private static final String STYLE_CHANGED = PREFIX + "style.changed";

    /**
     * Saves draft of feedback.
     * @param context an instance of {@link Context}
     * @param feedbackDraft instance of {@link FeedbackDraft}
     */
    public static void saveFeedback(Context context, FeedbackDraft feedbackDraft) {
        // The whole draft is stored as one JSON string; getFeedback must use the same class to
        // parse it back.
        Gson gson = new Gson();
        String json = gson.toJson(feedbackDraft, FeedbackDraft.class);
        putString(context.getApplicationContext(), FEEDBACK, json);
    }

    /**
     * commit writes to disk synchronously on the calling thread and blocks until done, unlike the
     * apply used by putString, putInt and remove.
     */
    public static void putBoolean(Context context, String key, boolean value) {
        edit(context)
                .putBoolean(key, value)
                .commit();
    }

    /**
     * Returns null when nothing is saved or the stored string is empty; a stored string Gson
     * cannot parse makes fromJson throw instead of returning null.
     */
    public static FeedbackDraft getFeedback(Context context) {
        String json = getString(context.getApplicationContext(), FEEDBACK, null);
        if (!TextUtils.isEmpty(json)) {
            Gson gson = new Gson();
            FeedbackDraft feedbackDraft = gson.fromJson(json, FeedbackDraft.class);
            return feedbackDraft;
        }

        return null;
    }

    /**
     * Stores a boolean under ICON_SIZE; isIconSize reads it back with default false.
     */
    public static void setIconSize(Context context, boolean value) {
        putBoolean(context, ICON_SIZE, value);
    }

    public static void setWallpaperImage(Context context, String value) {
        putString(context.getApplicationContext(), WALLPAPER_IMAGE, value);
    }

    public static void setStyleChanged(Context context, boolean value) {
        putBoolean(context, STYLE_CHANGED, value);
    }


    public static boolean isRoundedCorners(Context context) {
        return getBoolean(context, ROUNDED_CORNERS, false);
    }

    public static boolean isAppRated(Context context) {
        return getBoolean(context.getApplicationContext(), APP_RATED, false);
    }

    public static void clearFeedback(Context context) {
        remove(context.getApplicationContext(), FEEDBACK);
    }

    /**
     * defValue is returned only when the key is absent; a key stored with another type makes
     * SharedPreferences throw ClassCastException.
     */
    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getPrefs(context)
                .getBoolean(key, defValue);
    }

    public static boolean isStyleChanged(Context context) {
        return getBoolean(context, STYLE_CHANGED, false);
    }




    /**
     * Returns 0 until setLauncherStyle has stored a value.
     */
    public static int getLauncherStyle(Context context) {
        return getInt(context, LAUNCHER_STYLE, 0);
    }


    /**
     * A fresh editor per call, so each put or remove is saved on its own rather than batched.
     */
    private static SharedPreferences.Editor edit(Context context) {
        return getPrefs(context).edit();
    }

    /**
     * Passing an activity or the application context reaches the same file, because the name, not
     * the context, selects it.
     */
    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFIX, Context.MODE_PRIVATE);
    }

    /**
     * apply queues the disk write and returns at once; the in-memory value is visible to later
     * reads immediately.
     */
    public static void putString(Context context, String key, String value) {
        edit(context)
                .putString(key, value)
                .apply();
    }

    public static boolean isIconSize(Context context) {
        return getBoolean(context, ICON_SIZE, false);
    }


    /**
     * Removing an absent key leaves the file unchanged.
     */
    public static void remove(Context context, String key) {
        edit(context.getApplicationContext())
                .remove(key)
                .apply();
    }


    /**
     * Returns "" rather than null when no PIN has been stored, via getStringValue.
     */
    public static String getPinNumber(Context context) {
        return getStringValue(context, PIN_NUMBER);
    }
    public static void setPinNumber(Context context, String value) {
        putString(context, PIN_NUMBER, value);
    }


    public static void setRoundedCorners(Context context, boolean value) {
        putBoolean(context, ROUNDED_CORNERS, value);
    }

    public static String getString(Context context, String key, String defValue) {
        return getPrefs(context)
                .getString(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        edit(context)
                .putInt(key, value)
                .apply();
    }

    public static void setBlurredWallpaperImage(Context context, String value) {
        putString(context.getApplicationContext(), BLURRED_WALLPAPER_IMAGE, value);
    }

    /**
     * Empty string is the default for a missing key, so callers cannot tell 'unset' from 'set to
     * empty'.
     */
    public static String getStringValue(Context context, String key) {
        return getString(context, key, "");
    }


    /**
     * Defaults to true, so the dialer ad counts as enabled until explicitly turned off.
     */
    public static boolean isDialerAdEnabled(Context context) {
        return getBoolean(context,DIALER_AD_KEY,true);
    }

    public static void setDialerAdEnabled(Context context, boolean value) {
        putBoolean(context,DIALER_AD_KEY,value);
    }


    public static void setAppRated(Context context, boolean value) {
        putBoolean(context.getApplicationContext(), APP_RATED, value);
    }


    public static void setNotificationBadges(Context context, boolean value) {
        putBoolean(context, NOTIFICATION_BADGES, value);
    }

    /**
     * Same default rule as getBoolean: defValue only when the key is missing.
     */
    public static int getInt(Context context, String key, int defValue) {
        return getPrefs(context)
                .getInt(key, defValue);
    }

    public static boolean hasNotificationBadges(Context context) {
        return getBoolean(context, NOTIFICATION_BADGES, false);
    }

    public static void setLauncherStyle(Context context, int style) {
        putInt(context, LAUNCHER_STYLE, style);
    }



}
