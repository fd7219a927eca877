/*
 * Static layout helpers: copying views' current visibility into a ConstraintSet by view id,
 * converting Surface rotation constants to degrees, and testing bit flags.
 */
package com.belvonex.controlcenter.settings;

import android.view.Surface;
import android.view.View;

public abstract class ViewLayoutUtils {

    public static void applyVisibilities(android.support.constraint.ConstraintSet constraints, View[] left, View[] mid, View... right) {
        applyViewVisibilities(constraints, left);
        applyViewVisibilities(constraints, mid);
        applyViewVisibilities(constraints, right);
    }

    public static void applyViewVisibilities(android.support.constraint.ConstraintSet constraints, View... views) {
        for (View view : views) {
            constraints.setVisibility(view.getId(), view.getVisibility());
        }
    }


    /**
     * Difference in degrees, first minus second, not wrapped: ROTATION_90 against ROTATION_270
     * gives 90 - 270 = -180. Any value other than the four Surface constants throws.
     */
    public static int rotationDifference(int r1, int r2) {
        return rotationToDegrees(r1) - rotationToDegrees(r2);
    }


    public static int rotationToDegrees(int rot) {
        switch (rot) {
            case Surface.ROTATION_0:
                return 0;
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                throw new IllegalArgumentException("Invalid rotation argument");
        }
    }


    /**
     * True only when every bit of the mask is set: flags 0b0110 with mask 0b0010 give true, and
     * with mask 0b0011 give false. A zero mask always gives true.
     */
    public static boolean hasFlag(int flags, int flagMask) {
        return (flags & flagMask) == flagMask;
    }

    /**
     * One mask fully present is enough; an empty mask list gives false.
     */
    public static boolean hasAnyFlag(int flags, int... flagMasks) {
        for (int mask : flagMasks) {
            if (hasFlag(flags, mask)) {
                return true;
            }
        }
        return false;
    }
}
