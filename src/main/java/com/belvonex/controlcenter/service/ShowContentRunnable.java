/*
 * Runs when SlideOutView's animated show finishes, telling the controller the overlay is shown,
 * with the animated flag set to true.
 */
package com.belvonex.controlcenter.service;

class ShowContentRunnable implements Runnable {
    final SlideOutView view;

    ShowContentRunnable(SlideOutView slideOutView) {
        this.view = slideOutView;
    }

    @Override
    public void run() {
        ((SlideOutController) this.view.model).onOverlayShown(this.view, true);
    }
}
