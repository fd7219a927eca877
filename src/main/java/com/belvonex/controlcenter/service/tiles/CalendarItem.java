/*
 * Fills the calendar tile with event instances from now until midnight after tomorrow, read from
 * the calendar provider. Without calendar permission the list stays empty.
 */
package com.belvonex.controlcenter.service.tiles;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import com.belvonex.controlcenter.LayoutIds;
import com.belvonex.controlcenter.service.tiles.model.CalendarEvent;
import com.belvonex.controlcenter.settings.PermissionUtils;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Calendar tile: the next events of today and tomorrow from the calendar provider
 */
public class CalendarItem extends TileController.Item<ArrayList<CalendarEvent>> {

    private static final String[] PROJECTION = {
            CalendarContract.Instances.TITLE,
            CalendarContract.Instances.BEGIN,
            CalendarContract.Instances.END,
            CalendarContract.Instances.DISPLAY_COLOR};

    CalendarItem(Context context) {
        super(LayoutIds.vh_left_calendar);
        this.data = new ArrayList<>();
        if (PermissionUtils.hasCalendarPermission(context)) {
            loadEvents(context);
        }
    }

    private void loadEvents(Context context) {
        long now = System.currentTimeMillis();
        // Example: at 15:30 on Monday, adding two days and zeroing the time gives Wednesday 00:00,
        // so the window covers the rest of Monday and all of Tuesday.
        Calendar end = Calendar.getInstance();
        end.add(Calendar.DAY_OF_YEAR, 2);
        end.set(Calendar.HOUR_OF_DAY, 0);
        end.set(Calendar.MINUTE, 0);
        end.set(Calendar.SECOND, 0);
        end.set(Calendar.MILLISECOND, 0);
        // Each occurrence (instance) of the events, so repeating events, which have no end time, are included
        Uri.Builder instances = CalendarContract.Instances.CONTENT_URI.buildUpon();
        // The Instances URI needs the begin and end of the range appended in this order.
        ContentUris.appendId(instances, now);
        ContentUris.appendId(instances, end.getTimeInMillis());
        // Keeps instances not yet ended and starting before the end, skips deleted events, and
        // sorts by start time.
        Cursor cursor = context.getContentResolver().query(instances.build(), PROJECTION,
                CalendarContract.Instances.END + " >= ? AND " + CalendarContract.Instances.BEGIN + " < ? AND "
                        + CalendarContract.Events.DELETED + " = 0",
                new String[]{String.valueOf(now), String.valueOf(end.getTimeInMillis())},
                CalendarContract.Instances.BEGIN + " ASC");
        // A null cursor leaves the list empty.
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                data.add(new CalendarEvent(cursor.getString(0), cursor.getLong(1), cursor.getLong(2), cursor.getInt(3)));
            }
        } finally {
            cursor.close();
        }
    }
}
