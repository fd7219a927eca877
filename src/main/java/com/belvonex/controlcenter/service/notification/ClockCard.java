/*
 * List row for the clock; any two clock cards count as the same item with unchanged content, so a
 * diff keeps the existing row.
 */
package com.belvonex.controlcenter.service.notification;

import com.belvonex.controlcenter.LayoutIds;

public class ClockCard extends ListItem {

    @Override
    public int getViewType() {
        return LayoutIds.vh_clock;
    }

    @Override
    boolean isSameItem(ListItem other) {
        return other instanceof ClockCard;
    }

    @Override
    boolean isSameContent(ListItem other) {
        return true;
    }
}
