/*
 * Holds one widget row's display data; only the selected flag changes after construction, flipped
 * by the adapter and read by the view holder.
 */
package com.belvonex.controlcenter.widgets;

public class WidgetItem {

    public final Type type;
    public final String title;
    public final int iconRes;
    public final int backgroundRes;
    /**
     * Public as well as reachable through the accessors; WidgetViewHolder reads the field
     * directly.
     */
    public boolean selected;

    public WidgetItem(Type type, String title, int iconRes, int backgroundRes, boolean selected) {
        this.type = type;
        this.title = title;
        this.iconRes = iconRes;
        this.backgroundRes = backgroundRes;
        this.selected = selected;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public enum Type {
        CALENDAR, WEATHER, CONTACTS, APPS
    }
}
