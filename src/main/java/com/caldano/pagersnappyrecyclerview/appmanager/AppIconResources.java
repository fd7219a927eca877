/*
 * Maps the resource entry name of every id in IconMapProvider.BUNDLED_ICONS to that id, so a
 * drawable named x is found under the key "x".
 */
package com.caldano.pagersnappyrecyclerview.appmanager;

import android.content.Context;

import java.util.HashMap;

/**
 * The launcher's bundled icons by resource name
 */
public abstract class AppIconResources {

    public static HashMap<String, Integer> getIconMap(Context ctx) {
        HashMap<String, Integer> icons = new HashMap<>();
        for (int resId : IconMapProvider.BUNDLED_ICONS)
            icons.put(ctx.getResources().getResourceEntryName(resId), resId);
        return icons;
    }
}
