/*
 * Runs when the show animation ends and tells the overlay's manager it was shown with animation.
 */
package com.caldano.pagersnappyrecyclerview.roundcorners;

class ShowOverlayTask implements Runnable {
	final CornersOverlayView overlay;

	ShowOverlayTask(CornersOverlayView overlay) {
		this.overlay = overlay;
	}

	@Override
	public void run() {
		this.overlay.overlayManager.onOverlayShown(this.overlay, true);
	}
}
