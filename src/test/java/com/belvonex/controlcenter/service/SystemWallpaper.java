package com.belvonex.controlcenter.service;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The system's wallpaper as the control center reads it: Robolectric's own WallpaperManager shadow
 * cannot load on SDK 35 (it names an SDK 36 class), so this one stands in for it. The wallpaper is
 * a sharp black/white stripe pattern, so a blur is visible in its pixels.
 */
@Implements(WallpaperManager.class)
public class SystemWallpaper {

    public static Bitmap stripes() {
        Bitmap bitmap = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                bitmap.setPixel(x, y, (x / 16) % 2 == 0 ? Color.BLACK : Color.WHITE);
            }
        }
        return bitmap;
    }

    @Implementation
    protected Drawable getDrawable() {
        return new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), stripes());
    }
}
