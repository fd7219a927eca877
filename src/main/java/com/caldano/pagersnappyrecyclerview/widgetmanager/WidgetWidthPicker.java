/*
 * Horizontal variant of WidgetSizePicker: bounds come from the provider's minResizeWidth and
 * minWidth, the current value is the item's column, and RESIZE_HORIZONTAL is reported as its
 * resize flag.
 */
package com.caldano.pagersnappyrecyclerview.widgetmanager;

import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.util.AttributeSet;

public class WidgetWidthPicker extends WidgetSizePicker {
    public WidgetWidthPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Runs after super, which must already have created titleView.
        this.initLabel();
    }

    private void initLabel() {
        titleView.setText("Width");
    }

    @Override
    int getMinCells(WidgetProviderItem item) {
        return item.getProviderInfo().minResizeWidth;
    }

    @Override
    int getMaxCells(WidgetProviderItem item) {
        return item.getProviderInfo().minWidth;
    }

    @Override
    int getCurrentCells(WidgetProviderItem item) {
        return item.getColumn();
    }

    @Override
    void setCells(WidgetProviderItem item, int cells) {
        item.setColumn(cells);
    }

    @Override
    int getResizeFlag() {
        return AppWidgetProviderInfo.RESIZE_HORIZONTAL;
    }
}
