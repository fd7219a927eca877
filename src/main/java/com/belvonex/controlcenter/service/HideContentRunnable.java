/*
 * Runs when SlideOutView's animated hide finishes, doing the same steps as the non-animated hide
 * but telling the controller the hide was animated.
 */
package com.belvonex.controlcenter.service;

class HideContentRunnable implements Runnable {
    final SlideOutView view;

    HideContentRunnable(SlideOutView slideOutView) {
        this.view = slideOutView;
    }

    @Override
    public void run() {
        ((SlideOutController) this.view.model).onViewHidden(this.view, true);
        this.view.getSlideOutContent().cleanupChildren();
        this.view.cancelAnimation();
    }
}
