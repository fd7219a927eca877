package com.belvonex.controlcenter.service.tiles.viewholder;

import com.tenstudio.launcher.R;

import android.view.View;

import com.belvonex.controlcenter.service.tiles.CalendarItem;
import com.belvonex.controlcenter.service.tiles.TileController;
import com.belvonex.controlcenter.service.tiles.model.CalendarEvent;
import com.belvonex.controlcenter.views.ViewCalendarEvent;

public class CalendarViewHolder extends TileViewHolder<CalendarItem> {

    public CalendarViewHolder(TileController controller, View itemView) {
        super(controller, itemView);
    }

    @Override
    public void bind(CalendarItem data) {
        if (data == null || data.getData().size() <= 0) {
            itemView.findViewById(R.id.no_events_text).setVisibility(View.VISIBLE);
            return;
        }
        final ViewCalendarEvent calendarEventTop = itemView.findViewById(R.id.calendar_event);
        calendarEventTop.setEventData((CalendarEvent) data.getData().get(0));

        if (data.getData().size() > 1) {
            final ViewCalendarEvent calendarEvent2 = itemView.findViewById(R.id.calendar_event_2);
            calendarEvent2.setEventData((CalendarEvent) data.getData().get(1));
        }
    }
}
