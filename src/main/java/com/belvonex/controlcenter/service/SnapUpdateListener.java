/*
 * Per-frame listener for snap animations: it moves the view to the animated y through the static
 * updatePosition, since moveTo is private. Then it relayouts while the view is attached, or stops
 * the animation once the view is detached.
 */
package com.belvonex.controlcenter.service;

import android.animation.ValueAnimator;

class SnapUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final SlideOutViewBase view;

    SnapUpdateListener(SlideOutViewBase slideOutViewBase) {
        this.view = slideOutViewBase;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        SlideOutViewBase.updatePosition(this.view, (Integer) valueAnimator.getAnimatedValue());
        if (this.view.isAttachedToWindow()) {
            this.view.model.updateOverlayLayout(this.view);
        } else {
            this.view.cancelAnimation();
        }
    }
}
