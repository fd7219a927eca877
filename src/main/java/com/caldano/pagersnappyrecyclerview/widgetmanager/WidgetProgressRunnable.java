/*
 * Switches the fragment's loading bar from indeterminate to determinate with the given maximum, so
 * later progress values are measured against max.
 */
package com.caldano.pagersnappyrecyclerview.widgetmanager;

class WidgetProgressRunnable implements Runnable {
    final WidgetEditorFragment.AsyncWidgetAdapterLoader loader;
    final int max;

    WidgetProgressRunnable(WidgetEditorFragment.AsyncWidgetAdapterLoader loader, int max) {
        this.loader = loader;
        this.max = max;
    }

    @Override
    public void run() {
        this.loader.fragment.loadingProgress.setIndeterminate(false);
        this.loader.fragment.loadingProgress.setMax(this.max);
    }
}
