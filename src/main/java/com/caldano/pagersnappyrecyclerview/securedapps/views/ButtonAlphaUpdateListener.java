/*
 * Feeds each integer frame of a PinButtonView alpha animation into that view's paint and requests
 * a redraw, so the highlight fades with the animator.
 */
package com.caldano.pagersnappyrecyclerview.securedapps.views;

import android.animation.ValueAnimator;

class ButtonAlphaUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    private final PinButtonView owner;


    ButtonAlphaUpdateListener(PinButtonView owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        int val = (int) valueAnimator.getAnimatedValue();
        owner.paint.setAlpha(val);
        owner.invalidate();
    }
}
