/*
 * Reusable task that runs finalizeRelease on the given manager whenever a handler posts it.
 */
package com.belvonex.controlcenter.overlay;

class FinalizeRunnable implements Runnable {
    final OverlayManager overlay;

    FinalizeRunnable(OverlayManager overlay) {
        this.overlay = overlay;
    }

    @Override
    public void run() {
        overlay.finalizeRelease();
    }
}
