package com.belvonex.controlcenter.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.belvonex.controlcenter.selection.SelectableItem;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Static helpers over one private SharedPreferences file named prefsName. Every key is prefixed
 * with that name.
 */
public class CacheStore {

    /**
     * Cache preferences name
     */
    public static final String prefsName = CacheStore.class.getName() + "prefs";

    /**
     * Period key
     */
    private static String periodKey = CacheStore.prefsName + "period.key";

    /**
     * Ad network key
     */
    private static String adNetworkKey = CacheStore.prefsName + "ad.network.key";

    /**
     * Last update time
     */
    private static String bannerUpdateTimeKey = CacheStore.prefsName + "home.ads.banner.update.time.new";

    /**
     * Current banner list
     */
    private static String bannerListKey = CacheStore.prefsName + "home.ads.banner.current.list.new";

    /**
     * Banner impression number
     */
    private static final String bannerImpressionKey = CacheStore.prefsName + "home.ads.banner.impression.number";

    /**
     * ID of an ad network
     */
    private static final String adNetworkIdKey = CacheStore.prefsName + "ad.network.aid";

    private static void putLong(Context context, String key, long value) {
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        getEditor(context).putLong(key, value).apply();
    }

    /**
     * Store an int in {@link #prefsName} file
     *
     * @param context Application's {@link Context}
     * @param key     String key
     * @param value   int value
     */
    public static void putInt(Context context, String key, int value) {
        getEditor(context).putInt(key, value).apply();
    }

    /**
     * The int default is widened to long.
     */
    private static long getLong(Context context, String key, int defaultValue) {
        return getPrefs(context).getLong(key, defaultValue);
    }

    private static SharedPreferences.Editor getEditor(Context context) {
        return getPrefs(context).edit();
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(CacheStore.prefsName, Context.MODE_PRIVATE);
    }

    /**
     * Get String from {@link #prefsName} file
     *
     * @param context      Application's {@link Context}
     * @param key          String key
     * @param defaultValue String returned in case {@code key} is not found
     * @return String
     */
    public static String getString(Context context, String key, String defaultValue) {
        return getPrefs(context).getString(key, defaultValue);
    }

    /**
     * Store an String in {@link #prefsName} file
     *
     * @param context Application's {@link Context}
     * @param key     String key
     * @param value   String value
     */
    public static void putString(Context context, String key, String value) {
        getEditor(context).putString(key, value).apply();
    }

    /**
     * Get the current advertisement index
     * @param context Application's {@link Context}
     * @return Index used for advertisement
     */
    public static int getImpressionNumber(Context context) {
        // Defaults to 0, so with nothing stored the rotation starts at its first step.
        return getInt(context, CacheStore.bannerImpressionKey, 0);
    }

    /**
     * Get int from {@link #prefsName} file
     *
     * @param context Application's {@link Context}
     * @param key     String key
     * @param defaultValue int returned in case {@code key} is not found
     * @return int
     */
    public static int getInt(Context context, String key, int defaultValue) {
        return getPrefs(context).getInt(key, defaultValue);
    }

    /**
     * Load the current list of cashed items
     * @param context Application's {@link Context}
     * @return {@link List<SelectableItem>}
     */
    public static List<SelectableItem> loadCachedItems(Context context) {
        // The TypeToken subclass keeps the element type, so Gson rebuilds SelectableItem objects.
        Type type = new ItemListType().getType();
        String itemsRaw = getString(context, bannerListKey, "");
        Gson gson = new Gson();
        // When nothing is stored, Gson returns null for the empty default rather than a list.
        // Callers check for both null and empty.
        return gson.fromJson(itemsRaw, type);
    }

    /**
     * Set last successful update time
     * @param context Application's {@link Context}
     * @param time Update time
     */
    public static void setUpdateTime(Context context, long time) {
        putLong(context, bannerUpdateTimeKey, time);
    }

    /**
     * Get last successful update time
     * @param context Current instance of {@link Context}
     */
    public static long getUpdateTime(Context context) {
        // Defaults to 0, which makes the cache count as expired until the first successful fetch.
        return getLong(context, bannerUpdateTimeKey, 0);
    }

    /**
     * Save current items to cache
     * @param items items {@link List<SelectableItem>}
     */

    public static void saveCachedItems(Context context, List<SelectableItem> items) {
        Gson gson = new Gson();
        // The whole list is written, selection flags included. This is what lets the selected item
        // survive a restart.
        String itemList = gson.toJson(items);
        putString(context, bannerListKey, itemList);
    }

    /**
     * Set impression index
     * @param context Current instance of {@link Context}
     * @param index Index to be saved
     */
    public static void setImpressionNumber(Context context, int index) {
        putInt(context, bannerImpressionKey, index);
    }
}
