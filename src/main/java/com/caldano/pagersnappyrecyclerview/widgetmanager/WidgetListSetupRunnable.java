/*
 * Attaches a ready adapter to the editor fragment's list: sets the adapter and a vertical linear
 * layout, enables drag handling through WidgetDragCallback, then turns on the save button.
 */
package com.caldano.pagersnappyrecyclerview.widgetmanager;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.helper.ItemTouchHelper;

class WidgetListSetupRunnable implements Runnable {
    final WidgetEditorFragment host;
    final WidgetEditorAdapter adapter;

    WidgetListSetupRunnable(WidgetEditorFragment host, WidgetEditorAdapter adapter) {
        this.host = host;
        this.adapter = adapter;
    }

    @Override
    public void run() {
        this.host.adapter = this.adapter;
        this.host.recyclerView.setAdapter(this.host.adapter);
        this.host.recyclerView.setLayoutManager(new LinearLayoutManager(this.host.getContext()));
        this.host.itemTouchHelper = new ItemTouchHelper(new WidgetDragCallback(this.host.adapter));
        this.host.itemTouchHelper.attachToRecyclerView(this.host.recyclerView);
        // Enabled last, so saving is only possible once the list and its touch helper are in
        // place.
        this.host.saveButton.setEnabled(true);
    }
}
