/*
 * Deferred cleanup for a content view; it runs the owner's cleanup only if the owner is still
 * attached.
 */
package com.belvonex.controlcenter.service;

class ContentCleanupTask implements Runnable {

    final SlideOutContentBase owner;

    ContentCleanupTask(SlideOutContentBase owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.attached) {
            owner.cleanupChildren();
        }
    }
}
