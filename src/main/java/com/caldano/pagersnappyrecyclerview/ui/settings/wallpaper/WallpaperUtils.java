/*
 * Sets the system wallpaper from a bitmap or a content URI through WallpaperManager; failures are
 * only logged, so callers get no sign the change did not happen.
 */
package com.caldano.pagersnappyrecyclerview.ui.settings.wallpaper;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

public class WallpaperUtils {

    public static void setSystemWallpaper(Bitmap bitmap, Context context) {
        try {
            WallpaperManager.getInstance(context).setBitmap(bitmap);
        } catch (IOException e) {
            Log.e("WallpaperUtils", "setSystemWallpaper: " + e.getMessage());
        }
    }

    public static void setSystemWallpaper(Uri uri, Context context) {
        // try-with-resources closes the stream after setStream reads it; SecurityException is
        // caught for URIs the app may not open.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            WallpaperManager.getInstance(context).setStream(in);
        } catch (IOException | SecurityException e) {
            Log.e("WallpaperUtils", "setSystemWallpaper: " + e.getMessage());
        }
    }
}
