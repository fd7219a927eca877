/*
 * Mutable row data whose three constructors make an entry chosen by package name, a reset entry or
 * an isIosPack entry, leaving the fields a constructor skips at null or false.
 */
package com.caldano.pagersnappyrecyclerview.ui.settings.editicons.model;

import android.graphics.drawable.Drawable;

public class IconPackItem {

    public String packageName;
    public String label;
    public Drawable icon;
    public boolean isReset;
    public boolean isIosPack;

    public IconPackItem(String packageName, String label, Drawable icon) {
        this.packageName = packageName;
        this.label = label;
        this.icon = icon;
    }

    public IconPackItem(String label, Drawable icon, boolean isReset) {
        this.label = label;
        this.icon = icon;
        this.isReset = isReset;
    }

    public IconPackItem(boolean isIosPack, String label, Drawable icon) {
        this.isIosPack = isIosPack;
        this.label = label;
        this.icon = icon;
    }
}
