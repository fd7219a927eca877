/*
 * Runnable that, when run, asks its OverlayManager to show the pending overlay, passing true.
 */
package com.caldano.pagersnappyrecyclerview.roundcorners.overlay;

class ShowPendingOverlayRunnable implements Runnable {
    final OverlayManager manager;

    ShowPendingOverlayRunnable(final OverlayManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        this.manager.showPendingOverlay(true);
    }
}
