/*
 * An AppWidgetHost for the given host id whose clearHost gives package code access to the
 * protected clearViews.
 */
package com.caldano.pagersnappyrecyclerview.widgetmanager;

import android.appwidget.AppWidgetHost;
import android.content.Context;

class WidgetHost extends AppWidgetHost {

    WidgetHost(Context context, int hostId) {
        super(context, hostId);
    }

    void clearHost() {
        clearViews();
    }
}
