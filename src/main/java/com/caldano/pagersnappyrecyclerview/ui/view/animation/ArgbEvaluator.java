/*
 * Blends two packed 32-bit colors for animators by linear interpolation of each byte, truncating
 * each channel's offset toward zero.
 */
package com.caldano.pagersnappyrecyclerview.ui.view.animation;

import android.animation.TypeEvaluator;

final class ArgbEvaluator implements TypeEvaluator<Integer> {

    // Interpolates each 8-bit channel of the packed color separately.
    @Override
    public Integer evaluate(float fraction, Integer startValue, Integer endValue) {
        int color = 0;
        int shift = 0;
        // Shifts 0, 8, 16 and 24 cover all four bytes; e.g. a channel going from 0x00 to 0xFF at
        // fraction 0.5 gives 0 + (int) 127.5 = 127.
        while (shift <= 24) {
            final int startColor = (startValue >>> shift) & 0xFF;
            int endColor = (endValue >>> shift) & 0xFF;
            color |= (startColor + (int) ((endColor - startColor) * fraction)) << shift;
            shift += 8;
        }
        return color;
    }
}
