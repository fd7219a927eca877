/*
 * Handler task that completes a lazy release if the outgoing overlay has not reported hidden in
 * time.
 */
package com.caldano.pagersnappyrecyclerview.roundcorners.overlay;

class ReleaseRunnable implements Runnable {
    final OverlayManager manager;

    ReleaseRunnable(final OverlayManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        this.manager.finalizeRelease();
    }
}
