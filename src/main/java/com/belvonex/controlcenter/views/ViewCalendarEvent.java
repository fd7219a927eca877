/*
 * Calendar event row that inflates its layout into itself. setEventData fills a colour bar, the
 * title and a start to end time string in the locale's short time format. The time string gets a
 * leading label when the start falls on a different day of the year than now.
 */
package com.belvonex.controlcenter.views;

import com.tenstudio.launcher.R;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.belvonex.controlcenter.LayoutIds;
import com.belvonex.controlcenter.service.tiles.model.CalendarEvent;

import java.text.DateFormat;
import java.util.Calendar;

public class ViewCalendarEvent extends FrameLayout {

  private View colorView;
  private AppCompatTextView titleView, timeView;

  public ViewCalendarEvent(Context context,
      AttributeSet attrs) {
    super(context, attrs);
    bindViews();
  }

  private void bindViews() {
    inflate(getContext(), LayoutIds.v_calendar_event, this);
    colorView = findViewById(R.id.v_calendar_e_color);
    titleView = findViewById(R.id.v_calendar_e_title);
    timeView = findViewById(R.id.v_calendar_e_time);
  }

  /**
   * Each time is formatted separately from epoch milliseconds in the default time zone and locale.
   */
  public void setEventData(CalendarEvent event) {
    colorView.setBackgroundColor(event.color);
    titleView.setText(event.title);
    Calendar startC = Calendar.getInstance();
    startC.setTimeInMillis(event.startTime);
    Calendar endC = Calendar.getInstance();
    endC.setTimeInMillis(event.endTime);
    String startTime = DateFormat.getTimeInstance(DateFormat.SHORT)
        .format(startC.getTime());
    String endTime = DateFormat.getTimeInstance(DateFormat.SHORT)
        .format(endC.getTime());
    String timeStr;
    Calendar today = Calendar.getInstance();
    // Only DAY_OF_YEAR is compared: a 9:00 to 10:00 event starting today shows as the two short
    // times joined by "-", and an event on any other day gets the label.
    if (startC.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)) {
      timeStr = startTime + "-" + endTime;
    } else {
      timeStr = "Tommorow " + startTime + "-" + endTime;
    }
    timeView.setText(timeStr);
  }
}
