/*
 * Defers appending one widget to the end of the adapter's available section until this Runnable is
 * run; addWidget still drops it if its package was already reported removed.
 */
package com.caldano.pagersnappyrecyclerview.widgetmanager;

class WidgetAddRunnable implements Runnable {
    final WidgetEditorFragment.AsyncWidgetAdapterLoader loader;
    final WidgetEditorAdapter adapter;
    final WidgetProviderItem widget;

    WidgetAddRunnable(WidgetEditorFragment.AsyncWidgetAdapterLoader loader, WidgetEditorAdapter adapter, WidgetProviderItem widget) {
        this.loader = loader;
        this.adapter = adapter;
        this.widget = widget;
    }

    @Override
    public void run() {
        this.adapter.addWidget(this.widget, false);
    }
}
