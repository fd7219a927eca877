/*
 * Builds .mp4 output paths under the shared Movies directory, in a ControlCenter subfolder created
 * on demand, naming each file with an optional prefix and a timestamp.
 */
package com.belvonex.controlcenter.settings;

import android.os.Environment;
import android.text.format.DateFormat;
import android.util.Log;

import java.io.File;
import java.util.Date;

public abstract class RecordingFiles {

    public static String movieOutputDirectory() {
        String dirPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES)
                + File.separator + "ControlCenter";

        File file = new File(dirPath);
        // exists() short-circuits, so mkdirs runs only when the folder is missing; if creating it
        // fails, files go straight into the Movies directory instead.
        if (!file.exists() && !file.mkdirs()) {
            Log.e("DirectoryUtils", "getMovieOutputDirectory: FAILED TO CREATE OUTPUT DIR");
            dirPath = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_MOVIES).getAbsolutePath();
        }
        return dirPath;
    }

    public static String outputFileName(String moviePrefix) {
        // A null or blank prefix adds nothing, so "Clip" yields "Clip <timestamp>.mp4" and "  "
        // yields "<timestamp>.mp4"; the time part uses underscores rather than colons.
        return movieOutputDirectory() + File.separator
                + (moviePrefix == null || moviePrefix.trim().isEmpty() ? "" : moviePrefix + " ")
                + currentTimestamp() + ".mp4";
    }

    private static CharSequence currentTimestamp() {
        return DateFormat.format("yyyy-MM-dd HH_mm_ss", new Date());
    }
}
