/*
 * Builds a fresh list of four widget entries, all unselected, then copies each saved selection
 * onto the entry of the same type, so the result holds the same four types in fixed order whatever
 * was saved.
 */
package com.belvonex.controlcenter.widgets.data;

import android.content.Context;

import com.belvonex.controlcenter.settings.AppPreferences;
import com.belvonex.controlcenter.widgets.WidgetItem;
import com.tenstudio.launcher.R;

import java.util.ArrayList;

/**
 * The widgets the Today page can show, in the order WidgetSettingsActivity lists them, with the
 * choices stored in AppPreferences.
 */
public class WidgetRepository {

    public static ArrayList<WidgetItem> getWidgets(Context context) {
        ArrayList<WidgetItem> widgets = new ArrayList<>();
        // The calendar entry passes -1 where the others pass icon and background drawable ids.
        widgets.add(new WidgetItem(WidgetItem.Type.CALENDAR, context.getString(R.string.shade_widget_calendar), -1, -1, false));
        widgets.add(new WidgetItem(WidgetItem.Type.APPS, context.getString(R.string.shade_widget_apps),
                R.drawable.ic_widget_apps, R.drawable.bg_widget_apps, false));
        widgets.add(new WidgetItem(WidgetItem.Type.CONTACTS, context.getString(R.string.shade_widget_contacts),
                R.drawable.ic_widget_contacts, R.drawable.bg_widget_contacts, false));
        widgets.add(new WidgetItem(WidgetItem.Type.WEATHER, context.getString(R.string.shade_widget_weather),
                R.drawable.ic_widget_weather, R.drawable.bg_widget_weather, false));
        // A saved type missing from the list is ignored; if a type is saved twice, the later saved
        // entry's selection wins.
        for (WidgetItem saved : AppPreferences.getSelectedWidgets(context)) {
            for (WidgetItem widget : widgets) {
                if (widget.type == saved.type) {
                    widget.setSelected(saved.getSelected());
                }
            }
        }
        return widgets;
    }
}
