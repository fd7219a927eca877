/*
 * Holds an app's package name together with the label and icon shown for it in a tile.
 */
package com.belvonex.controlcenter.service.tiles.model;

import android.graphics.drawable.Drawable;

public class AppInfo {

    final public String packageName;
    final public String label;
    final public Drawable icon;

    public AppInfo(String packageName, String label, Drawable icon) {
        this.packageName = packageName;
        this.label = label;
        this.icon = icon;
    }
}
