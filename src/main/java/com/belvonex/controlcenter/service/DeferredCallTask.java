package com.belvonex.controlcenter.service;

/**
 * Runnable which updates a view of the content view when run
 */
class DeferredCallTask implements Runnable {

    final SlideOutContentView host;

    /**
     * Creates new instance with given parent ref
     * @param contentView parent view
     */
    DeferredCallTask(SlideOutContentView contentView) {
        this.host = contentView;
    }

    @Override
    public void run() {
        // nativeAdView is read when the task runs, not when it is built, so it uses whatever view
        // the host holds at that moment.
        host.nativeAdView.showAdIfReady();
    }
}
