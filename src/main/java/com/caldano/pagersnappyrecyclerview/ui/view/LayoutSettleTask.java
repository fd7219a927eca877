/*
 * A Runnable that, when run, calls notifySettled on the AppTabCustomLayout it was given.
 */
package com.caldano.pagersnappyrecyclerview.ui.view;

class LayoutSettleTask implements Runnable {
    final AppTabCustomLayout layout;

    LayoutSettleTask(AppTabCustomLayout layout) {
        this.layout = layout;
    }

    @Override
    public void run() {
        layout.notifySettled();
    }
}
