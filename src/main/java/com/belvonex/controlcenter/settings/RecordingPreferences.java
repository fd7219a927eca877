/*
 * Reads recording options from the default shared preferences: a video quality level defaulting to
 * 2 and a mic toggle defaulting to off.
 */
package com.belvonex.controlcenter.settings;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

public class RecordingPreferences {
    public static int videoQuality(final Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt("VIDEO_QUALITY", 2);
    }

    public static boolean micRecordingEnabled(final Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("MIC_RECORDING_ENABLED", false);
    }

    /**
     * Audio is recorded only when the RECORD_AUDIO runtime permission is granted and the user has
     * also turned the mic option on.
     */
    public static boolean canRecordAudio(Context context) {
        return android.support.v4.content.ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
                && micRecordingEnabled(context);
    }
}
