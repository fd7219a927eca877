/*
 * Feeds each frame of a color ValueAnimator into the overlay by unboxing the animated ARGB Integer
 * and passing it to setCornersColor.
 */
package com.caldano.pagersnappyrecyclerview.roundcorners;

import android.animation.ValueAnimator;

class CornersColorListener implements ValueAnimator.AnimatorUpdateListener {
	final CornersOverlayView overlay;

	CornersColorListener(CornersOverlayView overlay) {
		this.overlay = overlay;
	}

	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		this.overlay.setCornersColor((Integer) animation.getAnimatedValue());
	}
}
