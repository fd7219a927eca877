package com.caldano.pagersnappyrecyclerview.roundcorners.overlay;

class ReattachRunnable implements Runnable {
    final OverlayManager manager;

    ReattachRunnable(final OverlayManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        this.manager.showPendingOverlay(true);
    }
}
