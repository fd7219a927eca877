package com.belvonex.controlcenter.service.tiles;

import android.content.Context;
import android.database.Cursor;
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
            CalendarContract.Events.TITLE,
            CalendarContract.Events.DTSTART,
            CalendarContract.Events.DTEND,
            CalendarContract.Events.DISPLAY_COLOR};

    CalendarItem(Context context) {
        super(LayoutIds.vh_left_calendar);
        this.data = new ArrayList<>();
        if (PermissionUtils.hasCalendarPermission(context)) {
            loadEvents(context);
        }
    }

    private void loadEvents(Context context) {
        long now = System.currentTimeMillis();
        Calendar end = Calendar.getInstance();
        end.add(Calendar.DAY_OF_YEAR, 2);
        end.set(Calendar.HOUR_OF_DAY, 0);
        end.set(Calendar.MINUTE, 0);
        end.set(Calendar.SECOND, 0);
        end.set(Calendar.MILLISECOND, 0);
        Cursor cursor = context.getContentResolver().query(CalendarContract.Events.CONTENT_URI, PROJECTION,
                CalendarContract.Events.DTEND + " >= ? AND " + CalendarContract.Events.DTSTART + " < ? AND "
                        + CalendarContract.Events.DELETED + " = 0",
                new String[]{String.valueOf(now), String.valueOf(end.getTimeInMillis())},
                CalendarContract.Events.DTSTART + " ASC");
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
