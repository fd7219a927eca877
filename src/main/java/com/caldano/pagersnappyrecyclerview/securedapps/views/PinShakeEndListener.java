/*
 * Clears PinInputLayout's animating flag when the shake animation ends, so the pin buttons respond
 * to taps again.
 */
package com.caldano.pagersnappyrecyclerview.securedapps.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class PinShakeEndListener extends AnimatorListenerAdapter {

    final PinInputLayout layout;

    PinShakeEndListener(PinInputLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        layout.animating = false;
    }
}
