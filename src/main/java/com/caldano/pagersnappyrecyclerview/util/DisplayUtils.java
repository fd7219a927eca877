/*
 * Measures the screen in pixels and converts density-independent units. Heights come either from
 * the real display metrics or from the visible area, chosen by ApiLevel's Jelly Bean check.
 * getLargestHeight compares that value with the system resources' height and keeps the larger.
 * dpToPx uses the system density.
 */
package com.caldano.pagersnappyrecyclerview.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class DisplayUtils {
    /**
     * Display.getSize reports the app's usable area, which can be narrower than the panel when
     * system bars sit at the side.
     */
    public static int getDisplayWidth(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        int width;
        Point size = new Point();
        display.getSize(size);
        width = size.x;
        return width;
    }

    public static int getDisplayHeight(Display display) {
        if (ApiLevel.isJellyBeanOrLater()) {
            return getRealHeight(display);
        } else {
            return getVisibleHeight(display);
        }
    }

    /**
     * Visible area only; system decorations such as the navigation bar may be excluded.
     */
    public static int getVisibleHeight(Display display) {
        Point size = new Point();
        display.getSize(size);
        return size.y;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static int getRealHeight(Display display) {
        DisplayMetrics metrics = new DisplayMetrics();
        // Real metrics include the space taken by system bars, so this is the full panel height.
        display.getRealMetrics(metrics);
        return metrics.heightPixels;
    }

    @SuppressWarnings("deprecation")
    public static int getVisibleWidth(Display display) {
        Point point = new Point();
        display.getSize(point);
        return point.x;
    }

    /**
     * Example: a display height of 1920 and a system metrics height of 1794 give 1920; the larger
     * wins whichever source excludes bars.
     */
    public static int getLargestHeight(Display display) {
        int displayHeight = getDisplayHeight(display);
        int systemScreenHeight = getSystemScreenHeight();
        return Math.max(displayHeight, systemScreenHeight);
    }

    public static int getSystemScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static int dpToPx(int dp) {
        Resources resources = Resources.getSystem();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        // The cast truncates: 10 dp at density 2.75 gives 27.5, returned as 27.
        return (int) (dp * displayMetrics.density);
    }
}
