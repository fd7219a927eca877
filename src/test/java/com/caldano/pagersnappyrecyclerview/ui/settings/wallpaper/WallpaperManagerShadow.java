package com.caldano.pagersnappyrecyclerview.ui.settings.wallpaper;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.io.InputStream;

/**
 * Robolectric 4.18.1's own ShadowWallpaperManager cannot load on the SDK 35 android-all jar (it names
 * android.app.wallpaper.WallpaperDescription, an SDK 36 class); tests that touch the system wallpaper use
 * this one instead (@Config(shadows = WallpaperManagerShadow.class)). It keeps the wallpaper that was set.
 */
@Implements(WallpaperManager.class)
public class WallpaperManagerShadow {

    private static Bitmap wallpaper;

    /** The current system wallpaper, or null. */
    public static Bitmap getWallpaper() {
        return wallpaper;
    }

    @Implementation
    protected void setBitmap(Bitmap bitmap) {
        wallpaper = bitmap;
    }

    @Implementation
    protected void setStream(InputStream stream) {
        wallpaper = BitmapFactory.decodeStream(stream);
    }

    @Implementation
    protected Drawable getDrawable() {
        return wallpaper == null ? null : new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), wallpaper);
    }

    @Implementation
    protected Drawable peekDrawable() {
        return getDrawable();
    }

    @Resetter
    public static void reset() {
        wallpaper = null;
    }
}
