package com.caldano.pagersnappyrecyclerview;

import android.app.IWallpaperManager;
import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.InputStream;

/**
 * The system wallpaper for the tests (robolectric.properties). Robolectric 4.18.1's own WallpaperManager shadow
 * cannot load on SDK 35 (it holds an SDK 36 type), so this one stands in its place: a gradient until a bitmap is set.
 */
@Implements(WallpaperManager.class)
public class HomeWallpaperShadow {

    /** The wallpaper last set through WallpaperManager, or null for the default gradient (each test starts with null). */
    public static Bitmap current;

    /**
     * Empty, so that no wallpaper service is needed.
     */
    @Implementation
    protected void __constructor__(IWallpaperManager service, Context context, Handler handler) {
    }

    @Implementation
    protected Drawable getDrawable() {
        Bitmap bitmap = current;
        if (bitmap == null) {
            // A 36x64 vertical gradient. Red runs from 20 at the top to 146 at y = 63, green from
            // 60 to 123, and blue stays at 160.
            bitmap = Bitmap.createBitmap(36, 64, Bitmap.Config.ARGB_8888);
            for (int y = 0; y < 64; y++)
                for (int x = 0; x < 36; x++)
                    bitmap.setPixel(x, y, 0xFF000000 | (20 + y * 2) << 16 | (60 + y) << 8 | 160);
        }
        return new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), bitmap);
    }

    @Implementation
    protected void setBitmap(Bitmap bitmap) {
        current = bitmap;
    }

    @Implementation
    protected void setStream(InputStream stream) {
        // An undecodable stream gives null, and the gradient comes back.
        current = BitmapFactory.decodeStream(stream);
    }
}
