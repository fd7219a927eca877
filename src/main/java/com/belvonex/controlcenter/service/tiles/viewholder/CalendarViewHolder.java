/*
 * Shows the first two calendar events of the item, or a no-events message when there are none.
 */
package com.belvonex.controlcenter.service.tiles.viewholder;

import com.tenstudio.launcher.R;

import android.view.View;

import com.belvonex.controlcenter.service.tiles.CalendarItem;
import com.belvonex.controlcenter.service.tiles.TileController;
import com.belvonex.controlcenter.views.ViewCalendarEvent;

public class CalendarViewHolder extends TileViewHolder<CalendarItem> {

    public CalendarViewHolder(TileController controller, View itemView) {
        super(controller, itemView);
    }

    @Override
    public void bind(CalendarItem data) {
        // A null item or an empty list shows only the message. Both event views become INVISIBLE
        // rather than GONE, so they keep their layout space.
        if (data == null || data.getData().size() <= 0) {
            itemView.findViewById(R.id.no_events_text).setVisibility(View.VISIBLE);
            itemView.findViewById(R.id.calendar_event).setVisibility(View.INVISIBLE);
            itemView.findViewById(R.id.calendar_event_2).setVisibility(View.INVISIBLE);
            return;
        }
        itemView.findViewById(R.id.no_events_text).setVisibility(View.GONE);
        final ViewCalendarEvent calendarEventTop = itemView.findViewById(R.id.calendar_event);
        calendarEventTop.setVisibility(View.VISIBLE);
        calendarEventTop.setEventData(data.getData().get(0));

        final ViewCalendarEvent calendarEvent2 = itemView.findViewById(R.id.calendar_event_2);
        // With exactly one event the second view is hidden. With two or more, only index 1 fills
        // it and later events are ignored.
        calendarEvent2.setVisibility(data.getData().size() > 1 ? View.VISIBLE : View.INVISIBLE);
        if (data.getData().size() > 1) {
            calendarEvent2.setEventData(data.getData().get(1));
        }
    }
}
