package com.belvonex.controlcenter.service.tiles;

import com.belvonex.controlcenter.LayoutIds;

/**
 * Empty tile under the floating clock on the left page
 */
public class ClockItem extends TileController.Item<Void> {

    public ClockItem() {
        super(LayoutIds.vh_left_clock);
    }
}
