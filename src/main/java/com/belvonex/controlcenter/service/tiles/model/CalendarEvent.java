/*
 * Immutable event for a tile: title, start and end times and a color int, all public final fields
 * set in the constructor.
 */
package com.belvonex.controlcenter.service.tiles.model;

public class CalendarEvent {

    final public String title;
    final public long startTime;
    final public long endTime;
    final public int color;

    public CalendarEvent(String title, long startTime, long endTime, int color) {
        this.title = title;
        this.startTime = startTime;
        this.endTime = endTime;
        this.color = color;
    }
}
