/*
 * Vertical variant of WidgetSizePicker: bounds come from the provider's minResizeHeight and
 * minHeight, the current value is the item's row, and RESIZE_VERTICAL is reported as its resize
 * flag.
 */
package com.caldano.pagersnappyrecyclerview.widgetmanager;

import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.util.AttributeSet;

public class WidgetHeightPicker extends WidgetSizePicker {
    public WidgetHeightPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Runs after super, which must already have created titleView.
        this.initLabel();
    }

    private void initLabel() {
        titleView.setText("Height");
    }

    @Override
    int getMinCells(WidgetProviderItem item) {
        return item.getProviderInfo().minResizeHeight;
    }

    @Override
    int getMaxCells(WidgetProviderItem item) {
        return item.getProviderInfo().minHeight;
    }

    @Override
    int getCurrentCells(WidgetProviderItem item) {
        return item.getRow();
    }

    @Override
    void setCells(WidgetProviderItem item, int cells) {
        item.setRow(cells);
    }

    @Override
    int getResizeFlag() {
        return AppWidgetProviderInfo.RESIZE_VERTICAL;
    }
}
