/*
 * Value holder for one launchable app's label, package name and icon; the comparator and the
 * adapter read its package-private fields directly.
 */
package com.caldano.pagersnappyrecyclerview.securedapps;

import android.graphics.drawable.Drawable;

public class AppInfo {
    Drawable icon;
    String label = "";
    String packageName = "";

    public AppInfo(String label, String packageName, Drawable icon) {
        this.label = label;
        this.packageName = packageName;
        this.icon = icon;
    }

    public String getPackageName() {
        return packageName;
    }
}
