/*
 * Reusable task that, when posted, detaches leftover overlays and finishes any pending transition
 * through removeAllOverlays.
 */
package com.belvonex.controlcenter.overlay;

class RemoveViewsRunnable implements Runnable {
    final OverlayManager overlayManager;

    RemoveViewsRunnable(OverlayManager overlayManager) {
        this.overlayManager = overlayManager;
    }

    @Override
    public void run() {
        overlayManager.removeAllOverlays();
    }
}
