/*
 * Handler task that makes its manager remove every overlay still hiding and show any pending one.
 */
package com.caldano.pagersnappyrecyclerview.roundcorners.overlay;

class ClearOverlaysRunnable implements Runnable {
    final OverlayManager manager;

    ClearOverlaysRunnable(final OverlayManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        this.manager.clearOverlays();
    }
}
