/*
 * Reusable task that ends the manager's pending overlay transition by calling hideCurrentOverlay
 * with animation on.
 */
package com.belvonex.controlcenter.overlay;

class HideRunnable implements Runnable {
    final OverlayManager overlayManager;

    HideRunnable(OverlayManager overlayManager) {
        this.overlayManager = overlayManager;
    }

    @Override
    public void run() {
        overlayManager.hideCurrentOverlay(true);
    }
}
