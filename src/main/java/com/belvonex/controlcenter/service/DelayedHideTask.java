/*
 * Drops any pending posts of itself from the service's handler, then sets the service's overlays
 * visible.
 */
package com.belvonex.controlcenter.service;

class DelayedHideTask implements Runnable {

    final SlideOutService service;

    DelayedHideTask(SlideOutService service) {
        this.service = service;
    }
    @Override
    public void run() {
        service.hideOverlaysHandler.removeCallbacks(this);
        service.setOverlaysVisible(true);
    }

}
