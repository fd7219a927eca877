/*
 * Static readers for the rounded-corner settings in the default shared preferences. Each returns a
 * built-in default when its key is absent, so callers never see a missing value.
 */
package com.caldano.pagersnappyrecyclerview.roundcorners.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;

import com.tenstudio.launcher.R;

public abstract class CornerPrefs {
    public static int getCornersSize(Context context) {
        final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (defaultSharedPreferences.contains("KEY_PREF_CORNERS_SIZE")) {
            // Stored in dp, returned in pixels
            final int sizeDp = defaultSharedPreferences.getInt("KEY_PREF_CORNERS_SIZE", 0);
            // For example, 12 dp at density 2.75 gives 33 px, and since the cast truncates, 13 dp
            // gives 35 px from 35.75.
            return (int)(sizeDp * context.getResources().getDisplayMetrics().density);
        }
        // With no saved size, the dimension resource is used, which is already in pixels.
        return context.getResources().getDimensionPixelSize(R.dimen.overlay_corners_size);
    }

    public static boolean isPremium(final Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("KEY_PREF_IS_PREMIUM", false);
    }

    public static int getCornersVisibility(final Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("KEY_PREF_CORNERS_VISIBILITY", 15);
    }

    public static boolean isAboveStatusBar(final Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("KEY_PREF_CORNERS_ABOVE_STATUS", true);
    }

    public static int getCornersColor(final Context context) {
        // Falls back to opaque black.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("KEY_PREF_CORNERS_COLOR", Color.BLACK);
    }
}
