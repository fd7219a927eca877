/*
 * Reports whether the device runs API level 16 (Jelly Bean) or newer, for version-gated calls.
 */
package com.caldano.pagersnappyrecyclerview.util;

import android.os.Build;

public class ApiLevel {
    public static boolean isJellyBeanOrLater() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return true;
        } else {
            return false;
        }
    }
}
