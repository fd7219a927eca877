/*
 * Takes a snapshot of the default display at construction: its real pixel size, its real
 * DisplayMetrics and its rotation converted to degrees. These values do not follow later rotation
 * or display changes. Scaled sizes divide the real size by mediaScale using integer division, so a
 * 1080 x 2340 display gives 540 x 1170 at scale 2 and 154 x 334 at scale 7.
 */
package com.belvonex.controlcenter.record;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.WindowManager;

public final class ScreenMetrics {

    private final Point realSize;
    private final int rotationDegrees;
    private final DisplayMetrics displayMetrics;
    private final int divisor;

    public ScreenMetrics(Context context) {
        // A scale of 1 makes the scaled sizes equal to the real ones.
        this(context, 1);
    }

    public ScreenMetrics(Context context, final int mediaScale) {
        WindowManager windowManager = (WindowManager)context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

        displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);

        realSize = new Point();
        windowManager.getDefaultDisplay().getRealSize(realSize);
        // Any rotation value not listed here falls back to 0 degrees.
        switch (windowManager.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                rotationDegrees = 90;
                break;
            case Surface.ROTATION_180:
                rotationDegrees = 180;
                break;
            case Surface.ROTATION_270:
                rotationDegrees = 270;
                break;
            case Surface.ROTATION_0:
            default:
                rotationDegrees = 0;
                break;
        }
        // mediaScale must be non-zero, because the scaled getters divide by it.
        divisor = mediaScale;
    }

    public int getScaledHeight() {
        return realSize.y / divisor;
    }

    public int getRealHeight() { return realSize.y; }

    public int getRealWidth() { return realSize.x; }

    public int getRotationDegrees() { return rotationDegrees; }

    public int getDensityDpi() { return displayMetrics.densityDpi; }

    public int getHeightPixels() {
        return displayMetrics.heightPixels;
    }

    public int getWidthPixels() {
        return displayMetrics.widthPixels;
    }

    public int getScaledWidth() {
        return realSize.x / divisor;
    }
}
