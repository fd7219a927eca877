/*
 * Checks that the launcher's background image and blurred dock both follow a wallpaper change. For
 * each of two solid colours it sets the system wallpaper, which HomeWallpaperShadow stores,
 * broadcasts ACTION_WALLPAPER_CHANGED and lets the main looper run for 500 ms. It then compares
 * the background's bitmap by identity and samples the dock's centre pixel. Native graphics mode is
 * needed so drawing into a Canvas yields real pixel values.
 */
package com.caldano.pagersnappyrecyclerview;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.caldano.pagersnappyrecyclerview.ui.settings.wallpaper.WallpaperUtils;
import com.tenstudio.launcher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class WallpaperFollowTest {

    private static Bitmap solid(int color) {
        android.util.DisplayMetrics screen = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
        // 200 pixels taller than the screen, so the wallpaper is not screen-sized; at w411dp and
        // xxhdpi (3x) the width is 1233 pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.widthPixels, screen.heightPixels + 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    private static int centerOf(View view) {
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        // Draws the view off-screen into a bitmap of its own size and reads the middle pixel,
        // which reflects what the dock actually renders.
        return shot.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    @Test
    public void backgroundAndDockFollowTheNewWallpaper() {
        // Reset explicitly so the launcher starts on the shadow's generated gradient, making the
        // first solid colour a real change.
        HomeWallpaperShadow.current = null;
        MainLauncherActivity launcher = HomeTestSupport.startLauncher().get();
        // Two colours in a row show that the launcher reacts to each change, not only the first
        // one.
        for (int color : new int[] {Color.RED, Color.BLUE}) {
            Bitmap wallpaper = solid(color);
            WallpaperUtils.setSystemWallpaper(wallpaper, RuntimeEnvironment.getApplication());
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
            HomeTestSupport.idle(500);

            ImageView background = launcher.findViewById(R.id.background);
            // assertSame: the background must hold the very bitmap that was set, not a copy or a
            // rescaled version.
            assertSame(wallpaper, ((BitmapDrawable) background.getDrawable()).getBitmap());
            int dock = centerOf(launcher.footBlurView);
            int wanted = color == Color.RED ? Color.red(dock) : Color.blue(dock);
            int other = color == Color.RED ? Color.blue(dock) : Color.red(dock);
            // The dock must lean clearly toward the wallpaper colour: for red, its red channel
            // must beat its blue by more than 40, and the reverse for blue; the margin leaves room
            // for blur and tint mixing.
            assertTrue("dock " + Integer.toHexString(dock), wanted > other + 40);
        }
    }
}
