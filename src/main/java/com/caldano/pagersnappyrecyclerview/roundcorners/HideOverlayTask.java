/*
 * Runs when the hide animation ends and tells the overlay's manager it was hidden with animation.
 */
package com.caldano.pagersnappyrecyclerview.roundcorners;

class HideOverlayTask implements Runnable {
	final CornersOverlayView overlay;

	HideOverlayTask(CornersOverlayView overlay) {
		this.overlay = overlay;
	}

	@Override
	public void run() {
		this.overlay.overlayManager.onOverlayHidden(overlay, true);
	}
}
