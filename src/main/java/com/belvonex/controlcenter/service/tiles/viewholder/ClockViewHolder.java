/*
 * Holder for the clock tile; bind ignores its data, so the inflated layout is shown unchanged.
 */
package com.belvonex.controlcenter.service.tiles.viewholder;

import android.view.View;

import com.belvonex.controlcenter.service.tiles.ClockItem;
import com.belvonex.controlcenter.service.tiles.TileController;

public class ClockViewHolder extends TileViewHolder<ClockItem> {

    public ClockViewHolder(TileController controller, View itemView) {
        super(controller, itemView);
    }

    @Override
    public void bind(ClockItem data) {
    }
}
